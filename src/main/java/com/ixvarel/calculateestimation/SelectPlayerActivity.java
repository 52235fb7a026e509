package com.ixvarel.calculateestimation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvarel.calculateestimation.Utils.EstimationCalculatorDatabase;
import com.ixvarel.calculateestimation.Utils.Player;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lets the user pick exactly four players from the database to start a game, add new players
 * through a dialog, and delete players through a long-press context menu.
 */
public class SelectPlayerActivity extends Activity implements ListView.OnItemClickListener {

    /**
     * PLAYER_PLAYERS_ARRAY_KEY names the full list in saved state and also names the selected
     * players in the intent sent to NewGameActivity.
     */
    private static final String
            PLAYER_PLAYERS_ARRAY_KEY = "players_array_key",
            PLAYER_SELECTED_PLAYERS_ARRAY_KEY = "selected_players_array_key";
    private static final int CONTEXT_MENU_DELETE_KEY = 1;
    ListView listView;
    List<Player> listViewAdapterSource;
    List<Player> selectedPlayers;
    EstimationCalculatorDatabase database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_player);
        listView = (ListView) findViewById(R.id.selectPlayersListview);
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);
        database = new EstimationCalculatorDatabase(this);
        listViewAdapterSource = database.getPlayersArray();
        selectedPlayers = new ArrayList<Player>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is made on each resume so that it picks up the lists that
        // onRestoreInstanceState may have replaced after onCreate.
        listView.setAdapter(new selectPlayerListAdapter(this, listViewAdapterSource, selectedPlayers));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_players_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed = false;
        int id = item.getItemId();
        switch(id) {
            case R.id.menu_option_add_new_player:
                isProcessed = true;
                getPlayerName();
                break;
            case R.id.menu_option_start_game:
                isProcessed = true;
                startGame();
                break;
        }
        return (isProcessed ? true : super.onOptionsItemSelected(item));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelableArrayList(PLAYER_PLAYERS_ARRAY_KEY, new ArrayList<Player>(listViewAdapterSource));
        savedInstanceState.putParcelableArrayList(PLAYER_SELECTED_PLAYERS_ARRAY_KEY, new ArrayList<Player>(selectedPlayers));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Both lists are replaced with the copies from the bundle. The adapter is attached later
        // in onResume, so it sees these lists.
        listViewAdapterSource = savedInstanceState.getParcelableArrayList(PLAYER_PLAYERS_ARRAY_KEY);
        selectedPlayers = savedInstanceState.getParcelableArrayList(PLAYER_SELECTED_PLAYERS_ARRAY_KEY);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.selectPlayersListview) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            menu.setHeaderTitle(listViewAdapterSource.get(info.position).getPlayerName());
            menu.add(0, CONTEXT_MENU_DELETE_KEY, 0, R.string.delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemId = item.getItemId();
        if( menuItemId == CONTEXT_MENU_DELETE_KEY) {
            Player playerToRemove = listViewAdapterSource.get(info.position);
            // The player is removed from the database first and then from both in-memory lists.
            // Matching is by id, because the selected list can hold separate instances of the same
            // player.
            database.deletePlayer(playerToRemove);
            removePlayerFromList(playerToRemove, selectedPlayers);
            removePlayerFromList(playerToRemove, listViewAdapterSource);
            ((selectPlayerListAdapter)listView.getAdapter()).setSelectedPlayersList(selectedPlayers);
            ((selectPlayerListAdapter)listView.getAdapter()).setAdapterListSource(listViewAdapterSource);
            ((selectPlayerListAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
        return true;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Player currentPlayer = listViewAdapterSource.get(position);
        // A tap toggles selection. A fifth player is refused with a dialog, so selectedPlayers
        // never holds more than four.
        if( checkIfPlayerExists(currentPlayer, selectedPlayers) ) {
            removePlayerFromList(currentPlayer, selectedPlayers);
            ((selectPlayerListAdapter) listView.getAdapter()).setSelectedPlayersList(selectedPlayers);
            ((selectPlayerListAdapter) listView.getAdapter()).notifyDataSetChanged();
        } else {
            if( selectedPlayers.size() < 4) {
                selectedPlayers.add(currentPlayer);
                ((selectPlayerListAdapter) listView.getAdapter()).setSelectedPlayersList(selectedPlayers);
                ((selectPlayerListAdapter) listView.getAdapter()).notifyDataSetChanged();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.error_select_players);
                alertDialogBuilder.setMessage(R.string.max_four_player_seleced);
                alertDialogBuilder.setPositiveButton(R.string.ok, null);
                alertDialogBuilder.setCancelable(false);
                AlertDialog errorDialog = alertDialogBuilder.create();
                errorDialog.show();
            }
        }
    }

    /**
     * Matches by id rather than by equals, so restored or reloaded Player instances still count as
     * the same player.
     */
    private boolean checkIfPlayerExists( Player player, List<Player> playersList) {
        boolean playerExists = false;
        int idToCheck = player.getId();
        Iterator<Player> it = playersList.iterator();
        while(it.hasNext() ) {
            Player currentPlayer = it.next();
            if( currentPlayer.getId() == idToCheck ) {
                playerExists = true;
                break;
            }
        }
        return playerExists;
    }

    /**
     * Removes only the first entry with a matching id and then stops. The break also prevents the
     * loop from skipping an element after the list shrinks.
     */
    private void removePlayerFromList(Player player, List<Player> playersList) {
        int playerId = player.getId();
        for( int i = 0; i < playersList.size(); i++) {
            Player currentPlayer = playersList.get(i);
            if( currentPlayer.getId() == playerId ) {
                playersList.remove(i);
                break;
            }
        }
    }

    private void getPlayerName() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.dlg_title_enter_player_name);
        alertDialogBuilder.setMessage(R.string.dlg_msg_enter_player_name);
        alertDialogBuilder.setCancelable(false);
        final EditText nameEditText = new EditText(this);
        nameEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        alertDialogBuilder.setView(nameEditText);
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A blank or whitespace-only name is ignored. The list is reloaded from the
                // database so the new row comes back with its id.
                if( !nameEditText.getText().toString().trim().isEmpty() ) {
                    String newPlayerName = nameEditText.getText().toString().trim();
                    database.savePlayer(newPlayerName);
                    listViewAdapterSource = database.getPlayersArray();
                    ((selectPlayerListAdapter) listView.getAdapter()).setAdapterListSource(listViewAdapterSource);
                    ((selectPlayerListAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = alertDialogBuilder.create();
        // The keyboard is requested before show(), so it opens together with the name field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    private void startGame() {
        // A game needs exactly four players. Fewer are refused here, and onItemClick makes more
        // than four impossible.
        if (selectedPlayers.size() < 4) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.error_select_players);
            alertDialogBuilder.setMessage(R.string.select_four_players);
            alertDialogBuilder.setPositiveButton(R.string.ok, null);
            alertDialogBuilder.setCancelable(false);
            AlertDialog errorDialog = alertDialogBuilder.create();
            errorDialog.show();
        } else {
            Intent newGameIntent = new Intent(this, NewGameActivity.class);
            // A copy is passed so the intent is unaffected by later changes to selectedPlayers.
            newGameIntent.putParcelableArrayListExtra(PLAYER_PLAYERS_ARRAY_KEY, new ArrayList<Player>(selectedPlayers));
            startActivity(newGameIntent);
        }
    }

    /**
     * The adapter keeps references to the activity's lists rather than copies, so the activity
     * must call the setters after reassigning a list and then notify the adapter.
     */
    private class selectPlayerListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<Player> _playersList, _selectedPlayersList;
        Context _context;

        public selectPlayerListAdapter(Context context, List<Player> playersList, List<Player> selectedPlayersList) {
            _context = context;
            _playersList = playersList;
            _selectedPlayersList = selectedPlayersList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setAdapterListSource( List<Player> list ) {
            _playersList = list;
        }

        public void setSelectedPlayersList( List<Player> list ) {
            _selectedPlayersList = list;
        }

        @Override
        public int getCount() {
            return _playersList.size();
        }

        @Override
        public Object getItem(int position) {
            return _playersList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return _playersList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if( vi == null ) {
                vi = inflater.inflate(R.layout.list_item_select_player, null);
            }
            TextView playerNameTextView = (TextView)vi.findViewById(R.id.playerNameTextView);
            TextView playerDetailsTotalGamesTextView = (TextView)vi.findViewById(R.id.playerDetailsTotalGamesTextView);
            ImageView playerCheckBox = (ImageView)vi.findViewById(R.id.playerSelectCheckImage);

            Player currentPlayer = _playersList.get(position);

            playerNameTextView.setText(currentPlayer.getPlayerName());
            playerDetailsTotalGamesTextView.setText(String.format(_context.getResources().getString(R.string.number_of_games_played), currentPlayer.getTotalGamesPlayed()));

            boolean isSelected = false;
            // Selection is checked by id with a linear scan for each row, which is cheap because
            // the selected list holds at most four players.
            for( Player selectedPlayer : _selectedPlayersList) {
                if( selectedPlayer.getId() == currentPlayer.getId() ) {
                    isSelected = true;
                    break;
                }
            }
            if( isSelected ) {
                playerCheckBox.setImageResource(R.drawable.com_facebook_button_check_on);
            } else {
                playerCheckBox.setImageResource(R.drawable.com_facebook_button_check_off);
            }
            return vi;
        }
    }
}
