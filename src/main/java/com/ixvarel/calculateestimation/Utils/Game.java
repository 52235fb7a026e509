package com.ixvarel.calculateestimation.Utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the rounds in play order and the players. Many methods index players 0 to 3, so the list
 * must hold at least four players.
 */
public class Game implements Parcelable {
    private ArrayList<Round> _roundsList = new ArrayList<>();
    private List<Player> _playersList;

    /**
     * Constructs a new Game object
     *
     * @param playersList  list of four players
     */
    public Game(List<Player> playersList) {
        // The list is kept by reference, not copied; score and rank updates change the caller's
        // Player objects.
        _playersList = playersList;
    }

    /**
     * Constructs a new Game object
     *
     */
    public Game() {
        // Starts with no players, so the index-based accessors throw until players are added to
        // getPlayerList().
        this(new ArrayList<Player>());
    }

    /**
     * Overloading Constructor:
     * used by Android Parcel
     *
     * @param source    a parcel that contains a Game objects
     */
    public Game(Parcel source) {
        // Reads rounds before players, the same order writeToParcel writes them.
        _playersList = new ArrayList<>(4);
        source.readList(_roundsList, Round.class.getClassLoader());
        source.readList(_playersList, Player.class.getClassLoader());
    }

    /**
     * Get Round Player1 name
     *
     * @return	Player1 name
     * */
    public String getPlayerOneName() {
        return _playersList.get(0).getPlayerName();
    }

    /**
     * Get Round Player2 name
     *
     * @return	Player2 name
     * */
    public String getPlayerTwoName() {
        return _playersList.get(1).getPlayerName();
    }

    /**
     * Get Round Player3 name
     *
     * @return	Player3 name
     * */
    public String getPlayerThreeName() {
        return _playersList.get(2).getPlayerName();
    }

    /**
     * Get Round Player4 name
     *
     * @return	Player4 name
     * */
    public String getPlayerFourName() {
        return _playersList.get(3).getPlayerName();
    }

    /**
     * Get player1 score
     *
     * @return	player1 score
     * */
    public int getPlayerOneScore() {
        return _playersList.get(0).getScore();
    }

    /**
     * Get player2 score
     *
     * @return	player2 score
     * */
    public int getPlayerTwoScore() {
        return _playersList.get(1).getScore();
    }

    /**
     * Get player3 score
     *
     * @return	player3 score
     * */
    public int getPlayerThreeScore() {
        return _playersList.get(2).getScore();
    }

    /**
     * Get player4 score
     *
     * @return	player4 score
     * */
    public int getPlayerFourScore() {
        return _playersList.get(3).getScore();
    }

    /**
     * Get list of Rounds
     *
     * @return  list of Rounds
     * */
    public ArrayList<Round> getRoundList() {
        return _roundsList;
    }

    /**
     * Get list of Players
     *
     * @return  list of Players
     * */
    public List<Player> getPlayerList() {
        return _playersList;
    }

    /**
     * Set player1 name
     *
     * @param name  player1 name
     */
    public void setPlayerOneName(String name) {
        _playersList.get(0).setPlayerName(name);
    }

    /**
     * Set player2 name
     *
     * @param name  player2 name
     */
    public void setPlayerTwoName(String name) {
        _playersList.get(1).setPlayerName(name);
    }

    /**
     * Set player3 name
     *
     * @param name  player3 name
     */
    public void setPlayerThreeName(String name) {
        _playersList.get(2).setPlayerName(name);
    }

    /**
     * Set player4 name
     *
     * @param name  player4 name
     */
    public void setPlayerFourName(String name) {
        _playersList.get(3).setPlayerName(name);
    }

    /**
     * End round
     *
     * @param playerOneCollected    player1 number of collected
     * @param playerTwoCollected    player2 number of collected
     * @param playerThreeCollected  player3 number of collected
     * @param playerFourCollected   player4 number of collected
     */
    public void endRound(int playerOneCollected, int playerTwoCollected, int playerThreeCollected, int playerFourCollected) {
        // Acts on the newest round, so newRound must be called first; with no rounds this throws.
        _roundsList.get(_roundsList.size() - 1).endRound(playerOneCollected, playerTwoCollected,
                playerThreeCollected, playerFourCollected);
        // Totals must be recomputed before ranks are copied into the round, or the round records
        // the previous ranks.
        aggregateScores();
        _roundsList.get(_roundsList.size() - 1).setPlayersRanks(_playersList.get(0).getRank(), _playersList.get(1).getRank(),
                _playersList.get(2).getRank(), _playersList.get(3).getRank());
    }

    /**
     * Add new round to _roundsList
     *
     * @param call1          player1 call
     * @param call2          player2 call
     * @param call3          player3 call
     * @param call4          player4 call
     * @param suit  round suit
     * @param isFixed        is round suit is Insist
     *
     */
    public void newRound(Call call1, Call call2, Call call3 ,Call call4, Enums.Suit suit, boolean isFixed) {
        // The round receives the existing list of earlier rounds.
        Round round = new Round(call1, call2, call3, call4, suit, isFixed, _roundsList);
        _roundsList.add(round);
    }

    /**
     * Aggregate all scores and calculate the ranks
     *
     */
    public void aggregateScores() {
        int playerOneScore = 0, playerTwoScore = 0, playerThreeScore = 0, playerFourScore = 0;
        // Totals are rebuilt from every round each time rather than added up step by step, so
        // deleting a round is simply a recount.
        for (int curRound = 0; curRound < _roundsList.size(); curRound++) {
            playerOneScore += _roundsList.get(curRound).getCallList().get(0).getScore();
            playerTwoScore += _roundsList.get(curRound).getCallList().get(1).getScore();
            playerThreeScore += _roundsList.get(curRound).getCallList().get(2).getScore();
            playerFourScore += _roundsList.get(curRound).getCallList().get(3).getScore();
        }
        _playersList.get(0).setScore(playerOneScore);
        _playersList.get(1).setScore(playerTwoScore);
        _playersList.get(2).setScore(playerThreeScore);
        _playersList.get(3).setScore(playerFourScore);

        // A copy is sorted so the original player order, which the index-based accessors rely on,
        // stays unchanged.
        List<Player> orderedPlayers = new ArrayList<>(_playersList);
        Collections.sort(orderedPlayers, new Player.sortByScoreComparator());
        for (int i = 0; i < orderedPlayers.size(); i++) {
            Player orderedPlayer = orderedPlayers.get(i);
            for (Player player : _playersList) {
                // Players are matched by id, so two players sharing an id would both take the
                // first matching rank.
                if (player.getId() == orderedPlayer.getId()) {
                    player.setRank(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Delete last round and aggregate all scores and calculate the ranks
     *
     */
    public void deleteLastRound() {
        if (_roundsList.size() > 0) {
            _roundsList.remove(_roundsList.size() - 1);
            // Recomputes totals and ranks for the remaining rounds; with no rounds left every
            // score becomes 0.
            aggregateScores();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(_roundsList);
        dest.writeList(_playersList);
    }

    // used by Android Parcel
    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

}
