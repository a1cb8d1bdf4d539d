/*
 * Shows albums in a RecyclerView mixed with header rows and ad rows, and opens AlbumSongActivity
 * when an album row is tapped. Each row's kind comes from the item's album type, and
 * getItemViewType, onCreateViewHolder and onBindViewHolder all branch on that same value, so the
 * three must stay in step. getSectionTitle feeds the fast-scroll letter, and getFilter narrows the
 * shown rows by album name. arrayList is the list on screen and the filter rewrites it in place,
 * while arrayList_Album_full keeps the set taken at construction that every search starts from.
 */
package com.dalravik.player.music.player.music.equalizer.Adapter;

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

import com.dalravik.player.music.player.music.equalizer.Activity.AlbumSongActivity;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Utils.AdManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider, Filterable {
    private Activity activity;
    /**
     * Shown rows; this is the same list object the caller passed in, so filtering clears and
     * refills the caller's list too.
     */
    private ArrayList<Datamodel> arrayList;
    /**
     * Shallow copy made once in the constructor; rows added to the caller's list afterwards never
     * reach search results.
     */
    private ArrayList<Datamodel> arrayList_Album_full;

    public AlbumAdapter(Activity activity, ArrayList<Datamodel> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
        this.arrayList_Album_full = new ArrayList<>(arrayList);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is an album row, 1 a header, and any other value an ad row.
        return arrayList.get(position).getAlbumType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout's own layout_ attributes are not
        // applied; the holders only carry the view, since binding finds child views by id.
        if (viewType == 0)
            return new ItemAdapter(LayoutInflater.from(activity).inflate(R.layout.item_albums, null));
        else if (viewType == 1)
            return new HeaderAdapter(LayoutInflater.from(activity).inflate(R.layout.item_album_header, null));
        else
            return new NativeAdAdapter(LayoutInflater.from(activity).inflate(R.layout.item_nativead, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The view lookups below depend on this branch matching the layout that onCreateViewHolder
        // inflated for the same type.
        if (arrayList.get(position).getAlbumType() == 1) {

            TextView txt = holder.itemView.findViewById(R.id.headerAlbum);
            txt.setVisibility(View.VISIBLE);
            txt.setText(arrayList.get(position).getAlbumName());

        } else if (arrayList.get(position).getAlbumType() == 0) {
            ImageView thumbImage = holder.itemView.findViewById(R.id.thumbImage);
            LinearLayout albumLayout = holder.itemView.findViewById(R.id.albumLayout);
            TextView albumNameTxt = holder.itemView.findViewById(R.id.albumNameTxt);
            TextView albumArtistTxt = holder.itemView.findViewById(R.id.albumArtistTxt);

            Glide.with(activity)
                    .load(Uri.parse("content://media/external/audio/albumart/" + arrayList.get(position).getAlbumId()))
                    .apply(new RequestOptions().placeholder(R.drawable.ic_default_image).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(thumbImage);

            albumNameTxt.setText(arrayList.get(position).getAlbumName());
            albumArtistTxt.setText(arrayList.get(position).getAlbumArtists());

            // The listener reads arrayList at this bound position when tapped, so it sends
            // whatever album is in that slot at tap time.
            albumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    activity.startActivity(new Intent(activity, AlbumSongActivity.class)
                            .putExtra("AlbumIdTag", arrayList.get(position).getAlbumId())
                            .putExtra("AlbumNameTag", arrayList.get(position).getAlbumName())
                            .putExtra("AlbumArtistTag", arrayList.get(position).getAlbumArtists())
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
        // The label is the first character of the album name as stored, not upper-cased; the name
        // must be non-empty here, since nothing catches the exception.
        return arrayList.get(position).getAlbumName().substring(0, 1);
    }

    class ItemAdapter extends RecyclerView.ViewHolder {
        ItemAdapter(@NonNull View itemView) {
            super(itemView);
        }
    }

    class HeaderAdapter extends RecyclerView.ViewHolder {
        HeaderAdapter(@NonNull View itemView) {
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
        return serch_filter_album;
    }

    private Filter serch_filter_album = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Datamodel> filteredList = new ArrayList<>();
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(arrayList_Album_full);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Datamodel item : arrayList_Album_full) {
                    if (item.getAlbumName().toLowerCase().contains(filterPattern)) {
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
            // Runs on the main thread; refilling in place keeps arrayList the same object, and
            // notifyDataSetChanged redraws every row.
            arrayList.clear();
            arrayList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };
}
