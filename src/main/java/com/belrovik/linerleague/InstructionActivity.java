package com.belrovik.linerleague;

import android.app.TabActivity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;
import android.widget.ViewFlipper;

/**
 * An instance of this class will provide the user a view to read the
 * instructions related to the app, and it also illustrates animations to
 * to demonstrate what some special features in the user interface mean.
 * 
 */
public class InstructionActivity extends TabActivity {
	private TabHost tabHost;
	
	private ViewFlipper screenFlipper;
	
	/**
	 * Called when the activity is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.instruction);

		Resources resources = getResources();
		CharSequence appTitle = resources.getText(R.string.app_name);
		CharSequence screenTitle =
			resources.getText(R.string.instruction_item);
		setTitle(appTitle + " - " + screenTitle);

		// Each tab's content is a view inside R.layout.instruction, and the tab tags are distinct.
		tabHost = getTabHost();
		String gettingStartedTitle =
			resources.getText(R.string.getting_started).toString();
		String customizeTitle =
			resources.getText(R.string.customize).toString();
		String controlsTitle =
			resources.getText(R.string.controls).toString();
   
		tabHost.addTab(
			tabHost.newTabSpec("tab_getting_started")
			.setIndicator(gettingStartedTitle)
			.setContent(R.id.textview1));
		tabHost.addTab(
			tabHost.newTabSpec("tab_customize")
			.setIndicator(customizeTitle)
			.setContent(R.id.textview2));
		tabHost.addTab(
			tabHost.newTabSpec("tab_controls")
			.setIndicator(controlsTitle)
			.setContent(R.id.textview3));
		
		// The screen always opens on the getting started tab.
		tabHost.setCurrentTab(0);

		screenFlipper = (ViewFlipper)findViewById(R.id.flipper);
		Animation animation = AnimationUtils.loadAnimation(this,
			android.R.anim.fade_in);

		// Incoming children fade in and outgoing ones fade out. startFlipping then cycles through
		// the flipper's children on its own interval.
		screenFlipper.setInAnimation(animation);
		
		animation = AnimationUtils.loadAnimation(this,
			android.R.anim.fade_out);

		screenFlipper.setOutAnimation(animation);
		
		screenFlipper.startFlipping();
	}
}
