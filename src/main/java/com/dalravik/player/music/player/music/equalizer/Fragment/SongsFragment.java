/*
 * Loads audio entries from the device media store into the shared MyNotificationService.songList,
 * sorted by a stored preference, and shows them in a RecyclerView with a song count, a fast
 * scroller and a no-songs text. onCreateView finds the views, hands this fragment to MainActivity,
 * loads the list and installs two static handlers. Through those handlers other code removes a
 * song by path, redraws the rows, or switches rows between normal and selection mode. Shuffle
 * copies songList into a shuffled playSongList and opens the player at its first entry, while edit
 * switches to selection mode. onResume, when myListRefresh is set, and refresh() reload the list
 * from the media store.
 */
package com.dalravik.player.music.player.music.equalizer.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Activity.MainActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.SongPlayerActivity;
import com.dalravik.player.music.player.music.equalizer.Adapter.SongListAdapter;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Service.MyNotificationService;
import com.dalravik.player.music.player.music.equalizer.Utils.AdManager;
import com.dalravik.player.music.player.music.equalizer.Utils.PrefManager;
import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The constructor that takes an Activity is what the lint suppression allows. The activity it
 * stores is replaced in onAttach by the attaching context, which happens before onCreateView, so
 * the views and the query always use the attached activity.
 */
@SuppressLint("ValidFragment")
public class SongsFragment extends Fragment implements MainActivity.SongFragmentData {

    View view;
    TextView totalSongs;
    TextView noSong;
    TextView editTxt;
    LinearLayout shuffleLayout;
    Activity activity;
    FastScroller fastScroller;
    RelativeLayout blurTitleHeader;
    RecyclerView songRecyclerView;
    SongListAdapter songListAdapter;
    EditText serch_song;
    /**
     * Both are static and are reassigned on every onCreateView, so a message reaches only the most
     * recently created view. handlerRefresh takes arg1 100 with a song path in obj to remove that
     * song, and arg1 200 to redraw every row. handlerSelection takes arg1 100 to leave selection
     * mode, and any other arg1 with a Boolean in obj to set every row's check.
     */
    public static Handler handlerRefresh, handlerSelection;
    /**
     * Read only in onResume; while it is true, every resume queries the media store again and
     * rebuilds the adapter.
     */
    public static boolean myListRefresh;


    public SongsFragment() {
    }

    public SongsFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_songs, container, false);
        // Registers this fragment with MainActivity through the SongFragmentData interface, whose
        // refresh() here reloads the list.
        MainActivity.refreshSong(this);
        AdManager.bannerAds(view.findViewById(R.id.adLayout));

        blurTitleHeader = view.findViewById(R.id.blurTitleHeader);
        shuffleLayout = view.findViewById(R.id.shuffleLayout);
        totalSongs = view.findViewById(R.id.totalSongs);
        noSong = view.findViewById(R.id.noSong);
        editTxt = view.findViewById(R.id.editTxt);
        songRecyclerView = view.findViewById(R.id.songRecyclerView);
        fastScroller = view.findViewById(R.id.fastscroll);
        songRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Runs only after every view above is found, because it sets the adapter, the fast
        // scroller and the visibility of the list and the no-songs text.
        getSongList();

        // Removal finds the first entry whose path equals obj and drops it from the shared list
        // before notifying the adapter. It then reports a change from that index onward so later
        // rows rebind with their new positions. For example, removing index 3 of 10 reports a
        // removal at 3 and a change range starting at 3 with a count of 9.
        handlerRefresh = new Handler(message -> {
            try {
                if (message.arg1 == 100) {
                    for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                        // obj must be non-null, since equals is called on it. A null obj throws,
                        // and the outer catch takes it.
                        if (message.obj.equals(MyNotificationService.songList.get(i).getSongPath())) {
                            try {
                                MyNotificationService.songList.remove(i);
                                setTotalSongs();
                                if (MyNotificationService.songList.size() > 0) {
                                    songListAdapter.notifyItemRemoved(i);
                                    songListAdapter.notifyItemRangeChanged(i, MyNotificationService.songList.size());
                                } else {
                                    // When the last song is removed, the adapter gets no removal
                                    // call and only the no-songs text is made visible.
                                    noSong.setVisibility(View.VISIBLE);
                                }
                                // Returning after the first match means a second entry with the
                                // same path stays in the list.
                                return false;
                            } catch (Exception e) {
                                Log.e("error", " " + e.toString());
                            }
                        }
                    }
                } else if (message.arg1 == 200) {
                    songListAdapter.notifyDataSetChanged();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });

        // Each branch swaps in a new SongListAdapter over the same shared list instead of
        // notifying the old one. The third argument is false only when selection mode ends, and
        // true wherever rows are selectable.
        handlerSelection = new Handler(message -> {

            if (message.arg1 == 100) {
                for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                    MyNotificationService.songList.get(i).setChecked(false);
                }
                // Leaving selection mode hides the header and re-enables the shuffle and edit
                // controls that the edit click disabled.
                blurTitleHeader.setVisibility(View.GONE);
                shuffleLayout.setEnabled(true);
                editTxt.setEnabled(true);
                songListAdapter = new SongListAdapter(activity, MyNotificationService.songList, false, MainActivity.iconVisibleHandler);
                songRecyclerView.setAdapter(songListAdapter);
            } else {
                for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                    // obj must be a Boolean. Any other type throws ClassCastException, which this
                    // handler does not catch.
                    MyNotificationService.songList.get(i).setChecked((Boolean) message.obj);
                }
                songListAdapter = new SongListAdapter(activity, MyNotificationService.songList, true, MainActivity.iconVisibleHandler);
                songRecyclerView.setAdapter(songListAdapter);
            }
            return false;
        });

        shuffleLayout.setOnClickListener(v -> {
            if (MyNotificationService.songList.size() > 0) {
                // Shuffling a fresh copy leaves songList, and so the displayed order, untouched.
                // It also leaves any list previously held in playSongList unchanged.
                MyNotificationService.playSongList = new ArrayList<>();
                MyNotificationService.playSongList.addAll(MyNotificationService.songList);
                Collections.shuffle(MyNotificationService.playSongList);
                // Position 0 is the first entry of the shuffled queue, not of the displayed list.
                startActivity(new Intent(activity, SongPlayerActivity.class).putExtra("CurrentPosition", 0));
            } else {
                Snackbar.make(editTxt, "No song", Snackbar.LENGTH_SHORT).show();
            }
        });

        editTxt.setOnClickListener(v -> {
            if (MyNotificationService.songList.size() > 0) {
                blurTitleHeader.setVisibility(View.VISIBLE);
                shuffleLayout.setEnabled(false);
                editTxt.setEnabled(false);
                // A blank Message, with arg1 0, goes to MainActivity.iconVisibleHandler, the same
                // handler that each adapter here receives.
                MainActivity.iconVisibleHandler.sendMessage(new Message());
                songListAdapter = new SongListAdapter(activity, MyNotificationService.songList, true, MainActivity.iconVisibleHandler);
                songRecyclerView.setAdapter(songListAdapter);
            } else {
                Snackbar.make(editTxt, "No song", Snackbar.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    /**
     * The query asks for all columns of external audio in the chosen order, and each row becomes a
     * Datamodel. A row is kept only when its DATA path exists and is a regular file. The result
     * replaces songList with a new list, and then the adapter, fast scroller, count and
     * empty-state views are rebuilt from it.
     */
    @SuppressLint("SetTextI18n")
    public void getSongList() {
        Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor songCursor;

        // Title ascending is both the default and the fallback. A missing preference that reaches
        // the switch as null makes switch throw NullPointerException, which the catch below takes,
        // and the order stays title ascending.
        String sorting = MediaStore.Audio.Media.TITLE + " ASC";

        try {
            String sortingValue = PrefManager.getValueStr(activity, "Sorting");
            switch (sortingValue) {
                case "ascending":
                    sorting = MediaStore.Audio.Media.TITLE + " ASC";
                    break;

                case "descending":
                    sorting = MediaStore.Audio.Media.TITLE + " DESC";
                    break;

                case "lastModify":
                    sorting = MediaStore.Audio.Media.DATE_MODIFIED + " DESC";
                    break;

                case "firstModify":
                    sorting = MediaStore.Audio.Media.DATE_MODIFIED + " ASC";
                    break;

                case "biggestSize":
                    sorting = MediaStore.Audio.Media.SIZE + " DESC";
                    break;

                case "lowestSize":
                    sorting = MediaStore.Audio.Media.SIZE + " ASC";
                    break;

                default:
                    sorting = MediaStore.Audio.Media.TITLE + " ASC";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cursor may be null, and then the list below stays empty and the no-songs state is
        // shown.
        songCursor = activity.getContentResolver().query(songUri, null, null, null, sorting);
        // The static field now points to a new list, so a reference to the previous list held
        // elsewhere keeps the old contents.
        MyNotificationService.songList = new ArrayList<>();

        if (songCursor != null) {
            try {
                if (songCursor.moveToFirst()) {
                    do {
                        // The per-row try skips only the row that failed, such as one whose column
                        // lookup throws, and keeps reading the rest.
                        try {
                            String name = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                            String artist = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                            String album;
                            album = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                            String path = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                            int albumId = songCursor.getInt(songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            Datamodel song = new Datamodel();
                            song.setSongTitle(name);
                            song.setSongAlbum(album);
                            song.setSongArtist(artist);
                            song.setSongPath(path);
                            song.setAlbumId(albumId);
                            // Media store rows whose file was deleted, or whose path is a
                            // directory, are dropped here. The total count and the no-songs state
                            // therefore reflect only the files that exist.
                            if (new File(path).exists() && new File(path).isFile()) {
                                MyNotificationService.songList.add(song);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (songCursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            songCursor.close();
        }
        setTotalSongs();

        songListAdapter = new SongListAdapter(activity, MyNotificationService.songList, false, MainActivity.iconVisibleHandler);
        songRecyclerView.setAdapter(songListAdapter);
        fastScroller.setRecyclerView(songRecyclerView);
        // Reset here so a reload after an empty result does not leave the list hidden and the
        // no-songs text shown.
        noSong.setVisibility(View.GONE);
        songRecyclerView.setVisibility(View.VISIBLE);
        fastScroller.setVisibility(View.VISIBLE);
        // An empty result hides the list and the scroller again after the reset above.
        if (MyNotificationService.songList.size() == 0) {
            noSong.setVisibility(View.VISIBLE);
            songRecyclerView.setVisibility(View.GONE);
            fastScroller.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (myListRefresh) {
            getSongList();
        }
    }

    /**
     * Chooses the singular only for exactly one. For example, 1 gives "1 Song", while 0 gives "0
     * Songs" and 3 gives "3 Songs".
     */
    private void setTotalSongs() {
        if (MyNotificationService.songList.size() == 1) {
            totalSongs.setText(MyNotificationService.songList.size() + " Song");
        } else {
            totalSongs.setText(MyNotificationService.songList.size() + " Songs");
        }
    }

    @Override
    public void refresh() {
        getSongList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }

    /**
     * Filters whatever adapter is installed at call time. Because every reload and mode change
     * installs a new SongListAdapter, a filter applied earlier does not carry over to the next
     * adapter. The cast holds because every adapter set here is a SongListAdapter.
     */
    public void filter_song(String songName) {
        ((SongListAdapter) songRecyclerView.getAdapter()).getFilter().filter(songName);
    }
}
