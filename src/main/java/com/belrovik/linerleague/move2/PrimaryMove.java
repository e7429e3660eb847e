package com.belrovik.linerleague.move2;

import com.belrovik.linerleague.board.LinerBoard;
import java.io.Serializable;

public class PrimaryMove extends MoveRule implements Serializable {	
	
	@Override
	public void move(final LinerBoard board, final byte row, final byte col) {

		final byte curRow = board.getRow();
		final byte curCol = board.getCol();

		// The primary goal is checked before the opponent's, so when both apply the primary side
		// scores.
		if (board.hasPair(curRow, curCol, true) && canMove(board, false, row, col)) {
		
			board.setPhase((byte) 5);			
			board.setLowerUndo((byte)(board.getLowerUndo() + 1));
		
		} else if (board.hasPair(curRow, curCol, false) && canMove(board, true, row, col)) {
			
			board.setPhase((byte) 6);
			board.setUpperUndo((byte)(board.getUpperUndo() + 1));
		
		} else if (board.isStuck()) {
			
			// When stuck, the side whose turn it is loses: status 6 with an opponent point on the
			// primary side's turn, or 5 with a primary point.
			if (board.isUpper()) {
			
				board.setPhase((byte) 6);
				board.setUpperUndo((byte)(board.getUpperUndo() + 1));
			
			} else {
			
				board.setPhase((byte) 5);				
				board.setLowerUndo((byte)(board.getLowerUndo() + 1));
			}
		}
	}
}
