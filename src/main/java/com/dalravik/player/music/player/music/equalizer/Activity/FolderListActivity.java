package com.dalravik.player.music.player.music.equalizer.Activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Adapter.FolderAdapter;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Utils.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Lists every folder that holds MediaStore audio, each paired with the number of audio files it
 * contains.
 */
public class FolderListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView noSong;
    ArrayList<String> folderName;
    /**
     * When this is true, onResume rebuilds the folder list.
     */
    public static boolean myListRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_list);
        AdManager.bannerAds(findViewById(R.id.adLayout));

        findViewById(R.id.backArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noSong = findViewById(R.id.noSong);
        recyclerView = findViewById(R.id.songRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getFolderList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myListRefresh) {
            getFolderList();
        }
    }

    @SuppressLint("SetTextI18n")
    public void getFolderList() {
        folderName = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int audioCount = 0;
                // Builds a File from the file-system path stored in the DATA column.
                File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                if (file.exists() && file.isFile()) {
                    // Counts the audio files, whatever the case of their extension. Every track
                    // in a folder produces the same entry again.
                    for (File f : file.getParentFile().listFiles()) {
                        if (f.exists() && f.isFile() && isAudioFile(f)) {
                            audioCount++;
                        }
                    }

                    // The entry format is "parent,count", for example "/sdcard/Music,3". Folders
                    // with no audio files are skipped.
                    if (audioCount != 0)
                        folderName.add(file.getParent() + "," + audioCount);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // Removes the repeated entries from same-folder tracks. The set keeps no order, so the
        // list order is not stable.
        HashSet<String> songlistSet = new HashSet<>(folderName);
        folderName = new ArrayList<>(songlistSet);
        // When the list is empty, the adapter is removed and only the empty message is shown.
        if (folderName.size() > 0) {
            FolderAdapter folderAdapter = new FolderAdapter(FolderListActivity.this, folderName);
            recyclerView.setAdapter(folderAdapter);
            noSong.setVisibility(View.GONE);
        } else {
            recyclerView.setAdapter(null);
            noSong.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whether the file's extension, in any case, names an audio type: "a.mp3", "B.MP3" and
     * "c.flac" do, "cover.jpg" does not.
     */
    public static boolean isAudioFile(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        return type != null && type.startsWith("audio/");
    }
}
