/*
 * Shows the tracks of one album, read from the device media store by the album name passed in the
 * launching intent, and lets the user play them, add checked ones to the playlist table, or delete
 * them. onCreate wires the views and listeners and ends by calling getAlbumDetails, which fills
 * arrayList and installs a SongListAdapter. arrayList is the single list that the playback,
 * selection, playlist and delete handlers all read and change, and its checked flags carry the
 * current selection. Selection mode is entered through editTxt, which installs an adapter built
 * with the selection flag set; that adapter reports check changes back through
 * isVisibleIconHandler. Deleting starts one deleteMultiSong task per checked track, and each
 * task's completion returns the screen to normal mode.
 */
package com.dalravik.player.music.player.music.equalizer.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

public class AlbumSongActivity extends AppCompatActivity {

    RecyclerView albumDetailsRecyclerView;
    /**
     * Album tracks whose files exist on disk, rebuilt by getAlbumDetails; delete removes entries
     * from it directly, and every adapter is built over this same list.
     */
    ArrayList<Datamodel> arrayList;
    TextView albumDetailsHeader, albumDetailsName, albumDetailsArtist, albumDetailsTotSong,
            editTxt, allTxt, cancelTxt,deleteSongClick,addRecentListClick;
    /**
     * True when all rows are checked, so the next allTxt click clears them; it is set by allTxt
     * clicks, by adapter messages through isVisibleIconHandler, and reset on cancel, add and
     * delete.
     */
    boolean isCheck = false;
    int AlbumIdTag;
    String AlbumNameTag, AlbumArtistTag;
    ImageView albumDetailsImage, isPlaying,backArrow;
    /**
     * Handed to every SongListAdapter so that row check changes can update the delete count and
     * the all/none toggle here.
     */
    Handler isVisibleIconHandler;
    SongListAdapter songListAdapter;
    RelativeLayout blurTitleHeader;
    LinearLayout playAllLayout,bottomLayout;
    private MusicPlayerDatabase musicPlayerDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_song);
        AdManager.interstitialShow(2);
        AdManager.bannerAds(findViewById(R.id.adLayout));
        musicPlayerDatabase = new MusicPlayerDatabase(AlbumSongActivity.this);
        // The id defaults to 0 when the extra is absent; it is used only for the artwork URI,
        // while the track query matches on AlbumNameTag.
        AlbumIdTag = getIntent().getIntExtra("AlbumIdTag", 0);
        AlbumNameTag = getIntent().getStringExtra("AlbumNameTag");
        AlbumArtistTag = getIntent().getStringExtra("AlbumArtistTag");

        albumDetailsRecyclerView = findViewById(R.id.albumDetailsRecyclerView);
        albumDetailsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        albumDetailsImage = findViewById(R.id.albumDetailsImage);
        albumDetailsHeader = findViewById(R.id.albumDetailsHeader);
        albumDetailsName = findViewById(R.id.albumDetailsName);
        albumDetailsArtist = findViewById(R.id.albumDetailsArtist);
        albumDetailsTotSong = findViewById(R.id.albumDetailsTotSong);
        editTxt = findViewById(R.id.editTxt);
        allTxt = findViewById(R.id.allTxt);
        cancelTxt = findViewById(R.id.cancelTxt);
        playAllLayout = findViewById(R.id.playAllLayout);
        backArrow = findViewById(R.id.backArrow);
        bottomLayout = findViewById(R.id.bottomLayout);
        blurTitleHeader = findViewById(R.id.blurTitleHeader);
        deleteSongClick = findViewById(R.id.deleteSongClick);
        addRecentListClick = findViewById(R.id.addRecentListClick);

        albumDetailsHeader.setText(AlbumNameTag);
        albumDetailsName.setText(AlbumNameTag);
        albumDetailsArtist.setText(AlbumArtistTag);

        isPlaying = findViewById(R.id.isPlaying);
        // The now-playing shortcut is shown only when a non-empty current song path is stored in
        // preferences.
        if (!PrefManager.getValueStr(AlbumSongActivity.this, "CurrentPlaySongPath").equals("")) {
            isPlaying.setVisibility(View.VISIBLE);
        } else {
            isPlaying.setVisibility(View.GONE);
        }
        isPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the stored path in the service's full song list, makes that whole list the
                // play queue and opens the player at the matching index; if no entry matches, the
                // click does nothing.
                for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                    if (PrefManager.getValueStr(AlbumSongActivity.this, "CurrentPlaySongPath").equals(MyNotificationService.songList.get(i).getSongPath())) {
                        MyNotificationService.playSongList = new ArrayList<>();
                        MyNotificationService.playSongList.addAll(MyNotificationService.songList);
                        startActivity(new Intent(AlbumSongActivity.this, SongPlayerActivity.class)
                                .putExtra("CurrentPosition", i));
                        break;
                    }
                }
            }
        });

        try {
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, AlbumIdTag);
            Glide.with(AlbumSongActivity.this)
                    .load(uri)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_default_image))
                    .into(albumDetailsImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Message fields set by the adapter: arg2 is the checked count shown on the delete button;
        // arg1 of 100 switches the toggle to offer None, 200 switches it back to All, and any
        // other value only updates the count.
        isVisibleIconHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                deleteSongClick.setText("Delete (" + msg.arg2 + ")");
                if (msg.arg1 == 100) {
                    isCheck = true;
                    allTxt.setText("None");
                } else if (msg.arg1 == 200) {
                    isCheck = false;
                    allTxt.setText("All");
                }
                return false;
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        playAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // arrayList is already built here, because getAlbumDetails runs at the end of
                // onCreate before any click can be delivered; the queue is a copy of the album
                // list, starting at track 0.
                if (arrayList.size() > 0) {
                    MyNotificationService.playSongList = new ArrayList<>();
                    MyNotificationService.playSongList.addAll(arrayList);
                    startActivity(new Intent(AlbumSongActivity.this, SongPlayerActivity.class)
                            .putExtra("CurrentPosition", 0));

                } else {
                    Snackbar.make(editTxt, "No song", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        editTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering selection mode hides the back and now-playing icons and disables
                // play-all and edit so the mode cannot be entered twice; the adapter is then
                // replaced with one built with the selection flag true so the rows show
                // checkboxes.
                if (arrayList.size() > 0) {
                    blurTitleHeader.setVisibility(View.VISIBLE);
                    deleteSongClick.setText("Delete (0)");
                    playAllLayout.setEnabled(false);
                    editTxt.setEnabled(false);
                    backArrow.setVisibility(View.GONE);
                    isPlaying.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    allTxt.setVisibility(View.VISIBLE);
                    cancelTxt.setVisibility(View.VISIBLE);

                    songListAdapter = new SongListAdapter(AlbumSongActivity.this, arrayList, true, isVisibleIconHandler);
                    albumDetailsRecyclerView.setAdapter(songListAdapter);

                } else {
                    Snackbar.make(albumDetailsHeader, "No song", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        allTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips every row to the opposite of the all-checked state and refreshes each row,
                // so the count becomes either 0 or the list size, for example Delete (7) for a
                // seven-track album.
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
                // Leaves selection mode: the now-playing icon's visibility is recomputed through
                // MyUtils instead of staying hidden, every checked flag is cleared, and a
                // non-selection adapter is installed so the checkboxes disappear.
                isCheck = false;
                allTxt.setText("All");
                allTxt.setVisibility(View.GONE);
                cancelTxt.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                isPlaying.setVisibility(MyUtils.nowPlayingVisibility(AlbumSongActivity.this));
                backArrow.setVisibility(View.VISIBLE);
                blurTitleHeader.setVisibility(View.GONE);
                playAllLayout.setEnabled(true);
                editTxt.setEnabled(true);

                for (int i = 0; i < arrayList.size(); i++) {
                    arrayList.get(i).setChecked(false);
                }

                songListAdapter = new SongListAdapter(AlbumSongActivity.this, arrayList, false, isVisibleIconHandler);
                albumDetailsRecyclerView.setAdapter(songListAdapter);

            }
        });
        addRecentListClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each checked track is written to the playlist table with its title, path,
                // artist, album and album id; if nothing is checked, nothing is written, and the
                // snackbar and the return to normal mode still run.
                for (int k = 0;k<arrayList.size();k++){
                    if (arrayList.get(k).isChecked()){
                        musicPlayerDatabase.addPlayListData(arrayList.get(k).getSongTitle(),
                                arrayList.get(k).getSongPath(),
                                arrayList.get(k).getSongArtist(),
                                arrayList.get(k).getSongAlbum(),
                                arrayList.get(k).getAlbumId());
                    }
                }

                for (int i = 0; i < arrayList.size(); i++) {
                    arrayList.get(i).setChecked(false);
                }

                Snackbar.make(deleteSongClick,"Added Successfully",Snackbar.LENGTH_SHORT).show();

                // Same return to normal mode as the cancel button.
                isCheck = false;
                allTxt.setText("All");
                allTxt.setVisibility(View.GONE);
                cancelTxt.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                isPlaying.setVisibility(MyUtils.nowPlayingVisibility(AlbumSongActivity.this));
                backArrow.setVisibility(View.VISIBLE);
                blurTitleHeader.setVisibility(View.GONE);
                playAllLayout.setEnabled(true);
                editTxt.setEnabled(true);

                for (int i = 0; i < arrayList.size(); i++) {
                    arrayList.get(i).setChecked(false);
                }

                songListAdapter = new SongListAdapter(AlbumSongActivity.this, arrayList, false, isVisibleIconHandler);
                albumDetailsRecyclerView.setAdapter(songListAdapter);
            }
        });
        deleteSongClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSong();
            }
        });
        getAlbumDetails();
    }

    @SuppressLint("SetTextI18n")
    private void deleteSong() {
        // Asks for confirmation in a bottom sheet; only the confirm button changes anything, and
        // cancel just dismisses the sheet.
        BottomSheetDialog deleteDialog = new BottomSheetDialog(AlbumSongActivity.this);
        deleteDialog.setContentView(R.layout.dialog_delete);

        final TextView songNameText = deleteDialog.findViewById(R.id.deleteSongName);
        final TextView confirmText = deleteDialog.findViewById(R.id.deleteConfirm);
        final TextView CancelText = deleteDialog.findViewById(R.id.deleteCancel);

        songNameText.setText("Are you sure you want to delete ?");

        CancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // For each checked track, the first entry with the same path is dropped from the
                // service's song list, a background delete is started, and the item is removed
                // from arrayList right away. For example, with B and C checked in [A, B, C, D],
                // removing B at index 1 moves C into index 1, and the decrement makes the loop
                // check index 1 again.
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).isChecked()) {
                        String songPath = arrayList.get(i).getSongPath();
                        for (int j = 0; j < MyNotificationService.songList.size(); j++) {
                            if (songPath.equals(MyNotificationService.songList.get(j).getSongPath())) {
                                MyNotificationService.songList.remove(j);
                                break;
                            }
                        }
                        // One task per checked track, so N checked tracks start N tasks, each with
                        // its own progress dialog and its own onPostExecute reset; execute() runs
                        // them one after another on AsyncTask's serial executor.
                        new deleteMultiSong().execute(arrayList.get(i).getSongPath());
                        arrayList.remove(i);
                        // the next item has moved into index i
                        i--;
                    }
                }
            }
        });
        deleteDialog.show();
    }

    private void getAlbumDetails() {
        // Starts from an empty list. The null projection asks for all columns of external audio
        // rows whose album column equals AlbumNameTag, and the null sort order leaves the rows in
        // the provider's default order.
        arrayList = new ArrayList<>();
        String[] projection = null;
        String selection = "album = ?";
        String[] selectionArgs = {AlbumNameTag};
        String sortOrder = null;
        Cursor cur = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, sortOrder);

        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    String songTitle, songArtist, songAlbum, songPath;
                    int albumId;
                    songTitle = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    songArtist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    songAlbum = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    songPath = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
                    albumId = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

                    // Rows whose DATA path no longer leads to an existing regular file are
                    // skipped, so the count and list match the files actually on disk.
                    if (new File(songPath).exists() && new File(songPath).isFile()) {

                        Datamodel datamodel = new Datamodel();
                        datamodel.setSongTitle(songTitle);
                        datamodel.setSongAlbum(songAlbum);
                        datamodel.setSongArtist(songArtist);
                        datamodel.setSongPath(songPath);
                        datamodel.setAlbumId(albumId);
                        arrayList.add(datamodel);
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        }

        // Singular label only for exactly one track: 1 gives "1 Song", while 0 or 3 give "0 Songs"
        // and "3 Songs".
        if (arrayList.size() == 1) {
            albumDetailsTotSong.setText(arrayList.size() + " Song");
        } else {
            albumDetailsTotSong.setText(arrayList.size() + " Songs");
        }
        // Starts in normal mode, with the adapter's selection flag false.
        songListAdapter = new SongListAdapter(AlbumSongActivity.this, arrayList, false, isVisibleIconHandler);
        albumDetailsRecyclerView.setAdapter(songListAdapter);
    }

    @SuppressLint("StaticFieldLeak")
    class deleteMultiSong extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AlbumSongActivity.this);
            // The dialog is shown only while the activity is not finishing, and any exception from
            // building or showing it is swallowed so the deletion still runs.
            try {
                progressDialog.setTitle("Please wait");
                progressDialog.setMessage("Deleting song...");
                progressDialog.setCancelable(false);
                if (!isFinishing()) {
                    progressDialog.show();
                }
            } catch (Exception ignored) {

            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Removes the file first, then the media store row whose DATA column equals the path,
            // then that path's rows in the playlist and favorites tables.
            File file = new File(strings[0]);
            file.delete();
            getContentResolver().delete(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{strings[0]});

            musicPlayerDatabase.DeletePlayListSong(strings[0]);
            musicPlayerDatabase.DeleteFavoriteListSong(strings[0], "com.dalravik.player.music.player.music.equalizer");

            // Posts to SongsFragment's handler from the worker thread with arg1 100 and the
            // deleted path as obj; Handler.sendMessage may be called from any thread.
            Message message = new Message();
            message.arg1 = 100;
            message.obj = strings[0];
            SongsFragment.handlerRefresh.sendMessage(message);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread after each single-track delete: it dismisses that task's
            // dialog, raises the static refresh flags read by MyUtils and the four list fragments,
            // and returns the screen to normal mode.
            progressDialog.dismiss();
            Toast.makeText(AlbumSongActivity.this, "Delete Successfully..!", Toast.LENGTH_SHORT).show();
            isCheck = false;
            MyUtils.myListRefresh = true;
            ListsFragment.myListRefresh = true;
            AlbumsFragment.myListRefresh = true;
            SongsFragment.myListRefresh = true;
            ArtistsFragment.myListRefresh = true;

            allTxt.setText("All");
            allTxt.setVisibility(View.GONE);
            cancelTxt.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            isPlaying.setVisibility(MyUtils.nowPlayingVisibility(AlbumSongActivity.this));
            backArrow.setVisibility(View.VISIBLE);
            blurTitleHeader.setVisibility(View.GONE);
            playAllLayout.setEnabled(true);
            editTxt.setEnabled(true);
            // Recounts from arrayList, which the confirm handler has already shortened, so two
            // remaining tracks give "2 Songs".
            albumDetailsTotSong.setText(arrayList.size() + (arrayList.size() == 1 ? " Song" : " Songs"));

            // The screen closes once the album has no tracks left; finish() does not stop this
            // method, so the rest of it still runs.
            if (arrayList.size() == 0) {
                finish();
            }
            for (int i = 0; i < arrayList.size(); i++) {
                arrayList.get(i).setChecked(false);
            }

            // The adapter is rebuilt over the shortened list with selection off, so removed rows
            // disappear and the checkboxes go away.
            songListAdapter = new SongListAdapter(AlbumSongActivity.this, arrayList, false, isVisibleIconHandler);
            albumDetailsRecyclerView.setAdapter(songListAdapter);
        }
    }


}
