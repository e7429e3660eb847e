package com.belrovik.linerleague;

/**
 * Returns LinerActivity to the menu unless the activity is already finishing.
 */
class ActivityUpdater implements Runnable {
	final LinerActivity activity;

	ActivityUpdater(LinerActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Does nothing once the activity is finishing.
	 */
	public void run() {
		if (!activity.isFinishing())
			activity.returnToMenu();
	}
}
