package com.belrovik.linerleague;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.belrovik.linerleague.board.LinerBoard;
import com.belrovik.linerleague.move.MoveOrdering;
import com.belrovik.linerleague.move.SafeMoveSource;
import com.belrovik.linerleague.move.ScoredSearcher;
import com.belrovik.linerleague.move.SimpleSearcher;
import com.belrovik.linerleague.move.TableMoveSource;
import com.belrovik.linerleague.move2.PrimaryMove;
import com.belrovik.linerleague.move2.TurnMove;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance of this Activity Class is the game itself.
 * 
 */
public class GameActivity extends Activity {
	/**
	 * The view owns the board being played; menu actions and lifecycle steps reach the game only
	 * through gameView.getGame().
	 */
	private GameView gameView;

	/**
	 * Snapshot of the behaviour-changing preferences, taken in onPause and compared in onResume.
	 * It stays null until the first pause, so the first onResume applies no changes.
	 */
	private Map savedPreferences;

	private AdView adView;
	
	private boolean adsLoaded = false;
	
	/**
	 * Called when the activity is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window needs no title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Create the adView.
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
		// Initiate a generic request to load it with an ad.
		AdRequest adRequest =
			new AdRequest.Builder()
				.addTestDevice("YOUR_DEVICE_HASH")
				.build();
		
		adView.loadAd(adRequest);
		
		// Get the intent that started this activity in order to retrieve
		// the game object stored in a Bundle.
		Intent intent = this.getIntent();
		// Without extras there is no board to show, so the activity finishes instead of building a
		// view.
		Bundle extras = intent.getExtras();
		LinerBoard game;

		// Check whether there are extras available.
		if (extras != null) {
			// Retrieve and cast the serialized object to an instance of
			// LinerBoard.
			game = (LinerBoard) extras.getSerializable(
					LinerMenuActivity.gameKeyExtra);

			// Instantiate the new object.
			gameView = new GameView(this, game);

			// Check whether there is information regarding the application's
			// state before an orientation change available.
			Object retained = getLastNonConfigurationInstance();

			// A list is only returned after a configuration change, and it carries what
			// onRetainNonConfigurationInstance handed over. The existing tiles are then reused
			// instead of being created again.
			if (retained instanceof ArrayList<?>) {
				// The application's state is now restored.
				ArrayList tileList = (ArrayList) retained;
				gameView.setResourcesAfterOrientationChange(tileList);
			} else {
				// Create tiles and bitmaps the first time the application
				// is launched.
				gameView.applyZoomPreference();
			}

			// Set the contentview of activity as the GameView object.
			setContentView(gameView);
		} else {
			finish();
		}
	}

	/**
	 * Create the menu for the game screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Load shared preferences from default preference file.
		SharedPreferences settings =
			PreferenceManager.getDefaultSharedPreferences(this);

		// Each title names the action the item will perform: with hint mode on (default true) the
		// item reads "off". These defaults must match the ones in onOptionsItemSelected and
		// onPrepareOptionsMenu, or the title and the toggle disagree.
		int hintTitle =
			(settings.getBoolean("hint_mode_preference", true)) ?
				R.string.hint_mode_off_item :
				R.string.hint_mode_on_item;

		int reconTitle =
			(settings.getBoolean("recon_mode_preference", false)) ?
				R.string.recon_mode_off_item :
				R.string.recon_mode_on_item;

		int scoreTableTitle =
			(settings.getBoolean("score_table_preference", true)) ?
				R.string.score_table_off_item :
				R.string.score_table_on_item;

		// Ids 0 to 5 are the cases in onOptionsItemSelected and the ids looked up in
		// onPrepareOptionsMenu; all three places must stay in step.
		menu.add(Menu.NONE, 0, Menu.NONE, R.string.new_game_item);
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.settings_item);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.quit_item);
		menu.add(Menu.NONE, 3, Menu.NONE, hintTitle);
		menu.add(Menu.NONE, 4, Menu.NONE, reconTitle);
		menu.add(Menu.NONE, 5, Menu.NONE, scoreTableTitle);

		return true;
	}

	/**
	 * Applies the action associated with the selected menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		// Load shared preferences from default preference file.
		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

		switch (item.getItemId()) {
			// Start new game.
			case 0: {
				// Turn off recon mode.
				editor.putBoolean("recon_mode_preference", false);
				// Recon mode is cleared before the reset so the new game starts with it off.
				editor.commit();
				
				// Reset the game state.
				gameView.getGame().reset();
				
				// Repaint the scoretable and the board.
				gameView.setScoreTableBitmapNeedsRepainting(true);
				// The redraw makes the board read the reset state and the changed preference.
				gameView.invalidate();
				break;
			}

			// Change to Settings screen.
			case 1:
				startActivity(new Intent(this, SettingsActivity.class));
				break;

			// Quit game.
			case 2:
				finish();
				break;

			// Turn hint mode on or off.
			case 3: {
				// Get the current value of hint mode and negate it.
				boolean result =
					!settings.getBoolean("hint_mode_preference", true);

				// Set and store the new value for hint mode.
				editor.putBoolean("hint_mode_preference", result);
				editor.commit();

				gameView.invalidate();
				break;
			}
				
			// Turn recon mode on or off.
			case 4: {
				boolean result =
					!settings.getBoolean("recon_mode_preference", false);
				
				editor.putBoolean("recon_mode_preference", result);
				editor.commit();
				
				gameView.invalidate();
				break;
			}

			// Turn scoretable on or off.
			case 5: {
				boolean result =
					!settings.getBoolean("score_table_preference", true);
				
				editor.putBoolean("score_table_preference", result);
				editor.commit();
				gameView.invalidate();
				break;
			}
		}

		// Returns true for every id, including unhandled ones, so the selection is always treated
		// as consumed here.
		return true;
	}

	/**
	 * Will be executed whenever an activity change takes place, for example
	 * the user sees another activity in the front of the game screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Stop the animation of the current gameview.
		gameView.stopAnimation();

		/* Write the game object into a file, that will be used later when the
		 * user reopens the game.
		 */
		LinerBoard game = gameView.getGame();

		// Try to serialize the game object, closing the stream in the end.
		// Every pause overwrites the single file "liner.game". The menu offers its continue
		// item only while this file can be opened.
		try (FileOutputStream fos = openFileOutput("liner.game",
				Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos)) {
			os.writeObject(game);
		} catch (IOException e) {
			/* The game will not be restored when the user reopens
			 * the game, but that is not worth shutting down the
			 * application.
			 */
		}

		// Store current preferences.
		Map<String, ?> settings =
			PreferenceManager.getDefaultSharedPreferences(this).getAll();

		// The map is created once and then overwritten on each pause.
		if (savedPreferences == null) {
			savedPreferences = new HashMap<String, Object>();
		}

		// Game type value is stored.
		String value = (String) settings.get("game_type_preference");

		// These defaults ("score", "tank_improved", true) match the ones XmlGameBuilder used to
		// build the board. An unset preference therefore compares as unchanged in onResume.
		if (value == null) {
			// Set the default value.
			value = "score";
		}

		savedPreferences.put("game_type_preference", value);

		// Opponent value stored.
		value = (String) settings.get("opponent_preference");

		if (value == null) {
			// Set the default value.
			value = "tank_improved";
		}

		savedPreferences.put("opponent_preference", value);

		// Display mode value is stored.
		value = (String) settings.get("display_mode_preference");

		if (value == null) {
			// Set the default value.
			value = "high";
		}

		savedPreferences.put("display_mode_preference", value);

		// Zoom value is stored.
		value = (String) settings.get("zoom_preference");

		// Zoom has no default here: the app's start sets the one of preferences.xml.
		savedPreferences.put("zoom_preference", value);

		// Movements register setting value is stored.
		Boolean boolValue = (Boolean) settings
			.get("movements_register_preference");

		if (boolValue == null) {
			// Set the default value.
			boolValue = true;
		}

		savedPreferences.put("movements_register_preference", boolValue);
	}

	/**
	 * Prepares the toggle items, whose titles depend on whether the
	 * corresponding modes are activated or not.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		SharedPreferences settings =
		PreferenceManager.getDefaultSharedPreferences(this);

		int hintTitle =
			(settings.getBoolean("hint_mode_preference", true)) ?
			R.string.hint_mode_off_item :
			R.string.hint_mode_on_item;

		int reconTitle =
			(settings.getBoolean("recon_mode_preference", false)) ?
			R.string.recon_mode_off_item :
			R.string.recon_mode_on_item;

		int scoreTableTitle =
			(settings.getBoolean("score_table_preference", true)) ?
			R.string.score_table_off_item :
			R.string.score_table_on_item;

		// Items 3 to 5 are assumed to exist because onCreateOptionsMenu always adds them.
		menu.findItem(3).setTitle(hintTitle);
		menu.findItem(4).setTitle(reconTitle);
		menu.findItem(5).setTitle(scoreTableTitle);

		return true;
	}


	/**
	 * This method has impact when the user hits the home button,
	 * for example when he returns to the game whose activity is suspended.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		/* Change game settings (by behavior) to whatever the corresponding
		 * game settings (by behavior) are now after possible changes.
		 */
		if (savedPreferences != null) {
			// A difference from the snapshot means the user changed that setting while the game
			// was paused, for example in the settings screen.
			Map<String, ?> preferences =
				PreferenceManager.getDefaultSharedPreferences(this).getAll();

			LinerBoard game = gameView.getGame();

			/* If the game type has changed while the game was reopened,
			 * change the type of game state accordingly.
			 */
			String gameType = (String)preferences.get("game_type_preference");
			String savedGameType = (String)savedPreferences.get("game_type_preference");

			// Only "golden_goal" selects PrimaryMove here, and any other value selects TurnMove.
			// XmlGameBuilder maps "score" to TurnMove and everything else to PrimaryMove. The two
			// agree only while the game type has exactly these two values.
			if (!gameType.equals(savedGameType)) {
				game.setRule(
					(gameType.equals("golden_goal")) ? new PrimaryMove() : new TurnMove());
			}

			String opponentType = (String)preferences.get("opponent_preference");
			String savedOpponentType = (String)savedPreferences.get("opponent_preference");

			// An unrecognised opponent value leaves the current opponent in place.
			if (!opponentType.equals(savedOpponentType)) {
				// Change opponent of the game to the one chosen in settings.
				if (opponentType.equals("center")) {
					game.setSource(new MoveOrdering(game));
				} else if (opponentType.equals("tank")) {
					game.setSource(new TableMoveSource(game));
				} else if (opponentType.equals("tank_improved")) {
					game.setSource(new SafeMoveSource(game));
				} else if (opponentType.equals("miner")) {
					game.setSource(new SimpleSearcher(game));
				} else if (opponentType.equals("miner_carbon")) {
					game.setSource(new ScoredSearcher(game));
				}
			}

			/* If the mode to display bitmaps or zoom factor has changed while
			 * the game was reopened, recreate the tiles with new bitmaps
			 * or sizes.
			 */
			String display = (String)preferences.get("display_mode_preference");
			String savedDisplay =
				(String)savedPreferences.get("display_mode_preference");

			String zoom = (String)preferences.get("zoom_preference");
			String savedZoom = (String)savedPreferences.get("zoom_preference");

			// Tiles are recreated only when the display mode or the zoom differs from the
			// snapshot.
			if (!display.equals(savedDisplay) || !zoom.equals(savedZoom)) {
				gameView.applyZoomPreference();
			}

			/* If the movements register setting has changed while
			 * the game was reopened, apply the new setting to the game.
			 */
			boolean register =
				(Boolean)preferences.get("movements_register_preference");
			boolean savedRegister = 
				(Boolean)savedPreferences.get("movements_register_preference");
		
			// This test is true only when the two values differ, so the register is touched only
			// on a real change.
			if ((register && !savedRegister) || (!register && savedRegister)) {
				if (register) {
					game.createRecorder();
				} else {
					game.clearRecorder();
				}
			}
		}

		// Animation restarts on every resume, pairing with stopAnimation in onPause.
		gameView.startAnimation();
	}

	/**
	 * Returns the resources of the game view, so that they are not lost
	 * when the orientation of the screen changes.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// onCreate receives this object from getLastNonConfigurationInstance and reuses it only if
		// it is an ArrayList.
		return gameView.getResourcesBeforeOrientationChange();
	}
}
