/*
 * Shows per-player statistics for a game handed over by the screen that launched it. onCreate
 * applies the stored language to the resource configuration before inflating the layout. It then
 * reads the Game from the launching Intent, looks up the four players' text views and fills them
 * from one GameStatistics built from that game. Slot 0 to 3 of every GameStatistics array maps to
 * player one to four. The game is also written to and read back from the instance-state bundle
 * under a private key.
 */
package com.ixvarel.calculateestimation;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.ixvarel.calculateestimation.Utils.Game;
import com.ixvarel.calculateestimation.Utils.GameStatistics;
import com.ixvarel.calculateestimation.Utils.Settings;

import java.util.Locale;

public class GameStatisticsActivity extends Activity 
{
	/**
	 * Used only for the instance-state bundle; it is separate from IN_GAME_KEY, which names the
	 * Intent extra.
	 */
	private static final String GAME_CURRENT_GAME_KEY = "current_game_key";
	/**
	 * Public so the launching code can put the Game parcelable into the Intent extras under this
	 * key before starting the activity.
	 */
	public static final String IN_GAME_KEY = "in_game_key";
	
	/**
	 * Game whose statistics are displayed; onCreate sets it from the Intent, and
	 * onRestoreInstanceState may replace it afterwards.
	 */
	private Game _currentGame = null;
	
	/**
	 * Player one's views: a name label plus eleven number fields, each filled from slot 0 of the
	 * matching GameStatistics array.
	 */
	private TextView _playerOneNameTextView = null;
	private TextView _playerOneTotalCalls = null;
	private TextView _playerOneTotalCallsWon = null;
	private TextView _playerOneTotalCallsLost = null;
	private TextView _playerOneTotalWonRounds = null;
	private TextView _playerOneTotalLostRounds = null;
	private TextView _playerOneTotalOnlyWinRounds = null;
	private TextView _playerOneTotalOnlyLoseRounds = null;
	private TextView _playerOneHighestScore = null;
	private TextView _playerOneLowestScore = null;
	private TextView _playerOneRankOneFrequency = null;
	private TextView _playerOneRankFourFrequency = null;
	
	/**
	 * Player two's views, filled from slot 1 of each GameStatistics array.
	 */
	private TextView _playerTwoNameTextView = null;
	private TextView _playerTwoTotalCalls = null;
	private TextView _playerTwoTotalCallsWon = null;
	private TextView _playerTwoTotalCallsLost = null;
	private TextView _playerTwoTotalWonRounds = null;
	private TextView _playerTwoTotalLostRounds = null;
	private TextView _playerTwoTotalOnlyWinRounds = null;
	private TextView _playerTwoTotalOnlyLoseRounds = null;
	private TextView _playerTwoHighestScore = null;
	private TextView _playerTwoLowestScore = null;
	private TextView _playerTwoRankOneFrequency = null;
	private TextView _playerTwoRankFourFrequency = null;
	
	/**
	 * Player three's views, filled from slot 2 of each GameStatistics array.
	 */
	private TextView _playerThreeNameTextView = null;
	private TextView _playerThreeTotalCalls = null;
	private TextView _playerThreeTotalCallsWon = null;
	private TextView _playerThreeTotalCallsLost = null;
	private TextView _playerThreeTotalWonRounds = null;
	private TextView _playerThreeTotalLostRounds = null;
	private TextView _playerThreeTotalOnlyWinRounds = null;
	private TextView _playerThreeTotalOnlyLoseRounds = null;
	private TextView _playerThreeHighestScore = null;
	private TextView _playerThreeLowestScore = null;
	private TextView _playerThreeRankOneFrequency = null;
	private TextView _playerThreeRankFourFrequency = null;
	
	/**
	 * Player four's views, filled from slot 3 of each GameStatistics array.
	 */
	private TextView _playerFourNameTextView = null;
	private TextView _playerFourTotalCalls = null;
	private TextView _playerFourTotalCallsWon = null;
	private TextView _playerFourTotalCallsLost = null;
	private TextView _playerFourTotalWonRounds = null;
	private TextView _playerFourTotalLostRounds = null;
	private TextView _playerFourTotalOnlyWinRounds = null;
	private TextView _playerFourTotalOnlyLoseRounds = null;
	private TextView _playerFourHighestScore = null;
	private TextView _playerFourLowestScore = null;
	private TextView _playerFourRankOneFrequency = null;
	private TextView _playerFourRankFourFrequency = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Resources res = getResources(); //view needs to be inflated after this operation for changes to be effective
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		
		// Set controls text according to language preference
		Settings.Initialize(PreferenceManager.getDefaultSharedPreferences(this));
		// Settings must be initialized on the line above before the language is read; the value is
		// lower-cased into a Locale, so a stored "EN" becomes the locale "en".
		conf.locale = new Locale(Settings.getApplicationLanguage().toLowerCase());
		// This has to run before setContentView, because strings in the layout are resolved at
		// inflation time against the configuration in effect then.
		res.updateConfiguration(conf, dm);
		
		// The layout must be set before initControls, since findViewById finds nothing until the
		// view hierarchy exists, and every later setText would fail on a null view.
		setContentView(R.layout.activity_game_statistics);
		
		// getExtras() returns null for an Intent without extras, and getParcelable returns null
		// when the key is absent; in both cases initGameStatistics cannot run, so the launching
		// Intent must carry a Game under IN_GAME_KEY.
		_currentGame = getIntent().getExtras().getParcelable(IN_GAME_KEY);
		
		// Order matters: the view references must be looked up before initGameStatistics writes
		// text into them.
		initControls();
		initGameStatistics();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Android calls this after onCreate and onStart, so by now the views already show
		// statistics built from the Intent's game; this line only replaces the field.
		_currentGame = savedInstanceState.getParcelable(GAME_CURRENT_GAME_KEY);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		// Game must be Parcelable for this call to compile; the saved value comes back through
		// onRestoreInstanceState under the same key.
		outState.putParcelable(GAME_CURRENT_GAME_KEY, _currentGame);
	}

	/**
	 * Caches each view reference once so initGameStatistics can set text without repeated lookups;
	 * the IDs come from activity_game_statistics.
	 */
	private void initControls()
	{
		//Get controls' references
		_playerOneNameTextView = (TextView) findViewById(R.id.playerOneNameTextView);
		// The IDs ending in ValueTextView are the number fields, while the name views above them
		// hold only the player's name.
		_playerOneTotalCalls = (TextView) findViewById(R.id.playerOneTotalCallsValueTextView);
		_playerOneTotalCallsWon = (TextView) findViewById(R.id.playerOneCallsWonValueTextView);
		_playerOneTotalCallsLost = (TextView) findViewById(R.id.playerOneCallsLostValueTextView);
		_playerOneTotalWonRounds = (TextView) findViewById(R.id.playerOneRoundsWonValueTextView);
		_playerOneTotalLostRounds = (TextView) findViewById(R.id.playerOneRoundsLostValueTextView);
		_playerOneTotalOnlyWinRounds = (TextView) findViewById(R.id.playerOneOnlyWinValueTextView);
		_playerOneTotalOnlyLoseRounds = (TextView) findViewById(R.id.playerOneOnlyLoseValueTextView);
		_playerOneHighestScore = (TextView) findViewById(R.id.playerOneHighestScoreValueTextView);
		_playerOneLowestScore = (TextView) findViewById(R.id.playerOneLowestScoreValueTextView);
		_playerOneRankOneFrequency = (TextView) findViewById(R.id.playerOneRankOneFrequencyValueTextView);
		_playerOneRankFourFrequency = (TextView) findViewById(R.id.playerOneRankFourFrequencyValueTextView);
		
		// Same twelve lookups as player one, using the playerTwo IDs.
		_playerTwoNameTextView = (TextView) findViewById(R.id.playerTwoNameTextView);
		_playerTwoTotalCalls = (TextView) findViewById(R.id.playerTwoTotalCallsValueTextView);
		_playerTwoTotalCallsWon = (TextView) findViewById(R.id.playerTwoCallsWonValueTextView);
		_playerTwoTotalCallsLost = (TextView) findViewById(R.id.playerTwoCallsLostValueTextView);
		_playerTwoTotalWonRounds = (TextView) findViewById(R.id.playerTwoRoundsWonValueTextView);
		_playerTwoTotalLostRounds = (TextView) findViewById(R.id.playerTwoRoundsLostValueTextView);
		_playerTwoTotalOnlyWinRounds = (TextView) findViewById(R.id.playerTwoOnlyWinValueTextView);
		_playerTwoTotalOnlyLoseRounds = (TextView) findViewById(R.id.playerTwoOnlyLoseValueTextView);
		_playerTwoHighestScore = (TextView) findViewById(R.id.playerTwoHighestScoreValueTextView);
		_playerTwoLowestScore = (TextView) findViewById(R.id.playerTwoLowestScoreValueTextView);
		_playerTwoRankOneFrequency = (TextView) findViewById(R.id.playerTwoRankOneFrequencyValueTextView);
		_playerTwoRankFourFrequency = (TextView) findViewById(R.id.playerTwoRankFourFrequencyValueTextView);
		
		// Same twelve lookups, using the playerThree IDs.
		_playerThreeNameTextView = (TextView) findViewById(R.id.playerThreeNameTextView);
		_playerThreeTotalCalls = (TextView) findViewById(R.id.playerThreeTotalCallsValueTextView);
		_playerThreeTotalCallsWon = (TextView) findViewById(R.id.playerThreeCallsWonValueTextView);
		_playerThreeTotalCallsLost = (TextView) findViewById(R.id.playerThreeCallsLostValueTextView);
		_playerThreeTotalWonRounds = (TextView) findViewById(R.id.playerThreeRoundsWonValueTextView);
		_playerThreeTotalLostRounds = (TextView) findViewById(R.id.playerThreeRoundsLostValueTextView);
		_playerThreeTotalOnlyWinRounds = (TextView) findViewById(R.id.playerThreeOnlyWinValueTextView);
		_playerThreeTotalOnlyLoseRounds = (TextView) findViewById(R.id.playerThreeOnlyLoseValueTextView);
		_playerThreeHighestScore = (TextView) findViewById(R.id.playerThreeHighestScoreValueTextView);
		_playerThreeLowestScore = (TextView) findViewById(R.id.playerThreeLowestScoreValueTextView);
		_playerThreeRankOneFrequency = (TextView) findViewById(R.id.playerThreeRankOneFrequencyValueTextView);
		_playerThreeRankFourFrequency = (TextView) findViewById(R.id.playerThreeRankFourFrequencyValueTextView);
		
		// Same twelve lookups, using the playerFour IDs.
		_playerFourNameTextView = (TextView) findViewById(R.id.playerFourNameTextView);
		_playerFourTotalCalls = (TextView) findViewById(R.id.playerFourTotalCallsValueTextView);
		_playerFourTotalCallsWon = (TextView) findViewById(R.id.playerFourCallsWonValueTextView);
		_playerFourTotalCallsLost = (TextView) findViewById(R.id.playerFourCallsLostValueTextView);
		_playerFourTotalWonRounds = (TextView) findViewById(R.id.playerFourRoundsWonValueTextView);
		_playerFourTotalLostRounds = (TextView) findViewById(R.id.playerFourRoundsLostValueTextView);
		_playerFourTotalOnlyWinRounds = (TextView) findViewById(R.id.playerFourOnlyWinValueTextView);
		_playerFourTotalOnlyLoseRounds = (TextView) findViewById(R.id.playerFourOnlyLoseValueTextView);
		_playerFourHighestScore = (TextView) findViewById(R.id.playerFourHighestScoreValueTextView);
		_playerFourLowestScore = (TextView) findViewById(R.id.playerFourLowestScoreValueTextView);
		_playerFourRankOneFrequency = (TextView) findViewById(R.id.playerFourRankOneFrequencyValueTextView);
		_playerFourRankFourFrequency = (TextView) findViewById(R.id.playerFourRankFourFrequencyValueTextView);
	}
	
	/**
	 * Computes the statistics once and copies one element per array into each number view, with
	 * the player position choosing the element.
	 */
	private void initGameStatistics()
	{
		// Every getter used below returns an array indexed by player position, and each one is
		// read at indexes 0 to 3, so each array needs at least four elements.
		GameStatistics currentGameStatistics = new GameStatistics(_currentGame);
		// Selects which player's slot is read; it is reassigned to 0, 1, 2 and 3 before each
		// player's block.
		int index = 0;
		
		//Fill player names
		_playerOneNameTextView.setText(_currentGame.getPlayerOneName());
		_playerTwoNameTextView.setText(_currentGame.getPlayerTwoName());
		_playerThreeNameTextView.setText(_currentGame.getPlayerThreeName());
		_playerFourNameTextView.setText(_currentGame.getPlayerFourName());
		
		//Fill player 1 statistics
		index = 0;
		// The "%d" conversion needs an integer-typed element and turns it into its decimal text,
		// so a total of 12 is shown as "12"; a non-integer element would make String.format throw.
		_playerOneTotalCalls.setText(String.format("%d", currentGameStatistics.getTotalCallsArray()[index]));
		_playerOneTotalCallsWon.setText(String.format("%d", currentGameStatistics.getCallsWonArray()[index]));
		_playerOneTotalCallsLost.setText(String.format("%d", currentGameStatistics.getCallsLostArray()[index]));
		// Rounds won and lost come from separate arrays, as do the calls won and lost counts
		// above.
		_playerOneTotalWonRounds.setText(String.format("%d", currentGameStatistics.getRoundsWonArray()[index]));
		_playerOneTotalLostRounds.setText(String.format("%d", currentGameStatistics.getRoundsLostArray()[index]));
		// The only-win and only-lose counts are read from their own arrays and are not derived
		// here from the won and lost counts.
		_playerOneTotalOnlyWinRounds.setText(String.format("%d", currentGameStatistics.getOnlyWinRoundsArray()[index]));
		_playerOneTotalOnlyLoseRounds.setText(String.format("%d", currentGameStatistics.getOnlyLoseRoundsArray()[index]));
		// Highest and lowest scores are formatted with "%d" as well, so a negative lowest score
		// such as -20 is shown as "-20".
		_playerOneHighestScore.setText(String.format("%d", currentGameStatistics.getHighestScoreArray()[index]));
		_playerOneLowestScore.setText(String.format("%d", currentGameStatistics.getLowestScoreArray()[index]));
		// Rank-one and rank-four frequencies are whole counts taken from their own arrays; no
		// percentage is computed here.
		_playerOneRankOneFrequency.setText(String.format("%d", currentGameStatistics.getRankOneFrequencyArray()[index]));
		_playerOneRankFourFrequency.setText(String.format("%d", currentGameStatistics.getRankFourFrequencyArray()[index]));
		
		//Fill player 2 statistics
		index = 1;
		_playerTwoTotalCalls.setText(String.format("%d", currentGameStatistics.getTotalCallsArray()[index]));
		_playerTwoTotalCallsWon.setText(String.format("%d", currentGameStatistics.getCallsWonArray()[index]));
		_playerTwoTotalCallsLost.setText(String.format("%d", currentGameStatistics.getCallsLostArray()[index]));
		_playerTwoTotalWonRounds.setText(String.format("%d", currentGameStatistics.getRoundsWonArray()[index]));
		_playerTwoTotalLostRounds.setText(String.format("%d", currentGameStatistics.getRoundsLostArray()[index]));
		_playerTwoTotalOnlyWinRounds.setText(String.format("%d", currentGameStatistics.getOnlyWinRoundsArray()[index]));
		_playerTwoTotalOnlyLoseRounds.setText(String.format("%d", currentGameStatistics.getOnlyLoseRoundsArray()[index]));
		_playerTwoHighestScore.setText(String.format("%d", currentGameStatistics.getHighestScoreArray()[index]));
		_playerTwoLowestScore.setText(String.format("%d", currentGameStatistics.getLowestScoreArray()[index]));
		_playerTwoRankOneFrequency.setText(String.format("%d", currentGameStatistics.getRankOneFrequencyArray()[index]));
		_playerTwoRankFourFrequency.setText(String.format("%d", currentGameStatistics.getRankFourFrequencyArray()[index]));
		
		//Fill player 3 statistics
		index = 2;
		_playerThreeTotalCalls.setText(String.format("%d", currentGameStatistics.getTotalCallsArray()[index]));
		_playerThreeTotalCallsWon.setText(String.format("%d", currentGameStatistics.getCallsWonArray()[index]));
		_playerThreeTotalCallsLost.setText(String.format("%d", currentGameStatistics.getCallsLostArray()[index]));
		_playerThreeTotalWonRounds.setText(String.format("%d", currentGameStatistics.getRoundsWonArray()[index]));
		_playerThreeTotalLostRounds.setText(String.format("%d", currentGameStatistics.getRoundsLostArray()[index]));
		_playerThreeTotalOnlyWinRounds.setText(String.format("%d", currentGameStatistics.getOnlyWinRoundsArray()[index]));
		_playerThreeTotalOnlyLoseRounds.setText(String.format("%d", currentGameStatistics.getOnlyLoseRoundsArray()[index]));
		_playerThreeHighestScore.setText(String.format("%d", currentGameStatistics.getHighestScoreArray()[index]));
		_playerThreeLowestScore.setText(String.format("%d", currentGameStatistics.getLowestScoreArray()[index]));
		_playerThreeRankOneFrequency.setText(String.format("%d", currentGameStatistics.getRankOneFrequencyArray()[index]));
		_playerThreeRankFourFrequency.setText(String.format("%d", currentGameStatistics.getRankFourFrequencyArray()[index]));
		
		//Fill player 4 statistics
		index = 3;
		_playerFourTotalCalls.setText(String.format("%d", currentGameStatistics.getTotalCallsArray()[index]));
		_playerFourTotalCallsWon.setText(String.format("%d", currentGameStatistics.getCallsWonArray()[index]));
		_playerFourTotalCallsLost.setText(String.format("%d", currentGameStatistics.getCallsLostArray()[index]));
		_playerFourTotalWonRounds.setText(String.format("%d", currentGameStatistics.getRoundsWonArray()[index]));
		_playerFourTotalLostRounds.setText(String.format("%d", currentGameStatistics.getRoundsLostArray()[index]));
		_playerFourTotalOnlyWinRounds.setText(String.format("%d", currentGameStatistics.getOnlyWinRoundsArray()[index]));
		_playerFourTotalOnlyLoseRounds.setText(String.format("%d", currentGameStatistics.getOnlyLoseRoundsArray()[index]));
		_playerFourHighestScore.setText(String.format("%d", currentGameStatistics.getHighestScoreArray()[index]));
		_playerFourLowestScore.setText(String.format("%d", currentGameStatistics.getLowestScoreArray()[index]));
		_playerFourRankOneFrequency.setText(String.format("%d", currentGameStatistics.getRankOneFrequencyArray()[index]));
		// Player four's rank-four frequency is the last value written; nothing else updates the
		// views after this, so the screen shows the game as it was when onCreate ran.
		_playerFourRankFourFrequency.setText(String.format("%d", currentGameStatistics.getRankFourFrequencyArray()[index]));
	}
}
