/*
 * Runs the screen for one four-player Estimation game. It shows the rounds as an HTML score sheet
 * in a WebView, opens the bidding screen for each new round, and then asks for each player's won
 * tricks in a chain of dialogs, ending the round once the four values add up to 13. Game holds the
 * rounds, and drawTable rebuilds the whole sheet from it after every change, resetting the running
 * score fields that getScoreTableItem adds to row by row. Each confirmation dialog sets a boolean
 * flag before it shows, and its buttons or cancel clear it; the flags go into the instance state
 * so onResume can reopen a dialog that was open when the activity was recreated. A second, hidden
 * WebView renders the same sheet at a fixed page size so it can be captured as a bitmap for
 * sharing to Facebook.
 */
package com.ixvarel.calculateestimation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.Session;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixvarel.calculateestimation.Utils.Call;
import com.ixvarel.calculateestimation.Utils.Enums;
import com.ixvarel.calculateestimation.Utils.EstimationCalculatorDatabase;
import com.ixvarel.calculateestimation.Utils.Game;
import com.ixvarel.calculateestimation.Utils.HelperClass;
import com.ixvarel.calculateestimation.Utils.Player;
import com.ixvarel.calculateestimation.Utils.Round;
import com.ixvarel.calculateestimation.Utils.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewGameActivity 
	extends Activity 
	implements View.OnClickListener {

	/**
	 * Intent extra keys read in onCreate from the launching intent: the player list for a new game
	 * and the saved Game when one is resumed.
	 */
	public static final String PLAYER_PLAYERS_ARRAY_KEY = "players_array_key";
	public static final String GAME_SAVED_GAME_KEY = "saved_game_key";
	/**
	 * Keys for the instance-state bundle, written in onSaveInstanceState and read back under the
	 * same names in onRestoreInstanceState.
	 */
	private static final String GAME_CURRENT_GAME_KEY = "current_game_key";
	private static final String INT_PLAYER_NAME_INDEX_KEY = "player_name_index_key";
	private static final String INT_PLAYER_COLLECTED_TRICKS_INDEX_KEY = "player_collected_tricks_index_key";
	private static final String STR_ARR_PLAYERS_NAMES_KEY = "players_names_array_key";
	private static final String INT_ARR_PLAYERS_COLLECTED_TRICKS_KEY = "players_collected_tricks_array_key";
	private static final String BOOL_IS_BID_SET_KEY = "is_bid_key";
	private static final String BOOL_IS_END_BTN_CLICKED_KEY = "is_end_btn_clicked_key";
	private static final String BOOL_IS_BACK_PRESSED_KEY = "is_back_pressed";
	private static final String BOOL_IS_DELETE_LAST_ROUND_PRESSED_KEY = "is_delete_last_round_pressed";
	private static final String BOOL_IS_END_GAME_PRESSED_KEY = "is_end_game_pressed";
	private static final String BOOL_IS_QUIT_GAME_PRESSED_KEY = "is_quit_game_pressed";
	private static final String BOOL_IS_FACEBOOK_SHARE_PRESSED_KEY = "is_facebook_share_pressed";
	private static final String BOOL_IS_PROGRESS_DIALOG_SHOWN_KEY = "is_progress_dialog_shown";
	
	
	/**
	 * The game being played. It is built or taken from the intent extras in onCreate and replaced
	 * by the bundled copy in onRestoreInstanceState.
	 */
	private Game _currentGame = null;
	
	/**
	 * Static, so the share progress dialog can be reached without this instance. A new one is
	 * created in every onCreate.
	 */
	public static ProgressDialog progressDialog;
	

	Button _newRoundBtn = null;
	Button _endRoundBtn = null;
	
	
	/**
	 * The visible score sheet, plus a hidden copy whose body is laid out at 768x1024 so
	 * shareOnFacebook can capture it at a fixed size.
	 */
	WebView scoreSheetWebView = null;
	WebView facebookScoreSheetWebView = null;
	
	AdView bannerAdView = null;
	
	/**
	 * The last HTML given to the hidden view, with the size style added to its body tag.
	 */
	String _htmlString = "";
	
	/**
	 * True from the time a round's bids are stored until its tricks are entered;
	 * setButtonsVisibility uses it to pick which round button is shown.
	 */
	private boolean _isBidSet = false;
	/**
	 * True while the tricks dialog chain is running, so onResume can restart the chain at the
	 * saved player index.
	 */
	private boolean _isEndRoundClicked = false;
	/**
	 * Each of these is set just before its confirmation dialog shows and cleared by its buttons
	 * and by cancel, so a true value after recreation means that dialog was still open.
	 */
	private boolean _isBackPressed = false;
	private boolean _isDeleteLastRoundPressed = false;
	private boolean _isEndGamePressed = false;
	private boolean _isQuitGamePressed = false;
	private boolean _isFacebookSharePressed = false;

	/**
	 * Players in seat order. Index 0..3 matches the order of each round's call list and the player
	 * columns of the score sheet.
	 */
	private List<Player> _playersArray = new ArrayList<Player>(4);
	/**
	 * Tricks entered during the current dialog chain, one slot per player in seat order.
	 */
	private int[] _playersCollectedTricks = new int[4];

	private int _playerNameIndex = 0;
	/**
	 * Next player, 0..4, to be asked for tricks; 4 means all four have answered.
	 */
	private int _playerCollectedTricksIndex = 0;
	/**
	 * Sum of the values entered so far in the chain, compared with 13 after the fourth answer.
	 */
	private int _playerCollectedTricksTotal = 0;

	/**
	 * Static, so it outlives this activity instance. It is also stored in the bundle, and onResume
	 * shows the upload spinner again when it is true.
	 */
	private static boolean _isProgressDialogShown = false;
	
	// Running score totals while drawing the table
	private int playerOneScore = 0;
	private int playerTwoScore = 0;
	private int playerThreeScore = 0;
	private int playerFourScore = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The language from Settings is applied to the resources before setContentView, so the
		// layout and every string read afterwards use that locale. Settings is initialized from
		// the default shared preferences before its language is read.
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		Settings.Initialize(PreferenceManager.getDefaultSharedPreferences(this));
		conf.locale = new Locale(Settings.getApplicationLanguage().toLowerCase());
		res.updateConfiguration(conf, dm);
		
		
		setContentView(R.layout.activity_new_game);
		
		_newRoundBtn = (Button) findViewById(R.id.newRoundButton);
    	_newRoundBtn.setOnClickListener(this);
    	
		_endRoundBtn = (Button) findViewById(R.id.endRoundButton);
		_endRoundBtn.setOnClickListener(this);
		
		progressDialog = new ProgressDialog(this);
		
		scoreSheetWebView = (WebView) this.findViewById(R.id.scoreSheetWebView);
		facebookScoreSheetWebView = (WebView) this.findViewById(R.id.scoreSheetWebViewHidden);
		
		// With no extras, savedGame stays null and the new Game is built from the field's initial
		// list.
		Game savedGame = null;
    	if (this.getIntent().getExtras() != null) {
    		_playersArray = this.getIntent().getExtras().getParcelableArrayList(PLAYER_PLAYERS_ARRAY_KEY);
    		savedGame = this.getIntent().getExtras().getParcelable(GAME_SAVED_GAME_KEY);
		}
    	
    	// Check if this is a new or a saved game
    	if (savedGame == null) {
    		_currentGame = new Game(_playersArray);
    	}
    	else {
    		_currentGame = savedGame;
    		_playersArray = _currentGame.getPlayerList();
			// A resumed game whose last round was bid but not ended reopens with the end-round
			// button showing, so that round's tricks can still be entered.
			if (_currentGame.getRoundList().size() > 0) {
				Round lastRound = _currentGame.getRoundList().get((_currentGame.getRoundList().size() - 1));
				_isBidSet = !lastRound.getRoundEnded();
			}
    	}

    	bannerAdView = (AdView)findViewById(R.id.newGameActivityBannerAdView);
    	// The banner becomes visible only once an ad has loaded. On failure it is hidden and the
    	// error code's description is logged.
    	bannerAdView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				bannerAdView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorcode) {
				bannerAdView.setVisibility(View.GONE);
				Log.d("Ad Listener", HelperClass.getAdMobErrorDescription(errorcode));
			}
    	});
		
		// The emulator and the one listed device get test ads instead of live ones.
		AdRequest adRequest = new AdRequest.Builder()
	    	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    	.addTestDevice("039e09a1437cdacb")
	    	.build();
		
		bannerAdView.loadAd(adRequest);
	}

	@Override
	public void onPause() {
		// The AdView follows the activity's pause, resume and destroy steps.
		bannerAdView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		bannerAdView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// Runs after onRestoreInstanceState, so the flags below hold the values saved before
		// recreation. Each true flag reopens its dialog, and that dialog sets the flag again.
		super.onResume();
    	bannerAdView.resume();
		drawTable();

		// The chain restarts at the saved player index. An index of 4 means every answer was
		// already in, so nothing is reopened.
		if (_isEndRoundClicked && (_playerCollectedTricksIndex < 4)) {
			getPlayersCollectedTricks();
		}
		
		if (_isBackPressed) {
			onBackPressed();
		}
		
		if (_isQuitGamePressed) {
			onQuitGame();
		}
		
		if (_isEndGamePressed) {
			onEndGame();
		}
		
		if (_isFacebookSharePressed) {
			onFacebookSharePressed();
		}
		
		if (_isDeleteLastRoundPressed) {
			deleteLastRound();
		}
		
		if (_isProgressDialogShown) {
			showFacebookShareProgressDialog();
		}
		
		// Called last so the buttons match _isBidSet after a restore or a resumed game.
		setButtonsVisibility();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.new_game, menu);
		return (true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean isProcessed = false;

		switch (item.getItemId()) {
			case R.id.menu_option_facebook_share:
				onFacebookSharePressed();			
				isProcessed = true;
				break;
			case R.id.menu_option_delete_last_round:
				isProcessed = true;
				deleteLastRound();				
				break;
			case R.id.menu_option_game_statistics:
				openGameStatistics();
				isProcessed = true;
				break;
			case R.id.menu_option_end_game:
				isProcessed = true;
				onEndGame();
				break;
			case R.id.menu_option_quit_game:
				isProcessed = true;
				onQuitGame();
				break;
			default:
				break;
		}

		// Items not handled above go to the framework's own handling.
		return (isProcessed ? true : super.onOptionsItemSelected(item));
	}
	
	@Override
	public void onBackPressed() {

		// Back offers three choices: quit, end the game, or stay. Quit and end each open their own
		// confirmation dialog instead of acting at once.
		AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(this);
        confirmDialogBuilder.setTitle(R.string.dlg_title_choose_action);
        confirmDialogBuilder.setMessage(R.string.dlg_msg_choose_action);
        
        confirmDialogBuilder.setPositiveButton(
        		R.string.menu_title_quit_game,
        		new DialogInterface.OnClickListener() {
        			
					@Override
					public void onClick(DialogInterface dialog, int id) {
						_isBackPressed = false;
						onQuitGame();
					}
				});
        
        confirmDialogBuilder.setNeutralButton(
        		R.string.menu_title_end_game,
        		new DialogInterface.OnClickListener() {
        			
					@Override
					public void onClick(DialogInterface dialog, int id) {
						_isBackPressed = false;
						onEndGame();
					}
				});

        // User doesn't want to quit the game
        confirmDialogBuilder.setNegativeButton(
        		R.string.cancel,
        		new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						_isBackPressed = false;
					}
				});
        
        confirmDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				_isBackPressed = false;
			}
		});
        
        // The flag is set before show and cleared by each button and by cancel, so onResume
        // reopens this dialog only if it was open when the activity went away.
        _isBackPressed = true;
        AlertDialog confirmDialog = confirmDialogBuilder.create();
		confirmDialog.show();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt(INT_PLAYER_NAME_INDEX_KEY, _playerNameIndex);
		savedInstanceState.putInt(INT_PLAYER_COLLECTED_TRICKS_INDEX_KEY, _playerCollectedTricksIndex);
		// The list is copied into a new ArrayList because putParcelableArrayList takes an
		// ArrayList, while the field is declared as List.
		savedInstanceState.putParcelableArrayList(STR_ARR_PLAYERS_NAMES_KEY,
				new ArrayList<Player>(_playersArray));
		savedInstanceState.putIntArray(INT_ARR_PLAYERS_COLLECTED_TRICKS_KEY,
				_playersCollectedTricks);
		
		savedInstanceState.putBoolean(BOOL_IS_BID_SET_KEY, _isBidSet);
		
		savedInstanceState.putBoolean(BOOL_IS_END_BTN_CLICKED_KEY,
				_isEndRoundClicked);
		
		// Handle alert messages
		savedInstanceState.putBoolean(BOOL_IS_BACK_PRESSED_KEY,
				_isBackPressed);
		savedInstanceState.putBoolean(BOOL_IS_DELETE_LAST_ROUND_PRESSED_KEY,
				_isDeleteLastRoundPressed);
		savedInstanceState.putBoolean(BOOL_IS_END_GAME_PRESSED_KEY,
				_isEndGamePressed);
		
		savedInstanceState.putBoolean(BOOL_IS_PROGRESS_DIALOG_SHOWN_KEY,
				_isProgressDialogShown);
		
		savedInstanceState.putBoolean(BOOL_IS_QUIT_GAME_PRESSED_KEY,
				_isQuitGamePressed);
		
		savedInstanceState.putBoolean(BOOL_IS_FACEBOOK_SHARE_PRESSED_KEY,
				_isFacebookSharePressed);

		// The whole Game is stored as a Parcelable, so a round that was bid but not ended survives
		// recreation.
		savedInstanceState.putParcelable(GAME_CURRENT_GAME_KEY, _currentGame);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Called after onCreate and before onResume, so these values replace the ones onCreate
		// built from the intent extras.
		super.onRestoreInstanceState(savedInstanceState);
		
		_playerNameIndex = savedInstanceState.getInt(INT_PLAYER_NAME_INDEX_KEY);
		_playerCollectedTricksIndex = savedInstanceState.getInt(INT_PLAYER_COLLECTED_TRICKS_INDEX_KEY);
		_playersArray = savedInstanceState.getParcelableArrayList(STR_ARR_PLAYERS_NAMES_KEY);
		_playersCollectedTricks = savedInstanceState
				.getIntArray(INT_ARR_PLAYERS_COLLECTED_TRICKS_KEY);
		
		_isBidSet = savedInstanceState.getBoolean(BOOL_IS_BID_SET_KEY);
		_isEndRoundClicked = savedInstanceState.getBoolean(BOOL_IS_END_BTN_CLICKED_KEY);
		
		_isBackPressed = savedInstanceState.getBoolean(BOOL_IS_BACK_PRESSED_KEY);
		_isDeleteLastRoundPressed = savedInstanceState.getBoolean(BOOL_IS_DELETE_LAST_ROUND_PRESSED_KEY);
		_isEndGamePressed = savedInstanceState.getBoolean(BOOL_IS_END_GAME_PRESSED_KEY);
		_isProgressDialogShown = savedInstanceState.getBoolean(BOOL_IS_PROGRESS_DIALOG_SHOWN_KEY);
		_isQuitGamePressed = savedInstanceState.getBoolean(BOOL_IS_QUIT_GAME_PRESSED_KEY);
		_isFacebookSharePressed = savedInstanceState.getBoolean(BOOL_IS_FACEBOOK_SHARE_PRESSED_KEY);

		_currentGame = savedInstanceState.getParcelable(GAME_CURRENT_GAME_KEY);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The active Facebook session receives every result first, so results from its own screens
		// reach it.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		
		// A cancelled bidding screen leaves the game unchanged, and the new-round button stays
		// visible.
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {
				// The bidding screen started from the new-round button. Its result carries one
				// call per player plus the round's suit and fixed flag.
				case BiddingActivity.BIDDING_ACTIVITY_REQUEST:
				{
					Call playerOneCall = data.getParcelableExtra(BiddingActivity.ARG_CALL_PLAYER_ONE);
					Call playerTwoCall = data.getParcelableExtra(BiddingActivity.ARG_CALL_PLAYER_TWO);
					Call playerThreeCall = data.getParcelableExtra(BiddingActivity.ARG_CALL_PLAYER_THREE);
					Call playerFourCall = data.getParcelableExtra(BiddingActivity.ARG_CALL_PLAYER_FOUR);
					// A missing suit extra falls back to 0 before it is converted.
					Enums.Suit roundSuit = HelperClass.ConvertIntToSuit(data.getIntExtra(BiddingActivity.ARG_IS_SUIT, 0));
					boolean isFixed = data.getBooleanExtra(BiddingActivity.ARG_IS_FIXED, false);
					// After the round is added, the sheet shows its bids, and the end-round button
					// replaces the new-round button.
					_currentGame.newRound(playerOneCall, playerTwoCall, 
							playerThreeCall, playerFourCall, roundSuit, isFixed);
					drawTable();
					_isBidSet = true;
					setButtonsVisibility();
				}
				break;
	
				default:
				break;
			}
		}
	}

	/**
	 * The statistics screen gets the current Game as an extra. This activity stays on the stack
	 * underneath it.
	 */
	private void openGameStatistics() {
		Intent gameStatisticsIntent = new Intent(this, GameStatisticsActivity.class);
		gameStatisticsIntent.putExtra(GameStatisticsActivity.IN_GAME_KEY, _currentGame);
		startActivity(gameStatisticsIntent);
	}
	
	@SuppressWarnings("static-access")
	private void onFacebookSharePressed() {
		// Asks before sharing, using the same flag pattern as onBackPressed so onResume can reopen
		// the question.
		AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(this);
        confirmDialogBuilder.setTitle(R.string.dlg_title_facebook_share_confirm);
        confirmDialogBuilder.setMessage(R.string.dlg_msg_facebook_share_confirm);
        
        confirmDialogBuilder.setPositiveButton(
        		R.string.share,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						_isFacebookSharePressed = false;
						shareOnFacebook();
					}
				});

        // User doesn't want to share the score sheet
        confirmDialogBuilder.setNegativeButton(
        		R.string.cancel,
        		new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						_isFacebookSharePressed = false;
					}
				});
        
        confirmDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				_isFacebookSharePressed = false;
			}
		});
        
        _isFacebookSharePressed = true;
        AlertDialog confirmDialog = confirmDialogBuilder.create();
		confirmDialog.show();
	}
	
	private void shareOnFacebook() {
		// capturePicture records the hidden view's content, sized by drawTable's body style. The
		// bitmap takes the picture's width and height in ARGB_8888, the page is drawn onto it, and
		// the result goes to HelperClass.FacebookSharePhoto.
		Picture picture = facebookScoreSheetWebView.capturePicture();
		PictureDrawable pictureDrawable = new PictureDrawable(picture);
		Bitmap bitmap = Bitmap.createBitmap(picture.getWidth() , picture.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawPicture(pictureDrawable.getPicture());
		
		HelperClass.FacebookSharePhoto(this, bitmap);
	}
	
	private void setButtonsVisibility() {
		
		// Exactly one of the two buttons is visible: new round while no bid is pending, end round
		// while one is.
		_newRoundBtn.setVisibility((_isBidSet ? View.GONE : View.VISIBLE));
		_endRoundBtn.setVisibility((!_isBidSet ? View.GONE : View.VISIBLE));
	}
	
	/**
	 * This method will be called in case of back or quit game buttons click
	 */
	@SuppressWarnings({ "static-access" })
	private void onQuitGame() {
		
		// Save writes the current game with SaveGameToFile; don't save calls SaveGameToFile with
		// null instead. Both choices then finish the activity.
		AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(this);
        confirmDialogBuilder.setTitle(R.string.dlg_title_quit_game_confirm);
        confirmDialogBuilder.setMessage(R.string.dlg_msg_quit_game_confirm);
        
        confirmDialogBuilder.setPositiveButton(
        		R.string.save_game,
        		new DialogInterface.OnClickListener() {
        			
					@Override
					public void onClick(DialogInterface dialog, int id) {
						HelperClass.SaveGameToFile(_currentGame, getBaseContext());
						
						finish();
					}
				});
        
        confirmDialogBuilder.setNeutralButton(
        		R.string.dont_save_game,
        		new DialogInterface.OnClickListener() {
        			
					@Override
					public void onClick(DialogInterface dialog, int id) {
						HelperClass.SaveGameToFile(null, getBaseContext());
						finish();
					}
				});

        // User doesn't want to quit the game
        confirmDialogBuilder.setNegativeButton(
        		R.string.cancel,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						_isQuitGamePressed = false;
					}
				});
        
        confirmDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				_isQuitGamePressed = false;
			}
		});
        
        _isQuitGamePressed = true;
        AlertDialog confirmDialog = confirmDialogBuilder.create();
		confirmDialog.show();
	}
	
	@SuppressWarnings("static-access")
	public void onEndGame() {
		
		// Ending stores the game in the database, then calls SaveGameToFile with null, as the
		// don't-save choice of quit does, and finishes.
		AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(this);
        confirmDialogBuilder.setTitle(R.string.dlg_title_end_game_confirm);
        confirmDialogBuilder.setMessage(R.string.dlg_msg_end_game_confirm);
        
        confirmDialogBuilder.setPositiveButton(
        		R.string.yes,
        		new DialogInterface.OnClickListener() {
        			
					@Override
					public void onClick(DialogInterface dialog, int id) {
						EstimationCalculatorDatabase database = new EstimationCalculatorDatabase(NewGameActivity.this); 
						database.saveGame(_currentGame);
						
						HelperClass.SaveGameToFile(null, getBaseContext());
						finish();
					}
				});

        // User doesn't want to end the game
        confirmDialogBuilder.setNegativeButton(
        		R.string.no,
        		new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						_isEndGamePressed = false;
					}
				});
        
        confirmDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				_isEndGamePressed = false;
			}
		});
        
        _isEndGamePressed = true;
        AlertDialog confirmDialog = confirmDialogBuilder.create();
		confirmDialog.show();
	}

	
	/**
	 * Shows an error message dialog if the total actually collected tricks 
	 * of all players is different from 13.
	 * 
	 */
	private void showTotalCollectedTricksError() {
		
		// Not cancelable, so only OK closes it. The caller has already reset the counters, and the
		// end-round button stays visible so the tricks can be entered again.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setTitle(R.string.dlg_title_error_total_ordered_tricks);
		alertDialogBuilder.setMessage(R.string.dlg_msg_error_total_ordered_tricks_must_be_13);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setNegativeButton(R.string.ok, null);
		AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();
	}
	
	/**
	 * Ask each player how many tricks did he actually collected in this round.
	 * Give the user a hint to the values so he will be able to put the right ones
	 */
	private void getPlayersCollectedTricks() {
		
		// Shows one dialog per player. OK stores the value and calls this method again for the
		// next index, so the four dialogs appear one after another.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.dlg_title_enter_player_collected_tricks);

        String dlgMessage = getResources().getString(R.string.dlg_msg_enter_player_collected_tricks);
        // The message pattern takes three arguments: the player's name, the tricks that player
        // ordered in the last round's call list, and the name again.
        dlgMessage = String.format(
        		dlgMessage, 
        		_playersArray.get(_playerCollectedTricksIndex).getPlayerName(),
        		_currentGame.getRoundList().get(_currentGame.getRoundList().size() - 1).getCallList()
        		.get(_playerCollectedTricksIndex).getOrdered(),
        		_playersArray.get(_playerCollectedTricksIndex).getPlayerName());

        alertDialogBuilder.setMessage(dlgMessage);
        alertDialogBuilder.setCancelable(false);
        
        // The field starts at "0" with the cursor after it, and it uses a numeric input type.
        final EditText collectedTricksEditText = new EditText(this);
        collectedTricksEditText.setText("0");
        collectedTricksEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        collectedTricksEditText.requestFocus();
        collectedTricksEditText.setSelection(collectedTricksEditText.getText().length());
        
		alertDialogBuilder.setView(collectedTricksEditText);
		
        alertDialogBuilder
        .setPositiveButton(R.string.ok, 
                new DialogInterface.OnClickListener() {
			
                	public void onClick(DialogInterface dialog, int which) {

                		// The text is parsed by HelperClass.tryParseInt. The index moves on only
                		// after the value is added to the total.
                		_playersCollectedTricks[_playerCollectedTricksIndex] = HelperClass.tryParseInt(
                				collectedTricksEditText.getText().toString());
                		_playerCollectedTricksTotal += _playersCollectedTricks[_playerCollectedTricksIndex++];
                		
                	if (_playerCollectedTricksIndex < 4) {
            			getPlayersCollectedTricks();
					}
					else {
						// Example: 3+4+2+4 = 13 ends the round. 3+4+2+3 = 12 shows the error and
						// resets the index and total; _isBidSet stays true, so the end-round
						// button remains for another try.
						if (_playerCollectedTricksTotal != 13) {
							showTotalCollectedTricksError();
							_playerCollectedTricksTotal = 0;
							_playerCollectedTricksIndex = 0;
						}
						else {
							// The values are passed in seat order. Then the counters reset, the
							// buttons switch to new round, the game is written to file and the
							// sheet is redrawn with the new scores.
							_currentGame.endRound(
	                				_playersCollectedTricks[0], 
	                				_playersCollectedTricks[1], 
	                				_playersCollectedTricks[2], 
	                				_playersCollectedTricks[3]);

							
							_playerCollectedTricksIndex = 0;
							_playerCollectedTricksTotal = 0;
							_isBidSet = false;
	                		_isEndRoundClicked = false;
	                		setButtonsVisibility();
	                		HelperClass.SaveGameToFile(_currentGame, getBaseContext());
	                		drawTable();
						}
					}
                  }
                });
        
        alertDialogBuilder
        .setNegativeButton(
        		R.string.cancel,
                new DialogInterface.OnClickListener() {
			
                	public void onClick(DialogInterface dialog,int which) {
                		
                		// Cancel discards the values entered so far, and the round stays open.
                		_playerCollectedTricksIndex = 0;
                		_playerCollectedTricksTotal = 0;
                		_isEndRoundClicked = false;
                    }
                });
        
        final AlertDialog dialog = alertDialogBuilder.create();
        // The keyboard is forced visible so the number can be typed straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
	}
	
	private String getScoreTableHeaders() {
		int dealerIndex = 0;
		
		// With n rounds, an ended last round marks the dealer of the next round, n % 4, and an
		// open last round marks its own dealer, (n - 1) % 4. Example: with 5 rounds, an ended last
		// round gives 1 (the second player) and an open one gives 0. With no rounds the index
		// stays 0.
		if (_currentGame.getRoundList() != null && _currentGame.getRoundList().size() > 0) {
			Round currentRound = _currentGame.getRoundList().get((_currentGame.getRoundList().size() - 1));
			if (currentRound.getRoundEnded()) {
				dealerIndex = (_currentGame.getRoundList().size() % 4);				
			}
			else {
				dealerIndex = ((_currentGame.getRoundList().size() -1 ) % 4);
			}
		}
		
		StringBuilder html = new StringBuilder();
		// Column widths are 10% for the round cell, 20% for each player's pair of bid and score
		// columns, and 10% for over/under, 100% in all. The dealer's name gets the "dealer" class,
		// which drawTable colours only when that setting is on.
		html.append("<tr>");
		html.append("<th width=\"10%\">#</th>");
		html.append("<th colspan=\"2\" width=\"20%\">");
		html.append(String.format("<div class=\"hideextra %s\" style=\"width:100%%\">%s</div>", ((dealerIndex == 0) ? "dealer" : ""), _playersArray.get(0).getPlayerName()));
		html.append("</th>");
		html.append("<th colspan=\"2\" width=\"20%\">");
		html.append(String.format("<div class=\"hideextra %s\" style=\"width:100%%\">%s</div>", ((dealerIndex == 1) ? "dealer" : ""), _playersArray.get(1).getPlayerName()));
		html.append("</th>");
		html.append("<th colspan=\"2\" width=\"20%\">");
		html.append(String.format("<div class=\"hideextra %s\" style=\"width:100%%\">%s</div>", ((dealerIndex == 2) ? "dealer" : ""), _playersArray.get(2).getPlayerName()));
		html.append("</th>");
		html.append("<th colspan=\"2\" width=\"20%\">");
		html.append(String.format("<div class=\"hideextra %s\" style=\"width:100%%\">%s</div>", ((dealerIndex == 3) ? "dealer" : ""), _playersArray.get(3).getPlayerName()));
		html.append("</th>");
		html.append("<th width=\"10%\">+/-</th>");
		html.append("</tr>");
		
		return (html.toString());
	}
	
	/**
	 * Builds one table row and adds this round's score for each player to the running total
	 * fields. It must therefore be called for rounds in order, after drawTable has reset those
	 * fields to zero.
	 */
	private String getScoreTableItem(int roundIndex, Round currentRound, ArrayList<Call> callsList) {

		StringBuilder html = new StringBuilder();
		// Totals are printed only for ended rounds that are not all-lose rounds. Other rows leave
		// the score cells empty, but their scores are still added to the totals.
		Boolean drawScore = (currentRound.getRoundEnded() && !currentRound.getAllLooseRound());

		// All-lose rows get the strikeout class, which draws a repeated line image across the row.
		html.append(String.format("<tr %s>", (currentRound.getAllLooseRound() ? "class=\"strikeoutrow\"" : "")));
		
		html.append("<td align=\"center\">");
		String multiplierText = String.format("x%d", currentRound.getMultiplier());
		String cellText;
		// The first cell holds the 1-based round number, or the suit letter for a fixed round,
		// plus "xN" only when the multiplier is above 1. For example, index 2 with multiplier 2
		// gives "3 x2".
		if (!currentRound.getIsFixed()) {
			cellText = String.format("%d %s", roundIndex + 1, ((currentRound.getMultiplier() <= 1) ? "" : multiplierText));
		}
		else {
			cellText = String.format(
					"%s %s", 
					HelperClass.ConvertSuitToLetter(currentRound.getRoundSuit(), this),
					((currentRound.getMultiplier() <= 1) ? "" : multiplierText));
		}
		
		html.append(String.format("<div class=\"hideextra\" style=\"width:100%%\">%s</div>", cellText));
		html.append("</td>");
		
		html.append("<td align=\"center\">");		
		cellText = getBidValueToDraw(currentRound, callsList.get(0));
		html.append(String.format("<div class=\"hideextra\" style=\"width:100%%\">%s</div>", cellText));
		html.append("</td>");
		
		playerOneScore += callsList.get(0).getScore();
		
		html.append("<td align=\"center\">");
		if (drawScore) {
			// The rank class lets drawTable's styles colour rank 1 green and rank 4 red when
			// colour scores are enabled.
			html.append(String.format("<div class=\"hideextra rank%d\" style=\"width:100%%\">%d</div>", currentRound.getPlayerOneRank(), playerOneScore));
		}
		else {
			html.append("<div class=\"hideextra\" style=\"width:100%\"></div>");
		}

		html.append("</td>");
		
		html.append("<td align=\"center\">");
		cellText = getBidValueToDraw(currentRound, callsList.get(1));
		html.append(String.format("<div class=\"hideextra\" style=\"width:100%%\">%s</div>", cellText));
		html.append("</td>");
		
		playerTwoScore += callsList.get(1).getScore();
		
		html.append("<td align=\"center\">");
		if (drawScore) {
			html.append(String.format("<div class=\"hideextra rank%d\" style=\"width:100%%\">%d</div>", currentRound.getPlayerTwoRank(), playerTwoScore));
		}
		else {
			html.append("<div class=\"hideextra\" style=\"width:100%\"></div>");
		}
		html.append("</td>");
		
		html.append("<td align=\"center\">");
		cellText = getBidValueToDraw(currentRound, callsList.get(2));
		html.append(String.format("<div class=\"hideextra\" style=\"width:100%%\">%s</div>", cellText));
		html.append("</td>");
		
		playerThreeScore += callsList.get(2).getScore();
		
		html.append("<td align=\"center\">");
		if (drawScore) {
			html.append(String.format("<div class=\"hideextra rank%d\" style=\"width:100%%\">%d</div>", currentRound.getPlayerThreeRank(), playerThreeScore));
		}
		else {
			html.append("<div class=\"hideextra\" style=\"width:100%\"></div>");
		}
		html.append("</td>");
		
		html.append("<td align=\"center\">");
		cellText = getBidValueToDraw(currentRound, callsList.get(3));
		html.append(String.format("<div class=\"hideextra\" style=\"width:100%%\">%s</div>", cellText));
		html.append("</td>");
		
		playerFourScore += callsList.get(3).getScore();
		
		html.append("<td align=\"center\">");
		if (drawScore) {
			html.append(String.format("<div class=\"hideextra rank%d\" style=\"width:100%%\">%d</div>", currentRound.getPlayerFourRank(), playerFourScore));
		}
		else {
			html.append("<div class=\"hideextra\" style=\"width:100%\"></div>");
		}
		html.append("</td>");
		
		html.append("<td align=\"center\">");
		// %+d always prints a sign, for example +2, -1 or +0.
		html.append(String.format("<div class=\"hideextra\" style=\"width:100%%\">%+d</div>", currentRound.getOverUnder()));
		html.append("</td>");
		
		html.append("</tr>");
		
		return (html.toString());
	}

	/**
	 * Builds the text shown for a player's bid in the score table.
	 */
	private String getBidValueToDraw(Round currentRound, Call currentCall) {
		String returnString;
		// A dash call shows only its translated marker, without the ordered count.
		if (currentCall.getIsDashCall()) {
			returnString = getResources().getString(R.string.dash_call_trans);
		}
		else {
			// Otherwise the text starts with the ordered count, e.g. "5". A call adds the call
			// marker in a fixed round or the round's suit letter otherwise, then the with marker
			// if set, then the risk-type letter.
			returnString = String.valueOf(currentCall.getOrdered());
			
			if (currentCall.getIsCall()) {
				returnString += currentRound.getIsFixed() ? 
						getResources().getString(R.string.call_trans) :
							HelperClass.ConvertSuitToLetter(currentRound.getRoundSuit(), this);
			}
			
			returnString += currentCall.getIsWith() ? getResources().getString(R.string.with_trans) : "";
			
			returnString += HelperClass.ConvertRiskTypeToLetter(currentCall.getRiskType(), this);
		}
		
		return returnString;
	}
	
	
	/**
	 * Writes the game progress to a table/
	 */
	private void drawTable() {
		
		// Rebuilds the whole document on every call, together with the style rules that the row
		// and header classes depend on.
		StringBuilder html = new StringBuilder();
		html.append("<html>");
		html.append("<style>");
		html.append(".hideextra { white-space: nowrap; overflow: hidden; text-overflow:ellipsis; }");
		// The image path is relative and resolves against the asset folder base URL given to
		// loadDataWithBaseURL below.
		html.append(String.format(".strikeoutrow {background-image:url('%s'); background-size: 30%% 100%%; background-repeat: repeat-x;}", "horizontalline.png"));
		if (Settings.getEnableColorScores()) {
			html.append(".rank1 {color:green;}");
			html.append(".rank4 {color:red;}");
		}
		if (Settings.getEnableColorDealer()) {
			html.append(".dealer {color:blue;}");
		}
		html.append("</style>");
		html.append("<body>");
		html.append("<table border=\"1\" cellspacing=\"0\" width=\"100%\" style=\"table-layout: fixed;\">");
		html.append(getScoreTableHeaders());

		// The totals must be reset here because getScoreTableItem adds to them; without this
		// reset, each redraw would count every round again.
		playerOneScore = 0;
		playerTwoScore = 0;
		playerThreeScore = 0;
		playerFourScore = 0;
		
		for (int roundIndex = 0; roundIndex < _currentGame.getRoundList().size(); roundIndex++) {
						
			Round currentRound = _currentGame.getRoundList().get(roundIndex);
			ArrayList<Call> callsList = currentRound.getCallList();
			
			html.append(getScoreTableItem(roundIndex, currentRound, callsList));
		}
	
		// A blank page is loaded first to clear the previous sheet before the new HTML is loaded.
		scoreSheetWebView.loadUrl("about:blank");
		scoreSheetWebView.loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", "utf-8", null);
		// Only the hidden copy gets the fixed body size. replaceFirst changes the first body tag
		// only, leaving the visible sheet's HTML as built.
		_htmlString = html.toString().replaceFirst("<body>", "<body style=\"width:768px; height:1024px\">");
		facebookScoreSheetWebView.loadUrl("about:blank");
		facebookScoreSheetWebView.loadDataWithBaseURL("file:///android_asset/", _htmlString, "text/html", "utf-8", null);
	}

	/**
	 * Removes the last round from the list.
	 */
	@SuppressWarnings("static-access")
	private void deleteLastRound() {
		// The last round is removed only after the user confirms, with the same flag pattern as
		// the other dialogs.
		AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(this);
        confirmDialogBuilder.setTitle(R.string.dlg_title_delete_last_round_confirm);
        confirmDialogBuilder.setMessage(R.string.dlg_msg_delete_last_round_confirm);
        
        confirmDialogBuilder.setPositiveButton(
        		R.string.yes, 
                new DialogInterface.OnClickListener() {
        			
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// After the deletion no bid is pending, so the new-round button shows
						// again, even if the deleted round was still open.
						_currentGame.deleteLastRound();
						_isDeleteLastRoundPressed = false;
						_isBidSet = false;
						drawTable();
						setButtonsVisibility();
					}
				});
        
        // User doesn't want to delete the last round
        confirmDialogBuilder.setNegativeButton(
        		R.string.no,
        		new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						_isDeleteLastRoundPressed = false;
					}
				});
        
        confirmDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				_isDeleteLastRoundPressed = false;
			}
		});
        
        _isDeleteLastRoundPressed = true;
        AlertDialog confirmDialog = confirmDialogBuilder.create();
		confirmDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.newRoundButton:
			{
		    	// The bidding screen gets a copy of the player list and returns the calls to
		    	// onActivityResult under BIDDING_ACTIVITY_REQUEST.
		    	Intent biddingIntent = new Intent(this, BiddingActivity.class);
				biddingIntent.putParcelableArrayListExtra(BiddingActivity.STR_ARRAY_PLAYERS_NAMES, new ArrayList<Player>(_playersArray));
		        startActivityForResult(biddingIntent, BiddingActivity.BIDDING_ACTIVITY_REQUEST);
			}
			break;
			
			case R.id.endRoundButton:
				// The counters are reset so each attempt starts with the first player and a total
				// of zero.
				_isEndRoundClicked = true;
				_playerCollectedTricksTotal = 0;
            	_playerCollectedTricksIndex = 0;
            	getPlayersCollectedTricks();
            	break;

			default:
				break;
		}
	}

	public void showFacebookShareProgressDialog() {
		// The dialog is shown only if it is not already showing, so a repeat call from onResume
		// does not open a second one. The flag lets onResume show it again after recreation.
		if (!progressDialog.isShowing()) {
			progressDialog.setTitle(R.string.uploading_photo_title);
			progressDialog.setMessage(getString(R.string.uploading_photo_message));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			progressDialog.setCancelable(false);
			_isProgressDialogShown = true;
		}
	}
	
	public void dismissFacebookShareProgressDialog() {
		// The flag is cleared so onResume will not show the spinner again.
		_isProgressDialogShown = false;
		progressDialog.dismiss();
	}
}
