package com.ixvarel.calculateestimation.Utils;

import android.content.SharedPreferences;

/**
 * This Class represents the game settings.
 */
public class Settings {

    private static int _dashCallWinUnderScore; // Holds the amount of score for a winning dash call in an under round
    private static int _dashCallWinOverScore; // Holds the amount of score for a winning dash call in an over round
    private static int _dashCallLooseUnderScore; // Holds the amount of score for a loosing dash call in an under round
    private static int _dashCallLooseOverScore; // Holds the amount of score for a loosing dash call in an over round

    private static int _roundWinScore; // Holds the amount of score for a Winning Call
    private static int _roundLooseScore; // Holds the amount of score for a Loosing Call


    private static int _onlyWinScore; // Holds the amount of score for an only Winning Call
    private static int _onlyLooseScore; // Holds the amount of score for an only Loosing Call

    private static boolean _enableInsist;

    private static boolean _enableOnlyLoose; // Used to enable/disable the Only Loose mechanism.
    private static boolean _enableOnlyWin; // Used to enable/disable the Only Win mechanism.

    private static boolean _enableDoubleIfThreeCalls;
    private static boolean _enableDoubleIfLastRoundAllLost;
    private static boolean _enableDoubleIfLastRoundAllLostAfterThirteen;

    private static boolean _enableOnlyWinDashCall;
    private static boolean _enableOnlyLooseDashCall;
    private static boolean _enableOnlyWinOverEight;
    private static boolean _enableOnlyLooseOverEight;
    private static boolean _enableDoubleIfFourCalls;
    private static boolean _enableConsiderRiskAsCall;

    private static boolean _enableColorScores;
    private static boolean _enableColorDealer;

    private static String _applicationLanguage;

    /**
     * Initializes the Settings class
     *
     * @param sharedPref the shared preferences holding the current game settings
     */
    public static void Initialize(SharedPreferences sharedPref) {
        // Scores are stored as strings and parsed here. The "0" default applies only when the key
        // has never been stored. Renaming a key string makes previously saved values unreachable.
        _dashCallWinUnderScore = HelperClass.tryParseInt(sharedPref.getString("pref_key_dash_call_win_under_score", "0"));
        _dashCallWinOverScore = HelperClass.tryParseInt(sharedPref.getString("pref_key_dash_call_win_over_score", "0"));
        _dashCallLooseUnderScore = HelperClass.tryParseInt(sharedPref.getString("pref_key_dash_call_loose_under_score", "0"));
        _dashCallLooseOverScore = HelperClass.tryParseInt(sharedPref.getString("pref_key_dash_call_loose_over_score", "0"));
        _roundWinScore = HelperClass.tryParseInt(sharedPref.getString("pref_key_round_win_score", "0"));
        _roundLooseScore = HelperClass.tryParseInt(sharedPref.getString("pref_key_round_loose_score", "0"));
        _onlyWinScore = HelperClass.tryParseInt(sharedPref.getString("pref_key_only_win_score", "0"));
        _onlyLooseScore = HelperClass.tryParseInt(sharedPref.getString("pref_key_only_loose_score", "0"));
        // Defaults apply only to keys never stored. Insist, only win/lose, double on three calls
        // and double after an all-lose round start on. The rest start off.
        _enableInsist = sharedPref.getBoolean("pref_key_insist", true);
        _enableOnlyLoose = sharedPref.getBoolean("pref_key_only_loose", true);
        _enableOnlyWin = sharedPref.getBoolean("pref_key_only_win", true);
        _enableDoubleIfThreeCalls = sharedPref.getBoolean("pref_key_double_if_three_calls", true);
        _enableDoubleIfLastRoundAllLost = sharedPref.getBoolean("pref_key_double_if_last_round_all_lost", true);
        // This only matters together with the previous setting. It lets all-lose doubling continue
        // past round 13.
        _enableDoubleIfLastRoundAllLostAfterThirteen = sharedPref.getBoolean("pref_key_double_if_last_round_all_lost_after_thirteen", false);
        _enableOnlyWinDashCall = sharedPref.getBoolean("pref_key_only_win_dash_call", false);
        _enableOnlyLooseDashCall = sharedPref.getBoolean("pref_key_only_loose_dash_call", false);
        _enableOnlyWinOverEight = sharedPref.getBoolean("pref_key_only_win_over_eight", false);
        _enableOnlyLooseOverEight = sharedPref.getBoolean("pref_key_only_loose_over_eight", false);
        // This key carries an extra "enable_" prefix unlike its neighbours. It must stay exactly
        // as stored.
        _enableDoubleIfFourCalls = sharedPref.getBoolean("pref_key_enable_double_if_four_calls", false);
        _enableConsiderRiskAsCall = sharedPref.getBoolean("pref_key_consider_risk_as_call", false);
        _enableColorScores = sharedPref.getBoolean("pref_key_color_score_sheet_scores", false);
        _enableColorDealer = sharedPref.getBoolean("pref_key_color_card_dealer", false);
        // Falls back to "en" when no language has been saved.
        _applicationLanguage = sharedPref.getString("pref_key_application_language", "en");
    }

    public static int getDashCallWinUnderScore() {
        return _dashCallWinUnderScore;
    }

    public static int getDashCallWinOverScore() {
        return _dashCallWinOverScore;
    }

    public static int getDashCallLooseUnderScore() {
        return _dashCallLooseUnderScore;
    }

    public static int getDashCallLooseOverScore() {
        return _dashCallLooseOverScore;
    }

    public static int getRoundWinScore() {
        return _roundWinScore;
    }

    public static int getRoundLooseScore() {
        return _roundLooseScore;
    }

    public static int getOnlyWinScore() {
        return _onlyWinScore;
    }

    public static int getOnlyLooseScore() {
        return _onlyLooseScore;
    }

    public static boolean getEnableInsist() {
        return _enableInsist;
    }

    public static boolean getEnableOnlyLoose() {
        return _enableOnlyLoose;
    }

    public static boolean getEnableOnlyWin() {
        return _enableOnlyWin;
    }

    public static boolean getIsDoubleIfThreeCalls() {
        return _enableDoubleIfThreeCalls;
    }

    public static boolean getIsDoubledIfLastRoundAllLost() {
        return _enableDoubleIfLastRoundAllLost;
    }

    public static boolean getIsDoubledIfLastRoundAllLostAfterThirteen() {
        return _enableDoubleIfLastRoundAllLostAfterThirteen;
    }

    public static boolean getEnableOnlyWinDashCall() {
        return _enableOnlyWinDashCall;
    }

    public static boolean getEnableOnlyLooseDashCall() {
        return _enableOnlyLooseDashCall;
    }

    public static boolean getEnableOnlyWinOverEight() {
        return _enableOnlyWinOverEight;
    }

    public static boolean getEnableOnlyLooseOverEight() {
        return _enableOnlyLooseOverEight;
    }

    public static boolean getIsDoubleIfFourCalls() { return _enableDoubleIfFourCalls; }

    public static boolean getEnableConsiderRiskAsCall() { return _enableConsiderRiskAsCall; }

    public static boolean getEnableColorScores() { return _enableColorScores; }

    public static boolean getEnableColorDealer() { return  _enableColorDealer; }

    public static String getApplicationLanguage() { return _applicationLanguage; }
}
