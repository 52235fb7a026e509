/*
 * Drives the settings screen the way a user reaches it. Setup builds the home page, clicks its
 * settings button and starts the activity from the intent that click records, so the values the
 * home page stores are already in place. Tests tap rows through the ListView, then read back both
 * the stored SharedPreferences and the Preference objects, and some rebuild the activity to check
 * what is shown when the screen opens again. The defaults map is the expected store both on first
 * launch and after the Reset menu item.
 */
package com.ixvarel.calculateestimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings screen opened from the home page: defaults, dependent options, language and Reset.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Keys used by more than one test; the others are written inline.
     */
    private static final String ONLY_WIN = "pref_key_only_win";
    private static final String THREE_CALLS = "pref_key_double_if_three_calls";
    private static final String FOUR_CALLS = "pref_key_enable_double_if_four_calls";
    private static final String LANGUAGE = "pref_key_application_language";

    /**
     * The app-wide default preferences, taken from the home page's context; the settings activity
     * writes to the same store, so each tap's effect is read here.
     */
    private SharedPreferences prefs;
    /**
     * Reassigned when a test rebuilds the screen; tap and checked always act on whatever instance
     * this holds.
     */
    private SettingsActivity activity;

    @Before
    public void openFromHomePage() {
        // setup() runs create, start and resume, so the home page has stored its defaults before
        // prefs is read.
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(home);
        home.findViewById(R.id.btn_settings).performClick();
        // Clicking only records the started intent in the shadow; the settings activity still has
        // to be built from it explicitly.
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Every key Settings.Initialize reads, with the value the settings screen stores first. */
    private static Map<String, Object> defaults() {
        // Booleans are stored as Boolean and scores and the language as String, so the map equals
        // getAll only if every key also has that type, e.g. "10" and not 10.
        Map<String, Object> map = new HashMap<>();
        put(map, true, "insist", "only_loose", "only_win", "double_if_three_calls", "double_if_last_round_all_lost");
        put(map, false, "double_if_last_round_all_lost_after_thirteen", "only_win_dash_call", "only_loose_dash_call",
                "only_win_over_eight", "only_loose_over_eight", "enable_double_if_four_calls",
                "consider_risk_as_call", "color_score_sheet_scores", "color_card_dealer");
        put(map, "10", "round_win_score", "round_loose_score", "only_win_score", "only_loose_score");
        put(map, "25", "dash_call_win_under_score", "dash_call_loose_under_score");
        put(map, "33", "dash_call_win_over_score", "dash_call_loose_over_score");
        put(map, "en", "application_language");
        return map;
    }

    /**
     * Prefixes each short name, e.g. "insist" becomes "pref_key_insist"; a name given twice keeps
     * the later value.
     */
    private static void put(Map<String, Object> map, Object value, String... keys) {
        for (String key : keys) {
            map.put("pref_key_" + key, value);
        }
    }

    /** Clicks the preference's row in the list, as a tap does. */
    private void tap(String key) {
        // Idling first runs pending main-thread work, so the ListView holds the current rows
        // before they are searched.
        ShadowLooper.idleMainLooper();
        ListView list = activity.getListView();
        Preference preference = activity.findPreference(key);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by identity with the Preference object; a key that is not listed is
            // simply not clicked, and the test then fails on its assertions instead.
            if (list.getItemAtPosition(i) == preference) {
                // performItemClick with a null view still reaches the list's item-click listener,
                // which is how a preference row handles a tap.
                list.performItemClick(null, i, i);
            }
        }
        // Idling again runs work the click posted, such as showing a dialog.
        ShadowLooper.idleMainLooper();
    }

    private boolean checked(String key) {
        // Fails with ClassCastException if the key is not a checkbox preference.
        return ((CheckBoxPreference) activity.findPreference(key)).isChecked();
    }

    @Test
    public void homePageStoresTheDefaultsSettingsReadsAndEachHasAPreference() {
        // Exact map equality, so an extra key or a wrongly typed value fails just as a wrong value
        // does.
        assertEquals(defaults(), prefs.getAll());
        for (String key : defaults().keySet()) {
            assertNotNull(key, activity.findPreference(key));
        }
        // The stored "en" is shown by its entry name.
        assertEquals("English", activity.findPreference(LANGUAGE).getSummary());
    }

    @Test
    public void untickingAParentSwitchDisablesItsSubOptions() {
        // Each family lists the parent switch first and then the options that depend on it.
        String[][] families = {
                {ONLY_WIN, "pref_key_only_win_dash_call", "pref_key_only_win_over_eight"},
                {"pref_key_only_loose", "pref_key_only_loose_dash_call", "pref_key_only_loose_over_eight"},
                {"pref_key_double_if_last_round_all_lost", "pref_key_double_if_last_round_all_lost_after_thirteen"},
        };
        for (String[] family : families) {
            // Parents start ticked, so the first tap turns one off and the second turns it back
            // on; the children's enabled state must follow each time.
            for (boolean on : new boolean[]{false, true}) {
                tap(family[0]);
                // The fallback is the opposite of the expected value, so an unwritten key fails
                // instead of passing by default.
                assertEquals(on, prefs.getBoolean(family[0], !on));
                for (int i = 1; i < family.length; i++) {
                    assertEquals(family[i], on, activity.findPreference(family[i]).isEnabled());
                }
            }
        }

        // A parent stored off keeps its sub options greyed when the screen opens again.
        tap(ONLY_WIN);
        // Built without the home-page intent; it opens with only_win already stored false.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(activity.findPreference("pref_key_only_win_over_eight").isEnabled());
    }

    /** Stored values and the rebuilt screen's checkboxes: only {@code on} is ticked. */
    private void assertOnlyTicked(String on, String off) {
        // Each fallback is the opposite of the expected value, so a missing key fails.
        assertEquals(Arrays.asList(true, false, true, false), Arrays.asList(
                prefs.getBoolean(on, false), prefs.getBoolean(off, true), checked(on), checked(off)));
    }

    @Test
    public void fourCallAndThreeCallDoublingExcludeEachOther() {
        // Three-call doubling starts ticked, so ticking four-call must untick it, and ticking
        // three-call then reverses that.
        tap(FOUR_CALLS);
        assertOnlyTicked(FOUR_CALLS, THREE_CALLS);
        tap(THREE_CALLS);
        assertOnlyTicked(THREE_CALLS, FOUR_CALLS);
    }

    @Test
    public void choosingArabicFromTheListStoresItAndShowsItInTheSummary() {
        tap(LANGUAGE);
        // The language row opens a list dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = Shadows.shadowOf(dialog).getItems();
        // English is the first entry and Arabic the second, so item 1 picks Arabic.
        assertEquals(Arrays.asList("English", "Arabic"), Arrays.asList(items[0].toString(), items[1].toString()));
        Shadows.shadowOf(dialog).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        // The stored value is the code, not the entry label.
        assertEquals("ar", prefs.getString(LANGUAGE, null));
        // The rebuilt screen is in Arabic, so the summary is the Arabic entry in Arabic.
        assertEquals("العربية", activity.findPreference(LANGUAGE).getSummary());
    }

    @Test
    public void resetSettingsBringsChangedValuesBackToTheirDefaults() {
        // Changes three kinds of value: a parent switch, the exclusive doubling pair and the
        // language.
        tap(ONLY_WIN);
        tap(FOUR_CALLS);
        tap(LANGUAGE);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(Shadows.shadowOf(activity).clickMenuItem(R.id.pref_reset_settings));
        ShadowLooper.idleMainLooper();
        // Exact equality again, so Reset must write back every default with its original type, not
        // just clear the changed keys.
        assertEquals(defaults(), prefs.getAll());
        // Reset must also refresh the shown checkboxes and the dependent options' enabled state,
        // not only the store.
        assertTrue(checked(ONLY_WIN));
        assertTrue(activity.findPreference("pref_key_only_win_dash_call").isEnabled());
        assertOnlyTicked(THREE_CALLS, FOUR_CALLS);
        assertEquals("English", activity.findPreference(LANGUAGE).getSummary());
    }
}
