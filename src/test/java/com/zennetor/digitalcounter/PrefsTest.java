/*
 * Robolectric tests for the settings screen reached from the main screen's menu. They check that
 * its four preferences change both the main activity still running behind it and the next launch.
 * open_settings resolves the PREFS action through the manifest and keeps the activity's controller
 * in the static settings field, so close_settings can drive it through pause, stop and destroy.
 * tap clicks list rows so that preferences respond as they would to a user, and launch, click and
 * idle come from MainActivityTest.
 */
package com.zennetor.digitalcounter;

import static com.zennetor.digitalcounter.MainActivityTest.click;
import static com.zennetor.digitalcounter.MainActivityTest.idle;
import static com.zennetor.digitalcounter.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    /**
     * Controller of the settings activity opened last; open_settings sets it and close_settings
     * uses it, so only one settings activity is tracked at a time.
     */
    static ActivityController<? extends Activity> settings;

    /** Picks Preferences in the main screen's menu and starts what the manifest resolves it to. */
    static PreferenceActivity open_settings(Activity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.preferences);
        // The menu click only records the intent here, and the test starts the activity itself
        // from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.zennetor.digitalcounter.PREFS", intent.getAction());
        // Resolving through the package manager checks that the manifest maps the action to an
        // activity; with no match, resolveActivity gives null and this line throws.
        String name = main.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        settings = Robolectric.buildActivity(type, intent).setup();
        idle();
        // The cast fails unless the resolved activity is a PreferenceActivity.
        return (PreferenceActivity) settings.get();
    }

    /** Leaves settings with the back key, which finishes and destroys it as Android does. */
    static void close_settings() {
        // onBackPressed finishes the activity, and the controller then runs the pause, stop and
        // destroy steps that finishing leads to.
        settings.get().onBackPressed();
        settings.pause().stop().destroy();
        idle();
    }

    /** Taps the preference's row in the settings list, as a user does. */
    static Preference tap(PreferenceActivity prefs, String key) {
        PreferenceScreen screen = prefs.getPreferenceScreen();
        Preference preference = prefs.findPreference(key);
        // List rows match the screen's top-level preferences by index, so only a top-level key is
        // clicked; any other key clicks nothing but still returns what findPreference found.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i) == preference) {
                // An item click on the row goes through the preference's normal click path, which
                // ticks a checkbox or opens an edit dialog.
                prefs.getListView().performItemClick(null, i, i);
            }
        }
        idle();
        return preference;
    }

    static void enter_interval(PreferenceActivity prefs, String text) {
        EditTextPreference interval = (EditTextPreference) tap(prefs, "reminderinterval");
        // Tapping the row opened the preference's dialog; the text is set in it and confirmed with
        // the positive button, which saves the value.
        interval.getEditText().setText(text);
        ((AlertDialog) interval.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String summary(PreferenceActivity prefs) {
        return prefs.findPreference("reminder").getSummary().toString();
    }

    @Test
    public void menu_opens_prefs_with_four_preferences() throws Exception {
        PreferenceActivity prefs = open_settings(launch());
        assertEquals(Prefs.class, prefs.getClass());
        // Exactly four top-level preferences, each one found by its key below.
        assertEquals(4, prefs.getPreferenceScreen().getPreferenceCount());
        for (String key : new String[] {"reminder", "reminderinterval", "reset", "countdown"}) {
            assertNotNull(key, prefs.findPreference(key));
        }
    }

    @Test
    public void unticking_hides_buttons_ticking_shows_them_and_next_start_keeps_it() throws Exception {
        Activity main = launch();
        PreferenceActivity prefs = open_settings(main);
        // reset and countdown start ticked, so one tap unticks each, and the main activity behind
        // settings hides its buttons at once.
        tap(prefs, "reset");
        tap(prefs, "countdown");
        assertEquals(View.GONE, main.findViewById(R.id.reset_button).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.countdown_button).getVisibility());
        close_settings();

        // A new launch reads the stored choices and keeps both buttons hidden.
        Activity next = launch();
        assertEquals(View.GONE, next.findViewById(R.id.reset_button).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.countdown_button).getVisibility());

        prefs = open_settings(next);
        tap(prefs, "reset");
        tap(prefs, "countdown");
        assertEquals(View.VISIBLE, next.findViewById(R.id.reset_button).getVisibility());
        assertEquals(View.VISIBLE, next.findViewById(R.id.countdown_button).getVisibility());
    }

    @Test
    public void ticking_reminder_enables_interval_and_turns_the_prompt_on() throws Exception {
        Activity main = launch();
        PreferenceActivity prefs = open_settings(main);
        // The interval stays disabled until the reminder is ticked.
        assertFalse(prefs.findPreference("reminderinterval").isEnabled());
        tap(prefs, "reminder");
        assertTrue(prefs.findPreference("reminderinterval").isEnabled());
        // With an interval of 2, the second count brings up the prompt.
        enter_interval(prefs, "2");
        click(main, R.id.count_button);
        click(main, R.id.count_button);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // Clears the record of shown dialogs, so the null check below sees only dialogs shown
        // after unticking.
        ShadowAlertDialog.reset();
        tap(prefs, "reminder");
        assertFalse(prefs.findPreference("reminderinterval").isEnabled());
        click(main, R.id.count_button);
        click(main, R.id.count_button);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void summary_follows_the_interval_and_0_or_text_become_10() throws Exception {
        PreferenceActivity prefs = open_settings(launch());
        // Before any entry, the summary uses the default interval of 10.
        assertEquals("prompt after every 10 counts", summary(prefs));
        tap(prefs, "reminder");
        enter_interval(prefs, "25");
        assertEquals("prompt after every 25 counts", summary(prefs));
        // Both 0 and non-numeric text fall back to 10, in the summary and in the stored value;
        // entering 25 first shows that the 10 is a replacement and not the old value left in
        // place.
        enter_interval(prefs, "0");
        assertEquals("prompt after every 10 counts", summary(prefs));
        enter_interval(prefs, "25");
        enter_interval(prefs, "ten");
        assertEquals("prompt after every 10 counts", summary(prefs));
        assertEquals("10", MainActivityTest.prefs().getString("reminderinterval", null));
    }
}
