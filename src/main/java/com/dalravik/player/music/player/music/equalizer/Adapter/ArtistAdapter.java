/*
 * Shows artists in a RecyclerView with ad rows mixed in, and opens ArtistActivity when an artist
 * row is tapped. getItemViewType, onCreateViewHolder and onBindViewHolder all branch on the item's
 * artist type, 0 meaning an artist row and any other value an ad row. arrayList is the shown list,
 * refilled in place by the filter, while arrayList_Artist_full holds the set taken at construction
 * that every search starts from. getSectionTitle supplies the fast-scroll letter and never throws.
 */
package com.dalravik.player.music.player.music.equalizer.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

import com.dalravik.player.music.player.music.equalizer.Activity.ArtistActivity;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Utils.AdManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;

import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider, Filterable {
    private Activity activity;
    private ArrayList<Datamodel> arrayList;
    private ArrayList<Datamodel> arrayList_Artist_full;

    public ArtistAdapter(Activity activity, ArrayList<Datamodel> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
        // Shallow copy made once; rows added to the caller's list afterwards never reach search
        // results.
        this.arrayList_Artist_full = new ArrayList<>(arrayList);
    }

    @Override
    public int getItemViewType(int position) {
        return arrayList.get(position).getArtistType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type 0 gets the artist layout; every other type, whatever its value, gets the ad
        // layout.
        if (viewType == 0)
            return new SubAdapter(LayoutInflater.from(activity).inflate(R.layout.item_artists, null));
        else
            return new NativeAdAdapter(LayoutInflater.from(activity).inflate(R.layout.item_nativead, null));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (arrayList.get(position).getArtistType() == 0) {

            LinearLayout lineLayout = holder.itemView.findViewById(R.id.lineLayout);
            ImageView thumbImage = holder.itemView.findViewById(R.id.thumbImage);
            RelativeLayout artistsLayout = holder.itemView.findViewById(R.id.artistsLayout);
            TextView artistsNameTxt = holder.itemView.findViewById(R.id.artistsNameTxt);
            TextView artistsSongTotTxt = holder.itemView.findViewById(R.id.artistsSongTotTxt);

            // lineLayout is hidden only on the first row; the else branch is needed because a
            // recycled view keeps the visibility set by an earlier bind.
            if (position == 0)
                lineLayout.setVisibility(View.GONE);
            else
                lineLayout.setVisibility(View.VISIBLE);

            // The thumbnail is the album art for the artist's album id, with a placeholder until
            // it loads.
            Glide.with(activity)
                    .load(Uri.parse("content://media/external/audio/albumart/" + arrayList.get(position).getArtistAlbumId()))
                    .apply(new RequestOptions().placeholder(R.drawable.ic_default_image).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(thumbImage);

            artistsNameTxt.setText(arrayList.get(position).getArtistName());

            // Counts arrive as strings, so singular is chosen only for the exact text "1": song
            // size "1" and album size "3" give "1 Song, 3 Albums", while "01" would still read
            // "Songs".
            String tot_song = " Songs";
            String tot_album = " Albums";
            if (arrayList.get(position).getArtistSongSize().equals("1"))
                tot_song = " Song";
            if (arrayList.get(position).getArtistAlbumSize().equals("1"))
                tot_album = " Album";

            artistsSongTotTxt.setText(arrayList.get(position).getArtistSongSize() + tot_song + ", " + arrayList.get(position).getArtistAlbumSize() + tot_album);

            artistsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ArtistIdTag carries the artist's album id, the same value used for the
                    // thumbnail, alongside the name and both counts.
                    activity.startActivity(new Intent(activity, ArtistActivity.class)
                            .putExtra("ArtistIdTag", arrayList.get(position).getArtistAlbumId())
                            .putExtra("ArtistNameTag", arrayList.get(position).getArtistName())
                            .putExtra("ArtistSongSizeTag", arrayList.get(position).getArtistSongSize())
                            .putExtra("ArtistAlbumSizeTag", arrayList.get(position).getArtistAlbumSize())
                    );
                }
            });

        } else {
            RelativeLayout native_Ads = holder.itemView.findViewById(R.id.nativeItem);

            AdManager.bannerAds(native_Ads);
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public String getSectionTitle(int position) {
        // Any exception, such as from an empty or null artist name, yields an empty label instead
        // of reaching the fast scroller.
        String characters = "";
        try {
            characters = arrayList.get(position).getArtistName().substring(0, 1);
        } catch (Exception e) {
            return "";
        }
        return characters;
    }

    class SubAdapter extends RecyclerView.ViewHolder {
        SubAdapter(@NonNull View itemView) {
            super(itemView);
        }
    }

    class NativeAdAdapter extends RecyclerView.ViewHolder {
        NativeAdAdapter(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public Filter getFilter() {
        return serch_filter_artist;
    }

    private Filter serch_filter_artist = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs off the main thread; a null or empty query restores all rows, otherwise a row
            // stays when its lower-cased artist name contains the trimmed, lower-cased query, so
            // "EA " matches "Sea Green".
            List<Datamodel> filteredList = new ArrayList<>();
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(arrayList_Artist_full);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Datamodel item : arrayList_Artist_full) {
                    if (item.getArtistName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Skips the refresh when the results carry no list; any exception during the refill is
            // printed and not rethrown.
            try {
                if (results.values != null) {
                    arrayList.clear();
                    arrayList.addAll((List) results.values);
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
