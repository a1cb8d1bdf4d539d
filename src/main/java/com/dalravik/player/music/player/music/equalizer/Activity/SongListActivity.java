/*
 * Loads one list of songs into arrayList and shows it in a RecyclerView through SongListAdapter.
 * The list comes either from scanning a folder on disk or from a database or service list chosen
 * by the header title. Edit mode installs a selecting adapter, and isVisibleIconHandler, which is
 * passed to it, keeps the Remove/Delete counter and the All/None toggle in step. The bottom
 * actions then act on every song whose checked flag is set. The add, remove and delete paths all
 * finish in setCancelLayout, which rebuilds arrayList from its source, installs a fresh
 * non-selecting adapter and sets static refresh flags so other screens reload; file deletion runs
 * in AsyncTasks.
 */
package com.dalravik.player.music.player.music.equalizer.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Adapter.SongListAdapter;
import com.dalravik.player.music.player.music.equalizer.Fragment.AlbumsFragment;
import com.dalravik.player.music.player.music.equalizer.Fragment.ArtistsFragment;
import com.dalravik.player.music.player.music.equalizer.Fragment.ListsFragment;
import com.dalravik.player.music.player.music.equalizer.Fragment.SongsFragment;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Service.MyNotificationService;
import com.dalravik.player.music.player.music.equalizer.Utils.AdManager;
import com.dalravik.player.music.player.music.equalizer.Utils.MusicPlayerDatabase;
import com.dalravik.player.music.player.music.equalizer.Utils.MyUtils;
import com.dalravik.player.music.player.music.equalizer.Utils.PrefManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows one list of songs: a folder's audio files, recently played, favorites, recently added, or a
 * custom playlist, chosen by the intent extras. It supports shuffle play, multi-select and delete
 * or remove.
 */
public class SongListActivity extends AppCompatActivity {
    /**
     * Handler given to every SongListAdapter built here. Its callback rewrites the Remove or
     * Delete counter from arg2, and switches the All/None state when arg1 is 100 or 200.
     */
    Handler isVisibleIconHandler;
    LinearLayout bottomLayout;
    SongListAdapter songListAdapter;
    RecyclerView songRecyclerView;
    private String headerTitle;
    /**
     * The songs on screen. Each reload replaces this list rather than editing it. The checked flag
     * on each Datamodel is the only record of the selection, and every bottom action reads it.
     */
    ArrayList<Datamodel> arrayList;
    MusicPlayerDatabase musicPlayerDatabase;
    TextView addRecentListClick, removeSongClick, deleteSongClick, noSong, editTxt, cancelTxt, allTxt, songListHeader;
    /**
     * True while every row is selected and the All button reads "None". The All button inverts it;
     * cancel and setCancelLayout clear it.
     */
    boolean isCheck;
    LinearLayout shuffleLayout;
    RelativeLayout blurTitleHeader;
    ImageView backArrow, isPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        AdManager.interstitialShow(2);
        AdManager.bannerAds(findViewById(R.id.adLayout));

        // A single helper, reused by every click handler and by the background thread of the
        // delete task.
        musicPlayerDatabase = new MusicPlayerDatabase(this);

        // Get Current Header Title
        headerTitle = getIntent().getStringExtra("SonglistHeader");

        // The "Folder" extra takes priority over the header title. A folder screen rescans
        // FolderPath on disk each time instead of reading a stored list.
        if (getIntent().getStringExtra("Folder") != null && getIntent().getStringExtra("Folder").equals("Folder")) {
            arrayList = new ArrayList<>();
            File file = new File(getIntent().getStringExtra("FolderPath"));
            for (File listFile : file.listFiles()) {
                // Only audio files, by their extension in any case, are listed; the title is the
                // whole file name, extension included, and album id is always 0.
                if (listFile.exists() && listFile.isFile() && FolderListActivity.isAudioFile(listFile)) {
                    // Each file gets its own retriever. If setDataSource or extraction throws, the
                    // exception is caught before the add, so that file is simply missing from the
                    // list.
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(listFile.toString());
                        String SongArtist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        String SongAlbum = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

                        Datamodel datamodel = new Datamodel();
                        datamodel.setSongTitle(listFile.getName());
                        datamodel.setSongAlbum(SongAlbum);
                        datamodel.setSongArtist(SongArtist);
                        datamodel.setSongPath(listFile.toString());
                        datamodel.setAlbumId(0);
                        arrayList.add(datamodel);
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {

            // Any title other than the three fixed ones is taken as a custom playlist name. The
            // same headerTitle is used again as the list name when songs are removed in "custom"
            // mode.
            switch (headerTitle) {
                case "Recently played":
                    // Recent Played List
                    arrayList = new ArrayList<>(musicPlayerDatabase.getPlayListData());
                    break;
                case "My favorites":
                    // Favorite Song
                    arrayList = new ArrayList<>(musicPlayerDatabase.getFavoriteListData(MyUtils.favorite));
                    break;
                // The ArrayList copy is shallow, so the Datamodel objects, and their checked
                // flags, are shared with MyNotificationService.songList.
                case "Recently added":
                    // Recently added
                    arrayList = new ArrayList<>(MyNotificationService.songList);
                    break;
                default:
                    // Custom Playlist
                    arrayList = new ArrayList<>(musicPlayerDatabase.getFavoriteListData(headerTitle));
            }
        }

        // Get ID
        bottomLayout = findViewById(R.id.bottomLayout);
        removeSongClick = findViewById(R.id.removeSongClick);
        deleteSongClick = findViewById(R.id.deleteSongClick);
        addRecentListClick = findViewById(R.id.addRecentListClick);
        blurTitleHeader = findViewById(R.id.blurTitleHeader);
        editTxt = findViewById(R.id.editTxt);
        shuffleLayout = findViewById(R.id.shuffleLayout);
        noSong = findViewById(R.id.noSong);
        backArrow = findViewById(R.id.backArrow);
        songListHeader = findViewById(R.id.songListHeader);
        songListHeader.setText(headerTitle);
        songRecyclerView = findViewById(R.id.songRecyclerView);
        songRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // when no song
        if (arrayList.size() > 0) {
            // The false argument gives the normal, non-selecting rows. The edit button reinstalls
            // the adapter with true.
            songListAdapter = new SongListAdapter(SongListActivity.this, arrayList, false, isVisibleIconHandler);
            songRecyclerView.setAdapter(songListAdapter);
        } else {
            noSong.setVisibility(View.VISIBLE);
        }

        // Now-playing button, shown only when a song is playing
        isPlaying = findViewById(R.id.isPlaying);
        if (PrefManager.getValueStr(SongListActivity.this, "CurrentPlaySongPath").equals("")) {
            isPlaying.setVisibility(View.GONE);
        } else {
            isPlaying.setVisibility(View.VISIBLE);
        }

        isPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the index k of the saved current path in the full service song list. The
                // whole list is copied into the play list so the player can open at k. If the path
                // is not found, the click does nothing.
                for (int k = 0; k < MyNotificationService.songList.size(); k++) {
                    if (PrefManager.getValueStr(SongListActivity.this, "CurrentPlaySongPath").equals(MyNotificationService.songList.get(k).getSongPath())) {
                        // A new list is assigned rather than the old one cleared, so any holder of
                        // the previous play list keeps its contents.
                        MyNotificationService.playSongList = new ArrayList<>();
                        MyNotificationService.playSongList.addAll(MyNotificationService.songList);
                        startActivity(new Intent(SongListActivity.this, SongPlayerActivity.class).putExtra("CurrentPosition", k));
                        break;
                    }
                }
            }
        });

        cancelTxt = findViewById(R.id.cancelTxt);
        allTxt = findViewById(R.id.allTxt);

        // Built on the main thread in onCreate with no explicit looper, so the callback runs on
        // the main thread and may touch views.
        isVisibleIconHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {

                // Since && binds tighter than ||, this is true for "Recently added" or for any
                // folder screen. Those screens delete files; every other list removes database
                // rows. The same test recurs in the All and edit handlers.
                if (headerTitle.equals("Recently added") || getIntent().getStringExtra("Folder") != null && getIntent().getStringExtra("Folder").equals("Folder")) {
                    deleteSongClick.setText("Delete (" + msg.arg2 + ")");
                } else {
                    removeSongClick.setText("Remove (" + msg.arg2 + ")");
                }

                // Example: arg1 = 100 with arg2 = 5 shows "Remove (5)" and switches the button to
                // "None". Any arg1 other than 100 or 200 only updates the count.
                if (msg.arg1 == 100) {
                    isCheck = true;
                    allTxt.setText("None");
                } else if (msg.arg1 == 200) {
                    isCheck = false;
                    allTxt.setText("All");
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });

        allTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two states. For example, with 4 songs and isCheck false, one
                // tap checks all 4, shows "None" and sets the counter to 4; the next tap unchecks
                // them and shows 0.
                if (isCheck) {
                    // unSelect
                    isCheck = false;
                    allTxt.setText("All");

                    for (int i = 0; i < arrayList.size(); i++) {
                        arrayList.get(i).setChecked(isCheck);
                        // Each row is notified on its own so the adapter redraws its checkbox from
                        // the flag just set.
                        songListAdapter.notifyItemChanged(i);
                    }

                    if (headerTitle.equals("Recently added") || getIntent().getStringExtra("Folder") != null && getIntent().getStringExtra("Folder").equals("Folder")) {
                        deleteSongClick.setText("Delete (" + 0 + ")");
                    } else {
                        removeSongClick.setText("Remove (" + 0 + ")");
                    }

                } else {
                    // select
                    isCheck = true;
                    allTxt.setText("None");

                    for (int i = 0; i < arrayList.size(); i++) {
                        arrayList.get(i).setChecked(isCheck);
                        songListAdapter.notifyItemChanged(i);
                    }

                    if (headerTitle.equals("Recently added") || getIntent().getStringExtra("Folder") != null && getIntent().getStringExtra("Folder").equals("Folder")) {
                        // Every song was just checked, so the count is the list size.
                        deleteSongClick.setText("Delete (" + arrayList.size() + ")");
                    } else {
                        removeSongClick.setText("Remove (" + arrayList.size() + ")");
                    }
                }
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Performs the same reset as setCancelLayout, but without reloading. It clears the
                // flags in place, reinstalls a non-selecting adapter over the same arrayList and
                // sets no refresh flags.
                isCheck = false;
                allTxt.setText("All");

                allTxt.setVisibility(View.GONE);
                cancelTxt.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                backArrow.setVisibility(View.VISIBLE);
                isPlaying.setVisibility(MyUtils.nowPlayingVisibility(SongListActivity.this));
                blurTitleHeader.setVisibility(View.GONE);
                shuffleLayout.setEnabled(true);
                editTxt.setEnabled(true);

                for (int i = 0; i < arrayList.size(); i++) {
                    arrayList.get(i).setChecked(false);
                }

                songListAdapter = new SongListAdapter(SongListActivity.this, arrayList, false, isVisibleIconHandler);
                songRecyclerView.setAdapter(songListAdapter);
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shuffleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrayList.size() > 0) {
                    MyNotificationService.playSongList = new ArrayList<>();
                    MyNotificationService.playSongList.addAll(arrayList);

                    // Shuffles the copy, so arrayList keeps its on-screen order. Position 0 is the
                    // first song of the shuffled order.
                    Collections.shuffle(MyNotificationService.playSongList);
                    startActivity(new Intent(SongListActivity.this, SongPlayerActivity.class).putExtra("CurrentPosition", 0));
                } else {
                    Snackbar.make(songListHeader, "No song", Snackbar.LENGTH_SHORT).show();
                }
            }
        });


        editTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode can only be entered when there is at least one song to select.
                if (arrayList.size() > 0) {
                    // Shows either Delete or Remove, never both, using the same
                    // file-versus-database test as the handler callback.
                    if (headerTitle.equals("Recently added") || getIntent().getStringExtra("Folder") != null && getIntent().getStringExtra("Folder").equals("Folder")) {
                        deleteSongClick.setVisibility(View.VISIBLE);
                        deleteSongClick.setText("Delete (" + 0 + ")");
                    } else {
                        removeSongClick.setVisibility(View.VISIBLE);
                        removeSongClick.setText("Remove (" + 0 + ")");
                    }
                    blurTitleHeader.setVisibility(View.VISIBLE);
                    shuffleLayout.setEnabled(false);
                    editTxt.setEnabled(false);
                    backArrow.setVisibility(View.GONE);
                    isPlaying.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    allTxt.setVisibility(View.VISIBLE);
                    cancelTxt.setVisibility(View.VISIBLE);

                    // The true argument turns on selection mode. The shared handler lets row taps
                    // update the counter and the All/None button.
                    songListAdapter = new SongListAdapter(SongListActivity.this, arrayList, true, isVisibleIconHandler);
                    songRecyclerView.setAdapter(songListAdapter);
                } else {
                    Snackbar.make(songListHeader, "No song", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        deleteSongClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete goes straight to the confirmation sheet. With nothing checked, the
                // confirm loop finds no song and nothing is reset.
                deleteSong("delete", "Delete");
            }
        });

        removeSongClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Remove opens its confirmation only if at least one song is checked; otherwise it
                // shows a prompt.
                boolean isCheckBoxClick = false;

                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).isChecked()) {
                        isCheckBoxClick = true;
                        break;
                    }
                }
                if (isCheckBoxClick) {
                    // delete song
                    if (headerTitle.equals("My favorites")) {
                        deleteSong("favorite", "remove your favorite song");
                    } else if (headerTitle.equals("Recently played")) {
                        deleteSong("played", "remove playlist song");
                    } else {
                        deleteSong("custom", "remove playlist song");
                    }
                } else {
                    Snackbar.make(deleteSongClick, "Please select any song", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        addRecentListClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On "Recently added" this button writes the checked songs straight into the
                // recently played table. Every other list opens the playlist picker instead.
                if (headerTitle.equals("Recently added")) {
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (arrayList.get(i).isChecked()) {
                            // Recent PlayList
                            musicPlayerDatabase.addPlayListData(
                                    arrayList.get(i).getSongTitle(),
                                    arrayList.get(i).getSongPath(),
                                    arrayList.get(i).getSongArtist(),
                                    arrayList.get(i).getSongAlbum(),
                                    arrayList.get(i).getAlbumId());

                        }
                    }
                    // Unchecking before the reload matters here: the reload copies
                    // MyNotificationService.songList, which shares these Datamodel objects, so set
                    // flags would otherwise carry into the fresh list.
                    for (int i = 0; i < arrayList.size(); i++) {
                        arrayList.get(i).setChecked(false);
                    }

                    Snackbar.make(deleteSongClick, "Recent Playlist Added Successfully..!", Snackbar.LENGTH_SHORT).show();
                    setCancelLayout();
                } else {
                    // Play List
                    addPlayList();
                }
            }
        });
    }

    /**
     * Opens a bottom sheet offering the existing playlists, a new playlist, favorites and close.
     * Each choice that adds songs writes the checked songs and then calls setCancelLayout.
     */
    private void addPlayList() {
        BottomSheetDialog addPlayListDialog = new BottomSheetDialog(SongListActivity.this);
        addPlayListDialog.setContentView(R.layout.dialog_add_playlist);

        // Existing playlists
        RecyclerView myListRecyclerView = addPlayListDialog.findViewById(R.id.myListRecyclerView);
        myListRecyclerView.setLayoutManager(new LinearLayoutManager(SongListActivity.this));

        // Each entry is a single string holding a playlist name and its song count, which
        // AddPlayListAdapter splits apart.
        ArrayList<String> myPlayListFolder = new ArrayList<>(new MusicPlayerDatabase(SongListActivity.this).getMyListRecycler());
        // With no saved playlists no adapter is set, so only the create and favorites rows are
        // usable.
        if (myPlayListFolder.size() > 0) {
            AddPlayListAdapter myListAdapter = new AddPlayListAdapter(SongListActivity.this, myPlayListFolder, addPlayListDialog);
            myListRecyclerView.setAdapter(myListAdapter);
        }

        // Creating a list swaps the sheet for a name dialog; the songs are written only after a
        // name is accepted.
        addPlayListDialog.findViewById(R.id.createPlayListClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed first so the name dialog is the only one on screen.
                addPlayListDialog.dismiss();

                // Create PlayList Dialog
                Dialog playListDialog = new Dialog(SongListActivity.this);
                playListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                playListDialog.setContentView(R.layout.dialog_create_playlist);

                EditText myListEditTxt = playListDialog.findViewById(R.id.myListEditTxt);
                TextView createConfirm = playListDialog.findViewById(R.id.createConfirm);
                TextView createCancel = playListDialog.findViewById(R.id.createCancel);

                // The default name counts from the existing lists. For example, with 2 lists saved
                // the field starts as "My song list 3".
                myListEditTxt.setText("My song list " + (myPlayListFolder.size() + 1));
                // Places the cursor after the default name so typing appends to it.
                myListEditTxt.setSelection(myListEditTxt.length());

                createCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playListDialog.dismiss();
                    }
                });

                createConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A name made only of spaces trims to length 0 and is rejected with "Enter
                        // name".
                        if (myListEditTxt.getText().toString().trim().length() > 0) {
                            // create playlist
                            if (new MusicPlayerDatabase(SongListActivity.this).isListNameFree(myListEditTxt.getText().toString())) {
                                playListDialog.dismiss();

                                // First adds a row with blank song fields under the new name, then
                                // one row per checked song under that same name.
                                new MusicPlayerDatabase(SongListActivity.this).addFavoriteListData("", "", "", "", 0, myListEditTxt.getText().toString());

                                for (int i = 0; i < arrayList.size(); i++) {
                                    if (arrayList.get(i).isChecked()) {
                                        musicPlayerDatabase.addFavoriteListData(
                                                arrayList.get(i).getSongTitle(),
                                                arrayList.get(i).getSongPath(),
                                                arrayList.get(i).getSongArtist(),
                                                arrayList.get(i).getSongAlbum(),
                                                arrayList.get(i).getAlbumId(), myListEditTxt.getText().toString());
                                    }
                                }

                                for (int i = 0; i < arrayList.size(); i++) {
                                    arrayList.get(i).setChecked(false);
                                }

                                Snackbar.make(deleteSongClick, "Added Successfully", Snackbar.LENGTH_SHORT).show();

                                for (int i = 0; i < arrayList.size(); i++) {
                                    arrayList.get(i).setChecked(false);
                                }

                                // Leaves this screen's selection mode, as the other paths do;
                                // that also flags the lists screen to reload.
                                setCancelLayout();
                            } else {
                                Toast.makeText(SongListActivity.this, "Already exits in my list", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SongListActivity.this, "Enter name", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                playListDialog.show();
            }
        });

        // Writes under MyUtils.favorite, the same list name used to load and to remove entries on
        // the "My favorites" screen.
        addPlayListDialog.findViewById(R.id.favoriteListClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).isChecked()) {
                        musicPlayerDatabase.addFavoriteListData(
                                arrayList.get(i).getSongTitle(),
                                arrayList.get(i).getSongPath(),
                                arrayList.get(i).getSongArtist(),
                                arrayList.get(i).getSongAlbum(),
                                arrayList.get(i).getAlbumId(), MyUtils.favorite);

                    }
                }

                for (int i = 0; i < arrayList.size(); i++) {
                    arrayList.get(i).setChecked(false);
                }

                Snackbar.make(deleteSongClick, "Added Successfully", Snackbar.LENGTH_SHORT).show();
                setCancelLayout();
                addPlayListDialog.dismiss();
            }
        });
        // Closing the sheet leaves the selection and edit mode unchanged.
        addPlayListDialog.findViewById(R.id.closeTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPlayListDialog.dismiss();
            }
        });
        addPlayListDialog.show();
    }

    /**
     * Asks for confirmation and then acts on every checked song. The mode is "delete" (delete the
     * file), "favorite", "played" or "custom" (delete a database row), and alertTxt completes the
     * question.
     */
    @SuppressLint("SetTextI18n")
    private void deleteSong(String mode, String alertTxt) {
        BottomSheetDialog deleteDialog = new BottomSheetDialog(SongListActivity.this);
        deleteDialog.setContentView(R.layout.dialog_delete);

        TextView songName = deleteDialog.findViewById(R.id.deleteSongName);
        TextView deleteConfirm = deleteDialog.findViewById(R.id.deleteConfirm);
        TextView deleteCancel = deleteDialog.findViewById(R.id.deleteCancel);

        // Only "delete" mode gets the Delete label; the three database modes all read "Remove
        // song".
        if (mode.equals("delete")) {
            deleteConfirm.setText("Delete song");
        } else {
            deleteConfirm.setText("Remove song");
        }

        // Example: mode "favorite" produces "Are you sure you want to remove your favorite song
        // ?".
        songName.setText("Are you sure you want to " + alertTxt + " ?");
        deleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        deleteConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the work starts, so a file delete's progress dialog is
                // not hidden behind it.
                deleteDialog.dismiss();

                // The database modes leave arrayList untouched, since setCancelLayout rebuilds it
                // afterwards. Only "delete" removes entries while looping.
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).isChecked()) {
                        if (mode.equals("favorite")) {
                            musicPlayerDatabase.DeleteFavoriteListSong(arrayList.get(i).getSongPath(), MyUtils.favorite);
                        } else if (mode.equals("played")) {
                            musicPlayerDatabase.DeletePlayListSong(arrayList.get(i).getSongPath());
                        } else if (mode.equals("custom")) {
                            // This flag is read and cleared in onResume, where the adapter is
                            // rebuilt.
                            MyUtils.myListRefresh = true;
                            musicPlayerDatabase.DeleteFavoriteListSong(arrayList.get(i).getSongPath(), headerTitle);
                        } else {
                            // delete song file
                            new deleteMultiSong().execute(arrayList.get(i).getSongPath());
                            // The task already holds the path, so the entry can be dropped at
                            // once. Stepping i back keeps the next song from being skipped: with
                            // A, B and C where A and B are checked, removing A at 0 moves B to 0,
                            // i drops to -1, and the loop's i++ checks index 0 again.
                            arrayList.remove(i);
                            i--;
                        }
                    }
                }

                // In "delete" mode the message and the reset come from each task's onPostExecute
                // instead.
                if (!mode.equals("delete")) {
                    Snackbar.make(deleteSongClick, "Remove Successfully..!", Snackbar.LENGTH_SHORT).show();
                    setCancelLayout();
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * Leaves edit mode and shows the list again from its source, so removed rows and deleted files
     * disappear. It also flags ListsFragment to reload, since the counts shown there may have
     * changed.
     */
    private void setCancelLayout() {
        isCheck = false;
        allTxt.setText("All");

        allTxt.setVisibility(View.GONE);
        cancelTxt.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        backArrow.setVisibility(View.VISIBLE);
        isPlaying.setVisibility(MyUtils.nowPlayingVisibility(SongListActivity.this));
        blurTitleHeader.setVisibility(View.GONE);
        shuffleLayout.setEnabled(true);
        editTxt.setEnabled(true);
        ListsFragment.myListRefresh = true;

        // Repeats onCreate's loading: the folder is rescanned, or the list for the header title is
        // read again.
        if (getIntent().getStringExtra("Folder") != null && getIntent().getStringExtra("Folder").equals("Folder")) {
            arrayList = new ArrayList<>();
            File file = new File(getIntent().getStringExtra("FolderPath"));
            for (File listFile : file.listFiles()) {
                if (listFile.exists() && listFile.isFile() && FolderListActivity.isAudioFile(listFile)) {
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(listFile.toString());
                        String SongArtist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        String SongAlbum = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

                        Datamodel datamodel = new Datamodel();
                        datamodel.setSongTitle(listFile.getName());
                        datamodel.setSongAlbum(SongAlbum);
                        datamodel.setSongArtist(SongArtist);
                        datamodel.setSongPath(listFile.toString());
                        datamodel.setAlbumId(0);
                        arrayList.add(datamodel);
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            switch (headerTitle) {
                case "Recently played":
                    // Recent Played List
                    arrayList = new ArrayList<>(musicPlayerDatabase.getPlayListData());
                    break;
                case "My favorites":
                    // Favorite Song
                    arrayList = new ArrayList<>(musicPlayerDatabase.getFavoriteListData(MyUtils.favorite));
                    break;
                case "Recently added":
                    // Recently added
                    arrayList = new ArrayList<>(MyNotificationService.songList);
                    break;
                default:
                    // Custom Playlist
                    arrayList = new ArrayList<>(musicPlayerDatabase.getFavoriteListData(headerTitle));
            }
        }

        // The "no song" text is shown when the reload comes back empty.
        if (arrayList.size() == 0) {
            noSong.setVisibility(View.VISIBLE);
        }

        // A new adapter in non-selecting mode, bound to the freshly built list.
        songListAdapter = new SongListAdapter(SongListActivity.this, arrayList, false, isVisibleIconHandler);
        songRecyclerView.setAdapter(songListAdapter);
    }

    // Delete multi selection song
    @SuppressLint("StaticFieldLeak")
    class deleteMultiSong extends AsyncTask<String, String, String> {
        /**
         * Each checked song starts its own task, and so gets its own dialog. AsyncTask.execute
         * runs these tasks one after another on the default serial executor.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the dialog is up
            // while the file is removed.
            progressDialog = new ProgressDialog(SongListActivity.this);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Deleting song...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Deletes the file and ignores the boolean result. It then deletes the MediaStore
            // audio row whose DATA column equals the same path.
            File file = new File(strings[0]);
            file.delete();

            // Get Content Resolver
            ContentResolver resolver = getContentResolver();
            resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{strings[0]});

            // Remove the song from the playlists
            musicPlayerDatabase.DeletePlayListSong(strings[0]);
            // This list name is the sentinel that removes the path from every saved list.
            musicPlayerDatabase.DeleteFavoriteListSong(strings[0], "com.dalravik.player.music.player.music.equalizer");

            // arg1 = 100 and the deleted path as obj go to SongsFragment.handlerRefresh.
            // sendMessage from this background thread queues the message to that handler's own
            // thread.
            Message message = new Message();
            message.arg1 = 100;
            message.obj = strings[0];
            SongsFragment.handlerRefresh.sendMessage(message);

            // Nothing is returned; onPostExecute gets null and does not use it.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the main thread, so the dialog, the flags and the views can be
            // changed here.
            progressDialog.dismiss();
            // Flags the lists, albums, artists and folder screens to reload, since the file is
            // gone from the library.
            ListsFragment.myListRefresh = true;
            AlbumsFragment.myListRefresh = true;
            ArtistsFragment.myListRefresh = true;
            FolderListActivity.myListRefresh = true;

            // Every finished task reloads the list, so the last task to finish leaves the final
            // state on screen.
            for (int i = 0; i < arrayList.size(); i++) {
                arrayList.get(i).setChecked(false);
            }

            Snackbar.make(deleteSongClick, "Delete Successfully..!", Snackbar.LENGTH_SHORT).show();
            setCancelLayout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rebuild happens only when a removal from a custom list set the flag. Clearing it
        // first limits this to a single rebuild. The adapter is rebuilt over the current arrayList
        // without reading the source again.
        if (MyUtils.myListRefresh) {
            MyUtils.myListRefresh = false;
            if (arrayList.size() > 0) {
                songListAdapter = new SongListAdapter(SongListActivity.this, arrayList, false, isVisibleIconHandler);
                songRecyclerView.setAdapter(songListAdapter);
            } else {
                noSong.setVisibility(View.VISIBLE);
            }
        }
    }

    // Add Song Adapter
    public class AddPlayListAdapter extends RecyclerView.Adapter<AddPlayListAdapter.SubAdapter> {

        /**
         * Rows of the playlist picker sheet. Tapping a row adds every checked song of the
         * enclosing activity to that playlist, then resets edit mode and closes the sheet passed
         * in.
         */
        private Activity activity;
        private ArrayList<String> folderList;
        /**
         * These hold the views of the row bound most recently; each bind overwrites them before
         * use.
         */
        private RelativeLayout MyPlayListClick;
        private TextView myPlayListTxt, totMylistSong;
        BottomSheetDialog addPlayListDialog;

        public AddPlayListAdapter(Activity activity, ArrayList<String> folderList, BottomSheetDialog addPlayListDialog) {
            this.activity = activity;
            this.folderList = folderList;
            this.addPlayListDialog = addPlayListDialog;
        }

        @NonNull
        @Override
        public SubAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row's layout parameters are not taken from the
            // RecyclerView.
            return new SubAdapter(LayoutInflater.from(activity).inflate(R.layout.item_myplay_list, null));
        }

        @Override
        public void onBindViewHolder(@NonNull SubAdapter holder, int pos) {

            // The views are looked up on each bind instead of being cached in the holder.
            MyPlayListClick = holder.itemView.findViewById(R.id.MyPlayListClick);
            myPlayListTxt = holder.itemView.findViewById(R.id.myPlayListTxt);
            totMylistSong = holder.itemView.findViewById(R.id.totMylistSong);

            // Each entry must hold a comma, with the name before it and the song count after, or
            // nameAndCount[1] throws ArrayIndexOutOfBoundsException.
            String[] nameAndCount = folderList.get(pos).split(MyUtils.LAST_COMMA);
            myPlayListTxt.setText(nameAndCount[0]);
            totMylistSong.setText(nameAndCount[1] + " songs");

            MyPlayListClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // add song to custom playlist
                    for (int i = 0; i < arrayList.size(); i++) {
                        // The playlist name is the part of the entry before the separator, the
                        // same part shown as the row title.
                        if (arrayList.get(i).isChecked()) {
                            musicPlayerDatabase.addFavoriteListData(
                                    arrayList.get(i).getSongTitle(),
                                    arrayList.get(i).getSongPath(),
                                    arrayList.get(i).getSongArtist(),
                                    arrayList.get(i).getSongAlbum(),
                                    arrayList.get(i).getAlbumId(),
                                    folderList.get(pos).split(MyUtils.LAST_COMMA)[0]);
                        }
                    }
                    // Clears the selection before setCancelLayout reloads, for the same
                    // shared-object reason as the recent-list path.
                    for (int i = 0; i < arrayList.size(); i++) {
                        arrayList.get(i).setChecked(false);
                    }

                    Snackbar.make(deleteSongClick, "Added Successfully", Snackbar.LENGTH_SHORT).show();
                    setCancelLayout();
                    // The sheet is closed only after the songs are written and the list reloaded.
                    addPlayListDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row per saved playlist entry.
            return folderList.size();
        }

        /**
         * A plain holder; each bind looks up its views on itemView.
         */
        class SubAdapter extends RecyclerView.ViewHolder {
            public SubAdapter(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
