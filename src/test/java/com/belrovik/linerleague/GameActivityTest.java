/*
 * Drives GameActivity the way a user reaches it, through menu clicks made with the
 * LinerMenuActivityTest helpers, and then sends synthetic MotionEvents to GameView. The tests read
 * back the board, drawn pixels, dialogs and private view fields reached by reflection. Some tests
 * set up a position by calling move directly and then hand control to the view with a touch. The
 * computer's reply runs while the view is animating, so that test polls getAnimating and idles the
 * main looper before it reads the dialog. Preferences are changed through the default
 * SharedPreferences, and the lifecycle is stepped with ActivityController.
 */
package com.belrovik.linerleague;

import static com.belrovik.linerleague.LinerMenuActivityTest.click;
import static com.belrovik.linerleague.LinerMenuActivityTest.draw;
import static com.belrovik.linerleague.LinerMenuActivityTest.gameView;
import static com.belrovik.linerleague.LinerMenuActivityTest.menu;
import static com.belrovik.linerleague.LinerMenuActivityTest.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belrovik.linerleague.board.LinerBoard;
import com.belrovik.linerleague.move.SimpleSearcher;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {
    /**
     * COMPUTER and TWO_PLAYERS are positions in the opponent list and BASKETBALL and SOCCER are
     * positions in the sport list; YELLOW is the colour of the hint arrows.
     */
    static final int COMPUTER = 0, TWO_PLAYERS = 1, BASKETBALL = 1, SOCCER = 13, YELLOW = 0xFFFFD600;

    /** Touches the view at (x, y) after drawing it, as the screen would have. */
    static void touch(GameView view, int action, float x, float y) {
        draw(view);
        // The event has its down time and event time set to 0 and no meta state, and it goes
        // straight to onTouchEvent rather than through dispatch.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A tap straight above or below the ball. */
    static void tap(GameView view, boolean north) {
        // x is the view's centre column and y is its top or bottom pixel row; because the ball is
        // kept at the centre, the tap lies straight north or south of it.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2, north ? 0 : view.getHeight() - 1);
    }

    static int intField(GameView view, String name) throws Exception {
        // Throws NoSuchFieldException if GameView has no field of that name.
        Field field = GameView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(view);
    }

    private SharedPreferences settings(android.content.Context activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void tapsMoveTheBallAndTheDialogTellsThePoint() {
        // Six north taps on the basketball field score as in BoardRulesTest, and the point then
        // shows in a dialog with its title and text.
        GameView view = gameView(startGame(menu(), TWO_PLAYERS, BASKETBALL, 0).get());
        LinerBoard game = view.getGame();
        for (int i = 0; i < 6; i++) {
            tap(view, true);
        }
        assertEquals(1, game.getLowerUndo());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Player 1 scores a point", shadowOf(dialog).getTitle().toString());
        assertEquals("01:00", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void hintsShowTheAllowedDirections() throws Exception {
        GameActivity activity = startGame(menu(), TWO_PLAYERS, SOCCER, 0).get();
        // Writes target/game.png, which LinerActivityTest's savePng produces from the decor view.
        LinerActivityTest.savePng(activity.getWindow().getDecorView(), "game.png");
        GameView view = gameView(activity);
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        // the ball stays in the middle of the view; arrows stand 65 px above and below it
        assertEquals(YELLOW, draw(view).getPixel(x, y + 65));
        tap(view, true);
        assertEquals(6, view.getGame().getRow());
        assertEquals(YELLOW, draw(view).getPixel(x, y - 65));
        // After the step north, south would run back along the edge just drawn, so no arrow is
        // drawn below the ball.
        assertNotEquals(YELLOW, draw(view).getPixel(x, y + 65));
    }

    @Test
    public void theComputerAnswersAndItsPointIsToldInADialog() throws Exception {
        GameView view = gameView(startGame(menu(), COMPUTER, BASKETBALL, 0).get());
        LinerBoard game = view.getGame();
        // both sides walk the ball down to (10,2), player 1 to move
        for (byte direction : new byte[] { 4, 4, 4, 4, 6 }) {
            game.move(direction);
        }
        // player 1 steps into the lower goal mouth, and the computer shoots
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() - 1, view.getHeight() - 1);
        assertEquals(11, game.getRow());
        assertTrue(view.getAnimating());
        // The computer's answer runs while the view animates, so the test waits at most 100 × 100
        // ms = 10 s for it to finish.
        for (int wait = 0; wait < 100 && view.getAnimating(); wait++) {
            Thread.sleep(100);
        }
        assertEquals(1, game.getUpperUndo());
        // Runs the tasks queued on the main thread, so the point dialog exists before its title is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Player 2 scores a point", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void draggingTakesMovesBack() {
        GameView view = gameView(startGame(menu(), TWO_PLAYERS, SOCCER, 0).get());
        LinerBoard game = view.getGame();
        tap(view, true);
        // the drag starts on the edge just drawn, where no move is allowed
        tap(view, false);
        assertEquals(6, game.getRow());
        // A move event 31 px above the bottom edge, below the ball, drags it back along the edge
        // and undoes the step north.
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2, view.getHeight() - 31);
        assertEquals(7, game.getRow());
        assertTrue(game.isUpper());
        assertTrue(game.moveIndexFor((byte) 0) > -1);
    }

    @Test
    public void theGameMenuTogglesAndActs() throws Exception {
        ActivityController<GameActivity> controller = startGame(menu(), TWO_PLAYERS, SOCCER, 0);
        GameActivity activity = controller.get();
        GameView view = gameView(activity);
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        // Item 3 turns hint_mode_preference off, so the arrow below the ball is no longer drawn.
        shadowOf(activity).clickMenuItem(3);
        assertFalse(settings(activity).getBoolean("hint_mode_preference", true));
        assertNotEquals(YELLOW, draw(view).getPixel(x, y + 65));

        shadowOf(activity).clickMenuItem(5);
        assertFalse(settings(activity).getBoolean("score_table_preference", true));

        // recon mode: a tap scrolls the field instead of moving the ball
        shadowOf(activity).clickMenuItem(4);
        // firstRow is the topmost field row the view shows; in recon mode a north tap lowers it by
        // one while the ball stays on row 7.
        int firstRow = intField(view, "firstRow");
        tap(view, true);
        assertEquals(7, view.getGame().getRow());
        assertEquals(firstRow - 1, intField(view, "firstRow"));
        shadowOf(activity).clickMenuItem(4);
        tap(view, true);
        assertEquals(6, view.getGame().getRow());

        // Item 0 takes back the last move, returning the ball to row 7 with north allowed again.
        shadowOf(activity).clickMenuItem(0);
        assertEquals(7, view.getGame().getRow());
        assertTrue(view.getGame().moveIndexFor((byte) 0) > -1);

        shadowOf(activity).clickMenuItem(1);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Item 2 finishes the game screen.
        shadowOf(activity).clickMenuItem(2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingSavesTheGameAndContinueReopensIt() {
        LinerMenuActivity menu = menu();
        ActivityController<GameActivity> controller = startGame(menu, TWO_PLAYERS, BASKETBALL, 0);
        tap(gameView(controller.get()), true);
        // Destroying the screen leaves a saved game that the menu then offers as Continue.
        controller.pause().stop().destroy();

        // The recorder setting is switched off after the game was left, and the board in the
        // Intent extra comes back without a recorder.
        settings(menu).edit().putBoolean("movements_register_preference", false).commit();
        menu.onResume();
        // Seven items: Continue followed by the six root items.
        assertEquals(7, menu.getListAdapter().getCount());
        assertEquals("Continue game", menu.getListAdapter().getItem(0));
        click(menu, 0);
        Intent started = shadowOf(menu).getNextStartedActivity();
        LinerBoard saved = (LinerBoard) started.getSerializableExtra(LinerMenuActivity.gameKeyExtra);
        assertEquals(5, saved.getRow());
        assertFalse(saved.hasRecorder());
        LinerBoard reopened = gameView(Robolectric.buildActivity(GameActivity.class, started).setup().get()).getGame();
        assertEquals(5, reopened.getRow());
    }

    @Test
    public void aGameLeftWithHomeResumesWithNoSettingsEverOpened() {
        ActivityController<GameActivity> controller = startGame(menu(), TWO_PLAYERS, SOCCER, 0);
        // Leaving with Home and coming back steps through restart and never opens settings, yet
        // taps must still move the ball.
        controller.pause().stop().restart().start().resume();
        GameView view = gameView(controller.get());
        tap(view, true);
        assertEquals(6, view.getGame().getRow());
    }

    @Test
    public void settingsChangedWhilePausedApplyOnResume() throws Exception {
        ActivityController<GameActivity> controller = startGame(menu(), COMPUTER, BASKETBALL, 0);
        GameActivity activity = controller.get();
        controller.pause();
        // Committed while the screen is paused, so that onResume picks up all four values.
        settings(activity).edit().putString("opponent_preference", "miner")
                .putString("game_type_preference", "golden_goal").putString("zoom_preference", "1")
                .putBoolean("movements_register_preference", false).commit();
        controller.resume();
        GameView view = gameView(activity);
        LinerBoard game = view.getGame();
        assertSame(SimpleSearcher.class, game.getSource().getClass());
        assertFalse(game.hasRecorder());
        // Zoom "1" gives a cell size of 20 px.
        assertEquals(20, intField(view, "cellSize"));
        // Speed 1 lets the six steps north be played by hand; under golden_goal they end the match
        // with phase 5.
        game.setSpeed((byte) 1);
        for (int i = 0; i < 6; i++) {
            game.move((byte) 0);
        }
        assertEquals(5, game.getPhase());
    }

    @Test
    public void turningTheDeviceKeepsTheGameItsBitmapsAndZoom() throws Exception {
        settings(menu()).edit().putString("zoom_preference", "3_5").commit();
        ActivityController<GameActivity> controller = startGame(menu(), TWO_PLAYERS, SOCCER, 0);
        GameView view = gameView(controller.get());
        // Zoom "3_5" gives a cell size of 70 px.
        assertEquals(70, intField(view, "cellSize"));
        tap(view, true);
        controller.recreate();
        GameView turned = gameView(controller.get());
        // Recreating the activity keeps the same board object and the same background tile bitmap.
        assertSame(view.getGame(), turned.getGame());
        assertSame(view.backgroundTile, turned.backgroundTile);
        assertEquals(70, intField(turned, "cellSize"));
        assertEquals(6, turned.getGame().getRow());
    }
}
