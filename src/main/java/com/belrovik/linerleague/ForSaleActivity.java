package com.belrovik.linerleague;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

/**
 * An instance of this class will tell the user about another game of the
 * makers of this app.
 * 
 */
public class ForSaleActivity extends Activity {

	/**
	 * Called when the activity is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources resources = getResources();
		CharSequence appTitle = resources.getText(R.string.app_name);
		CharSequence screenTitle = resources.getText(R.string.for_sale_item);
		setTitle(appTitle + " - " + screenTitle);

		TextView text = new TextView(this);
		text.setText(R.string.for_sale_text);
		setContentView(text);
	}
}
