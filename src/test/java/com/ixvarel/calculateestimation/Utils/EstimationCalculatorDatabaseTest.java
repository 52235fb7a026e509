/*
 * Exercises the statistics store on the application context. Setup saves five players out of name
 * order and two four-player games, keeping the ids savePlayer returns so each result refers to a
 * stored player. figures flattens getPlayersArray into one string per player, and the tests
 * compare that against hand-counted totals after listing, deleting one player and resetting.
 */
package com.ixvarel.calculateestimation.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQLite statistics store: saved players and games, the per-player figures, delete and reset.
 */
@RunWith(RobolectricTestRunner.class)
public class EstimationCalculatorDatabaseTest {

    private EstimationCalculatorDatabase database;
    /**
     * Name to the id savePlayer returned.
     */
    private final Map<String, Integer> ids = new HashMap<>();

    /** Saves five players out of name order; Omar never plays. Then two games of four. */
    @Before
    public void saveTwoGames() {
        database = new EstimationCalculatorDatabase(RuntimeEnvironment.getApplication());
        // Saved out of name order, so the listing's name order cannot come from insertion order;
        // Omar gets no game and so has an all-zero row.
        for (String name : new String[]{"Sami", "Laila", "Omar", "Hadi", "Nour"}) {
            ids.put(name, database.savePlayer(name));
        }
        saveGame(result("Laila", 52, 1), result("Sami", 30, 2), result("Hadi", 14, 3), result("Nour", -5, 4));
        saveGame(result("Sami", 44, 1), result("Hadi", 21, 2), result("Laila", 17, 3), result("Nour", -12, 4));
    }

    private Player result(String name, int score, int rank) {
        // Only score and rank are set; the totals the tests read back come from the store, not
        // these zeros.
        Player player = new Player(ids.get(name), name, 0, 0, 0, 0, 0, 0);
        player.setScore(score);
        player.setRank(rank);
        return player;
    }

    private void saveGame(Player... players) {
        // saveGame returns a positive value when the game is stored.
        assertTrue(database.saveGame(new Game(Arrays.asList(players))) > 0);
    }

    /** Each player as "name games highest rank1 rank2 rank3 rank4", in the order listed. */
    private List<String> figures() {
        List<String> rows = new ArrayList<>();
        for (Player p : database.getPlayersArray()) {
            rows.add(p.getPlayerName() + " " + p.getTotalGamesPlayed() + " " + p.getHighestScore() + " "
                    + p.getCountRankOne() + " " + p.getCountRankTwo() + " "
                    + p.getCountRankThree() + " " + p.getCountRankFour());
        }
        return rows;
    }

    @Test
    public void listsGamesHighestScoreAndRankCountsPerPlayerInNameOrder() {
        // E.g. Hadi finished third and then second, so he has one each of rank 2 and 3 and highest
        // max(14, 21) = 21; Nour's highest is -5, the larger of two negative scores.
        assertEquals(Arrays.asList(
                "Hadi 2 21 0 1 1 0",
                "Laila 2 52 1 0 1 0",
                "Nour 2 -5 0 0 0 2",
                "Omar 0 0 0 0 0 0",
                "Sami 2 44 1 1 0 0"), figures());
    }

    @Test
    public void deletePlayerRemovesOnlyThatPlayer() {
        List<String> others = figures();
        // remove returns true only if Laila's row was listed before the delete.
        assertTrue(others.remove("Laila 2 52 1 0 1 0"));
        Player laila = new Player(ids.get("Laila"), "Laila", 0, 0, 0, 0, 0, 0);
        assertTrue(database.deletePlayer(laila));
        assertEquals(others, figures());
        // Deleting the same player again returns false.
        assertFalse(database.deletePlayer(laila));
    }

    @Test
    public void resetStatisticsClearsEveryResultButKeepsThePlayers() {
        assertTrue(database.resetStatistics());
        assertEquals(Arrays.asList(
                "Hadi 0 0 0 0 0 0",
                "Laila 0 0 0 0 0 0",
                "Nour 0 0 0 0 0 0",
                "Omar 0 0 0 0 0 0",
                "Sami 0 0 0 0 0 0"), figures());
        // With nothing left to clear, resetStatistics returns false.
        assertFalse(database.resetStatistics());
    }
}
