/*
 * Plays whole games on the score sheet under Robolectric: player selection, bidding, ending
 * rounds, and the sheet's menu and back dialogs. openScoreSheet, newRound and endRound chain the
 * other screen tests' helpers. Bids are taken on a real bidding screen whose result is fed back to
 * the sheet, and each player's collected tricks are typed into the sheet's successive dialogs.
 * Results are read from three places: the HTML last loaded into the sheet's WebView, the game
 * saved through HelperClass, and the player records in the database. Dialog clicks are followed by
 * idling the main looper so their posted work runs.
 */
package com.ixvarel.calculateestimation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvarel.calculateestimation.Utils.EstimationCalculatorDatabase;
import com.ixvarel.calculateestimation.Utils.Game;
import com.ixvarel.calculateestimation.Utils.GameStatistics;
import com.ixvarel.calculateestimation.Utils.HelperClass;
import com.ixvarel.calculateestimation.Utils.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/**
 * The score sheet: rounds, the score table, its menu, leaving and resuming a game, and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class NewGameActivityTest {

    /**
     * Context for writing preferences before the sheet opens.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Adds the players in player selection, selects them in name order and starts the game. */
    static NewGameActivity openScoreSheet(String... names) {
        // Goes through HomePage, so no game may be saved at this point, or New game would show the
        // resume dialog instead.
        SelectPlayerActivity select = SelectPlayerActivityTest.openFromHomePage();
        ListView listView = (ListView) select.findViewById(R.id.selectPlayersListview);
        for (int position = 0; position < names.length; position++) {
            // All players are added before any is selected, since the list is kept in name order
            // and may shift as names arrive.
            SelectPlayerActivityTest.addPlayer(select, names[position]);
        }
        for (int position = 0; position < names.length; position++) {
            // Selects by position in the name-sorted list, so with four fresh players all four are
            // picked and seated in name order.
            Shadows.shadowOf(listView).performItemClick(position);
        }
        Shadows.shadowOf(select).clickMenuItem(R.id.menu_option_start_game);
        Intent intent = Shadows.shadowOf(select).getNextStartedActivity();
        return Robolectric.buildActivity(NewGameActivity.class, intent).setup().get();
    }

    /** Bids a round through the bidding screen; the caller calls in the given suit position. */
    static void newRound(NewGameActivity sheet, int caller, int suit, int... ordered) {
        BiddingActivity bidding = BiddingActivityTest.open(sheet);
        // ordered must hold four counts, one per seat. Only the caller ticks call and sets a trump
        // position; every seat leaves with, fixed round and risk unset at position 0.
        for (int player = 0; player < 4; player++) {
            BiddingActivityTest.bid(bidding, player, String.valueOf(ordered[player]), player == caller,
                    false, false, 0, player == caller ? suit : 0);
        }
        // The bids must be accepted; a refusal dialog fails the test here, before the sheet is
        // touched.
        assertNull(BiddingActivityTest.done(bidding));
        // Hands the bidding result to the sheet as if the bidding screen had returned. Robolectric
        // matches it to the sheet's request through the intent the sheet started, which is the
        // bidding screen's own intent.
        Shadows.shadowOf(sheet).receiveResult(bidding.getIntent(),
                Shadows.shadowOf(bidding).getResultCode(), Shadows.shadowOf(bidding).getResultIntent());
    }

    /** "End round", answering each player's collected tricks; returns the last dialog's title. */
    static String endRound(NewGameActivity sheet, int... collected) {
        sheet.findViewById(R.id.endRoundButton).performClick();
        // The sheet asks the four players one after another, each in a new dialog whose view is an
        // EditText.
        for (int player = 0; player < 4; player++) {
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) Shadows.shadowOf(ask).getView()).setText(String.valueOf(collected[player]));
            choose(DialogInterface.BUTTON_POSITIVE);
        }
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    static String table(NewGameActivity sheet) {
        WebView webView = (WebView) sheet.findViewById(R.id.scoreSheetWebView);
        // Returns the HTML the sheet last passed to loadDataWithBaseURL; assertions search it as
        // plain text.
        return Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static String score(int rank, int total) {
        // Matches the end of a score cell: score(4, -21) gives rank4"
        // style="width:100%">-21</div>, so a total is checked together with its rank class.
        return "rank" + rank + "\" style=\"width:100%\">" + total + "</div>";
    }

    /** Clicks a button of the latest dialog; its listener runs on the main looper. */
    static void choose(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Bella calls 5 spades, Eve alone loses: 25, 13, 12 and -21 (only-lose). */
    private static NewGameActivity sheetWithOneRound() {
        // Bella calls in trump position 1 with bids 5, 3, 2 and 2, total 12.
        NewGameActivity sheet = openScoreSheet("Bella", "Carl", "Dana", "Eve");
        newRound(sheet, 0, 1, 5, 3, 2, 2);
        // Tricks 5, 3, 2 and 3 total 13; only Eve is off her bid, taking 3 after bidding 2.
        endRound(sheet, 5, 3, 2, 3);
        return sheet;
    }

    @Test
    public void roundsAreBidEndedScoredSavedAndShownInTheTable() throws Exception {
        // Both colour options are on before the sheet opens, so the CSS rules checked below appear
        // in its HTML.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SettingsActivity.PREF_KEY_COLOR_SCORE_SHEET_SCORES, true)
                .putBoolean(SettingsActivity.PREF_KEY_COLOR_CARD_DEALER, true).commit();
        NewGameActivity sheet = openScoreSheet("Bella", "Carl", "Dana", "Eve");
        assertEquals(View.GONE, sheet.findViewById(R.id.newGameActivityBannerAdView).getVisibility());
        newRound(sheet, 0, 1, 5, 3, 2, 2);
        // While a bid is open, only End round is offered.
        assertEquals(View.GONE, sheet.findViewById(R.id.newRoundButton).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.endRoundButton).getVisibility());
        // The caller's bid shows as 5 with the spades entity for trump position 1.
        assertTrue(table(sheet).contains(">5&spades;</div>"));

        // A total other than 13 is refused, and End round asks again.
        assertEquals(sheet.getString(R.string.dlg_title_error_total_ordered_tricks), endRound(sheet, 5, 3, 2, 2));
        endRound(sheet, 5, 3, 2, 3);
        String html = table(sheet);
        // Ranks follow the totals, from Bella's 25 first to Eve's -21 fourth.
        assertTrue(html.contains(score(1, 25)) && html.contains(score(2, 13)));
        assertTrue(html.contains(score(3, 12)) && html.contains(score(4, -21)));
        assertTrue(html.contains(".rank1 {color:green;}") && html.contains(".dealer {color:blue;}"));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.newRoundButton).getVisibility());
        // The saved game holds exactly one round after the first round ends.
        assertEquals(1, HelperClass.ReadGameFromFile(sheet).getRoundList().size());

        // Everybody loses the second round: struck out, and the third round doubles.
        newRound(sheet, 1, 4, 2, 4, 3, 3);
        endRound(sheet, 3, 5, 4, 1);
        assertTrue(table(sheet).contains("<tr class=\"strikeoutrow\">"));
        assertTrue(table(sheet).contains("url('horizontalline.png')"));
        // The strike-out style points at an asset, so that asset must be present.
        assertNotNull(sheet.getAssets().open("horizontalline.png"));
        // Dana calls 5 in trump position 3, which shows as diamonds, with bids 2, 2, 5 and 2; the
        // tricks 2, 2, 5 and 4 leave only Eve off her bid.
        newRound(sheet, 2, 3, 2, 2, 5, 2);
        endRound(sheet, 2, 2, 5, 4);
        html = table(sheet);
        assertTrue(html.contains("3 x2") && html.contains(">5&diams;</div>"));
        // Expected totals after three rounds: 49 in second place and 62 in first.
        assertTrue(html.contains(score(2, 25 + 24)) && html.contains(score(1, 12 + 50)));
    }

    @Test
    public void deleteLastRoundAsksThenRecomputesTheTotals() {
        NewGameActivity sheet = sheetWithOneRound();
        // Carl calls 6 with bids 2, 6, 2 and 2, and everyone but Eve makes the bid; second place
        // is then 37.
        newRound(sheet, 1, 2, 2, 6, 2, 2);
        endRound(sheet, 2, 6, 2, 3);
        assertTrue(table(sheet).contains(score(2, 25 + 12)));

        Shadows.shadowOf(sheet).clickMenuItem(R.id.menu_option_delete_last_round);
        // The negative answer leaves the round and the table as they were.
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(table(sheet).contains(score(2, 25 + 12)));
        Shadows.shadowOf(sheet).clickMenuItem(R.id.menu_option_delete_last_round);
        choose(DialogInterface.BUTTON_POSITIVE);
        // After deletion the totals are back to round one's 25 and 13.
        assertTrue(table(sheet).contains(score(1, 25)) && table(sheet).contains(score(2, 13)));
        // No round cell starting with 2 remains, so the second row itself is gone, not only its
        // points.
        assertFalse(table(sheet).contains("<td align=\"center\"><div class=\"hideextra\" style=\"width:100%\">2 "));
    }

    @Test
    public void gameStatisticsShowTwelveFiguresAPlayer() {
        NewGameActivity sheet = sheetWithOneRound();
        Shadows.shadowOf(sheet).clickMenuItem(R.id.menu_option_game_statistics);
        Intent intent = Shadows.shadowOf(sheet).getNextStartedActivity();
        // Built from the intent the menu started, which carries the game under "in_game_key".
        GameStatisticsActivity statistics = Robolectric.buildActivity(GameStatisticsActivity.class, intent).setup().get();

        // Twelve ids for player one in display order; the expected line below follows the same
        // order.
        int[] bella = {R.id.playerOneNameTextView, R.id.playerOneTotalCallsValueTextView,
                R.id.playerOneCallsWonValueTextView, R.id.playerOneCallsLostValueTextView,
                R.id.playerOneRoundsWonValueTextView, R.id.playerOneRoundsLostValueTextView,
                R.id.playerOneOnlyWinValueTextView, R.id.playerOneOnlyLoseValueTextView,
                R.id.playerOneHighestScoreValueTextView, R.id.playerOneLowestScoreValueTextView,
                R.id.playerOneRankOneFrequencyValueTextView, R.id.playerOneRankFourFrequencyValueTextView};
        StringBuilder figures = new StringBuilder();
        for (int id : bella) {
            figures.append(((TextView) statistics.findViewById(id)).getText()).append(' ');
        }
        // In order: name, 1 call, 1 won, 0 lost, 1 round won, 0 lost, 0 only-win, 0 only-lose,
        // highest and lowest 25, first place once, fourth never.
        assertEquals("Bella 1 1 0 1 0 0 0 25 25 1 0 ", figures.toString());
        assertEquals("1", ((TextView) statistics.findViewById(R.id.playerFourOnlyLoseValueTextView)).getText());
        assertEquals("-21", ((TextView) statistics.findViewById(R.id.playerFourLowestScoreValueTextView)).getText());

        // The figures come back whole from a parcel, as from a saved state.
        Parcel parcel = Parcel.obtain();
        // Rebuilds the figures from the same Game and writes them as a nested parcelable.
        parcel.writeParcelable(new GameStatistics((Game) intent.getParcelableExtra("in_game_key")), 0);
        // Rewinds the parcel; without this the read would start after the written data.
        parcel.setDataPosition(0);
        GameStatistics restored = parcel.readParcelable(GameStatistics.class.getClassLoader());
        // Arrays are indexed by seat, Bella to Eve; after one round each player's highest score is
        // that round's total.
        assertArrayEquals(new int[]{25, 13, 12, -21}, restored.getHighestScoreArray());
        assertArrayEquals(new int[]{1, 0, 0, 0}, restored.getRankOneFrequencyArray());
    }

    @Test
    public void endGameWritesTheResultsAndClearsTheSavedGame() {
        NewGameActivity sheet = sheetWithOneRound();
        Shadows.shadowOf(sheet).clickMenuItem(R.id.menu_option_end_game);
        // The negative answer keeps the game running.
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(sheet.isFinishing());
        Shadows.shadowOf(sheet).clickMenuItem(R.id.menu_option_end_game);
        choose(DialogInterface.BUTTON_POSITIVE);

        assertTrue(sheet.isFinishing());
        // Ending the game removes the saved game, so ReadGameFromFile returns null.
        assertNull(HelperClass.ReadGameFromFile(sheet));
        // A fresh database helper reads what the sheet wrote; index 0 is Bella and index 3 is Eve.
        List<Player> players = new EstimationCalculatorDatabase(sheet).getPlayersArray();
        assertEquals("Bella", players.get(0).getPlayerName());
        assertEquals(1, players.get(0).getTotalGamesPlayed());
        assertEquals(25, players.get(0).getHighestScore());
        assertEquals(1, players.get(0).getCountRankOne());
        // Eve's only game gives her -21 as her highest score and one fourth place.
        assertEquals(-21, players.get(3).getHighestScore());
        assertEquals(1, players.get(3).getCountRankFour());
    }

    @Test
    public void backOffersQuitEndOrCancelAndQuitSavesOrDrops() {
        NewGameActivity sheet = sheetWithOneRound();
        sheet.onBackPressed();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser's neutral button ends the game; positive and negative are exercised below.
        assertEquals(sheet.getString(R.string.menu_title_end_game),
                chooser.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The negative answer dismisses the chooser without leaving.
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(sheet.isFinishing());

        sheet.onBackPressed();
        // The positive answer leads to a second dialog about quitting.
        choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals(sheet.getString(R.string.dlg_title_quit_game_confirm),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // That dialog's neutral button leaves without saving: the sheet finishes and no game file
        // remains.
        choose(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(sheet.isFinishing());
        assertNull(HelperClass.ReadGameFromFile(sheet));

        Shadows.shadowOf(sheet).clickMenuItem(R.id.menu_option_quit_game);
        // Quitting from the menu with a positive answer saves instead.
        choose(DialogInterface.BUTTON_POSITIVE);
        Game saved = HelperClass.ReadGameFromFile(sheet);
        assertEquals(1, saved.getRoundList().size());
        assertEquals("Bella", saved.getPlayerOneName());
        // Index 3 is Eve's call, saved with her score of -21.
        assertEquals(-21, saved.getRoundList().get(0).getCallList().get(3).getScore());
    }

    @Test
    public void newGameResumesTheSavedGameWhereItStood() {
        NewGameActivity sheet = sheetWithOneRound();
        // A second round is bid but not ended before quitting, so the saved game holds an open
        // bid: Carl calls 6 in trump position 0.
        newRound(sheet, 1, 0, 2, 6, 2, 2);
        Shadows.shadowOf(sheet).clickMenuItem(R.id.menu_option_quit_game);
        choose(DialogInterface.BUTTON_POSITIVE);

        HomePage home = HomePageTest.launch();
        home.findViewById(R.id.btn_start_new_game).performClick();
        // With a saved game, New game asks first; the negative answer starts player selection.
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SelectPlayerActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_start_new_game).performClick();
        // The positive answer resumes, and the sheet is built from the intent HomePage started.
        choose(DialogInterface.BUTTON_POSITIVE);
        Intent resume = Shadows.shadowOf(home).getNextStartedActivity();
        NewGameActivity resumed = Robolectric.buildActivity(NewGameActivity.class, resume).setup().get();

        // The open bid reopens in end-round mode, under the saved first round.
        assertEquals(View.VISIBLE, resumed.findViewById(R.id.endRoundButton).getVisibility());
        // Both Eve's round-one total and the open bid's 6, shown with the empty-set entity for
        // trump position 0, appear.
        assertTrue(table(resumed).contains(score(4, -21)) && table(resumed).contains(">6&empty;</div>"));
        endRound(resumed, 2, 6, 2, 3);
        // The tricks 2, 6, 2 and 3 end the round, and the new totals build on the round-one totals
        // 25 and 13.
        assertTrue(table(resumed).contains(score(2, 25 + 12)) && table(resumed).contains(score(1, 13 + 26)));
    }

    @Test
    public void sharingTheSheetPublishesItsPicture() throws Exception {
        NewGameActivity sheet = sheetWithOneRound();
        // Sharing asks first; the negative answer is taken so the publish step can be called
        // directly below.
        Shadows.shadowOf(sheet).clickMenuItem(R.id.menu_option_facebook_share);
        assertEquals(sheet.getString(R.string.dlg_title_facebook_share_confirm),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        choose(DialogInterface.BUTTON_NEGATIVE);

        // Robolectric's WebView draws nothing, so the sheet's picture is a bitmap of its size.
        HelperClass.FacebookSharePhoto(sheet, Bitmap.createBitmap(768, 1024, Bitmap.Config.ARGB_8888));
        // The progress dialog is a static field on NewGameActivity and shows as soon as publishing
        // starts.
        assertTrue(NewGameActivity.progressDialog.isShowing());
        AlertDialog result = NewGameActivity.progressDialog;
        // Publishing completes asynchronously. Each pass sleeps 10 ms, runs what was posted to the
        // main looper, and stops once another dialog is latest, giving up after 500 passes, about
        // five seconds.
        for (int wait = 0; wait < 500 && result == NewGameActivity.progressDialog; wait++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            result = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals(sheet.getString(R.string.post_published), Shadows.shadowOf(result).getTitle());
        assertFalse(NewGameActivity.progressDialog.isShowing());
        // The picture is written as exactly one non-empty PNG in the cache directory.
        File[] pictures = sheet.getCacheDir().listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);
    }
}
