/*
 * Keeps game history in an SQLite database of three tables: Game holds each game's save time,
 * Player holds names, and Game_Player links a player to a game with that player's final score and
 * rank. savePlayer and deletePlayer maintain the player list, and saveGame writes one Game row
 * plus one Game_Player row per player. getPlayersArray joins these tables into per-player
 * statistics, and resetStatistics clears them. Each public method opens the database, does its
 * work and closes it before returning.
 */
package com.ixvarel.calculateestimation.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EstimationCalculatorDatabase extends SQLiteOpenHelper {

    /**
     * Changing this number makes onUpgrade run on existing installs.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "EstimationCalculator";
    private static final String CREATE_TABLE_GAME = "CREATE TABLE Game (" +
            "ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , " +
            "Date DATETIME NOT NULL )";
    private static final String CREATE_TABLE_PLAYER = "CREATE TABLE Player (" +
            "ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , " +
            "Name TEXT NOT NULL )";
    /**
     * PlayerId and GameId refer to Player.ID and Game.ID, but the schema declares no foreign keys,
     * so the database does not enforce this link.
     */
    private static final String CREATE_TABLE_GAME_PLAYER = "CREATE TABLE Game_Player (" +
            "ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , " +
            "PlayerId INTEGER NOT NULL , " +
            "GameId INTEGER NOT NULL , " +
            "Score INTEGER NOT NULL, " +
            "Rank INTEGER NOT NULL )";

    public EstimationCalculatorDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_GAME);
        db.execSQL(CREATE_TABLE_PLAYER);
        db.execSQL(CREATE_TABLE_GAME_PLAYER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops all three tables and recreates them, so every stored player and game is
        // lost rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS Game");
        db.execSQL("DROP TABLE IF EXISTS Player");
        db.execSQL("DROP TABLE IF EXISTS Game_Player");
        onCreate(db);
    }

    public List<Player> getPlayersArray() {
        List<Player> playerList = new ArrayList<Player>();

        // The LEFT OUTER JOIN keeps players who have no games, and COUNT of Game_Player.Id counts
        // only matched rows, so such players get 0 games. Each subquery counts one rank; a player
        // ranked 1 and 3 in two games gets 2 games, one rank-one and one rank-three.
        String selectQuery = "SELECT Player.ID, Player.Name, COUNT(Game_Player.Id), MAX(Game_Player.Score), " +
                "(SELECT COUNT(Game_Player.Id) FROM Game_Player WHERE Game_Player.PlayerId = Player.Id AND " +
                    "Game_Player.Rank = 1), " +
                "(SELECT COUNT(Game_Player.Id) FROM Game_Player WHERE Game_Player.PlayerId = Player.Id AND " +
                    "Game_Player.Rank = 2), " +
                "(SELECT COUNT(Game_Player.Id) FROM Game_Player WHERE Game_Player.PlayerId = Player.Id AND " +
                    "Game_Player.Rank = 3), " +
                "(SELECT COUNT(Game_Player.Id) FROM Game_Player WHERE Game_Player.PlayerId = Player.Id AND " +
                    "Game_Player.Rank = 4)" +
                "\tFROM Player" +
                "\tLEFT OUTER JOIN Game_Player ON Game_Player.PlayerId = Player.Id" +
                " GROUP BY Player.Id" +
                "\tORDER BY Name";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // The column indexes 0 to 7 follow the SELECT list order, so reordering the query
                // means changing these reads too.
                int playerId = HelperClass.tryParseInt(cursor.getString(0));
                String playerName = cursor.getString(1);
                int playerNumberOfGames = HelperClass.tryParseInt(cursor.getString(2));
                int playerHighestScore = HelperClass.tryParseInt(cursor.getString(3));
                int playerNumberOfRankOne = HelperClass.tryParseInt(cursor.getString(4));
                int playerNumberOfRankTwo = HelperClass.tryParseInt(cursor.getString(5));
                int playerNumberOfRankThree = HelperClass.tryParseInt(cursor.getString(6));
                int playerNumberOfRankFour = HelperClass.tryParseInt(cursor.getString(7));
                Player player = new Player(playerId, playerName, playerNumberOfGames, playerHighestScore,
                        playerNumberOfRankOne, playerNumberOfRankTwo, playerNumberOfRankThree, playerNumberOfRankFour);
                // Adding player to list
                playerList.add(player);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return playerList;
    }


    public int savePlayer(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Name", name);
        // SQLite's insert returns the new row id, or -1 when the insert fails, and the long result
        // is cast to int.
        int newId = (int) db.insert("Player", null, values);
        db.close();
        return newId;
    }

    public boolean deletePlayer(Player player) {
        SQLiteDatabase db = this.getWritableDatabase();
        String playerIdStr = String.format("%d", player.getId());
        // Only the Player row is deleted here. The result is true when at least one row matched
        // the id.
        int affectedRows = db.delete("Player", "Id = ?", new String[]{playerIdStr});
        db.close();
        return affectedRows > 0;
    }

    public boolean resetStatistics() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every game result but keeps players and games, so the counts in getPlayersArray
        // drop to zero. The result is false when the table was already empty.
        int affectedRows = db.delete("Game_Player", null, null);
        db.close();
        return affectedRows > 0;
    }

    public int saveGame(Game game) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues gameValues = new ContentValues();
        gameValues.put("Date", getDateTime());
        int gameId = (int) db.insert("Game", null, gameValues);
        // A failed Game insert returns -1, so no Game_Player rows are written for it. Each
        // player's id, current score and rank are copied as they are at the time of saving.
        if (gameId > 0) {
            for (Player player : game.getPlayerList()) {
                ContentValues gamePlayerValues = new ContentValues();
                gamePlayerValues.put("PlayerId", player.getId());
                gamePlayerValues.put("GameId", gameId);
                gamePlayerValues.put("Score", player.getScore());
                gamePlayerValues.put("Rank", player.getRank());
                db.insert("Game_Player", null, gamePlayerValues);
            }
        }
        db.close();
        return gameId;
    }

    private String getDateTime() {
        // This yyyy-MM-dd HH:mm:ss text is what the Date column stores for each game.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

}
