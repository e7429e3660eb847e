package com.belrovik.linerleague;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belrovik.linerleague.board.LinerBoard;

/**
 * Handles game loop operation, including game bot's moves delays. Exits on
 * interruption, game finishing or game field lock state.
 */
final class GameLoop implements Runnable {
	final GameView gameView;

	private Handler uiHandler;

	GameLoop(GameView view, Handler handler) {
		gameView = view;
		uiHandler = handler;
	}

	/**
	 * Plays bot moves only while player 0 is active, no result exists and the board is unlocked.
	 */
	public void run() {
		final LinerBoard board = gameView.game;
		byte move;
		long time;

		while (!Thread.currentThread().isInterrupted() && board.getSpeed() == 0 && board.getPhase() == 0 && !board.isUpper()) {
			time = System.currentTimeMillis();
			move = board.getSource().nextMove();
			// wait 650 ms in total, minus the time the bot needed for its move
			time -= System.currentTimeMillis() - 650L;
			if (time <= 10)
				time = 1;

			try {
				Thread.sleep(time);
			} catch (InterruptedException ex) {
				break;
			}

			if (!Thread.currentThread().isInterrupted()) {
				board.move(move);

				if (board.getPhase() != 0) {
					gameView.scoreTableDirty = true;
					String message = gameView.getStateMessage();
					Bundle data = new Bundle();
					data.putString("dialogTitle", message);
					Message msg = Message.obtain();
					msg.setData(data);
					uiHandler.sendMessage(msg);

					try {
						Thread.sleep(10);
					} catch (InterruptedException ex) {
						// ignored, the loop condition decides whether to go on
					}
				}
				gameView.postInvalidate();
			}
		}
		// Cleared on every exit, including interruption and game end.
		gameView.animating = false;
	}
}
