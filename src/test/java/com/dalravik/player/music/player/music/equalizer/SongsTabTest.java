/*
 * Drives the songs tab of the main screen under Robolectric. Each test writes tagged .mp3 files
 * into a music folder, calls Host.start, launches MainActivity and then clicks, touches or sends
 * messages to its views. It then checks the rows the list shows, the count labels and the shared
 * song lists in MyNotificationService. MainScreenTest and Host supply the shared helpers: they
 * launch the screen, read row texts, run the main looper and wait for results that arrive later.
 * Selection-mode steps go through check and addToList, which idle the looper around each click so
 * that rows exist and their updates have landed.
 */
package com.dalravik.player.music.player.music.equalizer;

import static com.dalravik.player.music.player.music.equalizer.MainScreenTest.await;
import static com.dalravik.player.music.player.music.equalizer.Host.idle;
import static com.dalravik.player.music.player.music.equalizer.Host.touch;
import static com.dalravik.player.music.player.music.equalizer.MainScreenTest.launch;
import static com.dalravik.player.music.player.music.equalizer.MainScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Activity.MainActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.SongPlayerActivity;
import com.dalravik.player.music.player.music.equalizer.Adapter.SongListAdapter;
import com.dalravik.player.music.player.music.equalizer.Fragment.SongsFragment;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.Service.MyNotificationService;
import com.dalravik.player.music.player.music.equalizer.Utils.MusicPlayerDatabase;
import com.dalravik.player.music.player.music.equalizer.Utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongsTabTest {

    /**
     * The titles of the three songs from launchWithThreeSongs, in the order the list must show
     * them; the files are written in b, a, c order, so the list cannot get this order from the
     * writing order.
     */
    private static final List<String> TITLES = Arrays.asList("Alpha Rock", "Blue Moon", "Calm");
    private File music;

    @Before
    public void setUp() {
        music = Host.musicFolder();
        // The flag is static, so it is reset before each test rather than left as an earlier test
        // set it.
        SongsFragment.myListRefresh = false;
    }

    /**
     * Calm's artist, Ann Rocks, contains "rock" only in the artist field, which is what the filter
     * test relies on; artists and albums all differ.
     */
    private MainActivity launchWithThreeSongs() throws Exception {
        Host.writeSong(music, "b.mp3", "Blue Moon", "Carla", "Nights", 3000);
        Host.writeSong(music, "a.mp3", "Alpha Rock", "Ben", "Stones", 1000);
        Host.writeSong(music, "c.mp3", "Calm", "Ann Rocks", "Morning", 2000);
        Host.start();
        return launch();
    }

    @Test
    public void listsTheStoresSongsInOrderAndOpensThePlayer() throws Exception {
        MainActivity main = launchWithThreeSongs();
        RecyclerView list = main.findViewById(R.id.songRecyclerView);
        // The three songs must come through sorted by title, and the count label reads "3 Songs".
        assertEquals(TITLES, rows(list, R.id.songNameTxt));
        assertEquals("3 Songs", text(main, R.id.totalSongs));

        // Clicking the second row must open the player at position 1, with playSongList in the
        // same order as the list, so that its index 1 is Blue Moon.
        list.getChildAt(1).findViewById(R.id.songListLayout).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(SongPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("CurrentPosition", -1));
        assertEquals("Blue Moon", MyNotificationService.playSongList.get(1).getSongTitle());

        // getNextStartedActivity consumed the row's intent above, so the one read here is the
        // shuffle's; it starts at position 0 with all three songs queued.
        main.findViewById(R.id.shuffleLayout).performClick();
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("CurrentPosition", -1));
        assertEquals(3, MyNotificationService.playSongList.size());
    }

    @Test
    public void countsOneSongAndShowsNoSongWhenTheFilesAreGone() throws Exception {
        Host.writeSong(music, "a.mp3", "Alpha Rock", "Ben", "Stones", 1000);
        File gone = Host.writeSong(music, "b.mp3", "Blue Moon", "Carla", "Nights", 3000);
        Host.start();
        // b.mp3 is deleted after Host.start but before launch, so the screen must count only songs
        // whose files still exist: two written and one left gives the singular "1 Song".
        assertTrue(gone.delete());
        MainActivity main = launch();
        assertEquals("1 Song", text(main, R.id.totalSongs));

        // With the last file gone, the count uses the plural form "0 Songs" and the empty
        // placeholder takes the list's place.
        assertTrue(new File(music, "a.mp3").delete());
        main = launch();
        assertEquals("0 Songs", text(main, R.id.totalSongs));
        assertEquals(View.VISIBLE, main.findViewById(R.id.noSong).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.songRecyclerView).getVisibility());
    }

    @Test
    public void selectionModeCountsCheckedSongs() throws Exception {
        MainActivity main = launchWithThreeSongs();
        // Edit enters selection mode: the bottom action bar replaces the tab bar, and Cancel and
        // All appear.
        main.findViewById(R.id.editTxt).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cancelTxt).getVisibility());
        TextView all = main.findViewById(R.id.allTxt);
        assertEquals(View.VISIBLE, all.getVisibility());

        // Each checked row adds one to the "Delete (n)" label; once every row is checked, the All
        // button reads "None".
        check(main, 0);
        assertEquals("Delete (1)", text(main, R.id.deleteSongClick));
        check(main, 1);
        check(main, 2);
        assertEquals("None", all.getText().toString());
        assertEquals("Delete (3)", text(main, R.id.deleteSongClick));
        // All toggles: with every song checked, it unchecks them all (back to "Delete (0)" and
        // "All"), and a second press checks all three again.
        all.performClick();
        assertEquals("All", all.getText().toString());
        assertEquals("Delete (0)", text(main, R.id.deleteSongClick));
        all.performClick();
        assertEquals("Delete (3)", text(main, R.id.deleteSongClick));

        // Cancel must clear the checked flag on every song in the shared songList, not only hide
        // the bar.
        main.findViewById(R.id.cancelTxt).performClick();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabLayout).getVisibility());
        for (Datamodel song : MyNotificationService.songList) {
            assertFalse(song.isChecked());
        }

        main.findViewById(R.id.editTxt).performClick();
        check(main, 0);
        // Back in selection mode also leaves it and resets the count to zero.
        main.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabLayout).getVisibility());
        assertEquals("Delete (0)", text(main, R.id.deleteSongClick));
    }

    @Test
    public void deleteRemovesTheCheckedSongEverywhere() throws Exception {
        MainActivity main = launchWithThreeSongs();
        String path = new File(music, "b.mp3").getAbsolutePath();
        // Putting Blue Moon into favourites first lets the test check that deleting the song also
        // removes it from that list.
        new MusicPlayerDatabase(main).addFavoriteListData("Blue Moon", path, "Carla", "Nights", 1, MyUtils.favorite);
        main.findViewById(R.id.editTxt).performClick();
        check(main, 1);
        main.findViewById(R.id.deleteSongClick).performClick();
        // The delete runs after the confirm click and its results arrive later, hence await rather
        // than a direct assert.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteConfirm).performClick();

        RecyclerView list = main.findViewById(R.id.songRecyclerView);
        await(() -> rows(list, R.id.songNameTxt), Arrays.asList("Alpha Rock", "Calm"));
        await(ShadowToast::getTextOfLatestToast, "Delete Successfully..!");
        assertFalse(new File(path).exists());
        // The MediaStore row for the deleted path must be gone as well, so the query finds zero
        // rows.
        assertEquals(0, main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null).getCount());
        assertTrue(new MusicPlayerDatabase(main).getFavoriteListData(MyUtils.favorite).isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals("2 Songs", text(main, R.id.totalSongs));

        // Search must then work on the two songs that remain: "calm" leaves one row, and clearing
        // the query brings back both without Blue Moon.
        SearchView search = main.findViewById(R.id.serch_all);
        search.setIconified(false);
        search.setQuery("calm", false);
        await(() -> rows(list, R.id.songNameTxt), Arrays.asList("Calm"));
        search.setQuery("", false);
        await(() -> rows(list, R.id.songNameTxt), Arrays.asList("Alpha Rock", "Calm"));
    }

    @Test
    public void aSongDeletedElsewhereAfterSelectionModeLeavesTheList() throws Exception {
        MainActivity main = launchWithThreeSongs();
        main.findViewById(R.id.editTxt).performClick();
        // Selection mode is entered and left first, so the delete notice arrives after that mode
        // has been closed.
        main.findViewById(R.id.cancelTxt).performClick();
        idle();
        // What the player screen sends after deleting its song.
        Message deleted = new Message();
        // The fragment's handler gets the deleted file's absolute path in obj with arg1 set to
        // 100; afterwards Blue Moon must leave the list.
        deleted.arg1 = 100;
        deleted.obj = new File(music, "b.mp3").getAbsolutePath();
        SongsFragment.handlerRefresh.sendMessage(deleted);
        RecyclerView list = main.findViewById(R.id.songRecyclerView);
        await(() -> rows(list, R.id.songNameTxt), Arrays.asList("Alpha Rock", "Calm"));
    }

    @Test
    public void checkedSongsGoToFavouritesAnExistingListOrANewOne() throws Exception {
        MainActivity main = launchWithThreeSongs();
        MusicPlayerDatabase database = new MusicPlayerDatabase(main);
        // Creates the list Road through a row with empty fields; the later checks expect Road to
        // hold, and count, only Blue Moon, so that row is not counted as a song.
        database.addFavoriteListData("", "", "", "", 0, "Road");

        // Row 0 goes to favourites, and choosing it also ends selection mode, so the bottom bar is
        // hidden.
        addToList(main, 0).findViewById(R.id.favoriteListClick).performClick();
        assertEquals(Arrays.asList("Alpha Rock"), titles(database, MyUtils.favorite));
        assertEquals(View.GONE, main.findViewById(R.id.bottomLayout).getVisibility());

        RecyclerView lists = addToList(main, 1).findViewById(R.id.myListRecyclerView);
        // Idling lets the sheet's list lay out its rows before they are read.
        idle();
        assertEquals(Arrays.asList("Road"), rows(lists, R.id.myPlayListTxt));
        // Clicking Road, the only existing list, adds row 1 (Blue Moon) to it.
        lists.getChildAt(0).performClick();
        assertEquals(Arrays.asList("Blue Moon"), titles(database, "Road"));

        addToList(main, 2).findViewById(R.id.createPlayListClick).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        EditText name = create.findViewById(R.id.myListEditTxt);
        // The name field comes prefilled.
        assertEquals("My song list 2", name.getText().toString());
        // A name that is only a space is refused with "Enter name", so blank names are rejected
        // after trimming.
        name.setText(" ");
        create.findViewById(R.id.createConfirm).performClick();
        assertEquals("Enter name", ShadowToast.getTextOfLatestToast());
        // A name equal to an existing list is refused as well, and the dialog stays open for
        // another try.
        name.setText("Road");
        create.findViewById(R.id.createConfirm).performClick();
        assertEquals("Already exits in my list", ShadowToast.getTextOfLatestToast());
        name.setText("Gym");
        // A new name closes the dialog and stores Calm under Gym; getMyListRecycler then reports
        // each list as "name,count", Gym before Road.
        create.findViewById(R.id.createConfirm).performClick();
        assertFalse(create.isShowing());
        assertEquals(Arrays.asList("Calm"), titles(database, "Gym"));
        assertEquals(Arrays.asList("Gym,1", "Road,1"), database.getMyListRecycler());
    }

    @Test
    public void filterMatchesTitleOrArtistIgnoringCaseAndRestoresOnEmpty() throws Exception {
        MainActivity main = launchWithThreeSongs();
        // The fresh adapter filters a copy of songList, and the result is read back from that
        // copy.
        ArrayList<Datamodel> shown = new ArrayList<>(MyNotificationService.songList);
        SongListAdapter adapter = new SongListAdapter(main, shown, false, null);
        // The padded, mixed-case query must be trimmed and matched without regard to case: "rock"
        // hits Alpha Rock by its title and Calm through its artist, but not Blue Moon.
        adapter.getFilter().filter("  rOcK ");
        await(() -> Host.titles(shown), Arrays.asList("Alpha Rock", "Calm"));
        // An empty query restores all three songs in their first order.
        adapter.getFilter().filter("");
        await(() -> Host.titles(shown), TITLES);

        shown.get(0).setSongTitle("");
        // An empty title yields an empty section title, which FastScroller treats as no bubble.
        assertEquals("", adapter.getSectionTitle(0));
    }

    @Test
    public void fastScrollerDragScrollsTheListAndShowsTheSection() throws Exception {
        // Twenty-six songs, A to Z, make the list long enough to scroll; FastScroller shows its
        // handle, and takes a down event, only when the scroll range exceeds the extent.
        for (char c = 'A'; c <= 'Z'; c++) {
            Host.writeSong(music, c + ".mp3", c + " song", "Artist", "Album", 1000);
        }
        Host.start();
        MainActivity main = launch();
        RecyclerView list = main.findViewById(R.id.songRecyclerView);
        View scroller = main.findViewById(R.id.fastscroll);
        TextView bubble = (TextView) ((ViewGroup) scroller).getChildAt(0);
        // The scroller's last pixel column lies inside the handle's touch column at its right
        // edge, so the down event starts a drag.
        float x = scroller.getWidth() - 1;

        // Touching at half height gives fraction 0.5; 0.5 times 26 is position 13, "N song", which
        // is scrolled to the top, and its section title "N" fills the bubble.
        touch(scroller, MotionEvent.ACTION_DOWN, x, scroller.getHeight() / 2f);
        assertEquals("N song", rows(list, R.id.songNameTxt).get(0));
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("N", bubble.getText().toString());
        // Lifting the finger ends the drag and hides the bubble again.
        touch(scroller, MotionEvent.ACTION_UP, x, scroller.getHeight() / 2f);
        assertEquals(View.INVISIBLE, bubble.getVisibility());
    }

    /** Enters selection mode, checks the row and opens the add-to-list sheet. */
    private static Dialog addToList(MainActivity main, int row) {
        // Idling first lets earlier steps finish, so Edit and the rows are in place; the last idle
        // lets the sheet show before it is fetched.
        idle();
        main.findViewById(R.id.editTxt).performClick();
        check(main, row);
        main.findViewById(R.id.addRecentListClick).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * In selection mode, a click on a row's layout checks it; outside that mode the same click
     * opens the player. Idling on both sides makes sure the row exists and that the labels have
     * updated.
     */
    private static void check(MainActivity main, int row) {
        idle();
        RecyclerView list = main.findViewById(R.id.songRecyclerView);
        list.getChildAt(row).findViewById(R.id.songListLayout).performClick();
        idle();
    }

    /**
     * Song titles stored under listName in the app's database, including the favourites list.
     */
    private static List<String> titles(MusicPlayerDatabase database, String listName) {
        return Host.titles(database.getFavoriteListData(listName));
    }


    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
