package com.belrovik.linerleague.move2;

import com.belrovik.linerleague.board.LinerBoard;
import java.io.Serializable;

public class TurnMove extends MoveRule implements Serializable {
	
	/**
	 * Sets the final status from the scores: 5 when primary leads, 6 when the opponent leads, and
	 * 7 on a tie.
	 */
	private static final void updateDirection(final LinerBoard board) {
		
		final byte primary = board.getPrimaryScore(), opponent = board.getOpponentScore();
		
		if (primary > opponent)
			board.setStatus((byte) 5);
		
		else if (primary < opponent)
			board.setStatus((byte) 6);
		
		else
			board.setStatus((byte) 7);
	}

	@Override
	public void move(LinerBoard board, final byte row, final byte col) {
		
		final byte curRow = board.getCurrentRow();
		final byte curCol = board.getCurrentCol();
		
		// Checks run in order: primary goal, opponent goal, then finish cell. A goal cell whose
		// move fails canMove still scores if it is also a finish cell. A cell that is neither
		// changes nothing.
		if (board.isGoalCell(curRow, curCol, true)) {
			
			if (canMove(board, false, row, col)) {
				
				board.setPrimaryScore((byte)(board.getPrimaryScore() + 1));
				// Reaching the primary goal ends the opponent's turn, and status 1 follows unless
				// no rounds are left.
				board.setOpponentTurn(false);

				if (!board.hasRoundsLeft())
					updateDirection(board);
				else
					board.setStatus((byte) 1);
				
			} else if (board.isFinishCell(curRow, curCol)) {
				
				// At a finish cell the point goes to the side whose turn it is, and the turn flag
				// stays as it is; status 3 or 4 follows.
				if (board.isOpponentTurn()) {
					
					board.setOpponentScore((byte)(board.getOpponentScore() + 1));				
					
					if (!board.hasRoundsLeft())
						updateDirection(board);
					else
						board.setStatus((byte) 3);
				
				} else {
				
					board.setPrimaryScore((byte)(board.getPrimaryScore() + 1));				
					
					if (!board.hasRoundsLeft())
						updateDirection(board);
					else
						board.setStatus((byte) 4);
				}
			}			
			
		} else if (board.isGoalCell(curRow, curCol, false)) {
			
			if (canMove(board, true, row, col)) {
				
				board.setOpponentScore((byte)(board.getOpponentScore() + 1));
				// The opponent goal gives the turn to the opponent, and status 2 follows.
				board.setOpponentTurn(true);

				if (!board.hasRoundsLeft())
					updateDirection(board);
				else
					board.setStatus((byte) 2);
				
			} else if (board.isFinishCell(curRow, curCol)) {
				
				if (board.isOpponentTurn()) {
					
					board.setOpponentScore((byte)(board.getOpponentScore() + 1));
					
					if (!board.hasRoundsLeft())
						updateDirection(board);
					else
						board.setStatus((byte) 3);
					
				} else {
				
					board.setPrimaryScore((byte)(board.getPrimaryScore() + 1));			
				
					if (!board.hasRoundsLeft())
						updateDirection(board);
					else
						board.setStatus((byte) 4);
				}
			}
			
		} else if (board.isFinishCell(curRow, curCol)) {
			
			if (board.isOpponentTurn()) {
				
				board.setOpponentScore((byte)(board.getOpponentScore() + 1));
				
				if (!board.hasRoundsLeft())
					updateDirection(board);
				else
					board.setStatus((byte) 3);
				
			} else {
			
				board.setPrimaryScore((byte)(board.getPrimaryScore() + 1));			
			
				if (!board.hasRoundsLeft())
					updateDirection(board);
				else
					board.setStatus((byte) 4);
			}
		}
	}
}
