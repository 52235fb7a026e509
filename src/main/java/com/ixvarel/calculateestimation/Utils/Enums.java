package com.ixvarel.calculateestimation.Utils;

/**
 * Holder for the enums only. Risk values are converted to and from ints through HelperClass for
 * parceling, so reordering constants may change stored values.
 */
public abstract class Enums {

	/**
	 * Round suit types: NoTrump, Spades, Hearts, Diamonds, Clubs
	 *
	 * */
	public enum Suit {NoTrump, Spades, Hearts, Diamonds, Clubs}

	/**
	 * Round risks types: NoRisk, Risk, DoubleRisk, TripleRisk
	 *
	 * */
	public enum RiskType {NoRisk, Risk, DoubleRisk, TripleRisk}

	/**
	 * Statistic table players sort type
	 *
	 * */
	public enum PlayerSortType {
		SortByName,
		SortByNumberOfGame,
		SortByHighestScore,
		SortByRankOneCount,
		SortByRankTwoCount,
		SortByRankThreeCount,
		SortByRankFourCount
	}

}
