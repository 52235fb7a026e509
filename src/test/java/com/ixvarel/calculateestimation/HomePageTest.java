/*
 * Starts HomePage from the manifest's launch intent and follows its buttons and menu items under
 * Robolectric, checking the intent or dialog each one produces. launch() is also the entry point
 * for the other screen tests, so the flows they check begin at the launcher. A language preference
 * written before launch is checked to reach both HomePage and the rules screen opened from it.
 */
package com.ixvarel.calculateestimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * HomePage as the launcher starts it, and the screens and dialogs its buttons open.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Application context, used to write preferences before the activity under test starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity the manifest names as the launcher, as Android does. */
    static HomePage launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Asks the package manager for the launch intent, so the test fails if the manifest's
        // launcher entry names another activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomePage.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(HomePage.class, launcher).setup().get();
    }

    private static List<String> buttonLabels(HomePage home) {
        List<String> labels = new ArrayList<>();
        // Reads the four buttons in a fixed order so the joined labels compare as one string.
        for (int id : new int[] {R.id.btn_start_new_game, R.id.btn_settings, R.id.btn_statistics, R.id.btn_rules}) {
            labels.add(((Button) home.findViewById(id)).getText().toString());
        }
        return labels;
    }

    @Test
    public void startsFromTheLauncherWithItsButtons() {
        HomePage home = launch();
        List<String> labels = buttonLabels(home);
        // Prints the labels so a run's log shows what HomePage displayed.
        System.out.println("HomePage is up with " + labels + " and the Facebook share button");

        assertEquals("[New Game, Settings, Statistics, Game Rules]", labels.toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_facebook).getVisibility());
        // The ads stand-in never loads an ad, so the banner hides itself.
        assertEquals(View.GONE, home.findViewById(R.id.homePageBannerAdView).getVisibility());

        ShadowActivity shadow = Shadows.shadowOf(home);
        // Settings starts for a result under PREFERENCES_SETTINGS_REQUEST, so its result can be
        // matched to this request.
        shadow.clickMenuItem(R.id.menu_option_settings);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(HomePage.PREFERENCES_SETTINGS_REQUEST, settings.requestCode);
    }

    @Test
    public void newGameWithoutSavedGameOpensPlayerSelection() {
        HomePage home = launch();
        // No game has been saved in this test, so New game goes straight to player selection.
        home.findViewById(R.id.btn_start_new_game).performClick();

        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(SelectPlayerActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_NO_HISTORY keeps player selection off the back stack once the user leaves
        // it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    @Test
    public void facebookButtonShowsTheFeedDialogWithoutTheFacebookApp() {
        HomePage home = launch();
        home.findViewById(R.id.btn_facebook).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The share button opens the SDK's WebDialog from this activity, and the dialog is showing
        // at once.
        assertTrue(dialog instanceof WebDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Estimation Calculator", Shadows.shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void arabicChosenInSettingsShowsArabicOnEveryScreen() {
        // commit() writes synchronously, so the language is stored before launch() creates
        // HomePage.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SettingsActivity.PREF_KEY_APPLICATION_LANGUAGE, "ar").commit();
        HomePage home = launch();

        for (String label : buttonLabels(home)) {
            // Passing the label as the failure message names the label that is not Arabic.
            assertTrue(label, isArabic(label));
        }
        home.findViewById(R.id.btn_rules).performClick();
        // The rules screen is built from the intent the Rules button started.
        GameRulesActivity rules = Robolectric.buildActivity(GameRulesActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) rules.findViewById(R.id.pager);
        assertTrue(isArabic(pager.getAdapter().getPageTitle(0).toString()));
        // Both the pager title and a text resource resolved through the rules activity must be
        // Arabic, so the setting reaches past HomePage.
        assertTrue(isArabic(rules.getString(R.string.game_rules_general_text)));
    }

    /**
     * True as soon as one character is in the Arabic block, so Arabic mixed with digits passes,
     * pure Latin fails and an empty string returns false.
     */
    private static boolean isArabic(String text) {
        for (char c : text.toCharArray()) {
            if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rulesShowSixTitledPagesOfRulesText() {
        HomePage home = launch();
        home.findViewById(R.id.btn_rules).performClick();
        GameRulesActivity rules = Robolectric.buildActivity(GameRulesActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) rules.findViewById(R.id.pager);
        PagerTitleStrip strip = (PagerTitleStrip) pager.getChildAt(0);

        // Titles and texts are parallel arrays indexed by page position, 0 to 5.
        int[] titles = {R.string.title_game_rules_general, R.string.title_game_rules_normal_bidding,
                R.string.title_game_rules_fast_bidding, R.string.title_game_rules_notes,
                R.string.title_game_rules_play, R.string.title_game_rules_scoring};
        int[] texts = {R.string.game_rules_general_text, R.string.game_rules_normal_bidding_text,
                R.string.game_rules_fast_bidding_text, R.string.game_rules_notes_text,
                R.string.game_rules_play_text, R.string.game_rules_scoring_text};
        assertEquals(6, pager.getAdapter().getCount());
        for (int page = 0; page < 6; page++) {
            pager.setCurrentItem(page);
            // Idling lets the pager create the page and update the strip before either is read.
            ShadowLooper.idleMainLooper();
            // The strip's middle text is the current page's title.
            String title = ((TextView) strip.getChildAt(1)).getText().toString();
            // The strip shows titles in upper case, so the resource is upper-cased with the
            // default locale before comparing.
            assertEquals(rules.getString(titles[page]).toUpperCase(Locale.getDefault()), title);
            // Same FragmentPagerAdapter tag scheme as the bidding pages.
            View pageView = rules.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
            // support-v4 wraps each page's ScrollView in a frame of its own.
            ScrollView scroll = (ScrollView) ((ViewGroup) pageView).getChildAt(0);
            TextView text = (TextView) scroll.getChildAt(0);
            assertEquals(rules.getString(texts[page]), text.getText().toString());
            // Catches a text resource that exists but is empty, which the equality check alone
            // would accept.
            assertNotEquals("", text.getText().toString());
        }
    }
}
