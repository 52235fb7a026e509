package com.ixvarel.calculateestimation.Utils;

import android.os.Parcel;
import android.os.Parcelable;

public class Call implements Parcelable {
	private int _ordered = 0, _collected = 0, _score = 0;
	private Enums.RiskType _riskType = Enums.RiskType.NoRisk;
	private boolean _isCall = false, _isWith = false, _isOnlyWin = false, _isOnlyLoose = false;

	/**
	 * Constructs a new Call object
	 *
	 * */
	public Call() {

	}

	/**
	 * Overloading Constructor:
	 * used by Android Parcel
	 *
	 * @param source	a parcel that contains a Call objects
	 */
	public Call(Parcel source) {
		// Fields are read in exactly the order writeToParcel writes them; reordering either side
		// misreads every later value.
		_ordered = source.readInt();
		_collected = source.readInt();
		_score = source.readInt();
		// The int comes from HelperClass.ConvertRiskTypeToInt in writeToParcel, so the two
		// conversions must stay in step.
		_riskType = HelperClass.ConvertIntToRiskType(source.readInt());
		// The array length must match the four flags written in writeToParcel, in the same order.
		boolean[] boolArr = new boolean[4];
		source.readBooleanArray(boolArr);
		_isCall = boolArr[0];
		_isWith = boolArr[1];
		_isOnlyWin = boolArr[2];
		_isOnlyLoose = boolArr[3];
	}

	/**
	 * Copy Constructor:
	 * Constructs a new Call object from existing another Call object
	 *
	 * @param copy		another existing Call object that hold data to copy
	 *
	 * */
	public Call(Call copy) {
		// A null source leaves every field at its default: zero counts, NoRisk and all flags
		// false.
		if (copy != null) {
			_ordered = copy.getOrdered();
			_collected = copy.getCollected();
			_score = copy.getScore();
			_riskType = copy.getRiskType();
			_isCall = copy.getIsCall();
			_isWith = copy.getIsWith();
			_isOnlyWin = copy.getIsOnlyWin();
			_isOnlyLoose = copy.getIsOnlyLoose();
		}
	}

	/**
	 * Get Ordered number
	 *
	 * @return	number of Ordered   */
	public int getOrdered() {
		return _ordered;
	}

	/**
	 * Get Collected number
	 *
	 * @return	number of Collected   */
	public int getCollected() {
		return _collected;
	}

	/**
	 * Get Score
	 *
	 * @return	Score   */
	public int getScore() {
		return _score;
	}

	/**
	 * Get RiskType
	 *
	 * @return	RiskType   */
	public Enums.RiskType getRiskType() {
		return _riskType;
	}

	/**
	 * Get IsCall value
	 *
	 * @return	IsCall   */
	public boolean getIsCall() {
		return _isCall;
	}

	/**
	 * Get IsWith value
	 *
	 * @return	IsWith   */
	public boolean getIsWith() {
		return _isWith;
	}

	/**
	 * Get IsOnlyWin value
	 *
	 * @return	IsOnlyWin   */
	public boolean getIsOnlyWin() {
		return _isOnlyWin;
	}

	/**
	 * Get IsOnlyLoose value
	 *
	 * @return	IsOnlyLoose   */
	public boolean getIsOnlyLoose() {
		return _isOnlyLoose;
	}

	/**
	 * Check if the Call is Dash Call
	 *
	 * @return	is Dash Call   */
	public boolean getIsDashCall() {
		// A dash call is a call with zero ordered; calculateScore tests the same condition inline.
		return _ordered == 0 && _isCall;
	}

	/**
	 * Check if the Call won round
	 *
	 * @return	did Win Round   */
	public boolean didWinRound() {
		// Winning means collecting exactly the ordered count; collecting more is a loss just like
		// collecting fewer.
		return _ordered == _collected;
	}

	/**
	 * Set Ordered number
	 *
	 * @param Ordered	number of ordered   */
	public void SetOrdered(int Ordered) {
		_ordered = Ordered;
	}

	/**
	 * Set Collected number
	 *
	 * @param Collected	number of collected   */
	public void SetCollected(int Collected) {
		_collected = Collected;
	}

	/**
	 * Set RiskType
	 *
	 * @param riskType	type of Risk chosen   */
	public void setRiskType(Enums.RiskType riskType) {
		_riskType = riskType;
	}

	/**
	 * Set  IsCall value
	 *
	 * @param call		Is player Call   */
	public void setIsCall(boolean call) {
		_isCall = call;
	}

	/**
	 * Set  IsWith value
	 *
	 * @param with		Is player With   */
	public void setIsWith(boolean with) {
		_isWith = with;
	}

	/**
	 * Set  IsOnlyWin value
	 *
	 * @param onlyWin		Is player chose Only Win   */
	public void setIsOnlyWin(boolean onlyWin) {
		_isOnlyWin = onlyWin;
	}

	/**
	 * Set  IsOnlyLoose value
	 *
	 * @param onlyLoose		Is player chose Only Loose   */
	public void setIsOnlyLoose(boolean onlyLoose) {
		_isOnlyLoose = onlyLoose;
	}

	/**
	 * Calculate Player's score for the round
	 *
	 * @param isUnder				didn't pass the tender
	 * @param rightMultiplier		multiplier applied to the final score
	 * @param isFixed				is round suit is Insist
	 *
	 * @return 		Score after calculation   */
	public int calculateScore(boolean isUnder, int rightMultiplier, boolean isFixed) {
		// Calculates the round score, stores it in the score field and returns it. The below-eight
		// branches add to the existing score instead of replacing it, so a second call on the same
		// object compounds.
		boolean onlyWin = false, onlyLoose = false;

		if (didWinRound()) {
			if (_isCall && _ordered == 0) {
				// A dash call win replaces the score outright, so earlier values do not carry
				// over.
				_score = isUnder ? Settings.getDashCallWinUnderScore() : Settings.getDashCallWinOverScore();
				onlyWin = _isOnlyWin && Settings.getEnableOnlyWin() && Settings.getEnableOnlyWinDashCall();
			} else if (_ordered < 8) {
				// Example: ordered 3 with call and Risk gives RoundWinScore + 3 + 10 + 10.
				_score += Settings.getRoundWinScore() + _ordered;
				if (_isCall || _isWith)
					_score += 10;
				onlyWin = _isOnlyWin && Settings.getEnableOnlyWin();
				switch (_riskType) {
					case Risk:
						_score += 10;
						break;
					case DoubleRisk:
						_score += 20;
						break;
					case TripleRisk:
						_score += 30;
						break;
					default:
						break;
				}
			} else if (_ordered >= 8) {
				// Eight or more ordered scores the square, so 8 gives 64, doubled to 128 when the
				// suit is fixed and Insist is enabled.
				_score = _ordered * _ordered;
				onlyWin = _isOnlyWin && Settings.getEnableOnlyWin() && Settings.getEnableOnlyWinOverEight();
				if (isFixed && Settings.getEnableInsist()) {
					_score *= 2;
				}
			}
			if (onlyWin) {
				_score += Settings.getOnlyWinScore();
			}
		} else {
			if (_isCall && _ordered == 0) {
				// Unlike the win branch, a dash call loss subtracts from the current score rather
				// than replacing it.
				_score -= isUnder ? Settings.getDashCallLooseUnderScore(): Settings.getDashCallLooseOverScore();
				onlyLoose = _isOnlyLoose && Settings.getEnableOnlyLoose() && Settings.getEnableOnlyLooseDashCall();
			} else if (_ordered < 8) {
				_score -= Settings.getRoundLooseScore();
				// The penalty grows with the miss in either direction: ordered 4 and collected 2
				// or 6 both take off 2.
				_score -= Math.abs(_ordered - _collected);
				if (_isCall || _isWith)
					_score -= 10;
				onlyLoose = _isOnlyLoose && Settings.getEnableOnlyLoose();
				switch (_riskType) {
					case Risk:
						_score -= 10;
						break;
					case DoubleRisk:
						_score -= 20;
						break;
					case TripleRisk:
						_score -= 30;
						break;
					default:
						break;
				}
			} else if (_ordered >= 8) {
				// Integer division truncates toward zero: ordered 9 gives -81 / 2 = -40.
				_score = _ordered * _ordered * -1 / 2;
				onlyLoose = _isOnlyLoose && Settings.getEnableOnlyLoose() && Settings.getEnableOnlyLooseOverEight();
				if (isFixed && Settings.getEnableInsist()) {
					_score *= 2;
				}
			}
			if (onlyLoose) {
				_score -= Settings.getOnlyLooseScore();
			}
		}

		// Applied last, so every bonus and penalty above is scaled, including the only-win and
		// only-lose amounts.
		_score *= rightMultiplier;
		return _score;
	}

	@Override
	public int describeContents() {
		return 0;
	}

    @Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_ordered);
		dest.writeInt(_collected);
		dest.writeInt(_score);
		dest.writeInt(HelperClass.ConvertRiskTypeToInt(_riskType));
		// Four flags written as a single array; the Parcel constructor reads them back in this
		// order.
		dest.writeBooleanArray(new boolean[] { _isCall, _isWith, _isOnlyWin, _isOnlyLoose });
	}

	// used by Android Parcel
	public static final Parcelable.Creator<Call> CREATOR = new Parcelable.Creator<Call>() {
		public Call createFromParcel(Parcel in) {
			return new Call(in);
		}

		public Call[] newArray(int size) {
			return new Call[size];
		}
	};

}
