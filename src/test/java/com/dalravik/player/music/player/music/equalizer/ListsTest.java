/*
 * Each test writes three ID3-tagged songs, resets the host and the two static refresh flags, and
 * opens the app's database helper directly. It seeds favorites, own lists and recently played rows
 * through that helper instead of through the UI. It then opens MainActivity on the lists tab, or a
 * SongListActivity with a header extra, and acts through clicks, dialogs and touch events. Results
 * are checked two ways: on screen, as "text/text" strings read from laid-out RecyclerView rows,
 * and in the database.
 */
package com.dalravik.player.music.player.music.equalizer;

import static com.dalravik.player.music.player.music.equalizer.Host.idle;
import static com.dalravik.player.music.player.music.equalizer.Host.titles;
import static com.dalravik.player.music.player.music.equalizer.Host.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Activity.AddMysongListActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.FolderListActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.MainActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.SongListActivity;
import com.dalravik.player.music.player.music.equalizer.Fragment.ListsFragment;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.Service.MyNotificationService;
import com.dalravik.player.music.player.music.equalizer.Utils.MusicPlayerDatabase;
import com.dalravik.player.music.player.music.equalizer.Utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The lists tab (MainActivity page 0) and the song list screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Used both to seed rows before an activity starts and to check afterwards what the app saved.
     */
    private MusicPlayerDatabase db;
    private File music;
    /**
     * Paths of the three song files; add() picks among them by title, and c's file name contains
     * an apostrophe.
     */
    private String a, b, c;
    /**
     * Set only by lists(); a test calls lists() before it pauses or resumes this controller.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        music = Host.musicFolder();
        a = Host.writeSong(music, "a.mp3", "Alpha", "Ann", "One", 4000).getPath();
        b = Host.writeSong(music, "b.mp3", "Bravo", "Bob", "Two", 4000).getPath();
        c = Host.writeSong(music, "Don't.mp3", "Charlie", "Cid", "Two", 4000).getPath();
        Host.start();
        // Both flags are static, so clearing them keeps a value set by an earlier test from
        // changing how this test's screens refresh.
        ListsFragment.myListRefresh = false;
        MyUtils.myListRefresh = false;
        db = new MusicPlayerDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listsTabShowsCountsAndOpensItsScreens() {
        favorite("Alpha");
        favorite("Bravo");
        list("Road", "Alpha");
        list("Empty");
        MainActivity activity = lists();

        // Favorites count only the two seeded songs.
        assertEquals("2 songs", text(activity.findViewById(R.id.totFavorite)));
        RecyclerView own = activity.findViewById(R.id.myListRecyclerView);
        // Each own list shows its song count without the placeholder row that list() adds, so Road
        // shows 1 and Empty shows 0.
        assertEquals(Arrays.asList("Empty/0 songs", "Road/1 songs"), rows(own, R.id.myPlayListTxt, R.id.totMylistSong));

        // Each entry is expected to open SongListActivity with the entry's title as the
        // "SonglistHeader" extra; opened() checks both and returns the header.
        assertEquals("Recently played", opened(activity, activity.findViewById(R.id.recentPlayClick)));
        assertEquals("Recently added", opened(activity, activity.findViewById(R.id.recentAddedClick)));
        assertEquals("My favorites", opened(activity, activity.findViewById(R.id.favoriteListClick)));
        assertEquals("Road", opened(activity, row(own, R.id.myPlayListTxt, "Road")));
        activity.findViewById(R.id.folderClick).performClick();
        assertEquals(FolderListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createListPicksSongsAndSavesThemUnderItsName() {
        MainActivity activity = lists();
        activity.findViewById(R.id.createPlayListClick).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        // With no own lists yet the suggested name is "My song list 1"; in the later test where
        // Road exists it is "My song list 2".
        assertEquals("My song list 1", text(create.findViewById(R.id.myListEditTxt)));
        create.findViewById(R.id.createConfirm).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddMysongListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("My song list 1", next.getStringExtra("SonglistHeader"));

        AddMysongListActivity add = Robolectric.buildActivity(AddMysongListActivity.class, next).setup().get();
        idle();
        RecyclerView songs = add.findViewById(R.id.songRecyclerView);
        assertEquals(Arrays.asList("Alpha/Ann", "Bravo/Bob", "Charlie/Cid"), rows(songs, R.id.songNameTxt, R.id.artistNameTxt));
        tap(row(songs, R.id.songNameTxt, "Alpha"));
        tap(row(songs, R.id.songNameTxt, "Charlie"));
        // The save label carries the number of ticked rows.
        assertEquals("Create (2)", text(add.findViewById(R.id.SaveTxt)));
        add.findViewById(R.id.SaveTxt).performClick();
        assertTrue(add.isFinishing());
        // The new list holds only the ticked songs, Alpha and Charlie, and not Bravo.
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles(db.getFavoriteListData("My song list 1")));

        // Pausing and resuming the main screen makes the lists tab reload, so the new list appears
        // with its count.
        main.pause().resume();
        idle();
        assertEquals(Arrays.asList("My song list 1/2 songs"),
                rows(activity.findViewById(R.id.myListRecyclerView), R.id.myPlayListTxt, R.id.totMylistSong));

        // A name already taken is refused.
        activity.findViewById(R.id.createPlayListClick).performClick();
        create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.myListEditTxt)).setText("My song list 1");
        create.findViewById(R.id.createConfirm).performClick();
        assertEquals("Already exits in my list", ShadowToast.getTextOfLatestToast());
        // A refused name starts nothing, so no picker is opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void songPickerSavesOnlyTickedSongsAndDropsTicksOnBack() {
        lists();
        AddMysongListActivity add = Robolectric.buildActivity(AddMysongListActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), AddMysongListActivity.class).putExtra("SonglistHeader", "Road")).setup().get();
        idle();
        add.findViewById(R.id.SaveTxt).performClick();
        // Saving with nothing ticked neither closes the picker nor creates the list.
        assertFalse(add.isFinishing());
        assertTrue(db.getMyListRecycler().isEmpty());

        tap(row(add.findViewById(R.id.songRecyclerView), R.id.songNameTxt, "Bravo"));
        add.findViewById(R.id.backArrow).performClick();
        assertTrue(add.isFinishing());
        // The ticks live on the shared MyNotificationService.songList items, so leaving by the
        // back arrow must clear them or they would show up in the next picker.
        for (Datamodel song : MyNotificationService.songList) {
            assertFalse(song.isChecked());
        }
    }

    @Test
    public void longPressRenamesAndDeletesAnOwnList() {
        list("Road", "Alpha");
        list("Gym");
        MainActivity activity = lists();
        RecyclerView own = activity.findViewById(R.id.myListRecyclerView);

        // A held press opens the sheet and, let go, opens no list.
        View road = row(own, R.id.myPlayListTxt, "Road");
        // Down, then the looper clock moved by the long-press timeout, then up: this fires the
        // long-press handler, after which the row's click is expected not to run.
        touch(road, MotionEvent.ACTION_DOWN, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        touch(road, MotionEvent.ACTION_UP, 1, 1);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        EditText name = rename(own, "Road");
        assertEquals("Road", text(name));
        name.setText("Gym");
        ShadowDialog.getLatestDialog().findViewById(R.id.createConfirm).performClick();
        assertEquals("Already exits in my list", ShadowToast.getTextOfLatestToast());
        // getMyListRecycler returns one "name,count" string per own list; after the refused rename
        // both lists are unchanged.
        assertEquals(Arrays.asList("Gym,0", "Road,1"), db.getMyListRecycler());

        // A name containing a comma is expected to rename the list and carry its song with it.
        rename(own, "Road").setText("Road, Trip");
        ShadowDialog.getLatestDialog().findViewById(R.id.createConfirm).performClick();
        idle();
        assertEquals(Arrays.asList("Gym/0 songs", "Road, Trip/1 songs"), rows(own, R.id.myPlayListTxt, R.id.totMylistSong));
        assertEquals(Arrays.asList("Alpha"), titles(db.getFavoriteListData("Road, Trip")));

        row(own, R.id.myPlayListTxt, "Road, Trip").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteListClick).performClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete 'Road, Trip' ?", text(delete.findViewById(R.id.deleteSongName)));
        delete.findViewById(R.id.deleteConfirm).performClick();
        idle();
        // Only Gym remains on screen and in the database.
        assertEquals(1, own.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Gym,0"), db.getMyListRecycler());
    }

    @Test
    public void eachKindOfSongListShowsItsSongs() {
        // A null list name makes add() store the song as recently played.
        add(null, "Bravo");
        favorite("Alpha");
        list("Road", "Charlie");
        lists();

        assertEquals(Arrays.asList("Recently played", "Bravo/Bob"), screen(open("Recently played")));
        assertEquals(Arrays.asList("My favorites", "Alpha/Ann"), screen(open("My favorites")));
        // "Recently added" is expected to show every song file in storage, seeded or not.
        assertEquals(Arrays.asList("Recently added", "Alpha/Ann", "Bravo/Bob", "Charlie/Cid"), screen(open("Recently added")));
        assertEquals(Arrays.asList("Road", "Charlie/Cid"), screen(open("Road")));
        // A folder screen takes the folder marker and path extras in addition to the header.
        List<String> folder = screen(songList(new Intent().putExtra("SonglistHeader", "Music")
                .putExtra("Folder", "Folder").putExtra("FolderPath", music.getPath())));
        assertEquals("Music", folder.remove(0));
        // The folder's row order is not asserted, so the rows are sorted first; natural String
        // order puts "Don't.mp3" before "a.mp3" because 'D' (68) sorts before 'a' (97). The rows
        // show file names, not tag titles.
        folder.sort(null);
        assertEquals(Arrays.asList("Don't.mp3/Cid", "a.mp3/Ann", "b.mp3/Bob"), folder);
    }

    @Test
    public void removeTakesSongsOffTheListOnly() {
        list("Road", "Alpha", "Charlie");
        favorite("Charlie");
        add(null, "Charlie");
        lists();

        SongListActivity road = open("Road");
        select(road, "Charlie");
        assertEquals("Remove (1)", text(road.findViewById(R.id.removeSongClick)));
        road.findViewById(R.id.removeSongClick).performClick();
        confirm("Remove song");
        assertEquals(Arrays.asList("Road", "Alpha/Ann"), screen(road));
        // Removing from Road leaves the same song in favorites.
        assertEquals(Arrays.asList("Alpha"), titles(db.getFavoriteListData("Road")));
        assertEquals(Arrays.asList("Charlie"), titles(db.getFavoriteListData(MyUtils.favorite)));

        SongListActivity played = open("Recently played");
        select(played, "Charlie");
        played.findViewById(R.id.removeSongClick).performClick();
        confirm("Remove song");
        // Removing from recently played empties that table, while the file and the favorite stay.
        assertEquals(0, db.getPlayListData().size());
        assertEquals(Arrays.asList("Charlie"), titles(db.getFavoriteListData(MyUtils.favorite)));
        assertTrue(new File(c).exists());
    }

    @Test
    public void deleteRemovesTheFileFromStorageAndEveryList() throws Exception {
        list("Road", "Charlie");
        favorite("Charlie");
        add(null, "Charlie");
        lists();

        SongListActivity added = open("Recently added");
        select(added, "Charlie");
        assertEquals("Delete (1)", text(added.findViewById(R.id.deleteSongClick)));
        added.findViewById(R.id.deleteSongClick).performClick();
        confirm("Delete song");
        // Retries up to 500 times, about 5 s in all: the sleep lets work outside the main looper
        // finish, and idle runs anything it posts back. If the screen never reaches three entries,
        // the assertion below reports the failure.
        for (int i = 0; i < 500 && screen(added).size() != 3; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(Arrays.asList("Recently added", "Alpha/Ann", "Bravo/Bob"), screen(added));
        assertFalse(new File(c).exists());
        try (Cursor cursor = added.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(2, cursor.getCount());
        }
        assertEquals(0, db.getPlayListData().size());
        assertEquals(0, db.getFavoriteListData(MyUtils.favorite).size());
        // Deleting the file takes the song out of Road but keeps the list itself, now "Road,0".
        assertEquals(Arrays.asList("Road,0"), db.getMyListRecycler());
    }

    @Test
    public void checkedSongsAreAddedToListsFromTheSongList() {
        favorite("Alpha");
        favorite("Bravo");
        list("Road");
        lists();

        SongListActivity favorites = open("My favorites");
        select(favorites, "Alpha");
        favorites.findViewById(R.id.addRecentListClick).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        idle();
        RecyclerView own = add.findViewById(R.id.myListRecyclerView);
        // Tapping an own list in the dialog adds the selected song to it.
        row(own, R.id.myPlayListTxt, "Road").performClick();
        idle();
        assertEquals(Arrays.asList("Alpha"), titles(db.getFavoriteListData("Road")));
        // After the songs are added, the selection bar is expected to be hidden.
        assertEquals(View.GONE, favorites.findViewById(R.id.bottomLayout).getVisibility());

        select(favorites, "Bravo");
        favorites.findViewById(R.id.addRecentListClick).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.createPlayListClick).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        assertEquals("My song list 2", text(create.findViewById(R.id.myListEditTxt)));
        // Creating a list from this dialog saves the selected song straight into it, without
        // opening the picker.
        create.findViewById(R.id.createConfirm).performClick();
        idle();
        assertEquals(Arrays.asList("Bravo"), titles(db.getFavoriteListData("My song list 2")));
        assertEquals(Arrays.asList("My song list 2,1", "Road,1"), db.getMyListRecycler());
        assertEquals(View.GONE, favorites.findViewById(R.id.bottomLayout).getVisibility());
    }

    /**
     * Builds MainActivity, switches to the lists tab and idles so its data loads; it keeps the
     * controller in main for later pause and resume.
     */
    private MainActivity lists() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.listsLayout).performClick();
        idle();
        return main.get();
    }

    private void favorite(String title) {
        add(MyUtils.favorite, title);
    }

    /** A list as the app stores it: its empty-path row, then its songs. */
    private void list(String name, String... titles) {
        // Even with no titles this row makes the list exist, as for "Empty" and "Gym".
        db.addFavoriteListData("", "", "", "", 0, name);
        for (String title : titles) {
            add(name, title);
        }
    }

    /**
     * Any title other than Alpha or Bravo maps to Charlie's file and the artist "Cid"; a null list
     * writes a recently-played row instead of a list row.
     */
    private void add(String list, String title) {
        String path = title.equals("Alpha") ? a : title.equals("Bravo") ? b : c;
        String artist = title.equals("Alpha") ? "Ann" : title.equals("Bravo") ? "Bob" : "Cid";
        if (list == null) {
            db.addPlayListData(title, path, artist, "", 0);
        } else {
            db.addFavoriteListData(title, path, artist, "", 0, list);
        }
    }

    /**
     * Clicks the view and pops the intent it started, so each call checks only its own click.
     */
    private static String opened(MainActivity activity, View click) {
        click.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongListActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("SonglistHeader");
    }

    /**
     * A long click opens the sheet, whose title must name the list; choosing rename opens a second
     * dialog, and this returns that dialog's name field.
     */
    private static EditText rename(RecyclerView own, String list) {
        row(own, R.id.myPlayListTxt, list).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(list, text(sheet.findViewById(R.id.MylistName)));
        sheet.findViewById(R.id.renameListClick).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.myListEditTxt);
    }

    private static SongListActivity open(String header) {
        return songList(new Intent().putExtra("SonglistHeader", header));
    }

    /**
     * The intent may arrive without a component, so the target class is set here before the
     * activity is built; the idle lets its rows load.
     */
    private static SongListActivity songList(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), SongListActivity.class);
        SongListActivity activity = Robolectric.buildActivity(SongListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Header, then "title/artist" of each row shown. */
    private static List<String> screen(SongListActivity activity) {
        List<String> shown = new ArrayList<>();
        shown.add(text(activity.findViewById(R.id.songListHeader)));
        shown.addAll(rows(activity.findViewById(R.id.songRecyclerView), R.id.songNameTxt, R.id.artistNameTxt));
        return shown;
    }

    /**
     * Tapping the edit control first switches the screen into selection mode, so the following row
     * tap ticks the song instead of playing it.
     */
    private static void select(SongListActivity activity, String title) {
        activity.findViewById(R.id.editTxt).performClick();
        idle();
        tap(row(activity.findViewById(R.id.songRecyclerView), R.id.songNameTxt, title));
    }

    /**
     * The remove and delete dialogs share this button id, so its label is checked to make sure the
     * right dialog is open.
     */
    private static void confirm(String label) {
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.deleteConfirm);
        assertEquals(label, text(confirm));
        confirm.performClick();
        idle();
    }

    /**
     * Clicks the row's inner layout, which carries the click handler, rather than the row view.
     */
    private static void tap(View row) {
        row.findViewById(R.id.songListLayout).performClick();
        idle();
    }

    /**
     * Searches only rows that are laid out, and fails the test when none has the text.
     */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i).findViewById(id)))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Rows come in layout order, each as the first view's text, a slash, and the second view's
     * text.
     */
    private static List<String> rows(RecyclerView list, int first, int second) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row.findViewById(first)) + "/" + text(row.findViewById(second)));
        }
        return rows;
    }


    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

}
