/*
 * Lists song folders in a RecyclerView, each row showing the folder's last path segment and its
 * song count, and opens SongListActivity for the tapped folder. Every bind and every tap splits
 * the entry string again to get the path and count, so the list holds nothing but those strings.
 */
package com.dalravik.player.music.player.music.equalizer.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Activity.SongListActivity;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Utils.MyUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Each entry must be a string of the form "path,count". The part before the last comma is the
 * folder path and the part after it is the song count.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.SubAdapter> {
    private Activity activity;
    /**
     * Held by reference from the caller; each entry must follow the format in the class comment.
     */
    private ArrayList<String> folderName;

    public FolderAdapter(Activity activity, ArrayList<String> folderName) {
        this.activity = activity;
        this.folderName = folderName;
    }

    @NonNull
    @Override
    public SubAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // item_folder is inflated with no parent, so its root's layout_ attributes are not
        // applied.
        return new SubAdapter(LayoutInflater.from(activity).inflate(R.layout.item_folder, null));
    }

    @Override
    public void onBindViewHolder(@NonNull SubAdapter holder, int position) {
        TextView folderNameTxt = holder.itemView.findViewById(R.id.folderName);
        TextView folderTotTxt = holder.itemView.findViewById(R.id.folderTot);
        RelativeLayout folderLayout = holder.itemView.findViewById(R.id.folderLayout);

        // Split at the last comma, so a path may hold commas; an entry with no comma makes index
        // 1 throw. For example, "/storage/emulated/0/Music,12" shows "Music" and "12
        // Songs".
        folderNameTxt.setText(new File(folderName.get(position).split(MyUtils.LAST_COMMA)[0]).getName());
        // Singular only when the count text is exactly "1"; any other text, including "01", gets
        // "Songs".
        if (folderName.get(position).split(MyUtils.LAST_COMMA)[1].equals("1"))
            folderTotTxt.setText(folderName.get(position).split(MyUtils.LAST_COMMA)[1] + " Song");
        else
            folderTotTxt.setText(folderName.get(position).split(MyUtils.LAST_COMMA)[1] + " Songs");

        folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the folder's last path segment as the list header, the full path before
                // the last comma as FolderPath, and a fixed "Folder" extra.
                activity.startActivity(new Intent(activity, SongListActivity.class)
                        .putExtra("SonglistHeader", new File(folderName.get(position).split(MyUtils.LAST_COMMA)[0]).getName())
                        .putExtra("FolderPath", folderName.get(position).split(MyUtils.LAST_COMMA)[0])
                        .putExtra("Folder", "Folder"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return folderName.size();
    }

    public class SubAdapter extends RecyclerView.ViewHolder {
        public SubAdapter(@NonNull View itemView) {
            super(itemView);
        }
    }
}
