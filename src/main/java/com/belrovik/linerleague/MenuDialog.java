package com.belrovik.linerleague;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

/**
 * Basic implementation of dialogs used in main LinerMenuActivity class.
 */
class MenuDialog extends Dialog {
	final LinerMenuActivity activity;

	MenuDialog(LinerMenuActivity parentActivity, Context context) {
		super(context);
		activity = parentActivity;
	}

	/**
	 * we request that closing must occur on any onTouch events are caught
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the dialog closes it. It reports the event as consumed, whatever
		// the superclass returned.
		super.onTouchEvent(event);
		dismiss();
		return true;
	}
}
