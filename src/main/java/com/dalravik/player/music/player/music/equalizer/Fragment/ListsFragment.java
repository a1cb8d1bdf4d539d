/*
 * Builds the playlists tab: fixed entries that open recently played, recently added, favorites and
 * folders, plus a list of user playlist names read from MusicPlayerDatabase. onCreateView loads a
 * banner ad, fills the list and wires the click listeners. onResume refreshes the favorite count
 * every time, but reloads playlist names only when the static myListRefresh flag is set.
 * CreatePlayListDialog proposes a numbered name, checks it against the database and opens
 * AddMysongListActivity with it.
 */
package com.dalravik.player.music.player.music.equalizer.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Activity.AddMysongListActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.FolderListActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.SongListActivity;
import com.dalravik.player.music.player.music.equalizer.Adapter.MyPlayListAdapter;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Utils.AdManager;
import com.dalravik.player.music.player.music.equalizer.Utils.MusicPlayerDatabase;
import com.dalravik.player.music.player.music.equalizer.Utils.MyUtils;

import java.util.ArrayList;

/**
 * Lint check suppressed for the Activity-taking constructor; onAttach sets activity whichever
 * constructor is used.
 */
@SuppressLint("ValidFragment")
public class ListsFragment extends Fragment {

    RecyclerView myListRecyclerView;
    View view;
    /**
     * Playlist names from the database; their count also numbers the default name in
     * CreatePlayListDialog.
     */
    ArrayList<String> myPlayListFolder;
    Activity activity;
    /**
     * Shared by every instance; when true, the next onResume reloads the playlist names and clears
     * it.
     */
    public static boolean myListRefresh;

    public ListsFragment(Activity activity) {
        this.activity=activity;
    }

    public ListsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_lists, container, false);

        RelativeLayout adLayout=view.findViewById(R.id.adLayout);
        // The banner is placed into adLayout from the inflated layout.
        AdManager.bannerAds(adLayout);

        /*-----------RecyclerView ID's-------------------*/
        myListRecyclerView= view.findViewById(R.id.myListRecyclerView);

        myListRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // Names are read once here and again only on a flagged resume.
        myPlayListFolder = new MusicPlayerDatabase(activity).getMyListRecycler();

        myListRecyclerView.setAdapter(new MyPlayListAdapter(activity,myPlayListFolder));

         /*-----------Recently Playlist Click listener-------------------*/

        view.findViewById(R.id.recentPlayClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These three SongListActivity launches differ only in the SonglistHeader extra.
                startActivity(new Intent(activity, SongListActivity.class).putExtra("SonglistHeader", "Recently played"));
            }
        });

        view.findViewById(R.id.recentAddedClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(activity, SongListActivity.class).putExtra("SonglistHeader", "Recently added"));
            }
        });

        view.findViewById(R.id.folderClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the folder view with no extras.
                startActivity(new Intent(activity, FolderListActivity.class));
            }
        });

    /*-----------Create play Lists Click listener-------------------*/

        view.findViewById(R.id.createPlayListClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh dialog on each click.
                CreatePlayListDialog();
            }
        });

        /*-----------Favorite Click listener-------------------*/

        view.findViewById(R.id.favoriteListClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SongListActivity.class).putExtra("SonglistHeader", "My favorites"));
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the count picks up changes made in other screens; it relies on
        // view from onCreateView.
        TextView totFav=view.findViewById(R.id.totFavorite);
        // MyUtils.favorite is the key the favorite count is read by.
        int counFavorite=new MusicPlayerDatabase(activity).getCountFavorite(MyUtils.favorite);
        totFav.setText(counFavorite+" songs");

        // The flag is cleared before the reload, so each raise triggers one rebuild.
        if(myListRefresh) {

            myListRefresh=false;
            myPlayListFolder = new MusicPlayerDatabase(activity).getMyListRecycler();
            // A new adapter replaces the old one instead of updating it in place.
            myListRecyclerView.setAdapter(new MyPlayListAdapter(activity,myPlayListFolder));
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, or this cast throws.
        this.activity = (Activity) context;

    }

    /*--------------------- Create PlayList Dialog----------------------*/

    public void CreatePlayListDialog()
    {
        final Dialog createDialog = new Dialog(activity);
        createDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        createDialog.setContentView(R.layout.dialog_create_playlist);
        final EditText myListEditTxt= createDialog.findViewById(R.id.myListEditTxt);
        TextView createConfirm = createDialog.findViewById(R.id.createConfirm);
        TextView createCancel= createDialog.findViewById(R.id.createCancel);

        // The default name is one past the current count: two saved playlists give "My song list
        // 3". The cursor then goes after the text.
        myListEditTxt.setText("My song list "+(myPlayListFolder.size()+1));
        myListEditTxt.setSelection(myListEditTxt.length());
        createCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();

            }
        });

        createConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank or whitespace-only text keeps the dialog open with an "Enter name" toast.
                // Otherwise the dialog closes first, and both the name check and the extra use the
                // text as typed, untrimmed.
                if (myListEditTxt.getText().toString().trim().length() > 0) {
                    createDialog.dismiss();
                    if (new MusicPlayerDatabase(activity).isListNameFree(myListEditTxt.getText().toString())) {
                        // The chosen name goes to AddMysongListActivity as SonglistHeader.
                        startActivity(new Intent(activity, AddMysongListActivity.class).putExtra("SonglistHeader",myListEditTxt.getText().toString()));
                    } else {

                        // The dialog is already dismissed, so a taken name ends the flow with this
                        // toast.
                        Toast.makeText(activity, "Already exits in my list", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(activity, "Enter name", Toast.LENGTH_SHORT).show();
                }
            }
        });

        createDialog.show();
    }
}
