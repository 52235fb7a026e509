package com.ixvarel.calculateestimation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixvarel.calculateestimation.Utils.Game;
import com.ixvarel.calculateestimation.Utils.HelperClass;
import com.ixvarel.calculateestimation.Utils.Settings;

import java.util.Locale;

/**
 * Home screen: starts a new or saved game, opens settings, statistics and rules, shares through
 * Facebook, and shows a banner ad. Language and layout are rebuilt by initControls on create and
 * after returning from settings.
 */
public class HomePage extends Activity implements View.OnClickListener {

    private Game savedGame = null;
    private AdView bannerAdView = null;
    public static final int PREFERENCES_SETTINGS_REQUEST = 1;
    private UiLifecycleHelper uiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook helper is created before initControls because the share button hands
        // uiHelper to HelperClass, and every lifecycle callback below forwards to it.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
        // The false flag applies XML defaults only once, so values the user has already changed
        // are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref_settings, false);
        initControls();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item opens the settings screen
        boolean isProcessed = false;
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        startActivityForResult(settingsIntent, PREFERENCES_SETTINGS_REQUEST);
        // isProcessed is never set, so every menu selection opens settings and the result still
        // comes from the superclass.
        return ( !isProcessed ? super.onOptionsItemSelected(item) : true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        //For ad banner
        bannerAdView.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        uiHelper.onSaveInstanceState(savedState);
    }

    @Override
    public void onPause() {
        //For ad banner
        bannerAdView.pause();
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        bannerAdView.destroy();
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // onCreate has already built the helper and the layout from this state.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Settings are reloaded before either screen starts, so the next activity reads the current
     * preferences. Passing true requires savedGame to have been read by checkSavedGame, because it
     * is put into the intent as is.
     */
    public void startNewGameWithSavedGame(Boolean withSaved) {
        Settings.Initialize(PreferenceManager.getDefaultSharedPreferences(this));
        if(withSaved) {
            Intent newGameIntent = new Intent(this, NewGameActivity.class);
            newGameIntent.putExtra(NewGameActivity.GAME_SAVED_GAME_KEY,savedGame);
            startActivity(newGameIntent);
        } else {
            Intent selectPlayersIntent = new Intent(this, SelectPlayerActivity.class);
            // NO_HISTORY drops player selection from the back stack once the user leaves it.
            selectPlayersIntent.setFlags(selectPlayersIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(selectPlayersIntent);
        }
    }

    /**
     * When no saved game file can be read, a new game starts with no prompt. Otherwise the user
     * chooses to resume it or to start over.
     */
    public void checkSavedGame() {
        savedGame = HelperClass.ReadGameFromFile(getBaseContext());
        if( savedGame == null ) {
            startNewGameWithSavedGame(false);
        } else {
            // There is a saved game
            AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(this);
            confirmDialogBuilder.setTitle(R.string.start_saved_game_title);
            confirmDialogBuilder.setMessage(R.string.start_saved_game_msg);
            confirmDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    startNewGameWithSavedGame(true);
                }
            });
            confirmDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    startNewGameWithSavedGame(false);
                }
            });
            AlertDialog confirmDialog = confirmDialogBuilder.create();
            confirmDialog.show();
        }
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_start_new_game:
                checkSavedGame();
                break;
            case R.id.btn_settings:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivityForResult(settingsIntent, PREFERENCES_SETTINGS_REQUEST);
                break;
            case R.id.btn_statistics:
                Intent statisticsIntent = new Intent(this, StatisticsActivity.class);
                startActivity(statisticsIntent);
                break;
            case R.id.btn_rules:
                Intent gameRulesIntent = new Intent(this, GameRulesActivity.class);
                startActivity(gameRulesIntent);
                break;
            case R.id.btn_facebook:
                HelperClass.FacebookShareApplication(this, uiHelper, getApplicationContext());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isProcessed = false;
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("Activity", "Success!");
            }
        });
        // The Facebook callback above runs for every request code. Only the settings result
        // reloads the locale and rebuilds the screen, whatever resultCode is.
        switch( requestCode ) {
            case PREFERENCES_SETTINGS_REQUEST:
                PreferenceManager.setDefaultValues(this, R.xml.pref_settings, false);
                initControls();
                break;
            default:
                break;
        }
        if( !isProcessed) super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The locale has to be set before setContentView so that the inflated layout picks up strings
     * in the chosen language. The language setting is lowercased to form the language code.
     * Because this method runs again after settings, every listener and the ad view are recreated
     * from scratch.
     */
    private void initControls() {
        Resources res =getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        Settings.Initialize(PreferenceManager.getDefaultSharedPreferences(this));
        conf.locale = new Locale(Settings.getApplicationLanguage().toLowerCase());
        res.updateConfiguration(conf, dm);

        setContentView(R.layout.activity_home_page);

        Button newGameButton = (Button) findViewById(R.id.btn_start_new_game);
        newGameButton.setOnClickListener(this);

        Button settingsButton = (Button) findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(this);

        Button statisticsButton = (Button) findViewById(R.id.btn_statistics);
        statisticsButton.setOnClickListener(this);

        Button rulesButton = (Button) findViewById(R.id.btn_rules);
        rulesButton.setOnClickListener(this);

        ImageButton facebookShare = (ImageButton) findViewById(R.id.btn_facebook);
        facebookShare.setOnClickListener(this);

        //ad control; the banner of the layout being replaced is released first
        if(bannerAdView != null) bannerAdView.destroy();
        bannerAdView = (AdView) findViewById(R.id.homePageBannerAdView);
        // The banner appears only once an ad loads and is hidden again on failure, so the layout
        // never keeps an empty ad slot.
        bannerAdView.setAdListener(new AdListener() { // AdListener is optional
            @Override
            public void onAdLoaded() {
                bannerAdView.setVisibility(AdView.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorcode){
                bannerAdView.setVisibility(AdView.GONE);
                Log.d("Ad Listener", HelperClass.getAdMobErrorDescription(errorcode));
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("039e09a1437cdacb")
                .build();
        bannerAdView.loadAd(adRequest);
    }

}
