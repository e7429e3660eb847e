package com.belrovik.linerleague.move2;

import com.belrovik.linerleague.board.LinerBoard;
import java.io.Serializable;

public class PrimaryMove extends MoveRule implements Serializable {	
	
	@Override
	public void move(final LinerBoard board, final byte row, final byte col) {

		final byte curRow = board.getCurrentRow();
		final byte curCol = board.getCurrentCol();

		// The primary goal is checked before the opponent's, so when both apply the primary side
		// scores.
		if (board.isGoalCell(curRow, curCol, true) && canMove(board, false, row, col)) {
		
			board.setStatus((byte) 5);			
			board.setPrimaryScore((byte)(board.getPrimaryScore() + 1));
		
		} else if (board.isGoalCell(curRow, curCol, false) && canMove(board, true, row, col)) {
			
			board.setStatus((byte) 6);
			board.setOpponentScore((byte)(board.getOpponentScore() + 1));
		
		} else if (board.isStuck()) {
			
			// When stuck, the point goes to the side whose turn it is: status 5 with a primary
			// point, or 6 with an opponent point.
			if (board.isOpponentTurn()) {
			
				board.setStatus((byte) 6);
				board.setOpponentScore((byte)(board.getOpponentScore() + 1));
			
			} else {
			
				board.setStatus((byte) 5);				
				board.setPrimaryScore((byte)(board.getPrimaryScore() + 1));
			}
		}
	}
}
