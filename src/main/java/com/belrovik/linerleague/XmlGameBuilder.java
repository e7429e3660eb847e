package com.belrovik.linerleague;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import com.belrovik.linerleague.board.BoardSource;
import com.belrovik.linerleague.board.LinerBoard;
import com.belrovik.linerleague.move.MoveOrdering;
import com.belrovik.linerleague.move.SafeMoveSource;
import com.belrovik.linerleague.move.ScoredSearcher;
import com.belrovik.linerleague.move.SimpleSearcher;
import com.belrovik.linerleague.move.TableMoveSource;
import com.belrovik.linerleague.move2.PrimaryMove;
import com.belrovik.linerleague.move2.TurnMove;

/**
 * A class which is usable to create a LinerBoard object from an XML file,
 * and then tailor the game type and the opponent of the object according
 * to the user's settings.
 */
final class XmlGameBuilder extends BoardSource {
	
	/** Context for accessing preferences on an Android device. */
	private Context context;
	
	/** This object saves the source for the batch of tiles, i.e. an XML
	 * file in this case.
	 */
	private Object source;
	
	/**
	 * Construct the object using the context of the activity starting it,
	 * and the XML source of the board.
	 */
	XmlGameBuilder(Context context, Object source) {
		// The context is kept only to reach the default shared preferences in setup.
		this.context = context;
		this.source = source;
	}
	
	/**
	 * Load the game board from an XML resource file.
	 * 
	 * @return the parsed board, or null if the source is no XML parser
	 */
	@Override
	protected LinerBoard create() {
		// Any source other than an XmlResourceParser yields null.
		return (source instanceof XmlResourceParser) ?
			LevelXmlParser.parse((XmlResourceParser)source) :
			null;
	}
	
	/**
	 * Tune the nature of the game object according to the user's
	 * preferences saved previously.
	 */
	@Override
	protected void setup(LinerBoard game) {
		/* This is relevant if an XML file as a source for the batch has been
		 * chosen.
		 */
		if (source instanceof XmlResourceParser) {
			// Get preferences from preferencemanager.
			SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(context);
		
			// "score" gives TurnMove and any other value PrimaryMove; GameActivity.onResume maps
			// the same key the other way round.
			String gameType = settings.getString("game_type_preference", "score");
		
			// Set the game type.
			game.setRule(
				(gameType.equals("score")) ?
					new TurnMove() :
					new PrimaryMove());
			
			// A computer opponent is only set in mode 0.
			if (game.getSpeed() == 0) {
				// An unrecognised opponent value produces a null opponent, just as a mode other
				// than 0 does.
				String opponent = settings.getString("opponent_preference", "tank_improved");
			
				game.setSource(
						(opponent.equals("center")) ?
						new MoveOrdering(game) :
						(opponent.equals("tank")) ?
							new TableMoveSource(game) :
							(opponent.equals("tank_improved")) ?
								new SafeMoveSource(game) :
								(opponent.equals("miner")) ?
									new SimpleSearcher(game) :
									(opponent.equals("miner_carbon")) ?
										new ScoredSearcher(game) :
										null);
			} else {
				game.setSource(null);
			}

			// The default true matches the one GameActivity and LinerMenuActivity use for this
			// key.
			if (settings.getBoolean("movements_register_preference", true))
				game.createRecorder();
			else
				game.clearRecorder();
		}
	}
}
