package com.ixvarel.calculateestimation.Utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single round in the game
 */
public class Round implements Parcelable {

    /**
     * One call per player, indexed 0 to 3 in player order. endRound and the rank accessors rely on
     * this indexing.
     */
    private ArrayList<Call> _callsList;
    private int _overUnder; // The sum of all calls minus 13 (negative means an under round)
    private int _multiplier; // 1 , 2 , 4 ... - the factor applied to the round's scores
    private boolean _isFixedRound;
    private Enums.Suit _roundSuit;
    private boolean _allLooseRound;
    private boolean _roundEnded;
    private int _playerOneRank; // 1 , 2 , 3 , 4 - rank of player 1 in the round. default is 0
    private int _playerTwoRank; // 1 , 2 , 3 , 4 - rank of player 2 in the round. default is 0
    private int _playerThreeRank; // 1 , 2 , 3 , 4 - rank of player 3 in the round. default is 0
    private int _playerFourRank; // 1 , 2 , 3 , 4 - rank of player 4 in the round. default is 0

    /**
     * Only the list is set here. The multiplier stays 0, the suit null and the flags false until
     * set.
     */
    public Round() {
        _callsList = new ArrayList<>(4);
    }

    public Round(Call playerOneCall, Call playerTwoCall, Call playerThreeCall, Call playerFourCall, Enums.Suit roundSuit, boolean isFixed, List<Round> previousRounds) {
        _callsList = new ArrayList<>(4);
        // Each call goes through new Call(...), so the list holds new instances rather than the
        // caller's objects.
        _callsList.add(new Call(playerOneCall));
        _callsList.add(new Call(playerTwoCall));
        _callsList.add(new Call(playerThreeCall));
        _callsList.add(new Call(playerFourCall));
        // This must run after the calls are added, since setOverUnder and setMultiplier both read
        // _callsList.
        setOverUnder();
        setMultiplier(previousRounds);
        setIsFixedRound(isFixed);
        setRoundSuit(roundSuit);
        setRoundEnded(false);
        _playerOneRank = 0;
        _playerTwoRank = 0;
        _playerThreeRank = 0;
        _playerFourRank = 0;
    }

    /**
     * Fields are read positionally in the same order writeToParcel writes them. The suit travels
     * as an int through HelperClass.
     */
    public Round(Parcel parcel) {
        _overUnder = parcel.readInt();
        _roundSuit = HelperClass.ConvertIntToSuit(parcel.readInt());
        _multiplier = parcel.readInt();
        _playerOneRank = parcel.readInt();
        _playerTwoRank = parcel.readInt();
        _playerThreeRank = parcel.readInt();
        _playerFourRank = parcel.readInt();

        // The array length must match the three flags written by writeToParcel, in order: fixed,
        // all lose, ended.
        boolean[] boolValues = new boolean[3];
        parcel.readBooleanArray(boolValues);

        _isFixedRound = boolValues[0];
        _allLooseRound = boolValues[1];
        _roundEnded = boolValues[2];

        _callsList = new ArrayList<>(4);
        // Calls are read last because writeToParcel writes the list after the flags.
        parcel.readList(_callsList, Call.class.getClassLoader());
    }

    public int getOverUnder() {
        return _overUnder;
    }

    public int getMultiplier() {
        return _multiplier;
    }

    public boolean getIsFixed() {
        return _isFixedRound;
    }

    public ArrayList<Call> getCallList() {
        return _callsList;
    }

    public Enums.Suit getRoundSuit() {
        return _roundSuit;
    }

    public boolean getAllLooseRound() {
        return _allLooseRound;
    }

    public boolean getRoundEnded() {
        return _roundEnded;
    }

    public int getPlayerOneRank() {
        return _playerOneRank;
    }

    public int getPlayerTwoRank() {
        return _playerTwoRank;
    }

    public int getPlayerThreeRank() {
        return _playerThreeRank;
    }

    public int getPlayerFourRank() {
        return _playerFourRank;
    }

    /**
     * Valid indexes are 0 to 3. Any other index returns 0, which is the same value as an unranked
     * player.
     */
    public int getPlayerRankAtIndex(int playerIndex) {
        int playerRank = 0;
        switch (playerIndex) {
            case 0:
                playerRank = getPlayerOneRank();
                break;
            case 1:
                playerRank = getPlayerTwoRank();
                break;
            case 2:
                playerRank = getPlayerThreeRank();
                break;
            case 3:
                playerRank = getPlayerFourRank();
                break;
            default:
                break;
        }

        return playerRank;
    }

    /**
     * calculates the over/under for the round
     */
    public void setOverUnder() {
        // Example: calls 4, 3, 5 and 3 sum to 15, giving +2 (over). Calls 3, 2, 4 and 2 sum to 11,
        // giving -2 (under). A sum of exactly 13 gives 0, and calculateRoundScore treats 0 as not
        // under.
        int callsSum = 0;
        for (int i = 0; i < _callsList.size(); i++) {
            Call current = _callsList.get(i);
            callsSum += current.getOrdered();
        }

        _overUnder = callsSum -13;
    }

    /**
     * calculate the round multiplier
     *
     * @param previousRounds the rounds played before this one
     */
    public void setMultiplier(List<Round> previousRounds) {
        // A risk counts toward this total only when the consider-risk-as-call setting is on.
        int callsCounter = 0; // The number of calls + with's in the round
        for (int playerIndex = 0; playerIndex < _callsList.size(); playerIndex++) {
            Call currentCall = _callsList.get(playerIndex);
            if (currentCall.getIsCall() ||
                    currentCall.getIsWith() ||
                    (currentCall.getRiskType() != Enums.RiskType.NoRisk && Settings.getEnableConsiderRiskAsCall()))
                callsCounter++;
        }

        // Set the round multiplier to x2 in one of the following cases:
        // (1) 3 or more call/with and "double if three calls" option is enabled
        // (2) 4 call/with and "double if four calls" option is enabled
        _multiplier = (((callsCounter > 2) && Settings.getIsDoubleIfThreeCalls()) || ((callsCounter > 3) && Settings.getIsDoubleIfFourCalls())) ? 2 : 1;

        // The loop walks back from the most recent round and doubles once for each consecutive
        // all-lose round. It stops at the first round that is not all lose, or at the first one
        // when the setting is off. Example: a base of 1 with the last two rounds all lose gives 4.
        // The round-13 check uses this round's number (size + 1), not the earlier round's. So with
        // 13 previous rounds, this is round 14 and no doubling happens unless the after-thirteen
        // option is on. An empty list leaves the base value.
        for (int i = (previousRounds.size() - 1); i >= 0; i--) {
            Round previousRound = previousRounds.get(i);
            if (previousRound.getAllLooseRound() && Settings.getIsDoubledIfLastRoundAllLost() &&
                    (Settings.getIsDoubledIfLastRoundAllLostAfterThirteen() || ((previousRounds.size() + 1) <= 13))) {
                // If previous round exists and ended up Everybody Loose and the
                // settings for double if previous round everybody loose option is enabled
                // and it is before the 13th round or double every prev. round everybody loose option is enabled
                // then double the round multiplier
                _multiplier *= 2;
            } else {
                break;
            }
        }
    }

    /**
     * set if this round is a fixed round or not
     * @param isFixed true if round must be a fixed round. false otherwise
     */
    public void setIsFixedRound(boolean isFixed) {
        _isFixedRound = isFixed;
    }

    /**
     * set the suit of the round
     * @param roundSuit the suit of the round as selected by the user
     */
    public void setRoundSuit(Enums.Suit roundSuit) {
        _roundSuit = roundSuit;
    }

    /**
     * Sets if the round ended or not
     *
     * @param roundEnded true if the round has ended
     */
    public void setRoundEnded(boolean roundEnded) {
        _roundEnded = roundEnded;
    }

    /**
     * calls a method on all the calls of the round to
     * calculate the score for each call
     */
    public void calculateRoundScore() {
        for (int playerIndex = 0; playerIndex < _callsList.size(); playerIndex++) {
            Call currentCall = _callsList.get(playerIndex);
            // The first argument means an under round. Over/under of 0 counts as over.
            currentCall.calculateScore((_overUnder < 0), _multiplier, _isFixedRound);
        }
    }

    /**
     * Sets the collected values of each player and marks that round has ended.
     *
     * @param playerOneCollected the number collected by player 1
     * @param playerTwoCollected the number collected by player 2
     * @param playerThreeCollected the number collected by player 3
     * @param playerFourCollected the number collected by player 4
     */
    public void endRound(int playerOneCollected, int playerTwoCollected, int playerThreeCollected, int playerFourCollected) {
        // This assumes exactly four calls, since indexes 0 to 3 are read directly. Each call
        // counts as either a winner or a loser, so the two counters always sum to the list size.
        int roundWinners = 0;
        int roundLoosers = 0;
        int onlyWinningCallIndex = -1;
        int onlyLoosingCallIndex = -1;
        _roundEnded = true;
        _callsList.get(0).SetCollected(playerOneCollected);
        _callsList.get(1).SetCollected(playerTwoCollected);
        _callsList.get(2).SetCollected(playerThreeCollected);
        _callsList.get(3).SetCollected(playerFourCollected);
        for (int playerIndex = 0; playerIndex < _callsList.size(); playerIndex++) {
            Call currentCall = _callsList.get(playerIndex);
            if (currentCall.didWinRound()) {
                roundWinners++;
                // This records the last winner seen. It is used only when exactly one call won, so
                // it then points to that call.
                onlyWinningCallIndex = playerIndex;
            }
            else {
                roundLoosers++;
                onlyLoosingCallIndex = playerIndex;
            }
        }

        if (roundWinners == 1) {
            _callsList.get(onlyWinningCallIndex).setIsOnlyWin(true);
        }

        if (roundLoosers == 1) {
            _callsList.get(onlyLoosingCallIndex).setIsOnlyLoose(true);
        }

        // If all players loose in this round then
        // set the _allLooseRound to true, else calculate round score for each player
        if (roundLoosers == 4) _allLooseRound = true;
        else calculateRoundScore();
    }

    /**
     * Sets the ranks of the players in the round
     * @param playerOneRank the rank (N = 1..4 or 0 for non player) of player 1 in the round
     * @param playerTwoRank the rank (N = 1..4 or 0 for non player) of player 2 in the round
     * @param playerThreeRank the rank (N = 1..4 or 0 for non player) of player 3 in the round
     * @param playerFourRank the rank (N = 1..4 or 0 for non player) of player 4 in the round
     */
    public void setPlayersRanks(int playerOneRank, int playerTwoRank, int playerThreeRank, int playerFourRank) {
        _playerOneRank = playerOneRank;
        _playerTwoRank = playerTwoRank;
        _playerThreeRank = playerThreeRank;
        _playerFourRank = playerFourRank;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_overUnder);
        // The suit is stored as an int. The Parcel constructor turns it back with
        // HelperClass.ConvertIntToSuit, so the two conversions must stay inverse.
        dest.writeInt(HelperClass.ConvertSuitToInt(_roundSuit));
        dest.writeInt(_multiplier);
        dest.writeInt(_playerOneRank);
        dest.writeInt(_playerTwoRank);
        dest.writeInt(_playerThreeRank);
        dest.writeInt(_playerFourRank);
        // The flag order here must match the indexes read in the Parcel constructor.
        dest.writeBooleanArray(new boolean[]{_isFixedRound, _allLooseRound, _roundEnded});
        // Written last. The Parcel constructor reads it back using Call's class loader.
        dest.writeList(_callsList);
    }

    public static final Parcelable.Creator<Round> CREATOR = new Parcelable.Creator<Round>() {
        public Round createFromParcel(Parcel in) {
            return new Round(in);
        }

        public Round[] newArray(int size) {
            return new Round[size];
        }
    };
}
