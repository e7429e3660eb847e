/*
 * Base for move rules, with a shared check of whether a target cell lies on a ring board's goal
 * path.
 */
package com.belrovik.linerleague.move2;

import com.belrovik.linerleague.board.LinkedRingBoard;
import com.belrovik.linerleague.board.LinerBoard;
import java.io.Serializable;

public abstract class MoveRule implements Serializable {	
	
	/**
	 * Boards other than LinkedRingBoard always pass. Otherwise the row must equal the path's first
	 * row and col must lie between its first and last columns, read in reverse for the opponent:
	 * primary path {3,2, 3,5} accepts (3,4).
	 */
	static boolean canMove(final LinerBoard board, final boolean opponent, final byte row, final byte col) {
		
		boolean canMove = true;
		
		if (board instanceof LinkedRingBoard) {
			
			LinkedRingBoard ringBoard = (LinkedRingBoard)board;
			
			byte[] goal = opponent ? ringBoard.getGoalPath() : ringBoard.getAltGoalPath();
			
			// the row must match and the column must lie within the range
			if (row == goal[0]) {
				
				if (opponent)
					canMove = col <= goal[1] && col >= goal[goal.length - 1];
			
				else
					canMove = col >= goal[1] && col <= goal[goal.length - 1];
			
			} else
				canMove = false;
		}
		
		return canMove;
	}

	public abstract void move(LinerBoard board, byte row, byte col);
}
