/*
 * Shows the app's preferences, stored in the default SharedPreferences, and keeps the screen in
 * line with the stored values. refreshSettingsPage is the one rebuild path: it applies the stored
 * language to the resources, re-inflates the screen, attaches this instance as change listener
 * again and greys out sub options whose parent is off. onCreate, onResume, the reset item and some
 * onPreferenceChange branches all call it, the latter only after committing values themselves so
 * the rebuilt screen reads them. The three-calls and four-calls doubling options are kept
 * exclusive by writing both keys before a rebuild.
 */
package com.ixvarel.calculateestimation;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvarel.calculateestimation.Utils.Settings;

import java.util.Locale;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	
	/**
	 * Holds a language code string; refreshSettingsPage lowercases it into the Locale and shows
	 * the first language entry only for exactly "en".
	 */
	public static final String PREF_KEY_APPLICATION_LANGUAGE 				= "pref_key_application_language";
	
	// Score sheet preference keys
	public static final String PREF_KEY_ROUND_WIN_SCORE 					= "pref_key_round_win_score";
	public static final String PREF_KEY_ROUND_LOOSE_SCORE 					= "pref_key_round_loose_score";
	public static final String PREF_KEY_COLOR_SCORE_SHEET_SCORES 			= "pref_key_color_score_sheet_scores";
	public static final String PREF_KEY_COLOR_CARD_DEALER 					= "pref_key_color_card_dealer";
	
	// Risk preference keys
	public static final String PREF_KEY_ENABLE_ONLY_WIN 					= "pref_key_only_win";
	public static final String PREF_KEY_ONLY_WIN_SCORE 						= "pref_key_only_win_score";
	public static final String PREF_KEY_ENABLE_ONLY_WIN_OVER_EIGHT			= "pref_key_only_win_over_eight";
	public static final String PREF_KEY_DASH_CALL_WIN_UNDER_SCORE			= "pref_key_dash_call_win_under_score";
	public static final String PREF_KEY_DASH_CALL_WIN_OVER_SCORE			= "pref_key_dash_call_win_over_score";
	public static final String PREF_KEY_ENABLE_ONLY_WIN_DASH_CALL			= "pref_key_only_win_dash_call";

	/**
	 * Parent checkbox of the two only-loose sub options, which are enabled from its stored value
	 * and default to enabled when it is missing.
	 */
	public static final String PREF_KEY_ENABLE_ONLY_LOOSE 					= "pref_key_only_loose";
	public static final String PREF_KEY_ONLY_LOOSE_SCORE 					= "pref_key_only_loose_score";
	public static final String PREF_KEY_ENABLE_ONLY_LOOSE_OVER_EIGHT 		= "pref_key_only_loose_over_eight";
	public static final String PREF_KEY_DASH_CALL_LOOSE_UNDER_SCORE 		= "pref_key_dash_call_loose_under_score";
	public static final String PREF_KEY_DASH_CALL_LOOSE_OVER_SCORE 			= "pref_key_dash_call_loose_over_score";
	public static final String PREF_KEY_ENABLE_ONLY_LOOSE_DASH_CALL 		= "pref_key_only_loose_dash_call";

	/**
	 * Turning either of these two on in onPreferenceChange writes the other one as false.
	 */
	public static final String PREF_KEY_ENABLE_DOUBLE_IF_THREE_CALLS 		= "pref_key_double_if_three_calls";
	public static final String PREF_KEY_ENABLE_DOUBLE_IF_FOUR_CALLS 		= "pref_key_enable_double_if_four_calls";

	/**
	 * Parent of the after-thirteen option, which is greyed out while this one is off.
	 */
	public static final String PREF_KEY_ENABLE_DOUBLE_IF_LAST_ROUND_ALL_LOST 		= "pref_key_double_if_last_round_all_lost";
	public static final String PREF_KEY_ENABLE_DOUBLE_IF_LAST_ROUND_ALL_LOST_AFTER_THIRTEEN 		= "pref_key_double_if_last_round_all_lost_after_thirteen";
	
	//extra preference keys
	public static final String PREF_KEY_ENABLE_CONSIDER_RISK_AS_CALL				= "pref_key_consider_risk_as_call";
	public static final String PREF_KEY_ENABLE_INSIST								= "pref_key_insist";
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Inflates the preference screen and greys out the sub options of parents that are off.
		refreshSettingsPage();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Rebuilding here picks up values or a language changed while the activity was away; on
		// first start the page is therefore built twice, once from onCreate and once here.
		refreshSettingsPage();  
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean isProcessed = false;
		switch(item.getItemId())
		{
		case R.id.pref_reset_settings:
			
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPref.edit();
			// clear drops every key in the default preferences, the language included, and commit
			// writes synchronously so the rebuild reads the cleared state.
			editor.clear();
			editor.commit();
			
			// Rebuilds the screen so the checkboxes show the cleared values, the sub options follow
			// them and the language is applied again.
			refreshSettingsPage();
			
			isProcessed = true;
			
			break;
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
	
	private void refreshSettingsPage()
	{
		// change the language, system reset that after changing it
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		
		Settings.Initialize(PreferenceManager.getDefaultSharedPreferences(this));
		// Lowercasing makes a stored "EN" build the same Locale as "en"; updateConfiguration then
		// makes the inflated titles and the string array below use that language.
		conf.locale = new Locale(Settings.getApplicationLanguage().toLowerCase());
		res.updateConfiguration(conf, dm);   
		
		if( getPreferenceScreen() != null )
		{
			// addPreferencesFromResource adds to the current hierarchy, so without removeAll every
			// refresh would append another copy of each preference.
			getPreferenceScreen().removeAll();
		}
		addPreferencesFromResource(R.xml.pref_settings);
		
		// Inflation creates new Preference objects, so listeners must be attached again after each
		// rebuild; only these six keys reach onPreferenceChange.
		findPreference(PREF_KEY_ENABLE_ONLY_LOOSE).setOnPreferenceChangeListener(this);
		findPreference(PREF_KEY_ENABLE_ONLY_WIN).setOnPreferenceChangeListener(this);
		findPreference(PREF_KEY_ENABLE_DOUBLE_IF_FOUR_CALLS).setOnPreferenceChangeListener(this);
		findPreference(PREF_KEY_ENABLE_DOUBLE_IF_THREE_CALLS).setOnPreferenceChangeListener(this);
		findPreference(PREF_KEY_APPLICATION_LANGUAGE).setOnPreferenceChangeListener(this);
		findPreference(PREF_KEY_ENABLE_DOUBLE_IF_LAST_ROUND_ALL_LOST).setOnPreferenceChangeListener(this);

		
		String[] langArray = getResources().getStringArray(R.array.pref_languages_entries);
			
		// Any stored value other than exactly "en" shows the second entry, so "EN" or "fr" both
		// get langArray[1].
		findPreference(PREF_KEY_APPLICATION_LANGUAGE).setSummary(Settings.getApplicationLanguage().equals("en") ? langArray[0] : langArray[1]);

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);	
		// A missing parent key, as on first run or after reset, reads as true and leaves its sub
		// options enabled.
		findPreference(PREF_KEY_ENABLE_ONLY_LOOSE_DASH_CALL).setEnabled(sharedPref.getBoolean(PREF_KEY_ENABLE_ONLY_LOOSE, true));
		findPreference(PREF_KEY_ENABLE_ONLY_LOOSE_OVER_EIGHT).setEnabled(sharedPref.getBoolean(PREF_KEY_ENABLE_ONLY_LOOSE, true));
		
		findPreference(PREF_KEY_ENABLE_ONLY_WIN_DASH_CALL).setEnabled(sharedPref.getBoolean(PREF_KEY_ENABLE_ONLY_WIN, true));
		findPreference(PREF_KEY_ENABLE_ONLY_WIN_OVER_EIGHT).setEnabled(sharedPref.getBoolean(PREF_KEY_ENABLE_ONLY_WIN, true));
		
		findPreference(PREF_KEY_ENABLE_DOUBLE_IF_LAST_ROUND_ALL_LOST_AFTER_THIRTEEN).setEnabled(sharedPref.getBoolean(PREF_KEY_ENABLE_DOUBLE_IF_LAST_ROUND_ALL_LOST, true));
			
	}
	
	/**
	 * Runs before the framework stores newValue, so branches that rebuild the page commit the new
	 * value themselves first. The Boolean casts rely on the checkbox keys delivering Boolean
	 * values.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) 
	{	
		// handle preference change
		if(preference.getKey().equals(PREF_KEY_ENABLE_ONLY_LOOSE))
		{
			//enable disable sub check boxes
			findPreference(PREF_KEY_ENABLE_ONLY_LOOSE_DASH_CALL).setEnabled((Boolean) newValue);
			findPreference(PREF_KEY_ENABLE_ONLY_LOOSE_OVER_EIGHT).setEnabled((Boolean) newValue);
		}
		else if(preference.getKey().equals(PREF_KEY_ENABLE_ONLY_WIN))
		{
			//enable disable sub check boxes
			findPreference(PREF_KEY_ENABLE_ONLY_WIN_DASH_CALL).setEnabled((Boolean) newValue);
			findPreference(PREF_KEY_ENABLE_ONLY_WIN_OVER_EIGHT).setEnabled((Boolean) newValue);
		}
		else if(preference.getKey().equals(PREF_KEY_ENABLE_DOUBLE_IF_THREE_CALLS))
		{
			//three and four calls doubling exclude each other
			if( (Boolean)newValue)
			{
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
				
				SharedPreferences.Editor edit = sharedPref.edit();
				// Both keys are committed before the rebuild because the rebuilt checkboxes read
				// their state from storage; otherwise the four-calls box would still show checked.
				// Turning the option off needs no extra step, the framework stores false.
				edit.putBoolean(PREF_KEY_ENABLE_DOUBLE_IF_FOUR_CALLS, false);
				edit.putBoolean(PREF_KEY_ENABLE_DOUBLE_IF_THREE_CALLS, true);
				edit.commit();
								
				refreshSettingsPage();
			}
		}
		else if(preference.getKey().equals(PREF_KEY_ENABLE_DOUBLE_IF_FOUR_CALLS))
		{
			//three and four calls doubling exclude each other
			if( (Boolean)newValue)
			{
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
				
				SharedPreferences.Editor edit = sharedPref.edit();
				// Same as the three-calls branch with the two keys swapped.
				edit.putBoolean(PREF_KEY_ENABLE_DOUBLE_IF_THREE_CALLS, false);
				edit.putBoolean(PREF_KEY_ENABLE_DOUBLE_IF_FOUR_CALLS, true);
				edit.commit();
								
				refreshSettingsPage();
			}
		}
		else if(preference.getKey().equals(PREF_KEY_APPLICATION_LANGUAGE))
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);	
			
			SharedPreferences.Editor edit = sharedPref.edit();
				// Committed here because the framework stores newValue only after this method
				// returns, too late for the locale that refreshSettingsPage applies.
				edit.putString(PREF_KEY_APPLICATION_LANGUAGE, (String)newValue);
				edit.commit();
			
			refreshSettingsPage();
		}
		else if(preference.getKey().equals(PREF_KEY_ENABLE_DOUBLE_IF_LAST_ROUND_ALL_LOST))
		{
			//enable disable sub check boxes
			findPreference(PREF_KEY_ENABLE_DOUBLE_IF_LAST_ROUND_ALL_LOST_AFTER_THIRTEEN).setEnabled((Boolean) newValue);
		}
		
		// Returning true lets the framework store newValue for every key, including those handled
		// above.
		return true;
	}
}
