package com.belrovik.linerleague;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.linerleague.board.LinerBoard;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

/**
 * An instance of this class will be a menu illustrating the main options of the
 * application: To start a new game, to open the settings, view instructions,
 * quit the game or go to another game.
 */
public class LinerMenuActivity extends ListActivity {

	private ArrayAdapter mainAdapter;
	private ArrayAdapter sportsAdapter;
	private int[] xmlResourceIds;
	/**
	 * 0 is the root menu, 1 the sports list and 2 a sport's field sizes. Back climbs one level,
	 * and onResume resets to 0.
	 */
	private byte menuState;
	
	/**
	 * 0 or 1, taken from the new-game item picked in the root menu (position minus 1), and later
	 * passed to setSpeed.
	 */
	private byte selectedKind;
	
	/**
	 * Key of the serialized LinerBoard extra that GameActivity reads in onCreate.
	 */
	static String gameKeyExtra = "game_key";

	/**
	 * Called when the activity is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		Resources resources = this.getResources();
		String[] array = null;
		
		/* In case there is not previous game to reopen to,
		 * the information box shows some important instructions regarding
		 * the possible reopening of a game.
		 */
		try {
			// Opening and closing the file only tests that it exists; its contents are read when
			// continue is chosen.
			openFileInput("liner.game").close();
			array = resources.getStringArray(R.array.entries_main_menu_with_continue_item);
		} catch (Exception e) {
			array = resources.getStringArray(R.array.entries_main_menu_without_continue_item);
			// The reminder dialog appears only when no saved game can be opened.
			Dialog dialog = new MenuDialog(this, this);
			dialog.setContentView(R.layout.state_dialog);
			dialog.setCanceledOnTouchOutside(true);

			/*
			 * Set the title and text for the dialog.
			 */
			dialog.setTitle(R.string.remember_title);
			TextView text = (TextView)dialog.findViewById(R.id.text);
			text.setText(R.string.remember_text);
			dialog.show();
		}

		mainAdapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_list_item_1, array);
		
		setListAdapter(mainAdapter);

		ListView listView = getListView();
		listView.setTextFilterEnabled(true);
	}

	/**
	 * Handles two different kinds of keypresses: the BACK key at root menu
	 * state will exit the application, but the same key with submenu state
	 * will lead back one level. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// Only Back is handled here; every other key gets the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			result = super.onKeyDown(keyCode, event);
		} else {
			switch (menuState) {
			// Root menu: exit the application.
			case 0: {
				finish();
				break;
			}

			// First submenu: write root menu options to the listview.
			case 1: {
				setListAdapter(mainAdapter);
				menuState = 0;

				CharSequence title = getResources().getString(R.string.app_name);
				setTitle(title);
				break;
			}

			// Second submenu: write list of sports to the listview.
			case 2: {
				setListAdapter(sportsAdapter);
				menuState = 1;

				CharSequence title =
					getResources().getString(R.string.liner_sports_title);
				
				setTitle(title);
				break;
			}
			}
		}

		return result;
	}

	/**
	 * Applies the action related to the selected menu item. What results from a
	 * selection of an item depends on the current state of the menu navigation
	 * as well as the position of the selected item.
	 * 
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
	 *      android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		// Without the continue item the list has six entries, so positions shift up by one and
		// position 0 always means continue. Example: without a saved game, tapping the first entry
		// (position 0) becomes case 1.
		if (menuState == 0) {
			// Shift the position when the list has six items.
			if (mainAdapter.getCount() == 6) {
				position++;
			}
			
			switch (position) {
			// Continue game.
			case 0: {
				// The dialog is dismissed at the end of this case whether or not a game was read.
				ProgressDialog waitDialog =
					ProgressDialog.show(this, "",
						getResources().getString(R.string.loading), true,
						false);

				LinerBoard game = null;

				/* Try to reopen the previous game object,
				 * if one has been saved.
				 */
				// Any failure in opening, reading or casting leaves game null, and then
				// nothing starts.
				try (FileInputStream fis = openFileInput("liner.game");
					ObjectInputStream is = new ObjectInputStream(fis)) {
					game = (LinerBoard) is.readObject();
				} catch (Exception e) {
					// No previous game could be read.
				}

				if (game != null) {
					// Apply the current movements register setting to the game.
					SharedPreferences settings =
						PreferenceManager.getDefaultSharedPreferences(this);

					boolean register =
						settings.getBoolean("movements_register_preference", true);
					boolean hasRegister = game.hasRecorder();

					// The saved board keeps its own register flag; the current setting overrides
					// it only when the two differ.
					if ((hasRegister && !register) ||
						(!hasRegister && register)) {
						if (register) {
							game.createRecorder();
						} else {
							game.clearRecorder();
						}
					}

					Intent intent = new Intent(this, GameActivity.class);
					intent.putExtra(gameKeyExtra, game);
					startActivity(intent);
				}

				waitDialog.dismiss();
				break;
			}

			// New game; the item chooses the kind of the game.
			case 1:
			case 2: {

				// Positions 1 and 2 give kinds 0 and 1.
				selectedKind = (byte) (position - 1);

				// Create the list of sports in case it does not exist yet.
				if (sportsAdapter == null) {
					String[] array =
						getResources().getStringArray(R.array.entries_sports);
					sportsAdapter =
						new ArrayAdapter<String>(this,
							android.R.layout.simple_list_item_1, array);
				}

				setListAdapter(sportsAdapter);
				menuState = 1;

				CharSequence title =
					getResources().getString(R.string.liner_sports_title);
				setTitle(title);
				
				break;
			}

			// Settings.
			case 3: {
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				
				break;
			}

			// Instruction.
			case 4: {
				Intent intent = new Intent(this, InstructionActivity.class);
				startActivity(intent);
				
				break;
			}

			// For sale screen.
			case 5: {
				Intent intent = new Intent(this, ForSaleActivity.class);
				startActivity(intent);
				
				break;
			}

			// Quit.
			case 6: {
				finish();
				// The process ends right after the activity is finished.
				System.exit(0);
				break;
			}
			}
		} else if (menuState == 1) {
			Resources resources = getResources();

			String[] array = null;
			String title = null;
			// Cleared so that a position without a case leaves both array and xmlResourceIds null.
			this.xmlResourceIds = null;

			// Positions follow the order of R.array.entries_sports. Each sport's id array must
			// line up entry by entry with its entries array, because menuState 2 indexes it by the
			// clicked position.
			switch (position) {
			// Badminton.
			case 0:
				array =
					resources.
						getStringArray(R.array.entries_badminton);

				this.xmlResourceIds =
					new int[] { R.xml.bad12x16,
							    R.xml.bad14x28,
							    R.xml.badc12x16,
							    R.xml.badc14x28 };
				break;

			// Basketball
			case 1:
				array =
					resources.
						getStringArray(R.array.entries_basketball);

				this.xmlResourceIds =
					new int[] { R.xml.bas6x12,
							    R.xml.bas9x14,
							    R.xml.bas15x28 };
				break;

			// Field Hockey
			case 2:
				array =
					resources.
						getStringArray(R.array.entries_field_hockey);

				this.xmlResourceIds =
					new int[] { R.xml.fho10x12,
							    R.xml.fho18x28 };
				break;

			// Floorball
			case 3:
				array =
					resources.
						getStringArray(R.array.entries_floorball);

				this.xmlResourceIds =
					new int[] { R.xml.flb10x20,
							    R.xml.flb14x28,
							    R.xml.flb20x40 };
				break;

			// Football.
			case 4:
				array =
					resources.
						getStringArray(R.array.entries_football);

				this.xmlResourceIds =
					new int[] { R.xml.ftb8x14,
							    R.xml.ftb15x38,
							    R.xml.ftb20x52 };
				break;

			// Football Tennis.
			case 5:
				array =
					resources.
						getStringArray(R.array.entries_football_tennis);

				this.xmlResourceIds =
					new int[] { R.xml.fte10x14,
							    R.xml.fte14x24,
							    R.xml.ftc10x14,
							    R.xml.ftc14x24 };
				break;

			// Handball.
			case 6:
				array =
					resources.
						getStringArray(R.array.entries_handball);

				this.xmlResourceIds =
					new int[] { R.xml.han10x22, R.xml.han16x34 };
				break;

			// Hurling.
			case 7:
				array =
					resources.
						getStringArray(R.array.entries_hurling);

				this.xmlResourceIds =
					new int[] { R.xml.hur12x20, R.xml.hur24x40 };
				break;

			// Ice Hockey.
			case 8:
				array =
					resources.
						getStringArray(R.array.entries_ice_hockey);

				this.xmlResourceIds =
					new int[] { R.xml.iho8x16, R.xml.iho16x32 };
				break;

			// Lacrosse.
			case 9:
				array =
					resources.
						getStringArray(R.array.entries_lacrosse);

				this.xmlResourceIds =
					new int[] { R.xml.lcr12x22,
							    R.xml.lcr24x44,
							    R.xml.lcb12x22,
							    R.xml.lcb24x44 };
				break;

			// Netball.
			case 10:
				array =
					resources.
						getStringArray(R.array.entries_netball);

				this.xmlResourceIds =
					new int[] { R.xml.net6x12,
							    R.xml.net9x14,
							    R.xml.net15x28 };
				break;

			// Roller Hockey.
			case 11:
				array =
					resources.
						getStringArray(R.array.entries_roller_hockey);

				this.xmlResourceIds =
					new int[] { R.xml.rhq17x34,
							    R.xml.rhq20x40,
							    R.xml.rhq22x44
							};
				break;

			// Shinty.
			case 12:
				array =
					resources.
						getStringArray(R.array.entries_shinty);

				this.xmlResourceIds =
					new int[] { R.xml.shi14x28, R.xml.shi16x34 };
				break;

			// Soccer.
			case 13:
				array =
					resources.
						getStringArray(R.array.entries_soccer);

				this.xmlResourceIds =
					new int[] { R.xml.soc10x14,
							    R.xml.soc18x26,
							    R.xml.soc24x40,
							    R.xml.sob10x14,
							    R.xml.sob18x26,
							    R.xml.sob24x40 };
				break;

			// Table Tennis.
			case 14:
				array =
					resources.
						getStringArray(R.array.entries_table_tennis);

				this.xmlResourceIds =
					new int[] { R.xml.tte8x12,
							    R.xml.tte10x16,
							    R.xml.ttc8x12,
							    R.xml.ttc10x16 };
				break;

			// Tennis.
			case 15:
				array =
					resources.
						getStringArray(R.array.entries_tennis);

				this.xmlResourceIds =
					new int[] { R.xml.te10x14,
							    R.xml.te14x24,
							    R.xml.tec10x14,
							    R.xml.tec14x24,
							    R.xml.teh10x14,
							    R.xml.teh14x24 };
				break;

			// Volleyball.
			case 16: {
				array =
					resources.
						getStringArray(R.array.entries_volleyball);

				this.xmlResourceIds =
					new int[] { R.xml.vol10x18,
							    R.xml.vol17x32,
							    R.xml.vol20x38,
							    R.xml.vob10x18,
							    R.xml.vob17x32,
							    R.xml.vob20x38 };
				break;
			}

			// Water Polo.
			case 17:
				array =
					resources.
						getStringArray(R.array.entries_water_polo);

				this.xmlResourceIds = 
					new int[] { R.xml.wpo8x10, R.xml.wpo12x22 };
				break;
			}

			// The title takes the sport's name from the sports list at the same position.
			title =
				getResources().getString(R.string.app_name) + " - " +
				(String) sportsAdapter.getItem(position);
			
			// New listadapter for the field sizes of the sport is set.
			ArrayAdapter adapter =
				new ArrayAdapter(this,
					android.R.layout.simple_list_item_1, array);

			setListAdapter(adapter);
			menuState = 2;

			setTitle(title);
		} else if (menuState == 2) {
			/* Progress bar that indicates that the game is being loaded
			 * is shown.
			 */
			ProgressDialog waitDialog =
				ProgressDialog.show(this, "",
					getResources().getString(R.string.loading), true, false);

			// The clicked position in the field-size list indexes this array, so both must have
			// the same length.
			int xmlId = this.xmlResourceIds[position];
			XmlResourceParser parser = getResources().getXml(xmlId);

			LinerBoard game = null;

			if (parser != null) {
				// Try to parse the game from XML-file.
				XmlGameBuilder xmlGameBuilder =
					new XmlGameBuilder(this, parser);

				// A build failure is only printed; game stays null, and the menu keeps running
				// without starting a game.
				try {
					game = xmlGameBuilder.build();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (game != null) {
				// Game kind selected.
				game.setSpeed(this.selectedKind);
				
				Intent intent = new Intent(this, GameActivity.class);
				intent.putExtra(gameKeyExtra, game);
				startActivity(intent);
			}

			// The title goes back to the app name whether or not a game was started.
			CharSequence title = getResources().getString(R.string.app_name);
			setTitle(title);

			waitDialog.dismiss();
		}
	}

	/**
	 * Handles the action when the menu is shown anew: the root menu is
	 * restored.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		/* The number of options in the list depends on whether a saved game
		 * exists, so the list is rebuilt when it lacks the continue item.
		 */
		int count = this.mainAdapter.getCount();
		String[] array = null;

		if (count == 6) {
			Resources resources = getResources();

			try {
				openFileInput("liner.game").close();
				array = resources.getStringArray(
						R.array.entries_main_menu_with_continue_item);
			} catch (Exception e) {
				array = resources.getStringArray(
						R.array.entries_main_menu_without_continue_item);
			}

			// The adapter for the listview is now ready.
			this.mainAdapter = new ArrayAdapter(this,
					android.R.layout.simple_list_item_1, array);

		}

		// However deep the navigation was, returning to this screen shows the root list.
		this.setListAdapter(this.mainAdapter);
		this.menuState = 0;
	}
}
