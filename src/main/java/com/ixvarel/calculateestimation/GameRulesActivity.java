package com.ixvarel.calculateestimation;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvarel.calculateestimation.Utils.Settings;

import java.util.Locale;

/**
 * Shows the game rules as six swipeable pages, in the language chosen in Settings.
 */
public class GameRulesActivity extends FragmentActivity
{
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// get resources from the activity
		// and change the application language
		Resources res = getResources(); 
		// Same locale switch as in BiddingActivity; it has to run before setContentView.
		DisplayMetrics dm = res.getDisplayMetrics();        
		Configuration conf = res.getConfiguration();                
		Settings.Initialize(PreferenceManager.getDefaultSharedPreferences(this));
		conf.locale = new Locale(Settings.getApplicationLanguage().toLowerCase()); 
		res.updateConfiguration(conf, dm);

		setContentView(R.layout.activity_game_rules);

		// Create the adapter that will return a fragment for each of the six
		// game rules sections.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter
	{
		public SectionsPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		/**
		 * Creates a new fragment for each request. The page index is passed as an argument so that
		 * the fragment can choose its layout.
		 */
		@Override
		public Fragment getItem(int position)
		{
			// getItem is called to instantiate the fragment for the given page.
			// Return a GameRulesSectionFragment (defined as a static inner class
			// below) with the page number as its lone argument.
			Fragment fragment = new GameRulesSectionFragment();
			Bundle args = new Bundle();
			args.putInt(GameRulesSectionFragment.ARG_SECTION_NUMBER, position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() 
		{
			// Show 6 total pages.
			return 6;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			Locale l = Locale.getDefault();

			// Title order must match the layout order in GameRulesSectionFragment.onCreateView.
			switch(position) 
			{
			case 0:
				return getString(R.string.title_game_rules_general).toUpperCase(l);

			case 1:
				return getString(R.string.title_game_rules_normal_bidding).toUpperCase(l);

			case 2:
				return getString(R.string.title_game_rules_fast_bidding).toUpperCase(l);

			case 3:
				return getString(R.string.title_game_rules_notes).toUpperCase(l);

			case 4:
				return getString(R.string.title_game_rules_play).toUpperCase(l);

			case 5:
				return getString(R.string.title_game_rules_scoring).toUpperCase(l);
			}
			
			return null;
		}
	}

	/**
	 * A fragment showing one section of the game rules.
	 */
	public static class GameRulesSectionFragment extends Fragment 
	{
		public static final String ARG_SECTION_NUMBER = "section_number";

		public GameRulesSectionFragment() 
		{
			// do nothing
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			int fragmentLayoutID = -1;
			switch (getArguments().getInt(ARG_SECTION_NUMBER)) 
			{
			case 0:
				fragmentLayoutID = R.layout.fragment_game_rules_general;
				break;

			case 1:
				fragmentLayoutID = R.layout.fragment_game_rules_normal_bidding;
				break;

			case 2:
				fragmentLayoutID = R.layout.fragment_game_rules_fast_bidding;
				break;

			case 3:
				fragmentLayoutID = R.layout.fragment_game_rules_notes;
				break;

			case 4:
				fragmentLayoutID = R.layout.fragment_game_rules_play;
				break;

			case 5:
				fragmentLayoutID = R.layout.fragment_game_rules_scoring;
				break;
			}

			View rootView = inflater.inflate(fragmentLayoutID, container, false);
			return rootView;
		}
	}
}
