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
	/**
	 * Colors start as RGB without alpha, some modes override them, and alpha is forced afterwards.
	 * The "high" display mode is the default when no preference exists.
	 */
	static void applyTheme(GameView gameView) {
		final byte gamemode = gameView.game.getKind();
		
		// 0x00303030
		gameView.gridColor = 3158064;
		// 0x00FF5555;
		gameView.playerColor = 16733525;
		// 0x00FF0000;
		gameView.opponentColor = 16711680;
		// 0x005555FF;
		gameView.wallColor = 5592575;
		// 0x000000FF;
		gameView.highlightColor = 255;

		// Modes not listed keep the defaults.
		switch (gamemode) {
		case 0:
		case 8:
		case 17:
			// 0xFF55DD55
			gameView.wallColor = -11149995;
			// 0xFF00DD00
			gameView.highlightColor = -16720640;
			break;
		case 4:
		case 9:
		case 16:
			// 0xFF55DD55
			gameView.playerColor = -11149995;
			// 0xFF00C000
			gameView.opponentColor = -16728064;
			break;
		case 11:
		case 12:
		case 18:
			// 0xFFFFD700;
			gameView.wallColor = -10496;
			// 0xFFDABB20;
			gameView.highlightColor = -2442464;
			// leave default colors for other modes
		}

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
			switch (gamemode) {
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

		gameView.highlightsVisible = false;
		if (displayMode.equals("notebook")) {
			switch (gamemode) {
			case 1:
			case 3:
			case 15:
				// 0x00FFCD28
				gameView.gridColor = 16764200;
				break;
			case 0:
				// 0x002850FF
				gameView.gridColor = 2642175;
				break;
			case 8:
				// 0x004591FF
				gameView.gridColor = 4559359;
				break;
			case 9:
				// 0x0DFF6D28
				gameView.gridColor = 234843432;
				break;
			case 4:
				// 0x00C8D0D7
				gameView.gridColor = 13160663;
				break;
			case 10:
				// 0xFFB4FFFF
				gameView.gridColor = -4915201;
				break;
			case 16:
				// 0x00F3BC8A
				gameView.gridColor = 15973514;
				break;
			case 17:
				// 0x0EDBA473
				gameView.gridColor = 249275507;
				break;
			case 11:
				// 0x003585B3
				gameView.gridColor = 3507635;
				break;
			case 18:
			case 12:
				// 0x00018AC9
				gameView.gridColor = 101065;
				break;
			default:
				// 0x004AB34A
				gameView.gridColor = 4895562;
			}
			// Forces full alpha, so the top byte of the constants above has no effect; 0x0DFF6D28
			// becomes 0xFFFF6D28.
			gameView.gridColor |= 0xff000000;
		}

		else if (displayMode.equals("high")) {
			// Zero has no alpha bits and no OR follows, so the grid color is fully transparent.
			gameView.gridColor = 0;
			gameView.floorTile = BitmapFactory.decodeResource(r, R.drawable.sha);
			gameView.highlightsVisible = true;
		}
	}
}
