package com.belrovik.linerleague;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * An instance of this class will be the settings of the game. The user can
 * in the settings of the app tune some properties of the game.
 * 
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * Called when the activity is created.
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Resources resources = getResources();
        CharSequence appTitle = resources.getText(R.string.app_name);
        CharSequence screenTitle = resources.getText(R.string.settings_item);
        // The title reads "<app name> - <settings item>", the same pattern as the instruction
        // screen. Changes made here land in the default shared preferences, which GameActivity
        // compares in onResume.
        setTitle(appTitle + " - " + screenTitle);
        
        /* Load the preferences from the XML preference file
         * in res/xml.
         */
        addPreferencesFromResource(R.xml.preferences);
    }
}
