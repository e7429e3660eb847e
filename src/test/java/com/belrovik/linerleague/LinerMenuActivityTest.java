/*
 * Shared helpers for driving the main menu as a user does, plus tests of the menu's lists. click
 * performs an item click on the ListView at a position. startGame makes a series of clicks and
 * builds GameActivity from the Intent the menu last started. draw renders any laid-out view into
 * an ARGB_8888 bitmap. Once a game has been left, the menu puts Continue at the head of its root
 * list and every other root item moves down one place, so the tests compute their positions from
 * the list's count.
 */
package com.belrovik.linerleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.linerleague.board.LinerBoard;
import com.belrovik.linerleague.move.MoveOrdering;
import com.belrovik.linerleague.move.SafeMoveSource;
import com.belrovik.linerleague.move.ScoredSearcher;
import com.belrovik.linerleague.move.SimpleSearcher;
import com.belrovik.linerleague.move.TableMoveSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinerMenuActivityTest {

    static void click(LinerMenuActivity menu, int position) {
        ListView list = menu.getListView();
        // The view is null and the id equals the position; the list's item click listener receives
        // the click as it would a tap.
        list.performItemClick(null, position, position);
    }

    /** Picks items of the menu as a user does and opens the game screen that it starts. */
    static ActivityController<GameActivity> startGame(LinerMenuActivity menu, int... positions) {
        for (int position : positions) {
            click(menu, position);
        }
        // The last click must start GameActivity; the Intent is taken off the shadow's queue, so a
        // later read returns the Intent started after it.
        return Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
    }

    /** The menu as the app reaches it, after the splash. */
    static LinerMenuActivity menu() {
        // The splash is built first, matching the app's launch order; its activity is not kept.
        Robolectric.buildActivity(LinerActivity.class).setup();
        return Robolectric.buildActivity(LinerMenuActivity.class).setup().get();
    }

    static GameView gameView(GameActivity activity) {
        // GameView is set as the only content view, so it is the first child of the content frame.
        return (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static Bitmap draw(View view) {
        // The view needs a nonzero width and height, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void withoutASavedGameTheMenuRemindsAndLacksContinue() {
        LinerMenuActivity menu = menu();
        assertEquals(6, menu.getListAdapter().getCount());
        assertEquals("New game against the computer", menu.getListAdapter().getItem(0));
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        // A fresh install shows the reminder dialog over the menu.
        assertEquals(menu.getString(R.string.remember_text), ((TextView) reminder.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void backClimbsOneLevelAndLeavesAtTheRoot() {
        LinerMenuActivity menu = menu();
        click(menu, 1);
        // Position 1 picks two players and 13 picks soccer, which leads to soccer's field-size
        // list of six items.
        click(menu, 13);
        assertEquals(6, menu.getListAdapter().getCount());
        assertEquals("Liner League - Soccer", menu.getTitle().toString());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first Back returns to the sport list of 18 entries, the second to the root list, and
        // the third, at the root, finishes the activity.
        assertEquals(18, menu.getListAdapter().getCount());
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(6, menu.getListAdapter().getCount());
        assertFalse(menu.isFinishing());
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void everyFieldOfEverySportOpensWithTheChosenKindAndOpponent() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(menu());
        String[] opponents = { "center", "tank", "tank_improved", "miner", "miner_carbon" };
        Class<?>[] sources = { MoveOrdering.class, TableMoveSource.class, SafeMoveSource.class, SimpleSearcher.class,
                ScoredSearcher.class };
        int fields = 0;
        LinerMenuActivity menu = menu();
        String[] sports = menu.getResources().getStringArray(R.array.entries_sports);
        for (int sport = 0; sport < sports.length; sport++) {
            // once a game has been left, Continue heads the list
            int shift = menu.getListAdapter().getCount() - 6;
            click(menu, shift);
            click(menu, sport);
            int sizes = menu.getListAdapter().getCount();
            for (int size = 0; size < sizes; size++, fields++) {
                // The kind alternates with period 2 and the opponent cycles with period 5, so
                // every 10 fields cover all 10 pairings; fields 0 to 9 already do, and all 61
                // fields repeat them.
                int kind = fields % 2;
                settings.edit().putString("opponent_preference", opponents[fields % 5]).commit();
                // onResume rereads the preference and brings the list back to the root, where
                // count − 6 is 1 once Continue is present.
                menu.onResume();
                click(menu, kind + menu.getListAdapter().getCount() - 6);
                click(menu, sport);
                ActivityController<GameActivity> game = startGame(menu, size);
                LinerBoard board = gameView(game.get()).getGame();
                assertEquals(kind, board.getSpeed());
                assertSame(sports[sport] + " " + size, sources[fields % 5], board.getSource().getClass());
                Bitmap screen = draw(game.get().getWindow().getDecorView());
                // A pixel value of 0 is fully transparent, so a nonzero value shows that something
                // was drawn at the centre.
                assertNotEquals(0, screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2));
                // Destroying each game saves it, which is why Continue heads the list from then
                // on.
                game.pause().stop().destroy();
            }
            menu.onResume();
        }
        assertEquals(61, fields);
    }

    @Test
    public void rootItemsOpenSettingsInstructionsAndTheOtherGame() {
        LinerMenuActivity menu = menu();
        Class<?>[] screens = { SettingsActivity.class, InstructionActivity.class, ForSaleActivity.class };
        for (int i = 0; i < screens.length; i++) {
            // Root items 2, 3 and 4 start the settings, instructions and other-game screens in
            // that order.
            click(menu, 2 + i);
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void quitFinishesAndEndsTheProcess() {
        LinerMenuActivity menu = menu();
        SecurityManager before = System.getSecurityManager();
        final int[] status = { -1 };
        // checkPermission permits everything, so the manager can be replaced again later;
        // checkExit records the status code and throws, which stops System.exit from ending the
        // test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            click(menu, 5);
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally, so that later tests run without the intercepting manager.
            System.setSecurityManager(before);
        }
        assertTrue(menu.isFinishing());
        assertEquals(0, status[0]);
    }
}
