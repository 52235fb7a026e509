/*
 * Seeds the statistics store directly with three four-player games, then opens the statistics
 * screen from the home page and reads its table back out of the HTML last loaded into the WebView.
 * The cell pattern pulls each cell's text and groups them seven to a row: name, games, highest
 * score and the four rank counts. Tests drive the options menu, checking each sort order against
 * hand-counted figures, and answer the Reset dialog both ways.
 */
package com.ixvarel.calculateestimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.ixvarel.calculateestimation.Utils.EstimationCalculatorDatabase;
import com.ixvarel.calculateestimation.Utils.Game;
import com.ixvarel.calculateestimation.Utils.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The statistics screen opened from the home page: its table, the seven sort orders and Reset.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    /**
     * Captures the text of each td holding a div; a cell whose text contained '<' would not match
     * and would shift the seven-per-row grouping.
     */
    private static final Pattern CELL = Pattern.compile("<td[^>]*><div[^>]*>([^<]*)</div></td>");

    private EstimationCalculatorDatabase database;
    /**
     * Name to stored id, so each name is saved once and later games reuse its id.
     */
    private final Map<String, Integer> ids = new HashMap<>();
    private StatisticsActivity activity;

    /**
     * Three games of four; players are saved as they first appear, so ids are not in name order.
     * Games, highest, rank 1-4 counts: Adam 2 45 0110, Basma 3 65 1002, Carl 3 20 0021,
     * Dina 2 40 0200, Essa 2 70 2000.
     */
    @Before
    public void seedThreeGamesAndOpenFromHomePage() {
        // Built on the application context, the same store the activity reads when it opens.
        database = new EstimationCalculatorDatabase(RuntimeEnvironment.getApplication());
        // Players first appear as Essa, Dina, Carl, Basma, Adam, so their ids run opposite to name
        // order and the name sort cannot come from id order.
        saveGame("Essa", 70, "Dina", 40, "Carl", 20, "Basma", -10);
        saveGame("Essa", 55, "Adam", 45, "Carl", 10, "Basma", 5);
        saveGame("Basma", 65, "Dina", 30, "Adam", 15, "Carl", -20);

        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(R.id.btn_statistics).performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
    }

    /** Names and scores from first to fourth place. */
    private void saveGame(Object... namesAndScores) {
        List<Player> players = new ArrayList<>();
        for (int i = 0; i < namesAndScores.length; i += 2) {
            String name = (String) namesAndScores[i];
            // computeIfAbsent calls savePlayer only for a new name and keeps the id it returns.
            Player player = new Player(ids.computeIfAbsent(name, database::savePlayer), name, 0, 0, 0, 0, 0, 0);
            player.setScore((Integer) namesAndScores[i + 1]);
            // Rank comes from position: i steps by two, so i = 4 gives rank 3.
            player.setRank(i / 2 + 1);
            players.add(player);
        }
        database.saveGame(new Game(players));
    }

    /** The table's body rows, each as its seven cells. */
    private List<List<String>> rows() {
        WebView webView = (WebView) activity.findViewById(R.id.statisticsWebView);
        // data is the HTML passed to the last loadDataWithBaseURL call.
        Matcher cell = CELL.matcher(Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data);
        List<List<String>> rows = new ArrayList<>();
        // i counts matched cells; every seventh starts a new row, e.g. cell 7 opens the second
        // row.
        for (int i = 0; cell.find(); i++) {
            if (i % 7 == 0) {
                rows.add(new ArrayList<String>());
            }
            rows.get(rows.size() - 1).add(cell.group(1));
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (List<String> row : rows()) {
            names.add(row.get(0));
        }
        return names;
    }

    @Test
    public void everyMenuSortListsTheHighestFirstAndNameSortGoesBackToTheStartingOrder() {
        assertEquals(Arrays.asList("Adam", "Basma", "Carl", "Dina", "Essa"), names());
        // Essa: 2 games, best score 70, first place twice, never second, third or fourth.
        assertEquals(Arrays.asList("Essa", "2", "70", "2", "0", "0", "0"), rows().get(4));

        // Each sort changes the previous order; ties keep it, as the sort is stable.
        Object[][] sorts = {
                {R.id.menu_sort_by_highest_score, "Essa", "Basma", "Adam", "Dina", "Carl"},
                {R.id.menu_sort_by_rank_two_count, "Dina", "Adam", "Essa", "Basma", "Carl"},
                {R.id.menu_sort_by_rank_one_count, "Essa", "Basma", "Dina", "Adam", "Carl"},
                {R.id.menu_sort_by_total_number_games, "Basma", "Carl", "Essa", "Dina", "Adam"},
                {R.id.menu_sort_by_rank_three_count, "Carl", "Adam", "Basma", "Essa", "Dina"},
                {R.id.menu_sort_by_rank_four_count, "Basma", "Carl", "Adam", "Essa", "Dina"},
                {R.id.menu_sort_by_name, "Adam", "Basma", "Carl", "Dina", "Essa"},
        };
        for (Object[] sort : sorts) {
            // Each sort starts from the order the previous one left.
            Shadows.shadowOf(activity).clickMenuItem((Integer) sort[0]);
            assertEquals(Arrays.asList(sort).subList(1, 6), names());
        }
    }

    /**
     * Opens Reset, presses one dialog button and idles so its handler's work finishes before the
     * table is read.
     */
    private AlertDialog answerReset(int button) {
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_reset);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void resetAsksFirstAndYesClearsEveryResult() {
        List<List<String>> before = rows();
        // No closes the dialog and leaves both the table and the stored figures unchanged.
        assertFalse(answerReset(DialogInterface.BUTTON_NEGATIVE).isShowing());
        assertEquals(before, rows());
        // Index 1 is Basma, as the list comes back in name order.
        assertEquals(3, database.getPlayersArray().get(1).getTotalGamesPlayed()); // Basma

        assertFalse(answerReset(DialogInterface.BUTTON_POSITIVE).isShowing());
        for (List<String> row : rows()) {
            // Everything after the name must be zero.
            assertEquals(Arrays.asList("0", "0", "0", "0", "0", "0"), row.subList(1, 7));
        }
        // Reset keeps every player, so five rows remain.
        assertEquals(5, rows().size());
        // A second reset finds nothing to clear and returns false, showing Yes had already cleared
        // the store.
        assertFalse(database.resetStatistics());
    }
}
