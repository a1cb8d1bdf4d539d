/*
 * Shows one artist's songs or albums from the device media library, using the artist name, id and
 * counts passed in the launching Intent. onCreate wires every button and then loads the song tab
 * through getSongList. getAlbumList reloads the same list with album entries. The shared arrayList
 * backs whichever adapter is currently attached, and the edit, select-all, add-to-playlist and
 * delete actions all walk it by the checked flag on each item. Deleting runs one deleteMultiSong
 * task per checked song; each task removes the file, its media library row and its database
 * entries, then resets the screen out of selection mode.
 */
package com.dalravik.player.music.player.music.equalizer.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Adapter.ArtistAlbumListAdapter;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ArtistActivity extends AppCompatActivity {
    /**
     * Single list view whose adapter is swapped between the normal song list, the selectable song
     * list and the album list.
     */
    RecyclerView artistDetailsRecyclerView;

    ImageView backArrow, artistDetailsImage, isPlaying;

    TextView artistDetailsHeader, artistDetailsName, addRecentListClick, deleteSongClick,
            artistDetailsArtist, artistDetailsTotSong, allTxt, cancelTxt, songsTxt, albumsTxt,
            editTxt;

    RelativeLayout blurTitleHeader, shuffleEditLayout;

    LinearLayout bottomLayout, lineView, shuffleLayout;

    /**
     * Replaced with a fresh list on every load, so any adapter built earlier keeps pointing at the
     * old list; handlers always read the current one.
     */
    ArrayList<Datamodel> arrayList;

    private SongListAdapter songListAdapter;

    private String songTxt, albumTxt;
    /**
     * Values copied from the launching Intent; ArtistNameTag is also the exact-match value in both
     * media queries.
     */
    String ArtistNameTag, ArtistSongSizeTag, ArtistAlbumSizeTag;
    /**
     * Defaults to 0 when the extra is missing, and is used as the id in the album-art URI.
     */
    int ArtistIdTag;
    private MusicPlayerDatabase musicPlayerDatabase;
    /**
     * True while every row is checked, so the All/None button knows which way to toggle; set both
     * by that button and by messages from the adapter.
     */
    private boolean isCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist);
        AdManager.interstitialShow(1);
        AdManager.bannerAds(findViewById(R.id.adLayout));

        // The two counts arrive as strings, so the singular or plural label below is chosen by
        // string comparison.
        ArtistIdTag = getIntent().getIntExtra("ArtistIdTag", 0);
        ArtistNameTag = getIntent().getStringExtra("ArtistNameTag");
        ArtistSongSizeTag = getIntent().getStringExtra("ArtistSongSizeTag");
        ArtistAlbumSizeTag = getIntent().getStringExtra("ArtistAlbumSizeTag");

        musicPlayerDatabase = new MusicPlayerDatabase(this);
        backArrow = findViewById(R.id.backArrow);
        artistDetailsImage = findViewById(R.id.artistDetailsImage);
        artistDetailsHeader = findViewById(R.id.artistDetailsHeader);
        artistDetailsName = findViewById(R.id.artistDetailsName);
        artistDetailsArtist = findViewById(R.id.artistDetailsArtist);
        artistDetailsTotSong = findViewById(R.id.artistDetailsTotSong);
        allTxt = findViewById(R.id.allTxt);
        cancelTxt = findViewById(R.id.cancelTxt);
        songsTxt = findViewById(R.id.songsTxt);
        albumsTxt = findViewById(R.id.albumsTxt);
        editTxt = findViewById(R.id.editTxt);
        addRecentListClick = findViewById(R.id.addRecentListClick);
        deleteSongClick = findViewById(R.id.deleteSongClick);
        shuffleEditLayout = findViewById(R.id.shuffleEditLayout);
        lineView = findViewById(R.id.lineView);
        shuffleLayout = findViewById(R.id.shuffleLayout);
        bottomLayout = findViewById(R.id.bottomLayout);
        blurTitleHeader = findViewById(R.id.blurTitleHeader);
        artistDetailsRecyclerView = findViewById(R.id.artistDetailsRecyclerView);
        artistDetailsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        isPlaying = findViewById(R.id.isPlaying);

        // A non-empty stored current-song path is taken to mean something is playing, so the
        // now-playing button is shown only in that case.
        if (!PrefManager.getValueStr(ArtistActivity.this, "CurrentPlaySongPath").equals("")) {
            isPlaying.setVisibility(View.VISIBLE);
        } else {
            isPlaying.setVisibility(View.GONE);
        }

        isPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds where the current song sits in the service's song list, copies that list
                // into the play queue and opens the player at that index; if no path matches, the
                // click does nothing.
                for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                    if (PrefManager.getValueStr(ArtistActivity.this, "CurrentPlaySongPath")
                            .equals(MyNotificationService.songList.get(i).getSongPath())) {
                        MyNotificationService.playSongList = new ArrayList<>();
                        MyNotificationService.playSongList.addAll(MyNotificationService.songList);
                        startActivity(new Intent(ArtistActivity.this, SongPlayerActivity.class)
                                .putExtra("CurrentPosition", i));
                        break;
                    }
                }
            }
        });

        // Builds a media album-art content URI from the artist id, and shows the default image
        // while Glide loads it.
        Glide.with(this).load(Uri.parse("content://media/external/audio/albumart/" + ArtistIdTag)).apply(new RequestOptions().placeholder(R.drawable.ic_default_image)).into(artistDetailsImage);
        artistDetailsHeader.setText(ArtistNameTag);
        artistDetailsName.setText(ArtistNameTag);
        // Only the exact string "1" gets the singular word, so "1" shows "1 Song" while "0" or
        // "12" show "0 Songs" and "12 Songs".
        if (ArtistSongSizeTag.equals("1")) {
            songTxt = " Song";
        } else {
            songTxt = " Songs";
        }
        if (ArtistAlbumSizeTag.equals("1")) {
            albumTxt = " Album";
        } else {
            albumTxt = " Albums";
        }
        artistDetailsArtist.setText(ArtistSongSizeTag + songTxt);
        artistDetailsTotSong.setText(ArtistAlbumSizeTag + albumTxt);

        // arg2 carries the checked count; arg1 100 means all checked, 200 means not all checked
        isVisibleIconHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The adapter sends this message as rows are checked in selection mode, so the
                // delete label follows the checked count, for example "Delete (3)".
                deleteSongClick.setText("Delete (" + msg.arg2 + ")");
                if (msg.arg1 == 100) {
                    isCheck = true;
                    allTxt.setText("None");
                } else if (msg.arg1 == 200) {
                    isCheck = false;
                    allTxt.setText("All");
                }
                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing by default.
                return false;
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
            public void onClick(View view) {
                // The queue is a copy of the displayed list, so shuffling it leaves the on-screen
                // order unchanged; playback starts at the first shuffled song.
                if (arrayList.size() > 0) {
                    MyNotificationService.playSongList = new ArrayList<>();
                    MyNotificationService.playSongList.addAll(arrayList);
                    Collections.shuffle(MyNotificationService.playSongList);
                    startActivity(new Intent(ArtistActivity.this, SongPlayerActivity.class)
                            .putExtra("CurrentPosition", 0));
                } else {
                    Snackbar.make(editTxt, "No song", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // Switching back to songs re-queries the media library, which rebuilds arrayList and drops
        // any selection.
        songsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                songsTxt.setTextColor(getResources().getColor(R.color.colorAccent));
                albumsTxt.setTextColor(getResources().getColor(R.color.colorDarkGray));

                shuffleEditLayout.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                getSongList();
            }
        });

        // The album tab hides the shuffle and edit row, because the list now holds album entries
        // instead of songs.
        albumsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                songsTxt.setTextColor(getResources().getColor(R.color.colorDarkGray));
                albumsTxt.setTextColor(getResources().getColor(R.color.colorAccent));

                shuffleEditLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                getAlbumList();
            }
        });

        editTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection mode needs at least one song; an empty list shows a snackbar instead.
                if (arrayList.size() > 0) {
                    blurTitleHeader.setVisibility(View.VISIBLE);
                    deleteSongClick.setText("Delete (0)");
                    // Shuffle and edit are disabled while selecting so the selection adapter
                    // cannot be replaced or the queue started mid-selection; cancel, add and
                    // delete re-enable them.
                    shuffleLayout.setEnabled(false);
                    editTxt.setEnabled(false);
                    backArrow.setVisibility(View.GONE);
                    isPlaying.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    allTxt.setVisibility(View.VISIBLE);
                    cancelTxt.setVisibility(View.VISIBLE);
                    // The true flag builds the adapter in selection mode, and the handler lets it
                    // report checked counts back to this screen.
                    songListAdapter = new SongListAdapter(ArtistActivity.this, arrayList, true, isVisibleIconHandler);
                    artistDetailsRecyclerView.setAdapter(songListAdapter);
                } else {
                    Snackbar.make(backArrow, "No song", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        allTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles every row to the opposite of the current all-checked state and refreshes
                // each row, then sets the delete label directly, for example "Delete (5)" for a
                // five-song list.
                if (isCheck) {
                    isCheck = false;
                    allTxt.setText("All");
                    for (int i = 0; i < arrayList.size(); i++) {
                        arrayList.get(i).setChecked(isCheck);
                        songListAdapter.notifyItemChanged(i);
                    }
                    deleteSongClick.setText("Delete (0)");
                } else {
                    isCheck = true;
                    allTxt.setText("None");
                    for (int i = 0; i < arrayList.size(); i++) {
                        arrayList.get(i).setChecked(isCheck);
                        songListAdapter.notifyItemChanged(i);
                    }
                    deleteSongClick.setText("Delete (" + arrayList.size() + ")");
                }
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves selection mode: restores the normal header and buttons, clears every
                // checked flag and reattaches a non-selecting adapter so the checkboxes disappear.
                isCheck = false;
                allTxt.setText("All");
                allTxt.setVisibility(View.GONE);
                cancelTxt.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                isPlaying.setVisibility(MyUtils.nowPlayingVisibility(ArtistActivity.this));
                backArrow.setVisibility(View.VISIBLE);
                blurTitleHeader.setVisibility(View.GONE);
                shuffleLayout.setEnabled(true);
                editTxt.setEnabled(true);
                for (int i = 0; i < arrayList.size(); i++) {
                    arrayList.get(i).setChecked(false);
                }
                songListAdapter = new SongListAdapter(ArtistActivity.this, arrayList, false, isVisibleIconHandler);
                artistDetailsRecyclerView.setAdapter(songListAdapter);
            }
        });

        addRecentListClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds each checked song to the playlist table with its title, path, artist, album
                // and album id, then clears the selection and returns to normal mode in the same
                // way as cancel.
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).isChecked()) {
                        musicPlayerDatabase.addPlayListData(arrayList.get(i).getSongTitle()
                                , arrayList.get(i).getSongPath()
                                , arrayList.get(i).getSongArtist()
                                , arrayList.get(i).getSongAlbum()
                                , arrayList.get(i).getAlbumId());
                    }
                }
                for (int i = 0; i < arrayList.size(); i++) {
                    arrayList.get(i).setChecked(false);
                }
                // The snackbar is shown whether or not any row was checked.
                Snackbar.make(deleteSongClick, "Added Successfully", Snackbar.LENGTH_SHORT).show();

                isCheck = false;
                allTxt.setText("All");
                allTxt.setVisibility(View.GONE);
                cancelTxt.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                isPlaying.setVisibility(MyUtils.nowPlayingVisibility(ArtistActivity.this));
                backArrow.setVisibility(View.VISIBLE);
                blurTitleHeader.setVisibility(View.GONE);
                shuffleLayout.setEnabled(true);
                editTxt.setEnabled(true);
                for (int i = 0; i < arrayList.size(); i++) {
                    arrayList.get(i).setChecked(false);
                }
                songListAdapter = new SongListAdapter(ArtistActivity.this, arrayList, false, isVisibleIconHandler);
                artistDetailsRecyclerView.setAdapter(songListAdapter);
            }
        });

        deleteSongClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only opens the confirmation sheet; nothing is removed until the user confirms
                // there.
                deleteSong();
            }
        });

        getSongList();
    }

    /**
     * Asks for confirmation in a bottom sheet, and on confirm removes every checked song from the
     * service list and this screen's list and starts a background delete for each.
     */
    @SuppressLint("SetTextI18n")
    private void deleteSong() {
        final BottomSheetDialog deleteDialog = new BottomSheetDialog(this);
        deleteDialog.setContentView(R.layout.dialog_delete);

        TextView deleteSongName, deleteConfirm, deleteCancel;
        deleteSongName = deleteDialog.findViewById(R.id.deleteSongName);
        deleteConfirm = deleteDialog.findViewById(R.id.deleteConfirm);
        deleteCancel = deleteDialog.findViewById(R.id.deleteCancel);

        deleteSongName.setText("Are you sure you want to delete ?");

        deleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        deleteConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The sheet is dismissed first so it is gone before the per-song delete tasks
                    // show their progress dialogs.
                    deleteDialog.dismiss();

                    // Walks the list by index while removing from it, so the walk has to account
                    // for items shifting down after each removal.
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (arrayList.get(i).isChecked()) {
                            String songPath = arrayList.get(i).getSongPath();
                            // Removes only the first service-list entry with the same path, so
                            // that song cannot be picked from the now-playing list after its file
                            // is gone.
                            for (int j = 0; j < MyNotificationService.songList.size(); j++) {
                                if (songPath.equals(MyNotificationService.songList.get(j).getSongPath())) {
                                    MyNotificationService.songList.remove(j);
                                    break;
                                }
                            }
                            // Starts one task per checked song; with AsyncTask.execute these run
                            // one after another on the shared serial executor.
                            new deleteMultiSong().execute(songPath);
                            // Removing shifts the next song into index i, so i is stepped back to
                            // recheck it: with A and B both checked, A is removed at 0, i becomes
                            // -1 and then 0, and B is handled next.
                            arrayList.remove(i);
                            i--;
                        }
                    }
                } catch (Exception e) {
                    Log.e("error", " " + e.toString());
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * Created in onCreate before any selection-mode adapter is built, because those adapters are
     * given this handler to report checked counts.
     */
    Handler isVisibleIconHandler;

    /**
     * Loads the artist's songs from the external media table by exact artist-name match, and
     * attaches a non-selecting adapter without a handler.
     */
    private void getSongList() {
        arrayList = new ArrayList<>();
        Cursor cursor = getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Audio.Media.ARTIST + " = ?",
                new String[]{ArtistNameTag},
                null);
        // moveToFirst returns false on an empty result, so an artist with no rows leaves the list
        // empty instead of reading a missing row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String songTitle = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE));
                String songArtist = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST));
                String songAlbum = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM));
                String songPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // Each song keeps the album id it reports in the media table.
                int albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                Datamodel datamodel = new Datamodel();
                datamodel.setSongTitle(songTitle);
                datamodel.setSongAlbum(songAlbum);
                datamodel.setSongArtist(songArtist);
                datamodel.setSongPath(songPath);
                datamodel.setAlbumId(albumId);
                // Rows whose stored path no longer exists as a regular file are skipped, so the
                // list can be shorter than the song count shown in the header.
                if (new File(songPath).exists() && new File(songPath).isFile()) {
                    arrayList.add(datamodel);
                }
            } while (cursor.moveToNext());
        }
        // Closed whether or not it held any rows; a null cursor just gives an empty list.
        if (cursor != null) {
            cursor.close();
        }
        songListAdapter = new SongListAdapter(ArtistActivity.this, arrayList, false, null);
        artistDetailsRecyclerView.setAdapter(songListAdapter);
    }

    /**
     * Replaces arrayList with one entry per album credited to the artist and attaches the album
     * adapter in place of the song list.
     */
    private void getAlbumList() {
        arrayList = new ArrayList<>();
        Cursor cursor = this.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Audio.AlbumColumns.ARTIST + " = ?",
                new String[]{ArtistNameTag},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                // The album table's song count is read as a string, in the same form as the count
                // extras.
                String artistAlbumSize = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
                Datamodel datamodel = new Datamodel();
                // look up the album id from the first song of this artist's album
                Cursor albumCursor = getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null,
                        MediaStore.Audio.Media.ALBUM + " = ? AND " + MediaStore.Audio.Media.ARTIST + " = ?",
                        new String[]{albumName, artistName},
                        null);
                // The album id comes from the first song whose album and artist both match; when
                // no song matches, the album id is simply not set on the entry.
                if (albumCursor != null && albumCursor.moveToFirst()) {
                    int albumId = albumCursor.getInt(albumCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    datamodel.setAlbumId(albumId);
                }
                // The inner cursor is closed for each album so one stays open only while its album
                // row is read.
                if (albumCursor != null) {
                    albumCursor.close();
                }
                datamodel.setAlbumName(albumName);
                datamodel.setArtistName(artistName);
                datamodel.setArtistAlbumSize(artistAlbumSize);
                // Albums are added without the file-existence check used for songs.
                arrayList.add(datamodel);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        ArtistAlbumListAdapter artistAlbumListAdapter = new ArtistAlbumListAdapter(ArtistActivity.this, arrayList);
        artistDetailsRecyclerView.setAdapter(artistAlbumListAdapter);
    }

    /**
     * Deletes one song, whose path is the single string argument, off the main thread and then
     * returns this screen to normal mode.
     */
    @SuppressLint("StaticFieldLeak")
    class deleteMultiSong extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is non-cancelable and shown only while the activity is not
            // finishing; any error while setting it up is ignored.
            progressDialog = new ProgressDialog(ArtistActivity.this);
            try {
                progressDialog.setTitle("Please wait");
                progressDialog.setMessage("Deleting song...");
                progressDialog.setCancelable(false);
                if (!isFinishing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Deletes the file, then the media table row with the same DATA path, so the song no
            // longer shows up in media queries.
            File fDelete = new File(strings[0]);
            fDelete.delete();
            getContentResolver().delete(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.DATA + "=?", new String[]{strings[0]});
            // Clears the path from the playlist and favorites tables so neither still lists a
            // deleted file.
            musicPlayerDatabase.DeletePlayListSong(strings[0]);
            musicPlayerDatabase.DeleteFavoriteListSong(strings[0], "com.dalravik.player.music.player.music.equalizer");

            // Tells the songs tab which path was removed: arg1 100 carries the path in obj, and
            // the message is handled on the thread that owns handlerRefresh.
            Message message = new Message();
            message.arg1 = 100;
            message.obj = strings[0];
            SongsFragment.handlerRefresh.sendMessage(message);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread once for every finished task, so deleting several songs
            // repeats this reset each time.
            progressDialog.dismiss();
            Toast.makeText(ArtistActivity.this, "Delete Successfully..!", Toast.LENGTH_SHORT).show();
            isCheck = false;
            // Each list screen is flagged to reload, so the other tabs pick up the deletion when
            // they next refresh.
            MyUtils.myListRefresh = true;
            ListsFragment.myListRefresh = true;
            AlbumsFragment.myListRefresh = true;
            SongsFragment.myListRefresh = true;
            ArtistsFragment.myListRefresh = true;

            allTxt.setText("All");
            allTxt.setVisibility(View.GONE);
            cancelTxt.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            isPlaying.setVisibility(MyUtils.nowPlayingVisibility(ArtistActivity.this));
            backArrow.setVisibility(View.VISIBLE);
            blurTitleHeader.setVisibility(View.GONE);
            shuffleLayout.setEnabled(true);
            editTxt.setEnabled(true);
            // Closes the screen once the artist has no songs left; the lines below still run but
            // only affect the closing activity.
            if (arrayList.size() == 0) {
                finish();
            }
            for (int i = 0; i < arrayList.size(); i++) {
                arrayList.get(i).setChecked(false);
            }
            // Rebuilds the normal adapter from the already-shortened list, so deleted rows
            // disappear without a new media query.
            songListAdapter = new SongListAdapter(ArtistActivity.this, arrayList, false, isVisibleIconHandler);
            artistDetailsRecyclerView.setAdapter(songListAdapter);
        }
    }
}
