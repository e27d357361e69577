/*
 * Robolectric tests that drive the counter's main screen as a user does, through clicks, volume
 * keys, menu items and dialog buttons. Each test checks both the five-digit text shown and the
 * string kept under countervalue in the default shared preferences. When a test needs a starting
 * count, it seeds the preferences before launch(), because the activity reads them as it starts.
 * The static helpers are shared with PrefsTest, and click and answer idle the main looper
 * afterwards so posted work has run before an assertion reads the screen or the store.
 */
package com.zennetor.digitalcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The activity reads and writes this same store, so tests seed it before launching and read it
     * back after acting.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app as the launcher does, through the MAIN/LAUNCHER intent of the manifest. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent names whichever activity the manifest marks MAIN/LAUNCHER, so no
        // activity class is written here; if there is no such entry, intent is null and the next
        // line throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the layout is attached
        // and clickable when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle() {
        // Runs every task queued on the main looper now, so work posted by a click or a dialog
        // button is finished before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String shown(Activity main) {
        // The counter display, for example 00345 for a stored 345.
        return ((TextView) main.findViewById(R.id.textView)).getText().toString();
    }

    static String stored() {
        // The count is stored as a String, not an int, and null means nothing has been stored yet.
        return prefs().getString("countervalue", null);
    }

    static void click(Activity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    static void key(Activity main, int code) {
        // Sends a full press, down then up, and requires the activity to report each event as
        // handled, not only the press.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code)));
    }

    static void answer(int button) {
        // button is one of the AlertDialog.BUTTON_* constants, and it is pressed on the most
        // recently shown dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void start_shows_stored_count_padded() throws Exception {
        // commit() writes synchronously, so the value is in place before the activity reads it at
        // launch.
        prefs().edit().putString("countervalue", "345").commit();
        assertEquals("00345", shown(launch()));
    }

    @Test
    public void padding_to_five_digits() throws Exception {
        // With nothing stored, the count starts at 0, and return_value pads any count of up to
        // five digits with leading zeros, so 7 gives 00007.
        assertEquals("00000", shown(launch()));
        assertEquals("00007", MainActivity.return_value(7));
        assertEquals("00070", MainActivity.return_value(70));
        assertEquals("00700", MainActivity.return_value(700));
        assertEquals("07000", MainActivity.return_value(7000));
        assertEquals("99999", MainActivity.return_value(99999));
    }

    @Test
    public void count_up_by_button_and_volume_up() throws Exception {
        Activity main = launch();
        click(main, R.id.count_button);
        assertEquals("00001", shown(main));
        // The volume-up key counts the same way as the button, continuing from 1 to 2.
        key(main, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("00002", shown(main));
        // The stored value is unpadded: 2, not 00002.
        assertEquals("2", stored());
    }

    @Test
    public void count_up_wraps_99999_to_0() throws Exception {
        prefs().edit().putString("countervalue", "99999").commit();
        Activity main = launch();
        // One step past the five-digit maximum of 99999 wraps to 0 in both the display and the
        // store.
        click(main, R.id.count_button);
        assertEquals("00000", shown(main));
        assertEquals("0", stored());
    }

    @Test
    public void count_down_by_button_and_volume_down_stops_at_0() throws Exception {
        prefs().edit().putString("countervalue", "2").commit();
        Activity main = launch();
        // Counts down from 2 to 1 by button and to 0 by volume-down; the button pressed again at 0
        // must leave the count at 0.
        click(main, R.id.countdown_button);
        assertEquals("1", stored());
        key(main, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("00000", shown(main));
        click(main, R.id.countdown_button);
        assertEquals("00000", shown(main));
        assertEquals("0", stored());
    }

    @Test
    public void reset_asks_and_only_yes_sets_0() throws Exception {
        prefs().edit().putString("countervalue", "42").commit();
        Activity main = launch();
        click(main, R.id.reset_button);
        // The reset button opens a confirmation dialog, and a negative answer must leave the count
        // at 42.
        assertEquals("Reset Value?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("00042", shown(main));

        // The menu's reset item leads to the same dialog, and only the positive answer clears the
        // count to 0.
        shadowOf(main).clickMenuItem(R.id.reset);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("00000", shown(main));
        assertEquals("0", stored());
    }

    /**
     * Opens the set-value dialog from the menu, types text into it, answers with the given button
     * and checks that either answer closes the dialog.
     */
    static void set_value(Activity main, String text, int button) {
        shadowOf(main).clickMenuItem(R.id.setvalue);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.setvalue)).setText(text);
        answer(button);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void set_value_stores_a_number_up_to_99999() throws Exception {
        Activity main = launch();
        set_value(main, "99999", AlertDialog.BUTTON_POSITIVE);
        assertEquals("99999", shown(main));
        assertEquals("99999", stored());
    }

    @Test
    public void set_value_refuses_empty_unparsable_too_large_and_cancel() throws Exception {
        prefs().edit().putString("countervalue", "5").commit();
        Activity main = launch();
        // Each entry here is refused: empty text, a non-number, 100000 (one digit too many) and a
        // valid 7 answered with cancel; so the count stays 5.
        set_value(main, "", AlertDialog.BUTTON_POSITIVE);
        set_value(main, "12a", AlertDialog.BUTTON_POSITIVE);
        set_value(main, "100000", AlertDialog.BUTTON_POSITIVE);
        set_value(main, "7", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("00005", shown(main));
        assertEquals("5", stored());
    }

    static int background(Activity main) {
        // The cast holds only while the layout's background is a plain ColorDrawable.
        return ((ColorDrawable) main.findViewById(R.id.mainlayout).getBackground()).getColor();
    }

    @Test
    public void night_mode_switch_colours_stores_and_is_restored() throws Exception {
        Activity main = launch();
        Switch night = main.findViewById(R.id.switch_nightmode);
        // Checking the switch applies the colours at once, with no looper idle, and stores
        // nightmode as true.
        night.setChecked(true);
        assertEquals(Color.BLACK, background(main));
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.textView)).getCurrentTextColor());
        assertTrue(prefs().getBoolean("nightmode", false));

        // A fresh launch reads nightmode back, so it starts with the switch checked and a black
        // background.
        Activity next = launch();
        assertTrue(((Switch) next.findViewById(R.id.switch_nightmode)).isChecked());
        assertEquals(Color.BLACK, background(next));

        // Unchecking on the first activity restores the light colours, and the default of true in
        // getBoolean below proves that a real false was written.
        night.setChecked(false);
        assertEquals(Color.WHITE, background(main));
        assertEquals(Color.DKGRAY, night.getCurrentTextColor());
        assertFalse(prefs().getBoolean("nightmode", true));
    }

    @Test
    public void reminder_prompts_at_each_multiple_of_the_interval() throws Exception {
        // Turns the reminder on with an interval of 3, stored as a String like the count.
        prefs().edit().putBoolean("reminder", true).putString("reminderinterval", "3").commit();
        Activity main = launch();
        click(main, R.id.count_button);
        click(main, R.id.count_button);
        // No dialog has appeared after counts 1 and 2.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The count reaches 3, a multiple of the interval, so the prompt appears showing the
        // current value.
        click(main, R.id.count_button);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Counter Value: 3",
                ((TextView) prompt.findViewById(R.id.countvalue)).getText().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(prompt.isShowing());
    }
}
