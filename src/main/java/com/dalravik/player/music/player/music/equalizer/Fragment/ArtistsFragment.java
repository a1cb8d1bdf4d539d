/*
 * Lists the device's artists vertically, built from the MediaStore artists table. onCreateView
 * binds the views, hands the fragment to MainActivity as an ArtistFragmentData and calls
 * artistSongList. artistSongList sorts by artist according to the stored preference and looks up
 * one album id per artist with a second query on the tracks table. It then inserts type-1 rows at
 * fixed positions before handing the list to an ArtistAdapter. refresh(), and onResume when the
 * static myListRefresh is set, rebuild the same way; filter_artists passes search text to the
 * adapter.
 */
package com.dalravik.player.music.player.music.equalizer.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Activity.MainActivity;
import com.dalravik.player.music.player.music.equalizer.Adapter.ArtistAdapter;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Utils.PrefManager;
import com.futuremind.recyclerviewfastscroll.FastScroller;

import java.util.ArrayList;

/**
 * Lint check suppressed for the Activity-taking constructor; onAttach sets activity whichever
 * constructor is used.
 */
@SuppressLint("ValidFragment")
public class ArtistsFragment extends Fragment implements MainActivity.ArtistFragmentData {


    RecyclerView artistRecyclerView;
    View view;
    /**
     * Artist rows of type 0, mixed with the type-1 rows inserted after the query.
     */
    ArrayList<Datamodel> arrayList;
    ArtistAdapter artistAdapter;
    FastScroller fastScroller;
    TextView noSong;
    Activity activity;
    /**
     * Shared by every instance; when true, the next onResume rebuilds the list and clears it.
     */
    public static boolean myListRefresh;

    public ArtistsFragment(Activity activity) {
        this.activity = activity;
    }

    public ArtistsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_artists, container, false);
        /*----------- MainActivity Interface----------------------*/
        MainActivity.refreshArtist(ArtistsFragment.this);

        /*---------------------- View Id -----------------------------------*/
        noSong = view.findViewById(R.id.noSong);
        fastScroller = view.findViewById(R.id.fastscroll);

        artistRecyclerView = view.findViewById(R.id.artistRecyclerView);
        artistRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        artistSongList();
        return view;
    }

    public void artistSongList() {
        ContentResolver cr = activity.getContentResolver();
        String sortOrder = null;

        String getSorting=PrefManager.getValueStr(activity,"Sorting");

        // Only "descending" reverses the artist order; any other stored value sorts ascending.
        switch (getSorting)
        {
            case "ascending"  :

                sortOrder = MediaStore.Audio.Artists.ARTIST + " ASC";

                break;

            case "descending"  :

                sortOrder = MediaStore.Audio.Artists.ARTIST + " DESC";

                break;

            default:
                sortOrder = MediaStore.Audio.Artists.ARTIST + " ASC";

                break;
        }


        // One row per artist that already carries album and track counts, so no grouping is needed
        // here.
        Cursor cursor = cr.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                sortOrder);

        try {
            arrayList = new ArrayList<>();
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {

                    do {
                        try {
                            // A missing column throws here, and the inner catch skips only this
                            // artist.
                            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
                            String artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
                            String numbersOfAlbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
                            String numberOfTracks = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));

                            Datamodel datamodel = new Datamodel();



                            // Second query, one per artist, for tracks whose artist equals this
                            // name; only the first match's album id is kept, and with no match the
                            // album id stays unset.
                            Cursor trackCursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Artists.ARTIST + "=?", new String[]{artistName}, null);
                            if (trackCursor != null && trackCursor.moveToFirst()) {
                                datamodel.setArtistAlbumId(trackCursor.getInt(trackCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                            }
                            // Closed on every path that gets a cursor, whether or not it had rows.
                            if (trackCursor != null) {
                                trackCursor.close();
                            }
                            datamodel.setArtistType(0);
                            datamodel.setArtistId(id);
                            datamodel.setArtistName(artistName);
                            datamodel.setArtistAlbumSize(numbersOfAlbum);
                            datamodel.setArtistSongSize(numberOfTracks);

                            arrayList.add(datamodel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    while (cursor.moveToNext());

                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (cursor != null) {
            cursor.close();
        }
        // Puts a type-1 row at index 3 and then every 8 positions (11, 19, ...). The bound is read
        // again on each pass, so inserts lengthen the loop: 20 artists get rows at 3, 11 and 19,
        // for 23 rows. Three or fewer artists get none, so an empty list stays empty.
        int k = 3;
        for (int i = 0; i < arrayList.size(); i++) {

            if (k == i) {

                // Carries only its type; no artist fields are set.
                Datamodel datamodel = new Datamodel();
                datamodel.setArtistType(1);
                arrayList.add(k, datamodel);
                k=k+8;
            }

        }

        artistAdapter = new ArtistAdapter(activity, arrayList);
        artistRecyclerView.setAdapter(artistAdapter);
        fastScroller.setRecyclerView(artistRecyclerView);
        // Reset here so a rebuild after an empty result does not leave the list hidden and the
        // no-songs text shown.
        noSong.setVisibility(View.GONE);
        artistRecyclerView.setVisibility(View.VISIBLE);
        fastScroller.setVisibility(View.VISIBLE);

        // With no rows, the list and scroller hide and only the no-songs text remains.
        if (arrayList.size() == 0) {
            noSong.setVisibility(View.VISIBLE);
            artistRecyclerView.setVisibility(View.GONE);
            fastScroller.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt once per raised flag; the flag is then cleared so later resumes skip
        // the rebuild.
        if (myListRefresh) {

            artistSongList();
            myListRefresh = false;
        }

    }

    @Override
    public void refresh() {
        artistSongList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, or this cast throws.
        this.activity = (Activity) context;

    }

    /**
     * Needs artistAdapter, which only exists after artistSongList has run.
     */
    public void filter_artists(String text) {
        artistAdapter.getFilter().filter(text);
    }

}
