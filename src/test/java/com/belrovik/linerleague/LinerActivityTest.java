/*
 * Launches the splash screen LinerActivity under Robolectric with native graphics. It checks that
 * the splash finishes and starts LinerMenuActivity, either once its 3-second timer has run or when
 * a key or touch arrives first. savePng is shared with GameActivityTest; it renders a view through
 * LinerMenuActivityTest.draw, so the view must already be laid out with a nonzero size. The target
 * directory must exist for the PNG files to be written.
 */
package com.belrovik.linerleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does: the splash, then the main menu. The README's start command
 * runs this class; it prints the menu's items and writes target/splash.png and target/menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinerActivityTest {

    static void savePng(View view, String name) throws Exception {
        Bitmap bitmap = LinerMenuActivityTest.draw(view);
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            // PNG compression is lossless, so the quality argument of 100 has no effect on the
            // output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void splashHandsOverToTheMenuAfterThreeSeconds() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.belrovik.linerleague", "com.belrovik.linerleague.LinerActivity");
        ActivityController<LinerActivity> splash = Robolectric.buildActivity(LinerActivity.class, launch).setup();
        savePng(splash.get().getWindow().getDecorView(), "splash.png");
        // Advances the main looper's clock by 3000 ms, so the splash's delayed hand-over runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LinerMenuActivity.class.getName(), next.getComponent().getClassName());

        LinerMenuActivity menu = Robolectric.buildActivity(LinerMenuActivity.class, next).setup().get();
        ListAdapter items = menu.getListAdapter();
        StringBuilder text = new StringBuilder("Main menu:");
        for (int i = 0; i < items.getCount(); i++) {
            text.append("\n  ").append(items.getItem(i));
        }
        System.out.println(text);
        // With no saved game there is no Continue item, which leaves the six root items.
        assertEquals(6, items.getCount());
        savePng(menu.getWindow().getDecorView(), "menu.png");
    }

    @Test
    public void aKeyOrATapLeavesTheSplashForTheMenuOnce() {
        LinerActivity splash = Robolectric.buildActivity(LinerActivity.class).setup().get();
        // Any key, here A, leaves the splash at once.
        splash.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertTrue(splash.isFinishing());
        assertEquals(LinerMenuActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // a tap's down, move and up events, then the timer, start one menu only
        LinerActivity tapped = Robolectric.buildActivity(LinerActivity.class).setup().get();
        // Each event of the tap reaches the activity through dispatchTouchEvent, as it would from
        // the screen.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            tapped.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(LinerMenuActivity.class.getName(),
                shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
        // The shadow's queue holds no second Intent, so the later touch events and the timer
        // started no further menu.
        assertNull(shadowOf(tapped).getNextStartedActivity());
    }
}
