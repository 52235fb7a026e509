/*
 * Collects one bid from each of four players on four pager pages and returns the bids to the
 * calling activity as a result intent. onCreate applies the stored language, reads the player list
 * from the intent, then builds or reuses one BiddingSectionFragment per page and hands them to the
 * pager adapter. Each fragment keeps its own ordered tricks, call, with and fixed flags, risk type
 * and trump suit; when one becomes the caller it asks the activity, through isCallChanged, to
 * clear the call on the others. The done menu item runs setCallsAndReturn, which checks every bid
 * and the round rules before finishing with RESULT_OK, while back or cancel finishes with
 * RESULT_CANCELED only after the user confirms.
 */
package com.ixvarel.calculateestimation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvarel.calculateestimation.Utils.Call;
import com.ixvarel.calculateestimation.Utils.Enums;
import com.ixvarel.calculateestimation.Utils.HelperClass;
import com.ixvarel.calculateestimation.Utils.Player;
import com.ixvarel.calculateestimation.Utils.Settings;

import java.util.List;
import java.util.Locale;

public class BiddingActivity extends FragmentActivity
{    
	/**
	 * Extra keys for the caller's fixed flag and trump suit; they are written only when some page
	 * holds a call with more than zero ordered tricks.
	 */
	public static final String ARG_IS_SUIT = "is_suit";
	public static final String ARG_IS_FIXED = "is_fixed";
	public static final int BIDDING_ACTIVITY_REQUEST = 0;
	/**
	 * Bundle key that carries _isBackPressed across a save and restore of the activity state.
	 */
	public static final String BOOL_IS_BACK_PRESSED_KEY = "is_back_pressed";
	/**
	 * Result extra keys for the Call of each page; getCallArgumentName maps page index 0..3 onto
	 * them in order.
	 */
	public static final String ARG_CALL_PLAYER_ONE = "call_player_one";
	public static final String ARG_CALL_PLAYER_TWO = "call_player_two";
	public static final String ARG_CALL_PLAYER_THREE = "call_player_three";
	public static final String ARG_CALL_PLAYER_FOUR = "call_player_four";
	/**
	 * Extra key under which the starting intent supplies the Player list; page titles read entries
	 * 0 to 3, so the list is expected to hold four players.
	 */
	public static final String STR_ARRAY_PLAYERS_NAMES = "playersNames";
	private List<Player> playersArray;
	/**
	 * The four pages in display order; the adapter receives this same array, and setCallsAndReturn
	 * and isCallChanged read the pages through it.
	 */
	private Fragment[] _fragmentsArray;
	/**
	 * When true after a restore, onResume shows the cancel confirmation again.
	 */
	private boolean _isBackPressed = false;	
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);

		// get resources from the activity
		// and change the application language
		Resources res = getResources(); 
		DisplayMetrics dm = res.getDisplayMetrics();        
		Configuration conf = res.getConfiguration();                
		Settings.Initialize(PreferenceManager.getDefaultSharedPreferences(this));
		// Settings must be initialized from the default shared preferences before the language is
		// read; the stored code is lowercased, so "EN" would give the locale "en".
		conf.locale = new Locale(Settings.getApplicationLanguage().toLowerCase()); 
		// Applied before setContentView so the layout and all later getString calls use the chosen
		// language.
		res.updateConfiguration(conf, dm);

		setContentView(R.layout.activity_bidding);                

		// Must run before the adapter is built, because the adapter keeps the player list for its
		// page titles.
		getCallingArguments();

		_fragmentsArray = new Fragment[4];
		createBiddingFragments();
		// After recreation the pager reuses the pages the fragment manager restored, so the array
		// must hold those rather than the new ones.
		for(int fragmentIndex = 0; fragmentIndex < _fragmentsArray.length; fragmentIndex++)
		{
			// The tag is the one FragmentPagerAdapter gives its fragments, "android:switcher:"
			// plus the pager view id plus the item id, where the item id defaults to the page
			// position.
			Fragment restoredFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + fragmentIndex);
			if(restoredFragment != null)
				_fragmentsArray[fragmentIndex] = restoredFragment;
		}

		// Create the adapter that will return a fragment for each of the four
		// players.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), playersArray, _fragmentsArray);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The array is final by now, so the pager's first getItem calls return the restored pages
		// when they exist.
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(BOOL_IS_BACK_PRESSED_KEY, _isBackPressed);
	}
    
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);        
        this._isBackPressed = savedInstanceState.getBoolean(BOOL_IS_BACK_PRESSED_KEY);
    }
	
	public void onResume()
	{
		super.onResume();

		// Reopens the cancel confirmation instead of finishing directly; finishing happens only
		// through the dialog's yes button.
		if(_isBackPressed)
		{
			onBackPressed();
		}
	}

	/**
	 * Each page gets its index 0..3 as an argument; the fragment reads it in onCreateView and
	 * reports it back through isCallChanged.
	 */
	private void createBiddingFragments()
	{
		Bundle args;

		_fragmentsArray[0] = new BiddingSectionFragment();
		args = new Bundle();
		args.putInt(BiddingSectionFragment.ARG_BID_SECTION_NUMBER, 0);
		_fragmentsArray[0].setArguments(args);

		_fragmentsArray[1] = new BiddingSectionFragment();
		args = new Bundle();
		args.putInt(BiddingSectionFragment.ARG_BID_SECTION_NUMBER, 1);
		_fragmentsArray[1].setArguments(args);

		_fragmentsArray[2] = new BiddingSectionFragment();
		args = new Bundle();
		args.putInt(BiddingSectionFragment.ARG_BID_SECTION_NUMBER, 2);
		_fragmentsArray[2].setArguments(args);

		_fragmentsArray[3] = new BiddingSectionFragment();
		args = new Bundle();
		args.putInt(BiddingSectionFragment.ARG_BID_SECTION_NUMBER, 3);
		_fragmentsArray[3].setArguments(args);
	}

	/**
	 * With no extras, playersArray stays as it was, null on a fresh instance.
	 */
	private void getCallingArguments()
	{
		// get the passed in arguments
		if(getIntent().getExtras() != null)
		{
			playersArray = getIntent().getExtras().getParcelableArrayList(STR_ARRAY_PLAYERS_NAMES);
		}
	}

	/**
	 * Called by the page that just became the caller; every other page gets disableIsCall, which
	 * only acts on a page whose ordered tricks are above zero. For example, a call on page 2
	 * clears the call on pages 0, 1 and 3.
	 */
	public void isCallChanged(int changedFragmentPosition)
	{
		for(int fragmentIndex = 0; fragmentIndex < mSectionsPagerAdapter.getCount(); fragmentIndex++)
		{
			if(fragmentIndex != changedFragmentPosition)
			{
				// getItem returns the element of the shared array, so this is the live page and
				// not a new instance.
				BiddingSectionFragment otherFragment = (BiddingSectionFragment)mSectionsPagerAdapter.getItem(fragmentIndex);
				otherFragment.disableIsCall();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.bidding, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean isProcessed = false;

		switch(item.getItemId()) 
		{
		case R.id.menu_option_cancel_bidding:
			isProcessed = true;            	
			// The cancel item goes through the same confirmation dialog as the back key.
			onBackPressed();
			break;

		case R.id.done_button:
			isProcessed = true;            	
			setCallsAndReturn();            	
			break;

		default:
			break;
		}

		// Unhandled items fall through to the default handling of the activity.
		return isProcessed ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a Call for every page, aborting at the first bid outside 0..13, then applies the
	 * round rules in a fixed order: a call must exist, the caller must hold the highest bid, and
	 * the total must not be 13. Only when all pass is the intent returned.
	 */
	private void setCallsAndReturn()
	{
		Intent callsIntent = new Intent();
		boolean isCallSet = false;
		int totalRoundOrderedTricks = 0;
		// Starting both at -1 means any legal bid, including 0, replaces them.
		int highestBidTricks = -1;
		int callBidTricks = -1;
		BiddingSectionFragment currentFragment;
		Call currentCall;
		int playerOrderedTricks;

		// go through all user input and check if it is legal
		for(int fragmentIndex = 0; fragmentIndex < mSectionsPagerAdapter.getCount(); fragmentIndex++)
		{
			currentFragment = (BiddingSectionFragment)_fragmentsArray[fragmentIndex];
			currentCall = new Call();
			// A page whose text field was never edited still holds -1, so it fails the 0..13 check
			// below.
			playerOrderedTricks = currentFragment.getOrderedTricks();

			// check if ordered tricks is valid
			if(playerOrderedTricks > 13 || playerOrderedTricks < 0)
			{
				// show error dialog and return
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(R.string.dlg_title_non_valid_ordered_tricks);
				alertDialogBuilder.setMessage(R.string.dlg_msg_non_valid_ordered_tricks);
				alertDialogBuilder.setPositiveButton(R.string.ok, null);

				// create and show the alert dialog
				alertDialogBuilder.create().show();

				// Returning here discards the extras already added; the activity stays open for
				// correction.
				return;
			}

			// add calls to the call activity
			totalRoundOrderedTricks += playerOrderedTricks;
			if(playerOrderedTricks > highestBidTricks)
				highestBidTricks = playerOrderedTricks;

			currentCall.SetOrdered(playerOrderedTricks);
			currentCall.setIsCall(currentFragment.getIsCall()); 
			currentCall.setIsWith(currentFragment.getIsWith());
			currentCall.setRiskType(currentFragment.getRiskType());

			// check if the player made a call
			if(currentFragment.getIsCall() && currentFragment.getOrderedTricks() > 0)
			{
				// Only a page with the call flag and a positive bid writes these extras and sets
				// callBidTricks; if more than one page qualified, the later page overwrites the
				// earlier one's values.
				callsIntent.putExtra(ARG_IS_FIXED, currentFragment.getIsFixed());
				callsIntent.putExtra(ARG_IS_SUIT, HelperClass.ConvertSuitToInt(currentFragment.getTrumpSuit()));

				isCallSet = true;
				callBidTricks = playerOrderedTricks;
			}

			// Every page's Call is added, caller or not, under the key for its index.
			callsIntent.putExtra(getCallArgumentName(fragmentIndex), currentCall);
		}

		// check validity of game and show appropriate message
		if(!isCallSet)
		{
			// A page with the call box checked but zero ordered tricks does not count as a caller,
			// so a round with only such a page lands here.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.dlg_title_no_call_set);
			alertDialogBuilder.setMessage(R.string.dlg_msg_no_call_set);
			alertDialogBuilder.setPositiveButton(R.string.ok, null);
			alertDialogBuilder.create().show();
		}
		else if(highestBidTricks > callBidTricks)
		{
			// Ties pass because the test is strictly greater: a caller at 5 with another bid of 5
			// is accepted, while a caller at 4 with another bid of 5 is rejected.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.dlg_title_error_highest_bid_should_be_call);
			alertDialogBuilder.setMessage(R.string.dlg_msg_error_highest_bid_should_be_call);
			alertDialogBuilder.setPositiveButton(R.string.ok, null);
			alertDialogBuilder.create().show();
		}
		else if(totalRoundOrderedTricks == 13)
		{
			// The four bids must not sum to exactly 13; for example 5, 3, 4, 1 is rejected, while
			// 5, 3, 4, 2 totals 14 and is accepted.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.dlg_title_error_total_ordered_tricks);
			alertDialogBuilder.setMessage(R.string.dlg_msg_error_total_ordered_tricks);
			alertDialogBuilder.setPositiveButton(R.string.ok, null);
			alertDialogBuilder.create().show();
		}
		else
		{
			// The intent carries one Call per player plus the fixed flag and suit of the caller.
			setResult(RESULT_OK, callsIntent);
			finish();
		}
	}

	/**
	 * Indexes outside 0..3 give an empty key.
	 */
	private String getCallArgumentName(int fragmentIndex)
	{
		String argumentName = "";

		switch(fragmentIndex)
		{
		case 0:
			argumentName = ARG_CALL_PLAYER_ONE;
			break;

		case 1:
			argumentName = ARG_CALL_PLAYER_TWO;
			break;

		case 2:
			argumentName = ARG_CALL_PLAYER_THREE;
			break;

		case 3:
			argumentName = ARG_CALL_PLAYER_FOUR;
			break;
		}

		return argumentName;
	}

	/**
	 * Replaces the default back behaviour with a confirmation; yes finishes with RESULT_CANCELED,
	 * no keeps the activity open.
	 */
	public void onBackPressed() 
	{
		AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(this);
		confirmDialogBuilder.setTitle(R.string.dlg_title_cancel_bids_confirm);
		confirmDialogBuilder.setMessage(R.string.dlg_msg_cancel_bids_confirm);
		confirmDialogBuilder.setPositiveButton(R.string.yes, 
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				setResult(RESULT_CANCELED);
	            finish();
			}
		});
		confirmDialogBuilder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				// Clearing the flag stops onResume from reopening the dialog.
				_isBackPressed = false;
			}
		});
		confirmDialogBuilder.create().show();
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter 
	{
		private List<Player> _playersArray;
		private Fragment[] _fragmentsArray;


		public SectionsPagerAdapter(FragmentManager fm, List<Player> playersArray, Fragment[] fragmentsArray)
		{
			super(fm);

			this._playersArray = playersArray;
			this._fragmentsArray = fragmentsArray;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Returns the prepared instance instead of creating one; FragmentPagerAdapter calls
			// getItem only for a position whose tagged fragment is not already in the manager.
			return _fragmentsArray[position];
		}

		@Override
		public int getCount() 
		{
			// Show 4 total pages.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			Locale l = Locale.getDefault();

			switch (position) 
			{
			case 0:
				// Inserts the player's name into the title template and uppercases it with the
				// default locale, which onCreate has just set from the stored language.
				return String.format(getString(R.string.title_bid_section), _playersArray.get(0).getPlayerName()).toUpperCase(l);

			case 1:
				return String.format(getString(R.string.title_bid_section), _playersArray.get(1).getPlayerName()).toUpperCase(l);

			case 2:
				return String.format(getString(R.string.title_bid_section), _playersArray.get(2).getPlayerName()).toUpperCase(l);

			case 3:
				return String.format(getString(R.string.title_bid_section), _playersArray.get(3).getPlayerName()).toUpperCase(l);
			}

			// Positions beyond 3 have no title.
			return null;
		}
	}

	/**
	 * A fragment holding the bid of one player.
	 */
	public static class BiddingSectionFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher
	{
		public static final String ARG_BID_SECTION_NUMBER = "bid_section_number";
		private CheckBox isCallCheckBox, isWithCheckBox;
		/**
		 * Stays -1 until onCreateView reads the argument set by createBiddingFragments.
		 */
		private int _sectionNumber = -1;
		/**
		 * Holds the last parsed value of the text field; -1 until the first edit, and setIsCall
		 * and disableIsCall do nothing while it is zero or less.
		 */
		private int _ordered = -1;
		private boolean _isCall = false;
		private boolean _isWith = false;
		private boolean _isFixed = false;
		private Enums.RiskType _riskType = Enums.RiskType.NoRisk;
		private Enums.Suit _trumpSuit = Enums.Suit.NoTrump;

		public BiddingSectionFragment() 
		{
			// The bid lives in this instance's fields, so the instance is kept across rotation.
			setRetainInstance(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			View rootView = inflater.inflate(R.layout.fragment_bidding, container, false);
			// The index identifies this page when it reports a new call to the activity.
			_sectionNumber = getArguments().getInt(ARG_BID_SECTION_NUMBER);
			initializeControls(rootView);

			return rootView;
		}

		public void onResume() 
		{
			super.onResume();

			// Because the instance is retained, _isCall survives a rotation while the view is
			// inflated anew, so the box is set from the field here.
			isCallCheckBox.setChecked(_isCall);
			// Reapplies the trump controls' visibility for the restored state; this has no effect
			// while no positive bid has been entered.
			setIsCall(((CheckBox)getView().findViewById(R.id.checkbox_is_call)).isChecked());
		}

		private void initializeControls(View rootView)
		{
			// initialize the call checkbox
			this.isCallCheckBox = (CheckBox)rootView.findViewById(R.id.checkbox_is_call); 
			// All three checkboxes share this fragment as click listener and are told apart by
			// view id in onClick.
			isCallCheckBox.setOnClickListener(this);

			// initialize the I'm with checkbox
			this.isWithCheckBox = (CheckBox)rootView.findViewById(R.id.checkbox_is_with);
			isWithCheckBox.setOnClickListener(this);

			// initialize the is fixed checkbox
			CheckBox isFixedCheckBox = (CheckBox)rootView.findViewById(R.id.checkbox_is_fixed_round);
			isFixedCheckBox.setOnClickListener(this);

			// initialize the risk type spinner
			Spinner riskTypeSpinner = (Spinner)rootView.findViewById(R.id.spinner_risk_type);

			// Setup the adapter for the spinner
			ArrayAdapter<CharSequence> riskTypeAdapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.risk_type_array, 
					android.R.layout.simple_spinner_item);

			riskTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			riskTypeSpinner.setAdapter(riskTypeAdapter);
			// Both spinners share onItemSelected and are told apart by the parent's id.
			riskTypeSpinner.setOnItemSelectedListener(this);

			// initialize the trump type spinner
			Spinner trumpTypeSpinner = (Spinner)rootView.findViewById(R.id.spinner_trump_type);

			// Setup the adapter for the spinner
			ArrayAdapter<CharSequence> trumpTypeAdapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.suits_array, 
					android.R.layout.simple_spinner_item);

			trumpTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			trumpTypeSpinner.setAdapter(trumpTypeAdapter);
			trumpTypeSpinner.setOnItemSelectedListener(this);	

			// initialize the ordered tricks edit
			EditText orderEditText = (EditText)rootView.findViewById(R.id.edit_ordered_tricks);
			// afterTextChanged turns each edit into _ordered.
			orderEditText.addTextChangedListener(this);
		}

		/**
		 * Clears the call of a page that has a positive bid; pages with no positive bid keep their
		 * flag and their views are left untouched.
		 */
		public void disableIsCall()
		{
			if(_ordered > 0)
			{
				_isCall = false;
				setIsCall(_isCall);
			}
		}

		public void setIsCall(boolean isCall)
		{
			setIsCall(isCall, false, false);
		}

		/**
		 * The checkbox is set from the _isCall field, while the argument decides whether the trump
		 * label, trump spinner and fixed checkbox are shown. isFromCall without isFromWith also
		 * clears the with flag, so a page that takes the call is never also marked with.
		 */
		public void setIsCall(boolean isCall, boolean isFromCall, boolean isFromWith)
		{
			// return if we are not loaded yet and ordered is less than 1
			if(getView() == null || _ordered <= 0)
				return;

			isCallCheckBox.setChecked(_isCall);            

			if(!isFromWith && isFromCall)
			{
				_isWith = false;
				isWithCheckBox.setChecked(false);
			}

			// update the trump suit label
			TextView trumpTypeTextView = (TextView)getView().findViewById(R.id.label_trump_type);
			trumpTypeTextView.setVisibility(isCall ? View.VISIBLE : View.GONE);

			// update the trump suit spinner visibility
			Spinner trumpTypeSpinner = (Spinner)getView().findViewById(R.id.spinner_trump_type);
			trumpTypeSpinner.setVisibility(isCall ? View.VISIBLE : View.GONE);

			// update the is fixed checkbox visibility
			CheckBox isFixedRoundCheckBox = (CheckBox)getView().findViewById(R.id.checkbox_is_fixed_round);
			isFixedRoundCheckBox.setVisibility(isCall ? View.VISIBLE : View.GONE);
		}

		/**
		 * When the call box is checked, checking with drops the call; isFromWith is passed so
		 * setIsCall leaves _isWith as onClick just set it.
		 */
		public void setIsWith(boolean isWith)
		{
			if(isCallCheckBox.isChecked())
			{
				_isCall = false;
				setIsCall(_isCall, false, true);
			}
		}

		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
			case R.id.checkbox_is_call:
				_isCall = ((CheckBox)view).isChecked();
				setIsCall(_isCall, true, false);
				// The activity is notified only when the call counts, that is with a positive bid,
				// matching the test in setCallsAndReturn.
				if(_isCall && _ordered > 0)
					((BiddingActivity)getActivity()).isCallChanged(_sectionNumber);                
				break;

			case R.id.checkbox_is_with:
				_isWith = ((CheckBox)view).isChecked();
				setIsWith(_isWith);
				break;

			case R.id.checkbox_is_fixed_round:
				_isFixed = ((CheckBox)view).isChecked();
				break;
			}
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
			switch(parent.getId())
			{
			case R.id.spinner_risk_type:            	
				// The enum value depends on the item's position in the risk type resource array.
				_riskType = HelperClass.ConvertIntToRiskType(position);
				break;

			case R.id.spinner_trump_type:
				// The suit likewise depends on the item's position in the suits resource array.
				_trumpSuit = HelperClass.ConvertIntToSuit(position);            	
				break;
			}            
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{
			// do nothing...            
		}

		@Override
		public void afterTextChanged(Editable edit)
		{
			// parse ordered tricks
			_ordered = HelperClass.tryParseInt(edit.toString());

			// Covers a call checked before the number was typed: setIsCall returned early then, so
			// the trump controls are shown and the other pages cleared once the bid becomes
			// positive.
			if(_isCall && _ordered > 0)
			{
				setIsCall(true);
				((BiddingActivity)getActivity()).isCallChanged(_sectionNumber);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count, int after) 
		{

		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) 
		{

		}

		public boolean getIsCall()
		{
			return _isCall;
		}

		public boolean getIsWith()
		{
			return _isWith;
		}

		public boolean getIsFixed()
		{
			return _isFixed;
		}

		/**
		 * Returns -1 for a page whose text field was never edited.
		 */
		public int getOrderedTricks()
		{
			return _ordered;
		}

		public Enums.RiskType getRiskType()
		{
			return _riskType;
		}

		public Enums.Suit getTrumpSuit()
		{
			return _trumpSuit;
		}
	}
}
