package com.belrovik.linerleague.move2;

import com.belrovik.linerleague.board.LinerBoard;
import java.io.Serializable;

public class TurnMove extends MoveRule implements Serializable {
	
	/**
	 * Sets the final status from the scores: 5 when primary leads, 6 when the opponent leads, and
	 * 7 on a tie.
	 */
	private static final void setFinalPhase(final LinerBoard board) {
		
		final byte primary = board.getLowerUndo(), opponent = board.getUpperUndo();
		
		if (primary > opponent)
			board.setPhase((byte) 5);
		
		else if (primary < opponent)
			board.setPhase((byte) 6);
		
		else
			board.setPhase((byte) 7);
	}

	@Override
	public void move(LinerBoard board, final byte row, final byte col) {
		
		final byte curRow = board.getRow();
		final byte curCol = board.getCol();
		
		// Checks run in order: primary goal, opponent goal, then finish cell. A goal cell whose
		// move fails canMove still scores if it is also a finish cell. A cell that is neither
		// changes nothing.
		if (board.hasPair(curRow, curCol, true)) {
			
			if (canMove(board, false, row, col)) {
				
				board.setLowerUndo((byte)(board.getLowerUndo() + 1));
				// After the primary goal the side that conceded kicks off, and status 1 follows
				// unless no rounds are left.
				board.setUpper(false);

				if (!board.advanceStart())
					setFinalPhase(board);
				else
					board.setPhase((byte) 1);
				
			} else if (board.isSurrounded(curRow, curCol)) {
				
				// At a finish cell the side whose turn it is is blocked and the point goes to the
				// other side, and the turn flag stays as it is; status 3 or 4 follows.
				if (board.isUpper()) {
					
					board.setUpperUndo((byte)(board.getUpperUndo() + 1));				
					
					if (!board.advanceStart())
						setFinalPhase(board);
					else
						board.setPhase((byte) 3);
				
				} else {
				
					board.setLowerUndo((byte)(board.getLowerUndo() + 1));				
					
					if (!board.advanceStart())
						setFinalPhase(board);
					else
						board.setPhase((byte) 4);
				}
			}			
			
		} else if (board.hasPair(curRow, curCol, false)) {
			
			if (canMove(board, true, row, col)) {
				
				board.setUpperUndo((byte)(board.getUpperUndo() + 1));
				// After the opponent goal the primary side kicks off, and status 2 follows.
				board.setUpper(true);

				if (!board.advanceStart())
					setFinalPhase(board);
				else
					board.setPhase((byte) 2);
				
			} else if (board.isSurrounded(curRow, curCol)) {
				
				if (board.isUpper()) {
					
					board.setUpperUndo((byte)(board.getUpperUndo() + 1));
					
					if (!board.advanceStart())
						setFinalPhase(board);
					else
						board.setPhase((byte) 3);
					
				} else {
				
					board.setLowerUndo((byte)(board.getLowerUndo() + 1));			
				
					if (!board.advanceStart())
						setFinalPhase(board);
					else
						board.setPhase((byte) 4);
				}
			}
			
		} else if (board.isSurrounded(curRow, curCol)) {
			
			if (board.isUpper()) {
				
				board.setUpperUndo((byte)(board.getUpperUndo() + 1));
				
				if (!board.advanceStart())
					setFinalPhase(board);
				else
					board.setPhase((byte) 3);
				
			} else {
			
				board.setLowerUndo((byte)(board.getLowerUndo() + 1));			
			
				if (!board.advanceStart())
					setFinalPhase(board);
				else
					board.setPhase((byte) 4);
			}
		}
	}
}
