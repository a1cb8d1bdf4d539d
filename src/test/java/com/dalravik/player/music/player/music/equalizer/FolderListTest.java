/*
 * Checks the folder list reached from the lists tab. Songs are written into the emulated Music
 * folder and subfolders, and some are scanned into the media store after Host.start. That includes
 * one folder that is then deleted while the store still lists it, and a non-mp3 file placed in
 * Music. The test then reads each shown folder's name and song count and checks the intent that a
 * folder row starts.
 */
package com.dalravik.player.music.player.music.equalizer;

import static com.dalravik.player.music.player.music.equalizer.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Activity.FolderListActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.MainActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.SongListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FolderListTest {

    @Test
    public void foldersListTheirMp3CountsAndOpenTheirSongs() throws Exception {
        File music = Host.musicFolder();
        File rock = new File(music, "Rock");
        File gone = new File(music, "Gone");
        Host.writeSong(music, "a.mp3", "a", "Ann", "X", 4096);
        Host.writeSong(music, "b.mp3", "b", "Ann", "X", 4096);
        // Only a.mp3 and b.mp3 exist when the Music folder is scanned here, so Music is expected
        // to count exactly those two.
        Host.start();
        // Host.start() reads every entry of the Music folder as a song: the rest comes after it.
        assertTrue(new File(music, "cover.jpg").createNewFile());
        Host.writeSong(rock, "c.mp3", "c", "Bob", "Y", 4096);
        Host.writeSong(gone, "d.mp3", "d", "Bob", "Y", 4096);
        // The upper-case ".MP3" extension is expected to count as a song: Loud shows "1 Song".
        File loud = Host.writeSong(new File(music, "Loud"), "e.MP3", "e", "Bob", "Y", 4096).getParentFile();
        // Each subfolder must be scanned explicitly, because start() scanned only the Music folder
        // itself.
        Host.mediaStore.scan(rock);
        Host.mediaStore.scan(loud);
        Host.mediaStore.scan(gone);
        // A folder the media store still lists after it went.
        assertTrue(new File(gone, "d.mp3").delete() && gone.delete());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The folder entry belongs to the lists tab, so the tab is opened first.
        main.findViewById(R.id.listsLayout).performClick();
        idle();
        main.findViewById(R.id.folderClick).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FolderListActivity.class.getName(), open.getComponent().getClassName());

        FolderListActivity folders = Robolectric.buildActivity(FolderListActivity.class, open).setup().get();
        idle();
        RecyclerView list = folders.findViewById(R.id.songRecyclerView);
        Map<String, View> rows = new HashMap<>();
        Map<String, String> counts = new HashMap<>();
        // Only rows the RecyclerView has laid out are children; the three folders fit on screen,
        // so this reads all of them.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.folderName)).getText().toString();
            rows.put(name, row);
            counts.put(name, ((TextView) row.findViewById(R.id.folderTot)).getText().toString());
        }
        // Three rows are expected, leaving out Gone, whose files no longer exist, and not counting
        // cover.jpg in Music's total.
        assertEquals(3, list.getChildCount());
        // The count text is singular for one song ("1 Song") and plural otherwise.
        assertEquals(Map.of("Music", "2 Songs", "Rock", "1 Song", "Loud", "1 Song"), counts);
        assertEquals(View.GONE, folders.findViewById(R.id.noSong).getVisibility());

        rows.get("Rock").findViewById(R.id.folderLayout).performClick();
        Intent songs = shadowOf(folders).getNextStartedActivity();
        assertEquals(SongListActivity.class.getName(), songs.getComponent().getClassName());
        // The row is expected to pass the "Folder" marker together with the folder's absolute path
        // and its name as the header.
        assertEquals("Folder", songs.getStringExtra("Folder"));
        assertEquals(rock.getAbsolutePath(), songs.getStringExtra("FolderPath"));
        assertEquals("Rock", songs.getStringExtra("SonglistHeader"));
    }

}
