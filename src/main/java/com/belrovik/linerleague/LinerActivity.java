package com.belrovik.linerleague;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

/**
 * The behavior of the start screen according to user inputs and time elapsed.
 * It switches to the menu activity after a delay or on user input.
 * 
 */
public class LinerActivity extends Activity {

	/**
	 * Starts the menu activity and closes this one, once: a tap's further events, a held key and
	 * the timer find it finishing.
	 */
	final void returnToMenu() {
		if (isFinishing())
			return;
		// Finishing takes the splash screen off the back stack, so Back from the menu does not
		// return here.
		Intent intent = new Intent(this, LinerMenuActivity.class);
		startActivity(intent);

		finish();
	}

	/* Called when the activity is created.
	 * Its important thing is to create a View object.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The settings' defaults are in place from the start, before any screen reads them.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// Window needs no title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View tbv = new TiledBackgroundView(this);
		setContentView(tbv);
	}

	/* The activity will be set as closed if the user pushes a key button.
	 * There won't be actions specific for the key pushed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key leads to the menu. The superclass result is ignored, and returning true consumes
		// the event.
		super.onKeyDown(keyCode, event);
		returnToMenu();

		return true;
	}

	/* This method is called whenever the activity is resumed.
	 * After 3 seconds it switches automatically to the game menu.
	 */
	@Override
    public void onResume() {
        super.onResume();
        
        /* After three seconds it changes to the new activity.
         * The activity of LinerMenuActivity will be the actual
         * main menu of the game.
         */
        new Handler().postDelayed(new ActivityUpdater(this), 3000);
    }
	
	/* A touch also closes the activity, and once again there won't be
	 * actions specific for the touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch leads to the menu, just as a key press does.
		super.onTouchEvent(event);
		returnToMenu();
		
		return true;
	}
}
