package com.belrovik.linerleague;

import android.os.Handler;
import android.os.Message;

/**
 * Called to show alert when gameplay session is finished.
 */
class DialogHandler extends Handler {
	final GameView gameView;

	DialogHandler(GameView view) {
		gameView = view;
	}

	/**
	 * Runs on the looper this handler was created with. It reads the title stored under the
	 * "dialogTitle" key.
	 */
	@Override
	public void handleMessage(Message msg) {
		final String dialogTitle = msg.getData().getString("dialogTitle");
		gameView.showStateDialog(dialogTitle);
	}
}
