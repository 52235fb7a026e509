/*
 * Drives the bidding screen under Robolectric the way a player would. The score sheet's New round
 * button starts it for a result. The helpers swipe the pager to a seat's page, fill its field,
 * check boxes and spinners, and press Done from the menu. Done either finishes the screen with the
 * bids as extras or leaves a dialog whose title names the refused rule. NewGameActivityTest reuses
 * open, bid and done to play whole rounds, so these helpers take all input through clicks and
 * spinner positions.
 */
package com.ixvarel.calculateestimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvarel.calculateestimation.Utils.Call;
import com.ixvarel.calculateestimation.Utils.Enums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The bidding screen that the score sheet's "New round" opens: four bid pages, the checks on
 * Done, and cancelling.
 */
@RunWith(RobolectricTestRunner.class)
public class BiddingActivityTest {

    /** Opens the bidding screen with the intent the score sheet builds for "New round". */
    static BiddingActivity open(NewGameActivity sheet) {
        // Clicking the real button makes the score sheet build the same intent a played round
        // starts with.
        sheet.findViewById(R.id.newRoundButton).performClick();
        // Takes the sheet's pending start-for-result request. Its request code is checked so the
        // result can later be routed back to the sheet.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(BiddingActivity.BIDDING_ACTIVITY_REQUEST, started.requestCode);
        // setup() runs create, start, resume and visible, so the menu and the pager exist before
        // the first bid.
        BiddingActivity bidding = Robolectric.buildActivity(BiddingActivity.class, started.intent).setup().get();
        // Runs work posted during setup, such as the pager attaching its fragments, so page() can
        // find them.
        ShadowLooper.idleMainLooper();
        return bidding;
    }

    /** Swipes to a player's page and returns its view. */
    static View page(BiddingActivity bidding, int player) {
        ((ViewPager) bidding.findViewById(R.id.pager)).setCurrentItem(player);
        // The pager creates the page's fragment through the looper, so findFragmentByTag can come
        // back empty without this idle.
        ShadowLooper.idleMainLooper();
        // "android:switcher:<pager id>:<position>" is the tag the support FragmentPagerAdapter
        // gives its fragments, so position 0 is player one's page.
        return bidding.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + player).getView();
    }

    /**
     * Fills one page as a player does: ordered tricks (null leaves it empty), the check boxes,
     * and the risk and trump spinners by position.
     */
    static void bid(BiddingActivity bidding, int player, String ordered, boolean call, boolean with,
                    boolean fixed, int risk, int suit) {
        // The page is fetched after swiping to it, so the view is the one now on screen.
        View page = page(bidding, player);
        // A null count keeps whatever the field already holds, so a page can be re-ticked without
        // retyping.
        if (ordered != null) {
            ((EditText) page.findViewById(R.id.edit_ordered_tricks)).setText(ordered);
        }
        // Boxes are set in the order call, with, fixed, and each click runs the screen's own
        // rules. Checking call here can clear a with box ticked earlier, and the with step then
        // finds nothing to undo.
        setChecked((CheckBox) page.findViewById(R.id.checkbox_is_call), call);
        setChecked((CheckBox) page.findViewById(R.id.checkbox_is_with), with);
        setChecked((CheckBox) page.findViewById(R.id.checkbox_is_fixed_round), fixed);
        ((Spinner) page.findViewById(R.id.spinner_risk_type)).setSelection(risk);
        ((Spinner) page.findViewById(R.id.spinner_trump_type)).setSelection(suit);
        // Lets work posted by the spinner selections run before the next page or Done reads the
        // bid.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks only on a mismatch, because a click toggles; calling bid twice with the same values
     * leaves the box unchanged.
     */
    private static void setChecked(CheckBox box, boolean checked) {
        if (box.isChecked() != checked) {
            box.performClick();
        }
    }

    /** Menu Done; returns the latest dialog's title, or null when the bids were returned. */
    static String done(BiddingActivity bidding) {
        // Clears dialogs from earlier Done presses, so a null latest dialog means this press
        // opened none.
        ShadowAlertDialog.reset();
        Shadows.shadowOf(bidding).clickMenuItem(R.id.done_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No dialog means Done accepted the bids and finished the screen.
        if (dialog == null) {
            return null;
        }
        // Closes the refusal so the next Done starts from the pages again; the title is still
        // readable from the shadow afterwards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return Shadows.shadowOf(dialog).getTitle().toString();
    }

    static NewGameActivity scoreSheet() {
        // The four names are new and already in name order, so selecting by list position seats
        // Bella, Carl, Dana and Eve on pages 0 to 3.
        return NewGameActivityTest.openScoreSheet("Bella", "Carl", "Dana", "Eve");
    }

    @Test
    public void fourTitledPagesReturnTheBidsOnDone() {
        BiddingActivity bidding = open(scoreSheet());
        // "With" checked first: checking "call" afterwards drops it.
        bid(bidding, 0, "5", false, true, false, 0, 0);
        ViewPager pager = (ViewPager) bidding.findViewById(R.id.pager);
        // The title strip is the pager's first child; its middle child shows the title of the
        // current page.
        PagerTitleStrip strip = (PagerTitleStrip) pager.getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());

        View first = page(bidding, 0);
        assertEquals("BELLA'S BID", ((TextView) strip.getChildAt(1)).getText().toString());
        // With call unticked, the trump spinner and the fixed-round box stay hidden.
        assertEquals(View.GONE, first.findViewById(R.id.spinner_trump_type).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.checkbox_is_fixed_round).getVisibility());
        // Trump position 2 on the caller's page comes back as ARG_IS_SUIT, and the fixed box as
        // ARG_IS_FIXED.
        bid(bidding, 0, "5", true, false, true, 0, 2);
        first = page(bidding, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.spinner_trump_type).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.checkbox_is_fixed_round).getVisibility());

        // Bids 5, 5, 0 and 2 total 12. Carl bids with the caller, and Eve's risk position 2 reads
        // back as DoubleRisk.
        bid(bidding, 1, "5", false, true, false, 0, 0);
        bid(bidding, 2, "0", false, false, false, 0, 0);
        bid(bidding, 3, "2", false, false, false, 2, 0);
        // Page 3 was bid last, so it is still showing and the strip carries Eve's title.
        assertEquals("EVE'S BID", ((TextView) strip.getChildAt(1)).getText().toString());

        assertNull(done(bidding));
        assertTrue(bidding.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(bidding).getResultCode());
        Intent result = Shadows.shadowOf(bidding).getResultIntent();
        // Each seat's bid returns as a Call under its own key, while suit and fixed round are
        // separate extras.
        Call caller = result.getParcelableExtra(BiddingActivity.ARG_CALL_PLAYER_ONE);
        Call with = result.getParcelableExtra(BiddingActivity.ARG_CALL_PLAYER_TWO);
        Call risky = result.getParcelableExtra(BiddingActivity.ARG_CALL_PLAYER_FOUR);
        assertEquals(5, caller.getOrdered());
        assertTrue(caller.getIsCall());
        assertFalse(caller.getIsWith());
        assertTrue(with.getIsWith());
        assertFalse(with.getIsCall());
        assertEquals(Enums.RiskType.DoubleRisk, risky.getRiskType());
        assertEquals(2, result.getIntExtra(BiddingActivity.ARG_IS_SUIT, -1));
        assertTrue(result.getBooleanExtra(BiddingActivity.ARG_IS_FIXED, false));
    }

    @Test
    public void bidsSurviveARotation() {
        NewGameActivity sheet = scoreSheet();
        // Starts the screen by hand instead of with open() because recreate() needs the
        // ActivityController.
        sheet.findViewById(R.id.newRoundButton).performClick();
        ActivityController<BiddingActivity> controller = Robolectric.buildActivity(BiddingActivity.class,
                Shadows.shadowOf(sheet).getNextStartedActivityForResult().intent).setup();
        bid(controller.get(), 0, "2", false, false, false, 0, 0);
        bid(controller.get(), 1, "1", false, false, false, 0, 0);
        // Dana calls 6 in trump position 3; the four bids total 12.
        bid(controller.get(), 2, "6", true, false, false, 0, 3);
        bid(controller.get(), 3, "3", false, false, false, 0, 0);
        page(controller.get(), 0);
        // recreate() destroys the activity and builds a new one from its saved state, so the bids
        // must come back from that state, not from the old views.
        controller.recreate();

        // The controller now holds the new instance, and Done is pressed on that one.
        BiddingActivity bidding = controller.get();
        assertNull(done(bidding));
        Intent result = Shadows.shadowOf(bidding).getResultIntent();
        Call caller = result.getParcelableExtra(BiddingActivity.ARG_CALL_PLAYER_THREE);
        assertEquals(6, caller.getOrdered());
        assertTrue(caller.getIsCall());
        assertEquals(3, ((Call) result.getParcelableExtra(BiddingActivity.ARG_CALL_PLAYER_FOUR)).getOrdered());
        // The trump position also survives, read from the recreated caller's page.
        assertEquals(3, result.getIntExtra(BiddingActivity.ARG_IS_SUIT, -1));
    }

    @Test
    public void cancelAsksAndReturnsNothing() {
        BiddingActivity bidding = open(scoreSheet());
        // Cancelling from the menu asks first; the negative answer keeps the screen open.
        Shadows.shadowOf(bidding).clickMenuItem(R.id.menu_option_cancel_bidding);
        NewGameActivityTest.choose(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(bidding.isFinishing());

        // Back asks as well; confirming finishes with RESULT_CANCELED and no intent, so the sheet
        // receives no bids.
        bidding.onBackPressed();
        NewGameActivityTest.choose(DialogInterface.BUTTON_POSITIVE);
        assertTrue(bidding.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(bidding).getResultCode());
        assertNull(Shadows.shadowOf(bidding).getResultIntent());
    }

    @Test
    public void doneRefusesEachKindOfWrongBid() {
        BiddingActivity bidding = open(scoreSheet());
        // Each step below changes one page and presses Done again, so every refusal title is
        // checked in turn.
        bid(bidding, 0, "4", false, false, false, 0, 0);
        bid(bidding, 1, "3", false, false, false, 0, 0);
        bid(bidding, 2, "2", false, false, false, 0, 0);
        // Player four left empty.
        assertEquals(bidding.getString(R.string.dlg_title_non_valid_ordered_tricks), done(bidding));
        // A count of 14 gets the same refusal as an empty field.
        bid(bidding, 3, "14", false, false, false, 0, 0);
        assertEquals(bidding.getString(R.string.dlg_title_non_valid_ordered_tricks), done(bidding));

        bid(bidding, 3, "3", false, false, false, 0, 0);
        // Bids 4, 3, 2 and 3 are all valid, but no one has called.
        assertEquals(bidding.getString(R.string.dlg_title_no_call_set), done(bidding));

        // Carl calls 3 in trump position 1 while Bella bids 4, so a bid above the call is refused.
        bid(bidding, 1, "3", true, false, false, 0, 1);
        assertEquals(bidding.getString(R.string.dlg_title_error_highest_bid_should_be_call), done(bidding));

        // Calling on the highest bid moves the call there; the bids now total 13.
        bid(bidding, 0, "4", true, false, false, 0, 1);
        bid(bidding, 2, "2", false, false, false, 0, 0);
        bid(bidding, 3, "4", false, false, false, 0, 0);
        // 4 + 3 + 2 + 4 makes 13, which is refused.
        assertEquals(bidding.getString(R.string.dlg_title_error_total_ordered_tricks), done(bidding));

        // Eve's 5 brings the total to 14, which is not reported; her bid above Bella's call of 4
        // is.
        bid(bidding, 3, "5", false, false, false, 0, 0);
        assertEquals(bidding.getString(R.string.dlg_title_error_highest_bid_should_be_call), done(bidding));
        // Bids 4, 3, 2 and 2 total 11 with the call on the highest bid, and Done accepts.
        bid(bidding, 3, "2", false, false, false, 0, 0);
        assertNull(done(bidding));
        Call moved = Shadows.shadowOf(bidding).getResultIntent().getParcelableExtra(BiddingActivity.ARG_CALL_PLAYER_TWO);
        // Carl's tick was cleared when Bella called, so his returned Call carries no call flag.
        assertFalse(moved.getIsCall());
    }
}
