/*
 * Checks the scoring classes against the settings. Setup writes the pref_settings defaults into
 * shared preferences and loads them with Settings.Initialize; set changes one switch and reloads,
 * as the rules read Settings, not the preferences. Call tests score single bids, Round tests cover
 * the multiplier drawn from the calls and earlier rounds and what endRound marks, and Game tests
 * follow totals and ranks across rounds and a deleted round, ending with GameStatistics over a
 * two-round game. Expected values are written as sums of their parts.
 */
package com.ixvarel.calculateestimation.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvarel.calculateestimation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The scoring rules (Call, Round, Game, GameStatistics) under the settings screen's defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoringRulesTest {

    private SharedPreferences prefs;

    @Before
    public void loadDefaultSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // With readAgain false, defaults are written only for keys not yet stored.
        PreferenceManager.setDefaultValues(app, R.xml.pref_settings, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Settings.Initialize(prefs);
    }

    private void set(String key, boolean value) {
        // commit writes synchronously, so the Initialize that follows sees the new value; without
        // it the rules would keep the old ones.
        prefs.edit().putBoolean(key, value).commit();
        Settings.Initialize(prefs);
    }

    /**
     * Builds a Call from bid, tricks collected, call and with flags and risk type.
     */
    private static Call call(int ordered, int collected, boolean isCall, boolean isWith, Enums.RiskType risk) {
        Call call = new Call();
        call.SetOrdered(ordered);
        call.SetCollected(collected);
        call.setIsCall(isCall);
        call.setIsWith(isWith);
        call.setRiskType(risk);
        return call;
    }

    /**
     * A plain bid: neither call nor with, no risk, nothing collected.
     */
    private static Call bid(int ordered) {
        return call(ordered, 0, false, false, Enums.RiskType.NoRisk);
    }

    private static int score(Call call, boolean isUnder, int multiplier, boolean isFixed) {
        return call.calculateScore(isUnder, multiplier, isFixed);
    }

    @Test
    public void underEightAddsCallWithAndRiskToWinsAndLosses() {
        // Win: 10 round score + 3 ordered + 10 for call or with + risk 10, 20 or 30 for single,
        // double or triple.
        assertEquals(10 + 3 + 10 + 10, score(call(3, 3, true, false, Enums.RiskType.Risk), true, 1, false));
        assertEquals(10 + 3 + 10 + 20, score(call(3, 3, false, true, Enums.RiskType.DoubleRisk), true, 1, false));
        assertEquals(10 + 3 + 30, score(call(3, 3, false, false, Enums.RiskType.TripleRisk), true, 1, false));
        // Loss: -10 minus the trick difference, here 4 - 2 = 2, minus the same call and risk
        // amounts.
        assertEquals(-10 - 2 - 10 - 10, score(call(4, 2, true, false, Enums.RiskType.Risk), true, 1, false));
        // Collecting too many counts like too few: ordered 4 and collected 6 gives a difference of
        // 2.
        assertEquals(-10 - 2 - 20, score(call(4, 6, false, false, Enums.RiskType.DoubleRisk), true, 1, false));
        assertEquals(-10 - 1 - 10 - 30, score(call(4, 5, false, true, Enums.RiskType.TripleRisk), true, 1, false));
        // The round multiplier scales the whole score.
        assertEquals(2 * (10 + 5 + 10), score(call(5, 5, true, false, Enums.RiskType.NoRisk), true, 2, false));
    }

    @Test
    public void eightAndOverScoresTheSquareAndInsistDoublesIt() {
        // 8 of 8 gives 8 * 8 = 64, and 128 when the fixed flag is set with insist on; the missed
        // bid of nine gives -40 and doubles the same way.
        assertEquals(64, score(call(8, 8, true, false, Enums.RiskType.NoRisk), false, 1, false));
        assertEquals(128, score(call(8, 8, true, false, Enums.RiskType.NoRisk), false, 1, true));
        assertEquals(-40, score(call(9, 7, true, false, Enums.RiskType.NoRisk), false, 1, false));
        assertEquals(-80, score(call(9, 7, true, false, Enums.RiskType.NoRisk), false, 1, true));
        set("pref_key_insist", false);
        // With insist off the fixed flag no longer doubles.
        assertEquals(64, score(call(8, 8, true, false, Enums.RiskType.NoRisk), false, 1, true));
    }

    @Test
    public void dashCallScoresDependOnUnderOrOver() {
        // A dash call made scores the dash under or over setting, 25 or 33; missing it gives the
        // same negative amount.
        assertEquals(25, score(call(0, 0, true, false, Enums.RiskType.NoRisk), true, 1, false));
        assertEquals(33, score(call(0, 0, true, false, Enums.RiskType.NoRisk), false, 1, false));
        assertEquals(-25, score(call(0, 1, true, false, Enums.RiskType.NoRisk), true, 1, false));
        assertEquals(-33, score(call(0, 2, true, false, Enums.RiskType.NoRisk), false, 1, false));
    }

    @Test
    public void onlyWinAndOnlyLoseFollowTheirSwitches() {
        Call onlyWin = call(2, 2, false, false, Enums.RiskType.NoRisk);
        onlyWin.setIsOnlyWin(true);
        // Scored through a copy, so the flag must carry over: 10 + 2 + only-win bonus 10.
        assertEquals(10 + 2 + 10, score(new Call(onlyWin), true, 1, false));
        Call onlyLose = call(2, 3, false, false, Enums.RiskType.NoRisk);
        onlyLose.setIsOnlyLoose(true);
        assertEquals(-10 - 1 - 10, score(new Call(onlyLose), true, 1, false));

        // Dash calls and bids of eight or more take the bonus only with their own sub-option.
        Call dashWin = call(0, 0, true, false, Enums.RiskType.NoRisk);
        dashWin.setIsOnlyWin(true);
        Call eightWin = call(8, 8, true, false, Enums.RiskType.NoRisk);
        eightWin.setIsOnlyWin(true);
        Call dashLose = call(0, 1, true, false, Enums.RiskType.NoRisk);
        dashLose.setIsOnlyLoose(true);
        // By default the sub-options are off, so these keep their plain scores: 25, 64 and -25.
        assertEquals(25, score(new Call(dashWin), true, 1, false));
        assertEquals(64, score(new Call(eightWin), false, 1, false));
        assertEquals(-25, score(new Call(dashLose), true, 1, false));
        set("pref_key_only_win_dash_call", true);
        set("pref_key_only_win_over_eight", true);
        set("pref_key_only_loose_dash_call", true);
        // With the sub-options on each gains the bonus of 10: 35, 74 and -35.
        assertEquals(35, score(new Call(dashWin), true, 1, false));
        assertEquals(74, score(new Call(eightWin), false, 1, false));
        assertEquals(-35, score(new Call(dashLose), true, 1, false));

        set("pref_key_only_win", false);
        set("pref_key_only_loose", false);
        // With the parent switches off the flags add nothing: 10 + 2 = 12 and -10 - 1 = -11.
        assertEquals(12, score(new Call(onlyWin), true, 1, false));
        assertEquals(-11, score(new Call(onlyLose), true, 1, false));
    }

    private static Round round(List<Round> previous, Call... calls) {
        // Four calls with trump Spades, the false flag and the earlier rounds the multiplier may
        // depend on.
        return new Round(calls[0], calls[1], calls[2], calls[3], Enums.Suit.Spades, false, previous);
    }

    private static Call withCall(int ordered) {
        return call(ordered, 0, false, true, Enums.RiskType.NoRisk);
    }

    private static Call callOf(int ordered) {
        return call(ordered, 0, true, false, Enums.RiskType.NoRisk);
    }

    @Test
    public void multiplierDoublesForThreeOrFourCalls() {
        List<Round> none = new ArrayList<>();
        // One call and one with make two calls, which stays 1; a third doubles it by default.
        assertEquals(1, round(none, callOf(4), withCall(4), bid(2), bid(2)).getMultiplier());
        assertEquals(2, round(none, callOf(4), withCall(4), withCall(4), bid(2)).getMultiplier());

        set("pref_key_double_if_three_calls", false);
        set("pref_key_enable_double_if_four_calls", true);
        // With three-call doubling off, three calls stay at 1 and only four double.
        assertEquals(1, round(none, callOf(4), withCall(4), withCall(4), bid(2)).getMultiplier());
        assertEquals(2, round(none, callOf(3), withCall(3), withCall(3), withCall(3)).getMultiplier());
    }

    @Test
    public void riskCountsAsACallOnlyWhenEnabled() {
        List<Round> none = new ArrayList<>();
        Call risky = call(2, 0, false, false, Enums.RiskType.Risk);
        // The risky bid is not a call by default, leaving two calls and multiplier 1.
        assertEquals(1, round(none, callOf(4), withCall(4), risky, bid(2)).getMultiplier());
        set("pref_key_consider_risk_as_call", true);
        assertEquals(2, round(none, callOf(4), withCall(4), risky, bid(2)).getMultiplier());
    }

    private static Round allLoseRound(List<Round> previous) {
        Round round = round(previous, callOf(5), bid(3), bid(2), bid(2));
        // Tricks 4, 4, 4, 1 add to 13 and miss every bid: 5, 3, 2 and 2.
        round.endRound(4, 4, 4, 1);
        return round;
    }

    @Test
    public void allLoseRoundsDoubleTheNextRoundsBeforeTheThirteenth() {
        List<Round> rounds = new ArrayList<>();
        rounds.add(allLoseRound(rounds));
        assertTrue(rounds.get(0).getAllLooseRound());
        // One earlier all-lose round gives 2; with two the next round gets 4.
        assertEquals(2, round(rounds, callOf(5), bid(3), bid(2), bid(2)).getMultiplier());
        rounds.add(allLoseRound(rounds));
        assertEquals(4, round(rounds, callOf(5), bid(3), bid(2), bid(2)).getMultiplier());

        // From the fourteenth round on, only the after-thirteen option keeps doubling.
        while (rounds.size() < 13) {
            // Ordinary rounds go in at the front, so the two all-lose rounds stay last while the
            // list grows to thirteen and the next round is the fourteenth.
            rounds.add(0, round(rounds, callOf(5), bid(3), bid(2), bid(2)));
        }
        // Past the thirteenth round the default settings no longer double.
        assertEquals(1, round(rounds, callOf(5), bid(3), bid(2), bid(2)).getMultiplier());
        set("pref_key_double_if_last_round_all_lost_after_thirteen", true);
        // The after-thirteen option restores the 4.
        assertEquals(4, round(rounds, callOf(5), bid(3), bid(2), bid(2)).getMultiplier());
        set("pref_key_double_if_last_round_all_lost", false);
        // It depends on its parent: with the parent off the multiplier falls back to 1.
        assertEquals(1, round(rounds, callOf(5), bid(3), bid(2), bid(2)).getMultiplier());
    }

    @Test
    public void endRoundMarksTheOnlyWinnerOrLoserAndAllLoseRounds() {
        Round onlyWin = round(new ArrayList<Round>(), callOf(5), bid(3), bid(2), bid(2));
        // Only the caller makes the bid (5 of 5), so only it is marked only-win and scores 10 + 5
        // + 10 + 10 = 35.
        onlyWin.endRound(5, 4, 3, 1);
        assertEquals(Arrays.asList(true, false, false, false), onlyWinFlags(onlyWin));
        assertEquals(10 + 5 + 10 + 10, onlyWin.getCallList().get(0).getScore());

        Round onlyLose = round(new ArrayList<Round>(), callOf(5), bid(3), bid(2), bid(2));
        // Tricks 5, 3, 2, 3: only the last bid of 2 is missed, so only that player is marked
        // only-lose and scores -10 - 1 - 10.
        onlyLose.endRound(5, 3, 2, 3);
        assertFalse(onlyLose.getCallList().get(0).getIsOnlyLoose());
        assertTrue(onlyLose.getCallList().get(3).getIsOnlyLoose());
        assertEquals(-10 - 1 - 10, onlyLose.getCallList().get(3).getScore());

        Round allLose = allLoseRound(new ArrayList<Round>());
        assertTrue(allLose.getRoundEnded());
        // Every call in an all-lose round scores 0.
        for (Call call : allLose.getCallList()) {
            assertEquals(0, call.getScore());
        }
    }

    private static List<Boolean> onlyWinFlags(Round round) {
        List<Boolean> flags = new ArrayList<>();
        for (Call call : round.getCallList()) {
            flags.add(call.getIsOnlyWin());
        }
        return flags;
    }

    private static Game gameOfFour() {
        List<Player> players = new ArrayList<>();
        // Ids 1 to 4 named P1 to P4.
        for (int id = 1; id <= 4; id++) {
            players.add(new Player(id, "P" + id, 0, 0, 0, 0, 0, 0));
        }
        return new Game(players);
    }

    @Test
    public void gameRanksByTotalAndDeleteLastRoundRecounts() {
        Game game = gameOfFour();
        game.newRound(callOf(5), bid(3), bid(2), bid(2), Enums.Suit.Hearts, false);
        game.endRound(5, 3, 2, 3);
        // 25 = 10 + 5 + 10, 13 = 10 + 3, 12 = 10 + 2, -21 = -10 - 1 - 10 only-lose.
        assertEquals(Arrays.asList(25, 13, 12, -21), scores(game));
        assertEquals(Arrays.asList(1, 2, 3, 4), ranks(game));

        game.newRound(bid(2), bid(3), bid(2), callOf(4), Enums.Suit.Clubs, false);
        game.endRound(1, 3, 5, 4);
        // Round two scores -11, 13, -13 and 10 + 4 + 10 = 24, giving totals 14, 26, -1, 3 and so
        // ranks 2, 1, 4, 3.
        assertEquals(Arrays.asList(25 - 11, 13 + 13, 12 - 13, -21 + 24), scores(game));
        assertEquals(Arrays.asList(2, 1, 4, 3), ranks(game));
        Round second = game.getRoundList().get(1);
        // The round keeps the ranks players held after it.
        assertEquals(Arrays.asList(2, 1, 4, 3), Arrays.asList(second.getPlayerOneRank(),
                second.getPlayerTwoRank(), second.getPlayerThreeRank(), second.getPlayerFourRank()));

        // Deleting the last round restores the totals and ranks of round one.
        game.deleteLastRound();
        assertEquals(1, game.getRoundList().size());
        assertEquals(Arrays.asList(25, 13, 12, -21), scores(game));
        assertEquals(Arrays.asList(1, 2, 3, 4), ranks(game));
    }

    private static List<Integer> scores(Game game) {
        return Arrays.asList(game.getPlayerOneScore(), game.getPlayerTwoScore(),
                game.getPlayerThreeScore(), game.getPlayerFourScore());
    }

    private static List<Integer> ranks(Game game) {
        List<Integer> ranks = new ArrayList<>();
        for (Player player : game.getPlayerList()) {
            ranks.add(player.getRank());
        }
        return ranks;
    }

    @Test
    public void gameStatisticsCountCallsRoundsAndRunningScores() {
        Game game = gameOfFour();
        game.newRound(callOf(5), bid(3), bid(2), bid(2), Enums.Suit.Hearts, false);
        game.endRound(5, 3, 2, 3);
        game.newRound(bid(2), bid(3), bid(2), callOf(4), Enums.Suit.Clubs, false);
        game.endRound(1, 3, 5, 4);

        GameStatistics statistics = new GameStatistics(game);
        // P1 and P4 each called once and made it.
        assertEquals(Arrays.asList(1, 0, 0, 1), list(statistics.getTotalCallsArray()));
        assertEquals(Arrays.asList(1, 0, 0, 1), list(statistics.getCallsWonArray()));
        assertEquals(Arrays.asList(0, 0, 0, 0), list(statistics.getCallsLostArray()));
        // Rounds won per player over both rounds, e.g. P2 made its bid of 3 twice.
        assertEquals(Arrays.asList(1, 2, 1, 1), list(statistics.getRoundsWonArray()));
        assertEquals(Arrays.asList(1, 0, 1, 1), list(statistics.getRoundsLostArray()));
        assertEquals(Arrays.asList(0, 0, 0, 0), list(statistics.getOnlyWinRoundsArray()));
        // P4 was the only loser in round one.
        assertEquals(Arrays.asList(0, 0, 0, 1), list(statistics.getOnlyLoseRoundsArray()));
        // Highest and lowest are of running totals, e.g. P1 ran 25 then 14 and P3 ran 12 then -1.
        assertEquals(Arrays.asList(25, 26, 12, 3), list(statistics.getHighestScoreArray()));
        assertEquals(Arrays.asList(14, 13, -1, -21), list(statistics.getLowestScoreArray()));
        // First and last places are counted per round from the round ranks: 1, 2, 3, 4 and then 2,
        // 1, 4, 3.
        assertEquals(Arrays.asList(1, 1, 0, 0), list(statistics.getRankOneFrequencyArray()));
        assertEquals(Arrays.asList(0, 0, 1, 1), list(statistics.getRankFourFrequencyArray()));
    }

    /**
     * Boxes the int array into a list so assertEquals compares elements, not references.
     */
    private static List<Integer> list(int[] values) {
        List<Integer> list = new ArrayList<>();
        for (int value : values) {
            list.add(value);
        }
        return list;
    }
}
