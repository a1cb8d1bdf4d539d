/*
 * Lists songs in a RecyclerView in one of two modes, chosen by the checkBox flag. In selection
 * mode, taps toggle each Datamodel's checked state and report the tally through
 * isVisibleIconHandler. In play mode, a tap copies the shown list into
 * MyNotificationService.playSongList and opens SongPlayerActivity at that index. The search Filter
 * scans arrayList_full, a snapshot taken at construction, and writes its results back into
 * arrayList. Rows mark the song whose path matches the CurrentPlaySongPath preference, and
 * getSectionTitle feeds the fast scroller.
 */
package com.dalravik.player.music.player.music.equalizer.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Activity.SongPlayerActivity;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Service.MyNotificationService;
import com.dalravik.player.music.player.music.equalizer.Utils.PrefManager;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SubAdapter> implements SectionTitleProvider, Filterable {

    private Activity activity;
    private ArrayList<Datamodel> arrayList;
    /**
     * Copy of the list as it was passed to the constructor. filterList does not update it, so
     * searches always run over this original set.
     */
    private ArrayList<Datamodel> arrayList_full;
    /**
     * Row views are reassigned on each bind within the posted runnable and are read only there.
     */
    private RelativeLayout songListLayout;
    private TextView songNameTxt, artistNameTxt;
    private boolean checkBox;
    private ImageView checkBoxImage,currentSongImage;
    private LinearLayout lineLayout;
    private Handler isVisibleIconHandler;

    //CONSTRUCTOR
    public SongListAdapter(Activity activity, ArrayList<Datamodel> arrayList, boolean checkBox, Handler isVisibleIconHandler) {
        this.activity = activity;
        this.arrayList = arrayList;
        this.checkBox = checkBox;
        this.isVisibleIconHandler = isVisibleIconHandler;
        arrayList_full = new ArrayList<>(arrayList);
    }

    @NonNull
    @Override
    public SubAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubAdapter(LayoutInflater.from(activity).inflate(R.layout.item_songlist, null));
    }

    @Override
    public void onBindViewHolder(@NonNull final SubAdapter sub, final int position) {

        // Posting defers the row setup to a later turn of the binding thread's message loop, after
        // onBindViewHolder returns.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                songListLayout = sub.itemView.findViewById(R.id.songListLayout);
                lineLayout = sub.itemView.findViewById(R.id.lineLayout);
                songNameTxt = sub.itemView.findViewById(R.id.songNameTxt);
                artistNameTxt = sub.itemView.findViewById(R.id.artistNameTxt);
                currentSongImage = sub.itemView.findViewById(R.id.currentSongImage);
                checkBoxImage = sub.itemView.findViewById(R.id.checkBoxImage);

                // Any exception here is only logged and leaves the current-song icon as it was.
                try {
                    String currentSong=PrefManager.getValueStr(activity,"CurrentPlaySongPath");
                    if (currentSong.equals(arrayList.get(position).getSongPath())){
                        currentSongImage.setVisibility(View.VISIBLE);
                    }else {
                        currentSongImage.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (checkBox) {
                    checkBoxImage.setVisibility(View.VISIBLE);
                }

                if (arrayList != null && arrayList.size() > position) {
                    if (arrayList.get(position).isChecked()) {
                        checkBoxImage.setImageResource(R.drawable.btn_check_on);
                    } else {
                        checkBoxImage.setImageResource(R.drawable.btn_check_off);
                    }
                }

                // The divider line is hidden on the first row only, so lines appear between rows
                // but not above the top one.
                if (position == 0) {
                    lineLayout.setVisibility(View.GONE);
                } else {
                    lineLayout.setVisibility(View.VISIBLE);
                }

                try {
                    songNameTxt.setText(arrayList.get(position).getSongTitle());
                    artistNameTxt.setText(arrayList.get(position).getSongArtist());
                } catch (Exception e) {
                }

                songListLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // In selection mode, the tap flips the checked state and then scans the
                        // whole list twice: once to see whether any item is still unchecked, and
                        // once to count the checked items.
                        if (checkBox) {

                            if (arrayList.get(position).isChecked()) {
                                arrayList.get(position).setChecked(false);
                            } else {
                                arrayList.get(position).setChecked(true);
                            }

                            boolean existUnCheck = false;
                            for (int l = 0; l < arrayList.size(); l++) {
                                if (!arrayList.get(l).isChecked()) {
                                    existUnCheck = true;
                                }
                            }

                            int countCheck = 0;
                            for (int l=0;l<arrayList.size();l++){
                                if (arrayList.get(l).isChecked()){
                                    countCheck=countCheck+1;
                                }
                            }

                            // The handler gets arg1 200 while at least one item is unchecked and
                            // 100 once all are checked; arg2 carries the checked count and obj the
                            // tapped position. For example, with three songs of which two are
                            // checked, tapping the third sends 100 with arg2 set to 3.
                            Message message = new Message();
                            message.arg2=countCheck;
                            message.obj = position;

                            if (existUnCheck) {
                                message.arg1 = 200;
                                isVisibleIconHandler.sendMessage(message);
                            } else {
                                message.arg1 = 100;
                                isVisibleIconHandler.sendMessage(message);
                            }
                            // Rebinding the tapped row redraws its check image from the new state.
                            notifyItemChanged(position);

                        } else {
                            // A new list is built so the service list keeps this order even if the
                            // search filter later clears and refills arrayList; the Datamodel
                            // objects themselves are shared. CurrentPosition is an index into this
                            // new list.
                            MyNotificationService.playSongList = new ArrayList<>();
                            MyNotificationService.playSongList.addAll(arrayList);
                            activity.startActivity(new Intent(activity, SongPlayerActivity.class)
                                    .putExtra("CurrentPosition", position));
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public String getSectionTitle(int position) {
        // The section title is the first character of the title; an empty title gives none.
        String title = arrayList.get(position).getSongTitle();
        return title.isEmpty() ? "" : title.substring(0, 1);
    }

    class SubAdapter extends RecyclerView.ViewHolder {
        SubAdapter(@NonNull View itemView) {
            super(itemView);
        }
    }

    //replace the shown list and refresh
    public void filterList(ArrayList<Datamodel> filterSongList){
        arrayList=filterSongList;
        notifyDataSetChanged();
    }

    /**
     * As with any android.widget.Filter, performFiltering runs on a worker thread and
     * publishResults runs on the main thread.
     */
    private Filter serch_filter=new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            //list After search
            ArrayList<Datamodel> filtered_song=new ArrayList<>();
            // A null or empty query restores every song from the snapshot.
            if (constraint==null||constraint.length()==0){
                //no search keyword
                filtered_song.addAll(arrayList_full);
            }else {
                //song contain search keyword than add it to array list
                String filterPattern=constraint.toString().toLowerCase().trim();

                for (Datamodel m:arrayList_full){
                    if (m.getSongTitle().toLowerCase().contains(filterPattern)||
                            m.getSongArtist().toLowerCase().contains(filterPattern)){
                        filtered_song.add(m);
                    }
                }
            }
            FilterResults filterResults=new FilterResults();
            filterResults.values=filtered_song;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results!=null){
                try {
                    // The same list object is cleared and refilled rather than replaced, so
                    // anything holding a reference to arrayList sees the filtered contents.
                    arrayList.clear();
                    arrayList.addAll((List)results.values);
                    notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public Filter getFilter() {
        return serch_filter;
    }
}
