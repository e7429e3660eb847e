/*
 * Sets the game view's drawing colors, background tiles and highlight flag from the board kind and
 * the stored display mode. Colors are first written as RGB and then made opaque. The
 * display_mode_preference value, "high" when unset, then decides whether tiles are decoded and
 * whether the grid gets a kind-specific color, keeps its color or is cleared. The view's game must
 * be set first, since the kind is read from it.
 */
package com.belrovik.linerleague;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

/**
 * Assigns a set of colors, background image and notebook style background depending on
 * the board mode and user preferences. See R.java for drawables used as background images.
 */
class ThemeConfigurator {
	static void applyTheme(GameView gameView) {
		final byte kind = gameView.game.getKind();
		
		// These defaults have no alpha byte; the block after the switch ORs in full opacity.
		gameView.gridColor = 0x303030;
		gameView.playerColor = 0xFF5555;
		gameView.opponentColor = 0xFF0000;
		gameView.wallColor = 0x5555FF;
		gameView.highlightColor = 0x0000FF;

		// Board types not listed keep the defaults.
		switch (kind) {
		case 0:
		case 8:
		case 17:
			gameView.wallColor = 0xFF55DD55;
			gameView.highlightColor = 0xFF00DD00;
			break;
		case 4:
		case 9:
		case 16:
			gameView.playerColor = 0xFF55DD55;
			gameView.opponentColor = 0xFF00C000;
			break;
		case 11:
		case 12:
		case 18:
			gameView.wallColor = 0xFFFFD700;
			gameView.highlightColor = 0xFFDABB20;
			// leave default colors for other modes
		}

		// Some overrides already carry an FF alpha byte, which the OR leaves unchanged. The rest
		// become opaque, so 0x303030 becomes 0xFF303030.
		gameView.gridColor |= 0xFF000000;
		gameView.playerColor |= 0xFF000000;
		gameView.opponentColor |= 0xFF000000;
		gameView.wallColor |= 0xFF000000;
		gameView.highlightColor |= 0xFF000000;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(gameView.getContext());
		final String displayMode = settings.getString("display_mode_preference", "high");
		
		Resources r = gameView.getResources();

		// background textures
		if (displayMode.equals("notebook") || displayMode.equals("high")) {
			// Only these two modes assign backgroundTile; in any other mode it keeps its previous
			// value.
			switch (kind) {
			case 1:
			case 3:
			case 15:
				gameView.backgroundTile = BitmapFactory.decodeResource(r, R.drawable.bas);
				break;
			case 0:
				gameView.backgroundTile = BitmapFactory.decodeResource(r, R.drawable.bad);
				break;
			case 8:
				gameView.backgroundTile = BitmapFactory.decodeResource(r, R.drawable.tte);
				break;
			case 9:
				gameView.backgroundTile = BitmapFactory.decodeResource(r, R.drawable.vol);
				break;
			case 4:
				gameView.backgroundTile = BitmapFactory.decodeResource(r, R.drawable.iho);
				break;
			case 10:
				gameView.backgroundTile = BitmapFactory.decodeResource(r, R.drawable.wpo);
				break;
			case 16:
				gameView.backgroundTile = BitmapFactory.decodeResource(r, R.drawable.clay);
				break;
			case 17:
				gameView.backgroundTile = BitmapFactory.decodeResource(r, R.drawable.sand);
				break;
			case 11:
				gameView.backgroundTile = BitmapFactory.decodeResource(r, R.drawable.hard);
				break;
			case 12:
				gameView.backgroundTile = BitmapFactory.decodeResource(r, R.drawable.floor);
				break;
			case 18:
				gameView.backgroundTile = BitmapFactory.decodeResource(r, R.drawable.rh);
				break;
			default:
				gameView.backgroundTile = BitmapFactory.decodeResource(r, R.drawable.grass);
			}
		}

		// Reset first, so that only the high mode turns highlights on.
		gameView.highlightsVisible = false;
		if (displayMode.equals("notebook")) {
			switch (kind) {
			case 1:
			case 3:
			case 15:
				gameView.gridColor = 0xFFCD28;
				break;
			case 0:
				gameView.gridColor = 0x2850FF;
				break;
			case 8:
				gameView.gridColor = 0x4591FF;
				break;
			case 9:
				gameView.gridColor = 0x0DFF6D28;
				break;
			case 4:
				gameView.gridColor = 0xC8D0D7;
				break;
			case 10:
				gameView.gridColor = 0xFFB4FFFF;
				break;
			case 16:
				gameView.gridColor = 0xF3BC8A;
				break;
			case 17:
				gameView.gridColor = 0x0EDBA473;
				break;
			case 11:
				gameView.gridColor = 0x3585B3;
				break;
			case 18:
			case 12:
				gameView.gridColor = 0x018AC9;
				break;
			default:
				gameView.gridColor = 0x4AB34A;
			}
			// Any alpha byte in the literals above is replaced, so 0x0DFF6D28 becomes 0xFFFF6D28.
			gameView.gridColor |= 0xff000000;
		}

		else if (displayMode.equals("high")) {
			// Zero has no alpha, so the grid color is fully transparent. The floor tile is set
			// only in this mode.
			gameView.gridColor = 0;
			gameView.floorTile = BitmapFactory.decodeResource(r, R.drawable.sha);
			gameView.highlightsVisible = true;
		}
	}
}
