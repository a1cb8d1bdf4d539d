/*
 * Lets the user tick songs from the notification service's shared song list and save the ticked
 * ones as a named list, with the name taken from the intent extra "SonglistHeader". The adapter
 * points arrayList at MyNotificationService.songList, so tick state lives on the shared Datamodel
 * items, not in this screen. Tapping a row toggles its tick and recounts all ticks into the save
 * label. Save writes the rows through MusicPlayerDatabase, raises the refresh flags on MyUtils and
 * ListsFragment, clears the ticks and finishes. Back also clears the ticks before leaving.
 */
package com.dalravik.player.music.player.music.equalizer.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Fragment.ListsFragment;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Service.MyNotificationService;
import com.dalravik.player.music.player.music.equalizer.Utils.MusicPlayerDatabase;
import com.dalravik.player.music.player.music.equalizer.Utils.MyUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class AddMysongListActivity extends AppCompatActivity {

    RecyclerView songRecyclerView;
    ImageView backArrow;
    TextView SaveTxt, songListHeader;
    private Activity activity;
    TextView noSong;
    /**
     * Starts empty and is replaced by the service list only when the adapter is built. If the
     * service list is empty, no adapter is made, so this stays empty and Save only shows the
     * prompt.
     */
    ArrayList<Datamodel> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mysong_list);

        activity = this;
        // getStringExtra returns null when the extra is absent. The value is both the shown header
        // and the list name stored with every saved row.
        String headerTitle = getIntent().getStringExtra("SonglistHeader");
        /*==================== Init ====================*/
        noSong=findViewById(R.id.noSong);
        SaveTxt = findViewById(R.id.SaveTxt);
        backArrow = findViewById(R.id.backArrow);
        songListHeader = findViewById(R.id.songListHeader);
        songListHeader.setText(headerTitle);

        songRecyclerView = findViewById(R.id.songRecyclerView);
        songRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Only a non-empty service list gets an adapter; otherwise the empty-state text is shown
        // and the list area stays blank.
        if (MyNotificationService.songList.size() > 0) {
            songRecyclerView.setAdapter(new AddMysongListAdapter(SaveTxt));
        } else {
            noSong.setVisibility(View.VISIBLE);
        }
        /*==================== onClick ====================*/
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        SaveTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arrayList holds every available song, so the list is saved only when at least
                // one of them is checked.
                boolean anyChecked = false;
                for (Datamodel song : arrayList) {
                    anyChecked |= song.isChecked();
                }
                if (anyChecked) {
                    Log.e("msg", "add");
                    MyUtils.myListRefresh = true;
                    ListsFragment.myListRefresh = true;
                    // A blank row carrying only the list name is written first, once per save.
                    new MusicPlayerDatabase(activity).addFavoriteListData("", "", "", "", 0, headerTitle);
                    Log.e("list", " " + arrayList.size());
                    // Walks by index and writes one row per ticked song, each tagged with
                    // headerTitle. For example, ticking 2 of 10 songs writes 3 rows, counting the
                    // blank name row.
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (arrayList.get(i).isChecked()) {
                            Log.e("list1", " " + arrayList.size());
                            new MusicPlayerDatabase(activity).addFavoriteListData(arrayList.get(i).getSongTitle(),
                                    arrayList.get(i).getSongPath(),
                                    arrayList.get(i).getSongArtist(),
                                    arrayList.get(i).getSongAlbum(),
                                    arrayList.get(i).getAlbumId(), headerTitle);
                            // The tick is cleared right after its row is written because the item
                            // is shared with the service; a later visit would otherwise open with
                            // it still ticked.
                            arrayList.get(i).setChecked(false);
                        }
                    }
                    finish();
                } else {
                    Log.e("msg", "remove");
                    Snackbar.make(SaveTxt, "Please select songs", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving without saving clears the ticks, which live on the service's shared song items.
        for (Datamodel song : arrayList) {
            song.setChecked(false);
        }
        super.onBackPressed();
    }

    /**
     * Binds the shared song list into rows. The view fields hold whichever row was bound last and
     * are reassigned on every bind.
     */
    class AddMysongListAdapter extends RecyclerView.Adapter<AddMysongListAdapter.SubAdapter> {
        private ImageView checkBoxImage;
        private RelativeLayout songListLayout;
        private LinearLayout lineLayout;
        private TextView songNameTxt, artistNameTxt, saveTxt;

        public AddMysongListAdapter(TextView SaveTxt) {
            // Assigns the outer arrayList to the service's list itself rather than a copy, so
            // ticks set here change the service's Datamodel objects. This is also what gives the
            // Save handler its songs.
            arrayList = MyNotificationService.songList;
            this.saveTxt = SaveTxt;
        }

        @NonNull
        @Override
        public SubAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The parent is given, without attaching, so the row root's layout_ attributes apply.
            return new SubAdapter(LayoutInflater.from(activity).inflate(R.layout.item_songlist, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final SubAdapter subAdapter, final int position) {

            // A Handler made without a Looper uses the current thread's one, so the row is filled
            // on a later pass of the main thread, after onBindViewHolder has returned.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    songListLayout = subAdapter.itemView.findViewById(R.id.songListLayout);
                    lineLayout = subAdapter.itemView.findViewById(R.id.lineLayout);
                    songNameTxt = subAdapter.itemView.findViewById(R.id.songNameTxt);
                    artistNameTxt = subAdapter.itemView.findViewById(R.id.artistNameTxt);
                    checkBoxImage = subAdapter.itemView.findViewById(R.id.checkBoxImage);

                    checkBoxImage.setVisibility(View.VISIBLE);

                    // Recycled views carry the old image, so the checkbox is set on every bind
                    // from the item's own state.
                    if (arrayList.get(position).isChecked()) {
                        checkBoxImage.setImageResource(R.drawable.btn_check_on);
                    } else {
                        checkBoxImage.setImageResource(R.drawable.btn_check_off);
                    }

                    // The divider is hidden only on the first row, so lines appear only between
                    // rows.
                    if (position == 0) {
                        lineLayout.setVisibility(View.GONE);
                    } else {
                        lineLayout.setVisibility(View.VISIBLE);
                    }
                    songNameTxt.setText(arrayList.get(position).getSongTitle());
                    artistNameTxt.setText(arrayList.get(position).getSongArtist());

                    // The listener keeps the position it was bound with and toggles that item's
                    // tick.
                    songListLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (arrayList.get(position).isChecked()) {
                                arrayList.get(position).setChecked(false);
                            } else {
                                arrayList.get(position).setChecked(true);
                            }
                            // Recounts across the whole list on each tap. For example, three
                            // ticked items give the label "Create (3)".
                            int count = 0;
                            for (int i = 0; i < arrayList.size(); i++) {
                                if (arrayList.get(i).isChecked()) {
                                    Log.e("msg", " " + count);
                                    count++;
                                }
                            }
                            saveTxt.setText("Create (" + count + ")");
                            // Rebinding this row is what swaps the checkbox image to match the new
                            // state.
                            notifyItemChanged(position);
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the shared service list, so changes to that list change the row
            // count.
            return arrayList.size();
        }

        /**
         * Holds only the row view; child views are looked up again on each bind.
         */
        class SubAdapter extends RecyclerView.ViewHolder {
            SubAdapter(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
