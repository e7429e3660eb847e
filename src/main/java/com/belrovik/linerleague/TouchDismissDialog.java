package com.belrovik.linerleague;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

/**
 * Displays dialog that is closed by simple tapping a screen of destination device.
 */
class TouchDismissDialog extends Dialog {
	final GameView gameView;

	TouchDismissDialog(GameView view, Context context) {
		super(context);

		gameView = view;
	}

	/**
	 * we request that closing must occur on any onTouch events are caught
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		dismiss();
		return true;
	}
}
