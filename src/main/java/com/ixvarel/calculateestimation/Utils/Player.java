/*
 * Holds one player's name, current-game score and rank, plus lifetime statistics (id, games
 * played, highest score and how often the player finished at each of ranks 1 to 4). The Parcel
 * constructor and writeToParcel let a Player be passed between Android components. The nested
 * comparators sort player lists by name, or in descending order by one of the numeric fields.
 */
package com.ixvarel.calculateestimation.Utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class Player implements Parcelable { // Represents one game Player

    private String _playerName;
    private int _score;
    private int _rank;

    private int _id; // Holds the Id of the player
    private int _totalGamesPlayed; // Holds the Total number of games played by this player
    private int _highestScore;
    private int _countRankOne;
    private int _countRankTwo;
    private int _countRankThree;
    private int _countRankFour;

    /**
     * Gives a new player a score of 0; id, rank and all statistics keep the int default of 0.
     */
    public Player(String playerName) {
        this(playerName, 0);
    }

    public Player(String playerName, int score) {
        _playerName = playerName;
        _score = score;
    }

    /**
     * Builds a player from stored statistics with the current-game score reset to 0, by delegating
     * to the full constructor.
     */
    public Player(int Id, String playerName, int totalGames, int highestScore, int countRankOne, int countRankTwo, int countRankThree, int countRankFour) {
        this(Id, playerName, 0, totalGames, highestScore, countRankOne, countRankTwo, countRankThree, countRankFour);
    }

    public Player(int Id, String playerName, int score, int totalGames, int highestScore, int countRankOne, int countRankTwo, int countRankThree, int countRankFour) {
        _id = Id;
        _playerName = playerName;
        _score = score;
        // Rank is reset here; it is assigned separately through setRank.
        _rank = 0;
        _totalGamesPlayed = totalGames;
        _highestScore = highestScore;
        _countRankOne = countRankOne;
        _countRankTwo = countRankTwo;
        _countRankThree = countRankThree;
        _countRankFour = countRankFour;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (name, score, id, rank, then the
     * statistics). Changing the order in one place without the other would put values into the
     * wrong fields.
     */
    public Player(Parcel parcel) {
        _playerName = parcel.readString();
        _score = parcel.readInt();
        _id = parcel.readInt();
        _rank = parcel.readInt();
        _totalGamesPlayed = parcel.readInt();
        _highestScore = parcel.readInt();
        _countRankOne = parcel.readInt();
        _countRankTwo = parcel.readInt();
        _countRankThree = parcel.readInt();
        _countRankFour = parcel.readInt();
    }

    public void setPlayerName(String playerName) {
        _playerName = playerName;
    }

    public void setScore(int score) {
        _score = score;
    }

    public void setRank(int rank) {
        _rank = rank;
    }

    public String getPlayerName() {
        return _playerName;
    }

    public int getScore() {
        return _score;
    }

    public int getRank() {
        return _rank;
    }

    public int getId() {
        return _id;
    }

    public int getTotalGamesPlayed() {
        return _totalGamesPlayed;
    }

    public int getHighestScore() {
        return _highestScore;
    }

    public int getCountRankOne() {
        return _countRankOne;
    }

    public int getCountRankTwo() {
        return _countRankTwo;
    }

    public int getCountRankThree() {
        return _countRankThree;
    }

    public int getCountRankFour() {
        return _countRankFour;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id after score, not first. The Parcel constructor depends on this exact sequence.
        dest.writeString(_playerName);
        dest.writeInt(_score);
        dest.writeInt(_id);
        dest.writeInt(_rank);
        dest.writeInt(_totalGamesPlayed);
        dest.writeInt(_highestScore);
        dest.writeInt(_countRankOne);
        dest.writeInt(_countRankTwo);
        dest.writeInt(_countRankThree);
        dest.writeInt(_countRankFour);
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild Player objects and Player
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    public static class sortByNameComparator implements Comparator<Player> {

        @Override
        public int compare(Player lhs, Player rhs) {
            // Sorts by name in ascending String.compareTo order, which compares UTF-16 code units
            // and is case-sensitive, so "Zoe" sorts before "adam". A null name on either side
            // throws NullPointerException.
            return lhs._playerName.compareTo(rhs._playerName);
        }
    }

    public static class sortByScoreComparator implements Comparator<Player> {

        @Override
        public int compare(Player lhs, Player rhs) {
            // The scores are boxed so that Integer.compareTo can be used; unlike subtracting, it
            // cannot overflow at extreme values.
            Integer lhsScore = lhs.getScore();
            Integer rhsScore = rhs.getScore();
            // Comparing rhs to lhs reverses the order, so higher scores come first: for lhs=30 and
            // rhs=10, 10.compareTo(30) is negative, so 30 sorts ahead of 10.
            return rhsScore.compareTo(lhsScore);
        }
    }

    public static class sortByHighestScoreComparator implements Comparator<Player> {

        @Override
        public int compare(Player lhs, Player rhs) {
            Integer lhsHighestScore = lhs.getHighestScore();
            Integer rhsHighestScore = rhs.getHighestScore();
            // Uses the same reversed comparison, so the best all-time score is listed first.
            return rhsHighestScore.compareTo(lhsHighestScore);
        }
    }

    public static class sortByNumberOfGamesComparator implements Comparator<Player> {

        @Override
        public int compare(Player lhs, Player rhs) {
            Integer lhsTotalGames = lhs.getTotalGamesPlayed();
            Integer rhsTotalGames = rhs.getTotalGamesPlayed();
            // Players with more games played sort first; players with equal totals compare as 0.
            return rhsTotalGames.compareTo(lhsTotalGames);
        }
    }

    public static class sortByRankOneCountComparator implements Comparator<Player> {

        @Override
        public int compare(Player lhs, Player rhs) {
            Integer lhsRankOneCount = lhs.getCountRankOne();
            Integer rhsRankOneCount = rhs.getCountRankOne();
            // Sorts by number of first-place finishes, largest count first.
            return rhsRankOneCount.compareTo(lhsRankOneCount);
        }
    }

    public static class sortByRankTwoCountComparator implements Comparator<Player> {

        @Override
        public int compare(Player lhs, Player rhs) {
            Integer lhsRankTwoCount = lhs.getCountRankTwo();
            Integer rhsRankTwoCount = rhs.getCountRankTwo();
            // Sorts by number of second-place finishes, largest count first.
            return rhsRankTwoCount.compareTo(lhsRankTwoCount);
        }
    }

    public static class sortByRankThreeCountComparator implements Comparator<Player> {

        @Override
        public int compare(Player lhs, Player rhs) {
            Integer lhsRankThreeCount = lhs.getCountRankThree();
            Integer rhsRankThreeCount = rhs.getCountRankThree();
            // Sorts by number of third-place finishes, largest count first.
            return rhsRankThreeCount.compareTo(lhsRankThreeCount);
        }
    }

    public static class sortByRankFourCountComparator implements Comparator<Player> {

        @Override
        public int compare(Player lhs, Player rhs) {
            Integer lhsRankFourCount = lhs.getCountRankFour();
            Integer rhsRankFourCount = rhs.getCountRankFour();
            // Sorts by number of fourth-place finishes, largest count first.
            return rhsRankFourCount.compareTo(lhsRankFourCount);
        }
    }
}
