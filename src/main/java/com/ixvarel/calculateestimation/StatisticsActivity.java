/*
 * Shows per-player statistics from EstimationCalculatorDatabase as an HTML table in a WebView,
 * with menu items to re-sort the rows and to reset the stored statistics. The player list is
 * cached in playersArray: refreshStatisticsView reloads it only when the cache is empty or a reset
 * forces it, sortPlayersArray reorders it in place by currentSortType, and drawTable renders it
 * through getTableHTML. The list, the sort type and a pending reset confirmation are kept across
 * recreation through the saved instance state, and onResume shows the confirmation again when the
 * flag says it was pending.
 */
package com.ixvarel.calculateestimation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.ixvarel.calculateestimation.Utils.Enums;
import com.ixvarel.calculateestimation.Utils.EstimationCalculatorDatabase;
import com.ixvarel.calculateestimation.Utils.HelperClass;
import com.ixvarel.calculateestimation.Utils.Player;
import com.ixvarel.calculateestimation.Utils.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class StatisticsActivity extends Activity {

	/**
	 * Opened in onCreate and used by refreshStatisticsView; the reset dialog's Yes handler builds
	 * its own instance instead.
	 */
	EstimationCalculatorDatabase database;

	/**
	 * Keys of the values written in onSaveInstanceState and read back in onRestoreInstanceState.
	 */
	private static final String PLAYER_PLAYERS_ARRAY_KEY	 				= "players_array_key";
	private static final String INT_SORT_TYPE_KEY 							= "sort_type_key";
	private static final String BOOL_RESET_STATISTICS_PRESSED_KEY 			= "is_reset_statistics_pressed";
	
	/**
	 * Cached list behind the table, null until the first refresh or a restore; sorting changes it
	 * in place, so the saved state keeps its current order.
	 */
	List<Player> playersArray;
	WebView _statisticsWebView;
	/**
	 * Only a menu choice that differs from this value triggers sorting; refreshes draw the list in
	 * whatever order it already has.
	 */
	Enums.PlayerSortType currentSortType = Enums.PlayerSortType.SortByName;
	/**
	 * True from the moment the reset confirmation is shown until Yes, No or cancel clears it.
	 */
	boolean _isResetStatisticsPressed = false;
	/**
	 * The reset confirmation this instance shows; onResume reopens it only when it is not already
	 * showing.
	 */
	AlertDialog _resetStatisticsDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// change the language, system reset that after changing it
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		
		Settings.Initialize(PreferenceManager.getDefaultSharedPreferences(this));
		// Lowercasing makes a stored "EN" build the same Locale as "en"; the layout inflated below
		// and the table headers then use that language.
		conf.locale = new Locale(Settings.getApplicationLanguage().toLowerCase());
		res.updateConfiguration(conf, dm);   
		
		setContentView(R.layout.activity_statistics);
		
		database = new EstimationCalculatorDatabase(this);
		
		// Set here because every refresh, starting with the one in onResume, draws into it.
		_statisticsWebView = (WebView)findViewById(R.id.statisticsWebView);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Passing true keeps a list restored in onRestoreInstanceState, which runs before
		// onResume, so a recreated activity does not query the database again.
		refreshStatisticsView(true);
		
		// A recreated instance has no dialog yet, so a pending reset is asked again; in the same
		// instance a dialog still showing is not opened a second time.
		if(_isResetStatisticsPressed && (_resetStatisticsDialog == null || !_resetStatisticsDialog.isShowing()))
		{
			this.onResetStatistics();
		}
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putInt(INT_SORT_TYPE_KEY,HelperClass.ConvertPlayerSortTypeToInt(currentSortType));
		// Copied into an ArrayList because putParcelableArrayList takes that type, which requires
		// Player to be Parcelable.
		savedInstanceState.putParcelableArrayList(PLAYER_PLAYERS_ARRAY_KEY, new ArrayList<>(playersArray));
		savedInstanceState.putBoolean(BOOL_RESET_STATISTICS_PRESSED_KEY, _isResetStatisticsPressed);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// The default 0 is used only when the key is absent; ConvertIntToPlayerSortType decides
		// which sort type it becomes.
		currentSortType = HelperClass.ConvertIntToPlayerSortType(savedInstanceState.getInt(INT_SORT_TYPE_KEY,0));
		playersArray = savedInstanceState.getParcelableArrayList(PLAYER_PLAYERS_ARRAY_KEY);
		_isResetStatisticsPressed = savedInstanceState.getBoolean(BOOL_RESET_STATISTICS_PRESSED_KEY);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.statistics_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean isProcessed = false;
		// Unknown ids leave this as SortByName, so picking them while another sort is active also
		// switches the table to name order. The reset item keeps the current order.
		Enums.PlayerSortType selectedSortType = Enums.PlayerSortType.SortByName;
		switch(item.getItemId())
		{
		case R.id.menu_sort_by_name:
			selectedSortType = Enums.PlayerSortType.SortByName;
			break;
			
		case R.id.menu_sort_by_total_number_games:
			selectedSortType = Enums.PlayerSortType.SortByNumberOfGame;
			break;
			
		case R.id.menu_sort_by_highest_score:
			selectedSortType = Enums.PlayerSortType.SortByHighestScore;
			break;
			
		case R.id.menu_sort_by_rank_one_count:
			selectedSortType = Enums.PlayerSortType.SortByRankOneCount;
			break;
			
		case R.id.menu_sort_by_rank_two_count:
			selectedSortType = Enums.PlayerSortType.SortByRankTwoCount;
			break;
			
		case R.id.menu_sort_by_rank_three_count:
			selectedSortType = Enums.PlayerSortType.SortByRankThreeCount;
			break;
			
		case R.id.menu_sort_by_rank_four_count:
			selectedSortType = Enums.PlayerSortType.SortByRankFourCount;
			break;
			
		case R.id.menu_reset:
			// Keeping the current sort makes the comparison below false, so this path does not
			// redraw; the Yes handler redraws after the reset.
			selectedSortType = currentSortType;
			onResetStatistics();
			break;
		
		default:
			selectedSortType = Enums.PlayerSortType.SortByName;
			break;
		}
		
		// Sorting and redrawing happen only on a change, so choosing the sort already in use
		// leaves the table as it is.
		if( currentSortType != selectedSortType)
		{
			currentSortType = selectedSortType;
			sortPlayersArray();
			drawTable();
		}
		
		if( isProcessed)
		{
			return true;
		}
		else
		{
			// let the super class do any steps necessary
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void onResetStatistics()
	{
		AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(this);
		confirmDialogBuilder.setTitle(R.string.dlg_title_reset_statistics_confirm);
		confirmDialogBuilder.setMessage(R.string.dlg_msg_reset_statistics_confirm);
		confirmDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				EstimationCalculatorDatabase database = new EstimationCalculatorDatabase(StatisticsActivity.this);
				// Yes deletes the statistics and reloads with useCache false, so the table drops
				// the cached rows.
				database.resetStatistics();
				
				refreshStatisticsView(false);	
				
				// Clearing the flag here, in No and in cancel, stops onResume from showing the
				// dialog again.
				_isResetStatisticsPressed = false;
			}
		});	

		confirmDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				_isResetStatisticsPressed = false;
			}
		});

		confirmDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling, for example with back, counts like No and only clears the flag.
				_isResetStatisticsPressed = false;
				
			}
		});
		
		// Set before show, so instance state saved while the dialog is up records the reset as
		// pending.
		_isResetStatisticsPressed = true;
		_resetStatisticsDialog = confirmDialogBuilder.create();
		_resetStatisticsDialog.show();
	}
	
	private void refreshStatisticsView(boolean useCache)
	{
		// useCache false forces a reload even when a list exists; the new list is drawn in the
		// order getPlayersArray returns it, without sorting by currentSortType.
		if(playersArray == null || useCache == false)
		{
			playersArray = database.getPlayersArray();
		}
		
		drawTable();
	}
	
	private void sortPlayersArray()
	{
		// Each branch sorts playersArray in place with a Player comparator; a sort type without a
		// branch leaves the order unchanged.
		if(currentSortType == Enums.PlayerSortType.SortByName)
		{
			Collections.sort(playersArray, new Player.sortByNameComparator());
		}else if(currentSortType == Enums.PlayerSortType.SortByNumberOfGame)
		{
			Collections.sort(playersArray, new Player.sortByNumberOfGamesComparator());
		}
		else if(currentSortType == Enums.PlayerSortType.SortByHighestScore)
		{
			Collections.sort(playersArray, new Player.sortByHighestScoreComparator());
		}
		else if(currentSortType == Enums.PlayerSortType.SortByRankOneCount)
		{
			Collections.sort(playersArray, new Player.sortByRankOneCountComparator());
		}
		else if(currentSortType == Enums.PlayerSortType.SortByRankTwoCount)
		{
			Collections.sort(playersArray, new Player.sortByRankTwoCountComparator());
		}
		else if(currentSortType == Enums.PlayerSortType.SortByRankThreeCount)
		{
			Collections.sort(playersArray, new Player.sortByRankThreeCountComparator());
		}
		else if(currentSortType == Enums.PlayerSortType.SortByRankFourCount)
		{
			Collections.sort(playersArray, new Player.sortByRankFourCountComparator());
		}
		
		
	}
	
	private void drawTable()
	{
		// The page is passed as data, not as a URL, so it holds no links to other resources. Unlike
		// loadData, this call takes the text as is, so "%" and non-ASCII names need no escaping.
		_statisticsWebView.loadDataWithBaseURL(null, getTableHTML(), "text/html",  "utf-8", null);
	}
	
	private String getTableHTML()
	{
		StringBuilder html = new StringBuilder();
		
		html.append("<html>");
		
		html.append("<style>");
		
		
		//For responsive table, just hide the extra data
		html.append(".hideextra { white-space: nowrap; overflow: hidden; text-overflow:ellipsis; }"); 
		// Header cells wrap long words instead of cutting them, so header text stays fully visible
		// while data cells are truncated.
		html.append("table th { word-wrap:break-word; }"); 
		
		html.append("</style>");
		
		html.append("<body>");
		
		// Fixed layout makes columns follow the declared widths instead of their content: 22% for
		// the name plus six columns of 13% gives 22 + 78 = 100%.
		html.append("<table border=\"1\" cellspacing=\"0\" width=\"100%\" style=\"table-layout: fixed;\">");
		
		html.append(getScoreTableHeaders());
		
	      // append item rows
		  for (int playerIndex = 0; playerIndex < playersArray.size(); playerIndex++) 
		  {
		     Player currentPlayer = playersArray.get(playerIndex);
		     html.append(getScoreTableItemWithPlayer(currentPlayer));
	      }
		
		html.append("</table>");
		
		html.append("</body>");
		
		html.append("</html>");
		
		return html.toString();
	}
	
	private String getScoreTableHeaders()
	{ 
		// %% in each format string yields a literal % in the style; header text comes from string
		// resources and is inserted without HTML escaping.
		return "<tr><th  width=\"22%\">" + String.format("<div style=\"width:100%%\">%s</div>" , getResources().getString(R.string.name)) + "</th>"					
				+ "<th width=\"13%\">" + String.format("<div style=\"width:100%%\">%s</div>" , getResources().getString(R.string.games_played))+ "</th>"	
				+ "<th width=\"13%\">" + String.format("<div style=\"width:100%%\">%s</div>" , getResources().getString(R.string.highest_socre))+ "</th>"
				+ "<th width=\"13%\">" + String.format("<div style=\"width:100%%\">%s</div>" , getResources().getString(R.string.rank_1))+ "</th>"
				+ "<th width=\"13%\">" + String.format("<div style=\"width:100%%\">%s</div>" , getResources().getString(R.string.rank_2))+ "</th>"
				+ "<th width=\"13%\">" + String.format("<div style=\"width:100%%\">%s</div>" , getResources().getString(R.string.rank_3))+ "</th>"
				+ "<th width=\"13%\">" + String.format("<div style=\"width:100%%\">%s</div>" , getResources().getString(R.string.rank_4)) + "</th>"
		+ "</tr>";	
	}
	
	private String getScoreTableItemWithPlayer(Player player)
	{
		
		// Names go through htmlEncode, so a name such as "A<b>" is shown as typed instead of read
		// as markup; the %d columns require the counters to be integer types, or formatting
		// throws.
		return "<tr><td align=\"center\" width=\"22%\">" 	+ String.format("<div class=\"hideextra\" style=\"width:100%%\">%s</div>" , TextUtils.htmlEncode(String.valueOf(player.getPlayerName()))) 		+ "</td>"	// player name
				+ "<td align=\"center\" width=\"13%\">" 	+ String.format("<div class=\"hideextra\" style=\"width:100%%\">%d</div>" , player.getTotalGamesPlayed()) 	+ "</td>"	// games played
				+ "<td align=\"center\" width=\"13%\">" 	+ String.format("<div class=\"hideextra\" style=\"width:100%%\">%d</div>" , player.getHighestScore()) 		+ "</td>"	
				+ "<td align=\"center\" width=\"13%\">" 	+ String.format("<div class=\"hideextra\" style=\"width:100%%\">%d</div>" , player.getCountRankOne()) 		+ "</td>"
				+ "<td  align=\"center\"width=\"13%\">" 	+ String.format("<div class=\"hideextra\" style=\"width:100%%\">%d</div>" , player.getCountRankTwo()) 		+ "</td>"
				+ "<td align=\"center\" width=\"13%\">" 	+ String.format("<div class=\"hideextra\" style=\"width:100%%\">%d</div>" , player.getCountRankThree()) 	+ "</td>"
				+ "<td align=\"center\" width=\"13%\">" 	+ String.format("<div class=\"hideextra\" style=\"width:100%%\">%d</div>" , player.getCountRankFour()) 	+ "</td>"

		+ "</tr>";
	}
	
}
