/*
 * Shows the device's albums in a three-column grid with full-width letter headers, built from a
 * MediaStore audio query. onCreateView binds the views, hands the fragment to MainActivity as an
 * AlbumFragmentData and calls albumSongList. albumSongList reads the sort preference, merges
 * consecutive tracks of one album into a single entry and gives the rows to an AlbumAdapter. The
 * same rebuild runs again from refresh(), or from onResume when the static myListRefresh flag is
 * set. filter_album forwards search text to the adapter, so albumSongList must have run first.
 */
package com.dalravik.player.music.player.music.equalizer.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Activity.MainActivity;
import com.dalravik.player.music.player.music.equalizer.Adapter.AlbumAdapter;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Utils.PrefManager;
import com.futuremind.recyclerviewfastscroll.FastScroller;

import java.util.ArrayList;

/**
 * ValidFragment lint is suppressed for the Activity-taking constructor; when the framework
 * recreates the fragment it uses the no-argument constructor, and onAttach fills activity either
 * way.
 */
@SuppressLint("ValidFragment")
public class AlbumsFragment extends Fragment implements MainActivity.AlbumFragmentData {

    RecyclerView albumRecyclerView;
    View view;
    /**
     * Grid rows: type 1 rows are letter headers and type 0 rows are albums. getSpanSize indexes
     * into this list, so it must be the same list the adapter holds.
     */
    ArrayList<Datamodel> arrayList;
    AlbumAdapter albumAdapter;
    FastScroller fastScroller;
    TextView noSong;
    /**
     * Used for queries, preferences and the adapter; onAttach overwrites it with the attaching
     * context.
     */
    Activity activity;
    /**
     * Shared by every instance; when true, the next onResume rebuilds the list and clears it.
     */
    public static boolean myListRefresh;

    public AlbumsFragment(Activity activity) {
        this.activity = activity;
    }

    public AlbumsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_albums, container, false);

        /*----------- MainActivity Interface----------------------*/
        MainActivity.refreshAlbum(AlbumsFragment.this);

        /*---------------------- View Id -----------------------------------*/
        noSong = view.findViewById(R.id.noSong);
        fastScroller = view.findViewById(R.id.fastscroll);

        albumRecyclerView = view.findViewById(R.id.albumRecyclerView);
        // Gives the view a grid at once; albumSongList replaces it with one whose span lookup
        // widens the header rows.
        albumRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));

        albumSongList();
        return view;
    }

    public void albumSongList() {
        Cursor cursor = null;
        String sortOrder = null;

        String getSorting=PrefManager.getValueStr(activity,"Sorting");

        // Only "descending" gives a descending album order; "ascending" and any other stored value
        // sort ascending.
        switch (getSorting)
        {
            case "ascending"  :

                sortOrder = MediaStore.Audio.Media.ALBUM + " ASC";

                break;

            case "descending"  :

                sortOrder = MediaStore.Audio.Media.ALBUM + " DESC";

                break;

            default:
                sortOrder = MediaStore.Audio.Media.ALBUM + " ASC";

                break;
        }



        // A failing query leaves cursor null, which ends in an empty list and the no-songs message
        // below.
        try {
            cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
        } catch (Exception e) {
        }

        arrayList = new ArrayList<>();
        // headerLetter is the current header letter and previousAlbum the previous album name;
        // both compare only against the row before.
        String headerLetter = "";
        String previousAlbum = "";
        // rowCount grows with every add, so it always equals arrayList.size() and the insert at
        // rowCount appends.
        int rowCount = 0;

        // Rows arrive sorted by album, so all tracks of one album are adjacent; that is why both
        // checks below only compare against the previous row.
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

            do {
                try {

                    String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    String albumArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

                    // A header is added when the first character differs from the last header,
                    // ignoring case: albums Abbey, also, Blue give only headers "A" and "B". An
                    // empty or null album name throws here, and the catch skips the row.
                    if (!headerLetter.equalsIgnoreCase(String.valueOf(albumName.charAt(0)))) {
                        headerLetter = String.valueOf(albumName.charAt(0));
                        Datamodel datamodel = new Datamodel();

                        datamodel.setAlbumName(headerLetter);
                        datamodel.setAlbumType(1);

                        arrayList.add(datamodel);
                        rowCount += 1;
                    }

                    // Consecutive tracks with the same album name, ignoring case, give one entry.
                    // Three Abbey tracks then one Blue track yield header A, Abbey, header B,
                    // Blue.
                    if (!previousAlbum.equalsIgnoreCase(albumName)) {
                        // Album is remembered even when building its entry fails
                        previousAlbum = albumName;

                        Datamodel datamodel = new Datamodel();
                        // The album id comes from the first track seen for that album.
                        datamodel.setAlbumId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                        datamodel.setAlbumName(albumName);
                        datamodel.setAlbumArtists(albumArtist);
                        datamodel.setAlbumType(0);

                        arrayList.add(rowCount, datamodel);

                        rowCount += 1;
                    }

                } catch (Exception e) {
                    // A failure drops only the current track; the loop goes on with the next one.
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }


        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        // Header rows (type 1) and type 2 rows take all three columns and every other row takes
        // one, so each letter starts a new grid line.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (arrayList.get(position).getAlbumType() == 1 ? 3 : (arrayList.get(position).getAlbumType() == 2 ? 3 : 1));
            }
        });


        albumRecyclerView.setLayoutManager(gridLayoutManager);
        albumAdapter = new AlbumAdapter(activity, arrayList);
        albumRecyclerView.setAdapter(albumAdapter);
        // The fast scroller is re-attached to the view that now holds the new adapter.
        fastScroller.setRecyclerView(albumRecyclerView);
        // Reset here so a rebuild after an empty result does not leave the list hidden and the
        // no-songs text shown.
        noSong.setVisibility(View.GONE);
        albumRecyclerView.setVisibility(View.VISIBLE);
        fastScroller.setVisibility(View.VISIBLE);


        // With no rows, the grid and scroller hide and only the no-songs text remains.
        if (arrayList.size() == 0) {
            noSong.setVisibility(View.VISIBLE);
            albumRecyclerView.setVisibility(View.GONE);
            fastScroller.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt once per raised flag; clearing it afterwards stops later resumes
        // from querying again.
        if (myListRefresh) {

            albumSongList();
            myListRefresh = false;
        }

    }

    @Override
    public void refresh() {
        // Called through the MainActivity.AlbumFragmentData interface and runs the same full
        // rebuild.
        albumSongList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;


    }

    /**
     * Needs albumAdapter, which only exists after albumSongList has run.
     */
    public void filter_album(String text) {
        albumAdapter.getFilter().filter(text);
    }
}
