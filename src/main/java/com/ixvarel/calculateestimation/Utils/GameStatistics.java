/*
 * Derives per-player statistics for four players from a Game's rounds and carries them, with the
 * game, across Android Parcels. The game constructor allocates the arrays and then walks every
 * round once. In that pass it counts calls, round outcomes, only-win and only-lose flags, and
 * rank-one and rank-four finishes, and tracks each player's highest and lowest running total. The
 * Parcel constructor skips the calculation and restores the same arrays in the order writeToParcel
 * wrote them, so those two methods must keep an identical field order.
 */
package com.ixvarel.calculateestimation.Utils;

import android.os.Parcel;
import android.os.Parcelable;

public class GameStatistics implements Parcelable {
	private Game currentGame;
	
	private int[] totalCallsArray; // 4 entries, index is player
	private int[] callsWonArray;
	private int[] callsLostArray;
	private int[] roundsWonArray;
	private int[] roundsLostArray;
	private int[] onlyWinRoundsArray;
	private int[] onlyLoseRoundsArray;
	
	/**
	 * Extremes of each player's running total as it stands after each round, not of single-round
	 * scores.
	 */
	private int[] highestScoreArray;
	private int[] lowestScoreArray;
	
	/**
	 * Rounds in which the player finished with rank 1 or rank 4; ranks 2 and 3 are not counted
	 * anywhere in this class.
	 */
	private int[] rankOneFrequencyArray;
	private int[] rankFourFrequencyArray;
	
	public GameStatistics(Game game){
		currentGame = game;
		initArrays();
		
		calculateStatistics();
	}
	
	public GameStatistics(Parcel in) {
		// The arrays must exist at length four before the reads below, because readIntArray fills
		// the array it is given and needs its length to match what was written.
		initArrays();
		
		currentGame = in.readParcelable(Game.class.getClassLoader());
		in.readIntArray(totalCallsArray);
		in.readIntArray(callsWonArray);
		in.readIntArray(callsLostArray);
		in.readIntArray(roundsWonArray);
		in.readIntArray(roundsLostArray);
		in.readIntArray(onlyWinRoundsArray);
		in.readIntArray(onlyLoseRoundsArray);
		in.readIntArray(highestScoreArray);
		in.readIntArray(lowestScoreArray);
		in.readIntArray(rankOneFrequencyArray);
		in.readIntArray(rankFourFrequencyArray);
	}
	
	private void initArrays(){
		totalCallsArray = new int[4];
		callsWonArray = new int[4];
		callsLostArray = new int[4];
		roundsWonArray = new int[4];
		roundsLostArray = new int[4];
		onlyWinRoundsArray = new int[4];
		onlyLoseRoundsArray = new int[4];
		// Sentinels that any real running total replaces on its first comparison;
		// calculateStatistics turns the ones left untouched into 0.
		highestScoreArray = new int[] {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
		lowestScoreArray = new int[] {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE };
		rankOneFrequencyArray = new int[4];
		rankFourFrequencyArray = new int[4];
	}
	
	private void calculateStatistics(){
		// Running total per player, carried from round to round so the extremes below reflect the
		// game's progress.
		int[] playersCumulativeScore = new int[] { 0, 0, 0, 0 };
		for(Round currentRound : currentGame.getRoundList()){
			// The position in a round's call list is used as the player index, so each round is
			// expected to hold at most four calls.
			for(int playerIndex = 0; playerIndex < currentRound.getCallList().size(); playerIndex++){
				Call currentPlayerCall = currentRound.getCallList().get(playerIndex);
				
				// Only entries flagged as calls count toward the call totals, while every entry
				// counts toward rounds won or lost below; either way a win means collected equals
				// ordered.
				if(currentPlayerCall.getIsCall()) {
					totalCallsArray[playerIndex]++;
					if(currentPlayerCall.getOrdered() == currentPlayerCall.getCollected()){
						callsWonArray[playerIndex]++;
					}
					else {
						callsLostArray[playerIndex]++;
					}
				}
				
				if(currentPlayerCall.getOrdered() == currentPlayerCall.getCollected()){
					roundsWonArray[playerIndex]++;
				}
				else {
					roundsLostArray[playerIndex]++;
				}
				
				if(currentPlayerCall.getIsOnlyWin()) {
					onlyWinRoundsArray[playerIndex]++;
				}
				
				if(currentPlayerCall.getIsOnlyLoose()){
					onlyLoseRoundsArray[playerIndex]++;
				}
				
				// Example: round scores 10, -5 and 20 give totals 10, 5 and 25, so highest is 25
				// and lowest is 5; the starting total of 0 is never compared.
				playersCumulativeScore[playerIndex] += currentPlayerCall.getScore();
				if(playersCumulativeScore[playerIndex] > highestScoreArray[playerIndex]){
					highestScoreArray[playerIndex] = playersCumulativeScore[playerIndex];
				}
				
				if(playersCumulativeScore[playerIndex] < lowestScoreArray[playerIndex]){
					lowestScoreArray[playerIndex] = playersCumulativeScore[playerIndex];
				}
				
				// The rank is looked up per player for each round; values other than 1 and 4 leave
				// both counters unchanged.
				if(currentRound.getPlayerRankAtIndex(playerIndex) == 1){
					rankOneFrequencyArray[playerIndex]++;
				}
				else if(currentRound.getPlayerRankAtIndex(playerIndex) == 4){
					rankFourFrequencyArray[playerIndex]++;
				}
			}
		}
		
		// A player who had no entry in any round still holds a sentinel, which is reported as 0
		// instead.
		for(int i = 0; i < 4; i++){
			if(highestScoreArray[i] == Integer.MIN_VALUE) highestScoreArray[i] = 0;
			if(lowestScoreArray[i] == Integer.MAX_VALUE) lowestScoreArray[i] = 0;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor, or every array
	 * after a mismatch would be restored into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(currentGame, flags);
		dest.writeIntArray(totalCallsArray);
		dest.writeIntArray(callsWonArray);
		dest.writeIntArray(callsLostArray);
		dest.writeIntArray(roundsWonArray);
		dest.writeIntArray(roundsLostArray);
		dest.writeIntArray(onlyWinRoundsArray);
		dest.writeIntArray(onlyLoseRoundsArray);
		dest.writeIntArray(highestScoreArray);
		dest.writeIntArray(lowestScoreArray);
		dest.writeIntArray(rankOneFrequencyArray);
		dest.writeIntArray(rankFourFrequencyArray);
		
	}
	
	public static final Parcelable.Creator<GameStatistics> CREATOR = new Parcelable.Creator<GameStatistics>() {
		public GameStatistics createFromParcel(Parcel in) {
			return new GameStatistics(in);
		}

		public GameStatistics[] newArray(int size) {
			return new GameStatistics[size];
		}
	};
	
	/**
	 * Each getter returns the stored array itself, so a caller's writes change this object and
	 * anything later parceled from it.
	 */
	public int[] getTotalCallsArray(){
		return totalCallsArray;
	}
	
	public int[] getCallsWonArray(){
		return callsWonArray;
	}
	
	public int[] getCallsLostArray(){
		return callsLostArray;
	}
	
	public int[] getRoundsWonArray(){
		return roundsWonArray;
	}
	
	public int[] getRoundsLostArray(){
		return roundsLostArray;
	}
	
	public int[] getOnlyWinRoundsArray(){
		return onlyWinRoundsArray;
	}
	
	public int[] getOnlyLoseRoundsArray(){
		return onlyLoseRoundsArray;
	}
	
	public int[] getHighestScoreArray(){
		return highestScoreArray;
	}
	
	public int[] getLowestScoreArray(){
		return lowestScoreArray;
	}
	
	public int[] getRankOneFrequencyArray(){
		return rankOneFrequencyArray;
	}
	
	public int[] getRankFourFrequencyArray(){
		return rankFourFrequencyArray;
	}
}
