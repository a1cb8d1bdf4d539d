/*
 * Drives MainActivity's artist and album tabs, and the artist and album screens they open, under
 * Robolectric against a library of small song files indexed through Host. Each test writes title,
 * artist and album triples with songs, opens MainActivity on one tab with main, and reads the
 * lists back as strings through rows and texts. Assertions therefore compare visible text, not
 * adapter data. Edits go through the real buttons: check selects one row in edit mode,
 * deleteChecked confirms the dialog and waits for its toast, and assertDeleted checks the file,
 * the media store and MyNotificationService.songList together.
 */
package com.dalravik.player.music.player.music.equalizer;

import static com.dalravik.player.music.player.music.equalizer.Host.idle;
import static com.dalravik.player.music.player.music.equalizer.Host.touch;
import static com.dalravik.player.music.player.music.equalizer.MainScreenTest.await;
import static com.dalravik.player.music.player.music.equalizer.Host.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaStoreProvider;
import com.dalravik.player.music.player.music.equalizer.Activity.AlbumSongActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.ArtistActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.MainActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.SongPlayerActivity;
import com.dalravik.player.music.player.music.equalizer.Fragment.AlbumsFragment;
import com.dalravik.player.music.player.music.equalizer.Fragment.ArtistsFragment;
import com.dalravik.player.music.player.music.equalizer.Fragment.SongsFragment;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.Service.MyNotificationService;
import com.dalravik.player.music.player.music.equalizer.Utils.MusicPlayerDatabase;
import com.futuremind.recyclerviewfastscroll.FastScroller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ArtistsAlbumsTest {

    @Before
    public void setUp() {
        // The static flags outlive a single test; each test starts with them false and sets one
        // true only where a tab must reload on resume.
        ArtistsFragment.myListRefresh = false;
        AlbumsFragment.myListRefresh = false;
        SongsFragment.myListRefresh = false;
    }

    @Test
    public void artistOpensToListShuffleAddAndDeleteItsSongs() throws Exception {
        // Triples of title, artist and album: Beta has three songs on two albums.
        songs("a1", "Alpha", "First", "b1", "Beta", "Second", "b2", "Beta", "Second", "b3", "Beta", "Third");
        MainActivity main = main(R.id.artistsLayout).get();
        RecyclerView artists = main.findViewById(R.id.artistRecyclerView);
        // Each artist row reads "name|n Song(s), m Album(s)", singular when the count is 1.
        assertEquals(asList("Alpha|1 Song, 1 Album", "Beta|3 Songs, 2 Albums"), rows(artists));
        row(artists, "Beta").findViewById(R.id.artistsLayout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ArtistActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3", open.getStringExtra("ArtistSongSizeTag"));
        assertEquals("2", open.getStringExtra("ArtistAlbumSizeTag"));
        // ArtistIdTag carries an album id: exactly one media row is by Beta on it, which here fits
        // only the album Third.
        assertEquals(1, mediaRows("artist='Beta' AND album_id=" + open.getIntExtra("ArtistIdTag", 0)));

        ArtistActivity artist = Robolectric.buildActivity(ArtistActivity.class, open).setup().get();
        idle();
        // texts takes Object so it can accept getParent's ViewParent directly.
        assertEquals("Beta|3 Songs|2 Albums", texts(artist.findViewById(R.id.artistDetailsName).getParent()));
        RecyclerView list = artist.findViewById(R.id.artistDetailsRecyclerView);
        assertEquals(set("b1|Beta", "b2|Beta", "b3|Beta"), new HashSet<>(rows(list)));
        artist.findViewById(R.id.albumsTxt).performClick();
        idle();
        assertEquals(set("Second|2 Songs", "Third|1 Song"), new HashSet<>(rows(list)));
        // The albums view hides the shuffle and edit bar, so the test switches back to songs
        // before shuffling.
        assertEquals(View.GONE, artist.findViewById(R.id.shuffleEditLayout).getVisibility());
        artist.findViewById(R.id.songsTxt).performClick();
        idle();
        artist.findViewById(R.id.shuffleLayout).performClick();
        // The shuffled order is not fixed, so assertPlayer compares the queue as a set.
        assertPlayer(artist, "b1", "b2", "b3");

        check(artist, list, "b2");
        artist.findViewById(R.id.addRecentListClick).performClick();
        // Only the checked song reaches the saved list.
        assertEquals(asList("b2"), titles(new MusicPlayerDatabase(artist).getPlayListData()));
        check(artist, list, "b1");
        deleteChecked(artist);
        // The remaining titles must keep library order: a1, then b2 and b3.
        assertDeleted("b1", "a1", "b2", "b3");
        assertEquals(set("b2|Beta", "b3|Beta"), new HashSet<>(rows(list)));
    }

    @Test
    public void albumOpensToPlayAddAndDeleteItsSongsLeavingTheRestOfTheLibrary() throws Exception {
        songs("a", "Ann", "Alpha", "b", "Ann", "Alpha", "c", "Zac", "Zed", "d", "Zac", "Zed");
        MainActivity main = main(R.id.albumsLayout).get();
        RecyclerView albums = main.findViewById(R.id.albumRecyclerView);
        assertEquals(asList("A", "Alpha|Ann", "Z", "Zed|Zac"), rows(albums));
        // Letter headers span the full width, while album rows take a third of it, within 1 px.
        assertEquals(albums.getWidth(), albums.getChildAt(0).getWidth());
        assertEquals(albums.getWidth() / 3f, albums.getChildAt(1).getWidth(), 1);
        row(albums, "Zed").findViewById(R.id.albumLayout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumSongActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, mediaRows("album='Zed' AND album_id=" + open.getIntExtra("AlbumIdTag", 0)));

        AlbumSongActivity album = Robolectric.buildActivity(AlbumSongActivity.class, open).setup().get();
        idle();
        assertEquals("Zed|Zac|2 Songs", texts(album.findViewById(R.id.albumDetailsName).getParent()));
        RecyclerView list = album.findViewById(R.id.albumDetailsRecyclerView);
        assertEquals(set("c|Zac", "d|Zac"), new HashSet<>(rows(list)));
        album.findViewById(R.id.playAllLayout).performClick();
        assertPlayer(album, "c", "d");

        check(album, list, "d");
        album.findViewById(R.id.addRecentListClick).performClick();
        assertEquals(asList("d"), titles(new MusicPlayerDatabase(album).getPlayListData()));
        // "c" is row 0 or 1 of the album but row 2 of the library: only "c" may leave the library.
        check(album, list, "c");
        deleteChecked(album);
        assertDeleted("c", "a", "b", "d");
        assertEquals(asList("d|Zac"), rows(list));
    }

    @Test
    public void artistsTabPutsAnAdRowAfterThreeArtistsAndSearchesPastIt() throws Exception {
        songs("s1", "Ann", "X", "s2", "Bob", "X", "s3", "Cid", "X", "s4", "Dee", "X");
        ActivityController<MainActivity> controller = main(R.id.artistsLayout);
        RecyclerView list = controller.get().findViewById(R.id.artistRecyclerView);
        // The empty string is the ad row, which shows no visible text; it follows the third
        // artist.
        List<String> all = asList("Ann|1 Song, 1 Album", "Bob|1 Song, 1 Album", "Cid|1 Song, 1 Album", "",
                "Dee|1 Song, 1 Album");
        assertEquals(all, rows(list));
        SearchView search = search(controller.get());
        // The padded, mixed-case query still finds Bob, so matching ignores case and the
        // surrounding spaces.
        search.setQuery(" bO ", false);
        await(() -> rows(list), asList("Bob|1 Song, 1 Album"));
        search.setQuery("", false);
        // Clearing the query brings back the full list, ad row included.
        await(() -> rows(list), all);

        // Three artists get no ad row.
        File dee = new File(Host.musicFolder(), "s4.mp3");
        assertTrue(dee.delete());
        Host.mediaStore.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{dee.getPath()});
        // Setting the flag and then pausing and resuming makes the tab rebuild from the media
        // store that just lost s4.
        ArtistsFragment.myListRefresh = true;
        controller.pause().resume();
        idle();
        assertEquals(all.subList(0, 3), rows(list));
    }

    @Test
    public void albumsTabHeadsEachNewLetterOnceAndSearchesByName() throws Exception {
        songs("t1", "Ann", "Abbey", "t2", "Ann", "Abbey", "t3", "Bob", "abbey", "t4", "Cid", "best");
        MainActivity main = main(R.id.albumsLayout).get();
        RecyclerView list = main.findViewById(R.id.albumRecyclerView);
        // Abbey appears once although t3 spells it abbey, and best is headed by a lower-case b.
        assertEquals(asList("A", "Abbey|Ann", "b", "best|Cid"), rows(list));
        SearchView search = search(main);
        // "ES" matches best but not Abbey, again ignoring case.
        search.setQuery("ES", false);
        await(() -> rows(list), asList("best|Cid"));
        search.setQuery("", false);
        await(() -> rows(list), asList("A", "Abbey|Ann", "b", "best|Cid"));
    }

    @Test
    public void artistsAndAlbumsScrollByTheirFastScrollers() throws Exception {
        // 26 songs, each with its own artist and album, so both lists have 26 entries sorted A..Z.
        List<String> songs = new ArrayList<>();
        for (char c = 'A'; c <= 'Z'; c++) {
            songs.addAll(asList(c + "song", c + "artist", c + "album"));
        }
        songs(songs.toArray(new String[0]));
        MainActivity main = main(R.id.artistsLayout).get();
        // 26 artists and ad rows at 3, 11, 19 and 27: row 15 is the 14th artist.
        drag(main, R.id.artistRecyclerView, 15, "N");
        tab(main, R.id.albumsLayout);
        // 26 letter headers each followed by its album: row 26 is the header of the 14th letter.
        drag(main, R.id.albumRecyclerView, 26, "N");
    }

    @Test
    public void tabsShowTheirListsWhenARebuildFindsSongsAfterNone() throws Exception {
        // Starts with an empty library so the tabs first build with no songs, then finds one after
        // the rebuild.
        Host.start();
        ActivityController<MainActivity> controller = main(R.id.songsLayout);
        songs("a", "Ann", "Alpha");
        SongsFragment.myListRefresh = ArtistsFragment.myListRefresh = AlbumsFragment.myListRefresh = true;
        controller.pause().resume();
        idle();
        for (int id : new int[]{R.id.songRecyclerView, R.id.artistRecyclerView, R.id.albumRecyclerView}) {
            View list = controller.get().findViewById(id);
            assertEquals(View.VISIBLE, list.getVisibility());
            // The fast scroller and the noSong view are siblings of each list, so they are found
            // through its parent.
            assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.fastscroll).getVisibility());
            assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.noSong).getVisibility());
        }
    }

    @Test
    public void artistsTabClosesItsQueryForEachArtistsAlbum() throws Exception {
        songs("a", "Ann", "Alpha", "b", "Bob", "Beta");
        // Registers Kept as the "media" provider and scans the folder, so artist queries from the
        // tab pass through it.
        Robolectric.setupContentProvider(Kept.class, "media").scan(Host.musicFolder());
        main(R.id.artistsLayout);
        assertEquals(2, Kept.byArtist.size());
        for (Cursor cursor : Kept.byArtist) {
            assertTrue(cursor.isClosed());
        }
    }

    /** The media store, keeping each cursor it answers a query by artist with. */
    public static class Kept extends MediaStoreProvider {
        /**
         * Static so the test can read what the provider recorded; only this test's provider adds
         * to it.
         */
        static final List<Cursor> byArtist = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, args, sortOrder);
            if ("artist=?".equals(selection)) {
                byArtist.add(cursor);
            }
            return cursor;
        }
    }

    /**
     * Presses near the scroller's right edge at the top and drags to half its height, then checks
     * the first visible row and the bubble text, and that the bubble hides on release.
     */
    private static void drag(MainActivity main, int listId, int row, String title) {
        RecyclerView list = main.findViewById(listId);
        FastScroller scroller = ((View) list.getParent()).findViewById(R.id.fastscroll);
        TextView bubble = (TextView) scroller.getChildAt(0);
        float x = scroller.getWidth() - 2;
        touch(scroller, MotionEvent.ACTION_DOWN, x, 0);
        touch(scroller, MotionEvent.ACTION_MOVE, x, scroller.getHeight() / 2f);
        idle();
        assertEquals(row, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals(title, bubble.getText().toString());
        touch(scroller, MotionEvent.ACTION_UP, x, scroller.getHeight() / 2f);
        assertEquals(View.INVISIBLE, bubble.getVisibility());
    }

    /**
     * The argument count must be a multiple of three; Host.start runs once after all files are
     * written.
     */
    private static void songs(String... titleArtistAlbum) throws Exception {
        for (int i = 0; i < titleArtistAlbum.length; i += 3) {
            Host.writeSong(Host.musicFolder(), titleArtistAlbum[i] + ".mp3", titleArtistAlbum[i],
                    titleArtistAlbum[i + 1], titleArtistAlbum[i + 2], 4096);
        }
        Host.start();
    }

    /**
     * Idles after setup so the tabs' lists are built before the tab is clicked.
     */
    private static ActivityController<MainActivity> main(int tab) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        tab(controller.get(), tab);
        return controller;
    }

    // The tab bar's own layouts: artist rows above them reuse the id artistsLayout.
    private static void tab(MainActivity main, int tab) {
        main.findViewById(R.id.tabLayout).findViewById(tab).performClick();
        idle();
    }

    /**
     * Clicks the platform's own search_button to expand the SearchView before a query is set.
     */
    private static SearchView search(MainActivity main) {
        SearchView search = main.findViewById(R.id.serch_all);
        search.findViewById(Resources.getSystem().getIdentifier("search_button", "id", "android")).performClick();
        return search;
    }

    /**
     * Enters edit mode each call and expects exactly one checked song, so any earlier selection
     * must already be gone.
     */
    private static void check(Activity activity, RecyclerView list, String title) {
        activity.findViewById(R.id.editTxt).performClick();
        idle();
        row(list, title).findViewById(R.id.songListLayout).performClick();
        idle();
        assertEquals("Delete (1)", ((TextView) activity.findViewById(R.id.deleteSongClick)).getText().toString());
    }

    /**
     * Waits for the success toast before idling, so the lists have been updated when the caller
     * reads them.
     */
    private static void deleteChecked(Activity activity) {
        activity.findViewById(R.id.deleteSongClick).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteConfirm).performClick();
        await(ShadowToast::getTextOfLatestToast, "Delete Successfully..!");
        idle();
    }

    /**
     * The player must start at position 0, with playSongList holding exactly the given titles in
     * any order.
     */
    private static void assertPlayer(Activity activity, String... titles) {
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra("CurrentPosition", -1));
        assertEquals(set(titles), new HashSet<>(titles(MyNotificationService.playSongList)));
    }

    /** The song's file and media row are gone and the library keeps exactly the others. */
    private static void assertDeleted(String title, String... others) {
        assertFalse(new File(Host.musicFolder(), title + ".mp3").exists());
        assertEquals(0, mediaRows("title='" + title + "'"));
        assertEquals(asList(others), titles(MyNotificationService.songList));
    }

    /**
     * Try-with-resources closes the cursor; the where clause is passed as raw SQL with no
     * arguments.
     */
    private static int mediaRows(String where) {
        try (Cursor cursor = Host.mediaStore.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null, null)) {
            return cursor.getCount();
        }
    }


    /** Each row on screen as its shown texts joined by "|". */
    private static List<String> rows(RecyclerView list) {
        // Idles first so pending layout has placed the latest rows; only children on screen are
        // read.
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /**
     * Matches on title plus "|", so "b1" is not taken for a longer title such as "b10".
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(title + "|")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not listed");
    }

    /**
     * An invisible TextView counts as empty, and empty children add no separator, so hidden views
     * leave no stray "|".
     */
    private static String texts(Object view) {
        if (view instanceof TextView) {
            return ((TextView) view).getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    texts.append(texts.length() > 0 ? "|" : "").append(text);
                }
            }
        }
        return texts.toString();
    }

    /**
     * Used wherever row order is not fixed by the screen.
     */
    private static HashSet<String> set(String... items) {
        return new HashSet<>(asList(items));
    }


}
