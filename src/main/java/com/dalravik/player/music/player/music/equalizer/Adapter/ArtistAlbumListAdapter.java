/*
 * Lists one artist's albums in a RecyclerView, using one layout for every row, and shows each
 * album's art, name and a count. Tapping a row opens AlbumSongActivity for that album. Unlike the
 * album and artist adapters it has no view types, section titles or filter, and binds straight
 * from the list the caller passed in.
 */
package com.dalravik.player.music.player.music.equalizer.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Activity.AlbumSongActivity;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ArtistAlbumListAdapter extends RecyclerView.Adapter<ArtistAlbumListAdapter.SubAdapter> {
    private Activity activity;
    /**
     * Held by reference, so changes the caller makes show up on the next bind or notify.
     */
    private ArrayList<Datamodel> arrayList;

    public ArtistAlbumListAdapter(Activity activity, ArrayList<Datamodel> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public SubAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses item_artists_album, so viewType is ignored.
        return new SubAdapter(LayoutInflater.from(activity).inflate(R.layout.item_artists_album, null));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SubAdapter holder, int position) {

        ImageView thumbImage = holder.itemView.findViewById(R.id.thumbImage);
        RelativeLayout artistsLayout = holder.itemView.findViewById(R.id.artistsLayout);
        TextView artistsNameTxt = holder.itemView.findViewById(R.id.artistsNameTxt);
        TextView artistsSongTotTxt = holder.itemView.findViewById(R.id.artistsSongTotTxt);

        Glide.with(activity)
                .load(Uri.parse("content://media/external/audio/albumart/" + arrayList.get(position).getAlbumId()))
                .apply(new RequestOptions().placeholder(R.drawable.ic_default_image).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(thumbImage);

        artistsNameTxt.setText(arrayList.get(position).getAlbumName());
        // The number comes from getArtistAlbumSize with a Song or Songs suffix; only the exact
        // text "1" is singular, so "4" shows "4 Songs".
        if (arrayList.get(position).getArtistAlbumSize().equals("1"))
            artistsSongTotTxt.setText(arrayList.get(position).getArtistAlbumSize() + " Song");
        else
            artistsSongTotTxt.setText(arrayList.get(position).getArtistAlbumSize() + " Songs");

        artistsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same extra keys as AlbumAdapter, but fills AlbumArtistTag from the
                // row's artist name.
                activity.startActivity(new Intent(activity, AlbumSongActivity.class)
                        .putExtra("AlbumIdTag", arrayList.get(position).getAlbumId())
                        .putExtra("AlbumNameTag", arrayList.get(position).getAlbumName())
                        .putExtra("AlbumArtistTag", arrayList.get(position).getArtistName())
                );
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class SubAdapter extends RecyclerView.ViewHolder {
        SubAdapter(@NonNull View itemView) {
            super(itemView);
        }
    }
}
