/*
 * Opens SettingsActivity, InstructionActivity and ForSaleActivity under Robolectric and checks
 * their titles and first contents. Each title is the app name and the screen name joined by " - ",
 * the form that ForSaleActivity builds in onCreate. The settings test reads each ListPreference
 * value and CheckBoxPreference state straight after setup, so what it checks are the defaults from
 * the preference XML. The other two tests look up views by id, or through the content frame, and
 * compare their text with the string resources.
 */
package com.belrovik.linerleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    @SuppressWarnings("deprecation")
    public void settingsHoldEveryPreferenceWithItsDefault() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Liner League - Settings", settings.getTitle().toString());
        // Each pair holds a preference key and the default value expected for it.
        String[][] lists = { { "game_type_preference", "score" }, { "opponent_preference", "tank_improved" },
                { "display_mode_preference", "high" }, { "zoom_preference", "2" } };
        for (String[] list : lists) {
            assertEquals(list[1], ((ListPreference) settings.findPreference(list[0])).getValue());
        }
        // The zoom list offers seven values.
        assertEquals(7, ((ListPreference) settings.findPreference("zoom_preference")).getEntryValues().length);
        String[] checks = { "movements_register_preference", "hint_mode_preference", "score_table_preference" };
        for (String check : checks) {
            assertTrue(((CheckBoxPreference) settings.findPreference(check)).isChecked());
        }
        // The anti-alias setting is the only checkbox that starts unchecked.
        assertTrue(!((CheckBoxPreference) settings.findPreference("anti_alias_preference")).isChecked());
    }

    @Test
    public void instructionsOpenOnTheFirstTabWithAFlippingIllustration() {
        InstructionActivity instructions = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        assertEquals("Liner League - Instructions", instructions.getTitle().toString());
        // The instructions open on the tab tagged tab_getting_started.
        assertEquals("tab_getting_started", instructions.getTabHost().getCurrentTabTag());
        ViewFlipper flipper = (ViewFlipper) instructions.findViewById(R.id.flipper);
        assertTrue(flipper.isFlipping());
        // The illustration flips automatically through three children.
        assertEquals(3, flipper.getChildCount());
        assertEquals(instructions.getString(R.string.controls_text),
                ((TextView) instructions.findViewById(R.id.textview3)).getText().toString());
    }

    @Test
    public void theOtherGameScreenShowsItsTitleAndText() {
        ForSaleActivity screen = Robolectric.buildActivity(ForSaleActivity.class).setup().get();
        assertEquals("Liner League - Another game", screen.getTitle().toString());
        // setContentView put the TextView directly into the content frame, so it is the frame's
        // first child.
        TextView text = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.for_sale_text), text.getText().toString());
    }
}
