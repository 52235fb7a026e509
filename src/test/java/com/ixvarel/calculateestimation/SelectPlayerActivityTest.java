/*
 * Covers player selection under Robolectric and supplies the helpers other tests use to reach it:
 * openFromHomePage goes through HomePage's New game, and addPlayer answers the add dialog. The
 * test adds, selects, deselects and deletes players, then reads each row after repopulating the
 * ListView. A game starts only with four selected players, whose parcelled records carry database
 * ids.
 */
package com.ixvarel.calculateestimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvarel.calculateestimation.Utils.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Player selection as New game opens it: adding, selecting, deleting players and starting a game.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectPlayerActivityTest {

    /** Opens player selection the way HomePage's New game does when no game is saved. */
    static SelectPlayerActivity openFromHomePage() {
        // Goes through HomePage, so the intent and its flags are the ones a user's tap produces.
        HomePage home = HomePageTest.launch();
        home.findViewById(R.id.btn_start_new_game).performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SelectPlayerActivity.class, intent).setup().get();
    }

    /** Answers the "Add player" dialog with the given name. */
    static void addPlayer(SelectPlayerActivity activity, String name) {
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_option_add_new_player);
        // The add dialog's view is an EditText, and its positive button stores the name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the dialog before the next add or read.
        ShadowLooper.idleMainLooper();
    }

    private static ListView list(SelectPlayerActivity activity) {
        ListView listView = (ListView) activity.findViewById(R.id.selectPlayersListview);
        // Robolectric does not lay the list out, so populateItems() creates the row views; it is
        // called after each change so getChildAt sees current rows.
        Shadows.shadowOf(listView).populateItems();
        return listView;
    }

    /**
     * Joins the name and games-played texts, as in "Adam | Games played: 0".
     */
    private static String row(ListView listView, int position) {
        android.view.View view = listView.getChildAt(position);
        return ((TextView) view.findViewById(R.id.playerNameTextView)).getText() + " | "
                + ((TextView) view.findViewById(R.id.playerDetailsTotalGamesTextView)).getText();
    }

    private static int checkImage(ListView listView, int position) {
        ImageView check = (ImageView) listView.getChildAt(position).findViewById(R.id.playerSelectCheckImage);
        // The resource id the check image was loaded from distinguishes on from off.
        return Shadows.shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playersAreAddedSelectedDeletedAndStartTheGame() {
        SelectPlayerActivity activity = openFromHomePage();
        // Names are added out of order, with one entry made only of spaces.
        for (String name : new String[] {"Dana", "Adam", "   ", "Bella", "Carl", "Eve"}) {
            addPlayer(activity, name);
        }
        ListView listView = list(activity);
        // The blank name is ignored; the list comes back from SQLite in name order.
        assertEquals(5, listView.getAdapter().getCount());
        assertEquals("Adam | Games played: 0", row(listView, 0));
        assertEquals("Eve | Games played: 0", row(listView, 4));

        // Fewer than four selected: Start game refuses.
        Shadows.shadowOf(listView).performItemClick(0);
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_option_start_game);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.select_four_players), Shadows.shadowOf(error).getMessage());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A refused start launches nothing.
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());

        // A tap toggles the check image; a fifth player is refused.
        for (int position = 1; position < 5; position++) {
            Shadows.shadowOf(listView).performItemClick(position);
        }
        assertEquals(activity.getString(R.string.max_four_player_seleced),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Repopulated so the rows show the new check images.
        listView = list(activity);
        assertEquals(R.drawable.com_facebook_button_check_on, checkImage(listView, 0));
        assertEquals(R.drawable.com_facebook_button_check_off, checkImage(listView, 4));
        // Tapping Adam again unselects him, leaving three players selected.
        Shadows.shadowOf(listView).performItemClick(0);
        listView = list(activity);
        assertEquals(R.drawable.com_facebook_button_check_off, checkImage(listView, 0));

        // A long press offers Delete.
        listView.showContextMenuForChild(listView.getChildAt(0));
        AlertDialog contextMenu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", Shadows.shadowOf(contextMenu).getAdapter().getItem(0).toString());
        Shadows.shadowOf(contextMenu).clickOnItem(0);
        listView = list(activity);
        assertEquals(4, listView.getAdapter().getCount());
        assertEquals("Bella | Games played: 0", row(listView, 0));

        // Four selected (Adam was unselected, then deleted): Start game opens the score sheet.
        Shadows.shadowOf(listView).performItemClick(3);
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_option_start_game);
        Intent newGame = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NewGameActivity.class.getName(), newGame.getComponent().getClassName());
        List<String> names = new ArrayList<>();
        for (Player player : newGame.<Player>getParcelableArrayListExtra(NewGameActivity.PLAYER_PLAYERS_ARRAY_KEY)) {
            names.add(player.getPlayerName());
            // Each player carries a nonzero id from the database.
            assertNotEquals(0, player.getId());
        }
        // The players arrive in list order.
        assertEquals("[Bella, Carl, Dana, Eve]", names.toString());
    }
}
