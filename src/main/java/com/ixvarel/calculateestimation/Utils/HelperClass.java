/*
 * Static helpers shared across the app, with no instances. Several pairs convert the Suit,
 * RiskType and PlayerSortType enums to and from small integer codes, and each pair must keep its
 * numbering in step so values survive a round trip. Other helpers map enums to drawables or
 * localized labels, downscale a bitmap resource, and save or load the one current Game as JSON in
 * an app-private file. The Facebook sharing path runs from FacebookSharePhoto to an open session,
 * then through a permission check, and finally to publishPhoto. publishPhoto stores the calling
 * NewGameActivity in a static field so the asynchronous upload callback can close its progress
 * dialog.
 */
package com.ixvarel.calculateestimation.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.ixvarel.calculateestimation.NewGameActivity;
import com.ixvarel.calculateestimation.R;
import com.ixvarel.calculateestimation.Utils.Enums.PlayerSortType;
import com.ixvarel.calculateestimation.Utils.Enums.RiskType;
import com.ixvarel.calculateestimation.Utils.Enums.Suit;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

public class HelperClass {
	/**
	 * Used by both the save and the read method, so the two always address the same file.
	 */
	private static final String savedGameFileName = "LastGameSaved";
	/**
	 * Set by publishPhoto and read later, from the upload callback, through
	 * dismissFacebookShareProgressDialog.
	 */
	private static NewGameActivity newGameActivity;
	
	/**
	 * Returns 0 for null, non-numeric or out-of-range text, so a caller cannot tell a failed parse
	 * from a real "0".
	 */
	public static int tryParseInt(String intString){
		int parsedInt = 0;
		try{
			parsedInt = Integer.parseInt(intString);
		}
		catch(Exception ex){
			
		}
		return parsedInt;
	}
	
	/**
	 * Suits without a case here, such as NoTrump, yield resource id 0, which callers must treat as
	 * no image.
	 */
	public static int getSuitDrawableID(Suit suit){
		int resourceId = 0;
		
		switch(suit){
			case Spades:
				resourceId = R.drawable.png_spades;
				break;
			case Hearts:
				resourceId = R.drawable.png_hearts;
				break;
			case Diamonds:
				resourceId = R.drawable.png_diamonds;
				break;
			case Clubs:
				resourceId = R.drawable.png_clubs;
				break;
		}
		
		return resourceId;
	}
	
	/**
	 * The localized suit label always comes back prefixed with "&"; a suit not listed gives just
	 * "&".
	 */
	public static String ConvertSuitToLetter(Suit suit, Context context){
		String returnValue = "";
		
		switch(suit){
			case NoTrump:
				returnValue += context.getResources().getString(R.string.no_trump_trans);
				break;
			case Spades:
				returnValue += context.getResources().getString(R.string.spades_trans);
				break;
			case Hearts:
				returnValue += context.getResources().getString(R.string.hearts_trans);
				break;
			case Diamonds:
				returnValue += context.getResources().getString(R.string.diamonds_trans);
				break;
			case Clubs:
				returnValue += context.getResources().getString(R.string.clubs_trans);
				break;
		}
		
		return "&" + returnValue;
	}
	
	/**
	 * Codes 0 to 6 must match ConvertIntToPlayerSortType; a constant without a case here yields
	 * -1.
	 */
	public static int ConvertPlayerSortTypeToInt(PlayerSortType playerSortType){
		int returnValue = -1;

		switch (playerSortType) {
		case SortByName:
			returnValue = 0;
			break;
		case SortByNumberOfGame:
			returnValue = 1;
			break;
		case SortByHighestScore:
			returnValue = 2;
			break;
		case SortByRankOneCount:
			returnValue = 3;
			break;
		case SortByRankTwoCount:
			returnValue = 4;
			break;
		case SortByRankThreeCount:
			returnValue = 5;
			break;
		case SortByRankFourCount:
			returnValue = 6;
			break;
		}

		return returnValue;
	}
	
	/**
	 * Unknown codes, including -1 from the method above, fall back to SortByName.
	 */
	public static PlayerSortType ConvertIntToPlayerSortType(int intValue) {
		PlayerSortType returnValue = PlayerSortType.SortByName;

		switch (intValue) {
		case 0:
			returnValue = PlayerSortType.SortByName;
			break;
		case 1:
			returnValue = PlayerSortType.SortByNumberOfGame;
			break;
		case 2:
			returnValue = PlayerSortType.SortByHighestScore;
			break;
		case 3:
			returnValue = PlayerSortType.SortByRankOneCount;
			break;
		case 4:
			returnValue = PlayerSortType.SortByRankTwoCount;
			break;
		case 5:
			returnValue = PlayerSortType.SortByRankThreeCount;
			break;
		case 6:
			returnValue = PlayerSortType.SortByRankFourCount;
			break;
		}

		return returnValue;
	}
	
	/**
	 * Codes 0 to 4 are the inverse of ConvertIntToSuit; a constant not listed yields -1, which
	 * that method maps to NoTrump.
	 */
	public static int ConvertSuitToInt(Suit suit){
		int returnValue = -1;
		
		switch(suit){
			case NoTrump:
				returnValue = 0;
				break;
			case Spades:
				returnValue = 1;
				break;
			case Hearts:
				returnValue = 2;
				break;
			case Diamonds:
				returnValue = 3;
				break;
			case Clubs:
				returnValue = 4;
				break;
		}
		
		return returnValue;
	}
	
	public static Suit ConvertIntToSuit(int intValue){
		Suit returnValue = Suit.NoTrump;
		
		switch(intValue){
			case 0:
				returnValue = Suit.NoTrump;
				break;
			case 1:
				returnValue = Suit.Spades;
				break;
			case 2:
				returnValue = Suit.Hearts;
				break;
			case 3:
				returnValue = Suit.Diamonds;
				break;
			case 4:
				returnValue = Suit.Clubs;
				break;
		}
		
		return returnValue;
	}
	
	
	/**
	 * NoRisk produces an empty label, so callers can append the result without a check.
	 */
	public static String ConvertRiskTypeToLetter(RiskType riskType, Context context){
		String returnValue = "";
		
		switch(riskType){
			case NoRisk:
				returnValue += "";
				break;
			case Risk:
				returnValue += context.getResources().getString(R.string.risk_trans);
				break;
			case DoubleRisk:
				returnValue += context.getResources().getString(R.string.double_risk_trans);
				break;
			case TripleRisk:
				returnValue += context.getResources().getString(R.string.triple_risk_trans);
				break;
		}
		
		return returnValue;
	}
	
	public static int ConvertRiskTypeToInt(RiskType riskType){
		int returnValue = -1;
		
		switch(riskType){
			case NoRisk:
				returnValue = 0;
				break;
			case Risk:
				returnValue = 1;
				break;
			case DoubleRisk:
				returnValue = 2;
				break;
			case TripleRisk:
				returnValue = 3;
				break;
		}
		
		return returnValue;
	}
	
	/**
	 * Only 1, 2 and 3 are mapped explicitly; 0, -1 and any other value all become NoRisk.
	 */
	public static RiskType ConvertIntToRiskType(int intValue){
		RiskType returnValue;
		
		switch(intValue){
			case 1:
				returnValue = RiskType.Risk;
				break;
			case 2:
				returnValue = RiskType.DoubleRisk;
				break;
			case 3:
				returnValue = RiskType.TripleRisk;
				break;
			default:
				returnValue = RiskType.NoRisk;
				break;
		}
		
		return returnValue;
	}

	/**
	 * Example: a 400 by 300 resource resized to 100 by 100 gives factors 4.0 and 3.0, so the
	 * sample size is 4. The decoder then loads roughly 100 by 75 pixels, and the final step
	 * stretches that to 100 by 100 without keeping the aspect ratio.
	 */
	public static Bitmap resize(float new_width, float new_height, int resource_id,  Context context){
		Options options_1 = new Options();        
		options_1.inJustDecodeBounds = true; 

		// We will get the dimensions without loading the bitmap into memory
		BitmapFactory.decodeResource(context.getResources(), resource_id, options_1); 
		// The first decode only fills outWidth and outHeight, so these ratios cost no pixel
		// memory.
		float scale_factor_width = options_1.outWidth / new_width; 
		float scale_factor_height = options_1.outHeight / new_height; 

		// Use the largest calculate scaled factor as inSampleSize and then load the bitmap
		Options options_2 = new Options();  
		// The cast truncates, so a factor of 3.9 samples by 3; when the target is larger than the
		// source the factor truncates to 0, which the decoder treats as full size.
		options_2.inSampleSize = (int)Math.max(scale_factor_width,scale_factor_height); 
		Bitmap rough_bitmap = BitmapFactory.decodeResource(context.getResources(), resource_id, options_2); 

		// This will scale the bitmap to the desired final dimensions
		Bitmap final_bitmap = Bitmap.createScaledBitmap(rough_bitmap, (int)new_width, (int)new_height, true);
		return final_bitmap;
	}
	
	/**
	 * Overwrites the single saved-game file, private to the app; failures
	 * are only printed, so the caller cannot tell whether the save happened.
	 */
	public static void SaveGameToFile(Game game, Context context){
		Gson gson = new Gson();

    	String jsonRepresentation = gson.toJson(game);

    	try{
    		FileOutputStream fileOutputStream = context.openFileOutput(savedGameFileName, Context.MODE_PRIVATE);
    		// Written with the platform default charset, which matches the default decoding used
    		// by ReadGameFromFile.
    		fileOutputStream.write(jsonRepresentation.getBytes());
    		fileOutputStream.close();
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
	}
	
	/**
	 * Returns null when no saved file exists, when reading fails, or when the JSON cannot be
	 * turned into a Game; callers must handle null.
	 */
	public static Game ReadGameFromFile(Context context){
		Game game = null;
		
		Gson gson = new Gson();
		
		
    	try {
    		FileInputStream fileInputStream = context.openFileInput(savedGameFileName);
    		ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
    	    byte[] buffer = new byte[1024];
    	    int readCount;
    	    // Only the bytes each read returns are kept, and the text is decoded once at the end, so
    	    // a character split between two reads stays whole.
    	    try {
    	        while ((readCount = fileInputStream.read(buffer)) != -1) {
    	            fileContent.write(buffer, 0, readCount);
    	        }
    	    }
    	    finally {
    	        fileInputStream.close();
    	    }
    	    
    	    // Trimming drops surrounding whitespace before Gson parses the text into a Game.
    	    game = gson.fromJson(fileContent.toString().trim(), Game.class);
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    	
		
		return game;
	}
	
	/**
	 * Prefers the native share dialog and registers its pending call with uiHelper, so the result
	 * comes back through that helper; otherwise it falls back to the web feed dialog.
	 */
	public static void FacebookShareApplication(Activity activity, UiLifecycleHelper uiHelper, Context context) {
		if (FacebookDialog.canPresentShareDialog(context, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog shareDialogBuilder = new FacebookDialog.ShareDialogBuilder(activity)
				.setLink("https://play.google.com/store/apps/details?id=com.ixvarel.calculateestimation")
				.build();
	        
	        uiHelper.trackPendingDialogCall(shareDialogBuilder.present());
		}
		else {
			publishFeedDialog(activity);
		}
	}
	
	public static void publishFeedDialog(Context activity) {
	    Bundle params = new Bundle();
	    params.putString("name", "Estimation Calculator");
	    params.putString("caption", "play.google.com");
	    params.putString("description", "Get Estimation Calculator on the Play Store. See screenshots and ratings, and read customer reviews.");
	    params.putString("link", "https://play.google.com/store/apps/details?id=com.ixvarel.calculateestimation");
	    params.putString("picture", "http://a3.mzstatic.com/us/r30/Purple/v4/18/6d/04/186d043c-bb79-6195-f770-28ac67fd4072/mzl.pcfgplvr.175x175-75.jpg");

	    // The dialog is configured directly through the builder with the app's name, description,
	    // caption, link and picture.
	    WebDialog feedDialog = (
	        new WebDialog.FeedDialogBuilder(activity))
	            .setName("Estimation Calculator")
	            .setDescription("Get Estimation Calculator on the Play Store. See screenshots and ratings, and read customer reviews.")
	            .setCaption("play.google.com")
	            .setLink("https://play.google.com/store/apps/details?id=com.ixvarel.calculateestimation")
	            .setPicture("http://a3.mzstatic.com/us/r30/Purple/v4/18/6d/04/186d043c-bb79-6195-f770-28ac67fd4072/mzl.pcfgplvr.175x175-75.jpg") 
	            .build();
	        
	    feedDialog.show();
	}
	
	@SuppressWarnings("deprecation")
	public static void FacebookSharePhoto(final Activity activity, final Bitmap bmp){
    	// The callback runs on session state changes. An opened session without publish permission
    	// triggers a permission request, and one that has it uploads the photo.
    	Session.openActiveSession(activity, true, new Session.StatusCallback() {

            // callback when session changes state
            @Override
            public void call(Session session, SessionState state, Exception exception) {
            	// Errors other than a cancellation are ignored silently, and a session that is not
            	// yet open does nothing.
            	if(exception == null){
            		if (session.isOpened()) {
	            		if (!checkPermissions(session)) {
	            	        requestPermissions(session, activity);
	            	    } else {
	            	    	publishPhoto(session, activity, bmp);
	            	    }
	            	}
	            }
            	else {
            		// Exact class comparison, so only this exception type, not a subclass, shows
            		// the notice that the post was not published.
            		if(exception.getClass() == FacebookOperationCanceledException.class){
            			AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(activity);
        				errorDialogBuilder.setTitle(R.string.permission_not_granted);
        				errorDialogBuilder.setMessage(R.string.post_not_published);
        				errorDialogBuilder.setNegativeButton(R.string.ok, null);
        				errorDialogBuilder.setCancelable(false);
        				
        				errorDialogBuilder.create().show();
            		}
            	}
            }

        });
    }
	
	private static void dismissFacebookShareProgressDialog(){
		newGameActivity.dismissFacebookShareProgressDialog();
	}
	
	public static void publishPhoto(Session session, Activity activity, Bitmap bmp) {
		// The activity must be a NewGameActivity, or the cast throws; it is kept statically so the
		// callback below can reach it.
		newGameActivity = (NewGameActivity)activity;
		final NewGameActivity act = newGameActivity;
		// The progress dialog opens before the upload starts and is dismissed in onCompleted just
		// before the result dialog appears, whether the post succeeded or failed.
		act.showFacebookShareProgressDialog();
		
	    Request uploadPhotoRequest = Request.newUploadPhotoRequest(session, bmp, new Request.Callback() {
			
			@Override
			public void onCompleted(Response response) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(act);
				if(response.getError() != null){
					dialogBuilder.setTitle(R.string.error_while_posting);
					dialogBuilder.setMessage(R.string.post_not_published);
				}
				else{
					dialogBuilder.setTitle(R.string.post_published);
					dialogBuilder.setMessage(R.string.post_successfully_published);
				}
				
				dialogBuilder.setNegativeButton(R.string.ok, null);
				dialogBuilder.setCancelable(false);
				
				dismissFacebookShareProgressDialog();
				
				dialogBuilder.create().show();
			}
		});
	 
	    // Execute the request asynchronously.
	    uploadPhotoRequest.executeAsync();
	}
	
	/**
	 * A null session counts as lacking permission.
	 */
	public static boolean checkPermissions(Session session) {
		if (session != null) {
			return session.getPermissions().contains("publish_actions");
		}
	    else {
	        return false;
	    }
	}
	
	/**
	 * Does nothing for a null session; the outcome arrives through the session's state callback,
	 * not as a return value.
	 */
	public static void requestPermissions(Session session, Activity activity) {
	    if (session != null) {
	        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, Arrays.asList("publish_actions")); 
	        session.requestNewPublishPermissions(newPermissionsRequest);
	    }
	}
	
	/**
	 * Codes 0 to 3 get fixed English text; any other code returns an empty string.
	 */
	public static String getAdMobErrorDescription(int errorCode){
		String errorReason = "";
		
		switch(errorCode){
		case 0:
			errorReason = "Internal error";
			break;
		case 1:
			errorReason = "Invalid request";
			break;
		case 2:
			errorReason = "Network Error";
			break;
		case 3:
			errorReason = "No fill";
			break;
		}
		
		return errorReason;
	}
}
