/*
 * Robolectric tests of MusicPlayerDatabase's play list table and its favorite and named list
 * table, used only through its public methods. setUp writes two songs, one with an apostrophe in
 * its file name, and opens a database on the application. Expected paths are compared after each
 * apostrophe is replaced with ###, the form the database hands back.
 */
package com.dalravik.player.music.player.music.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.Utils.MusicPlayerDatabase;
import com.dalravik.player.music.player.music.equalizer.Utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules MusicPlayerDatabase states for its two tables. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerDatabaseTest {

    /**
     * Passed as the list name, this value makes DeleteFavoriteListSong remove the song from every
     * list at once.
     */
    private static final String EVERY_LIST = "com.dalravik.player.music.player.music.equalizer";

    private MusicPlayerDatabase db;
    private String dont, other;

    @Before
    public void setUp() throws Exception {
        File music = Host.musicFolder();
        dont = Host.writeSong(music, "Don't.mp3", "Dont", "Ann", "One", 200).getPath();
        other = Host.writeSong(music, "b.mp3", "Bravo", "Bob", "One", 200).getPath();
        db = new MusicPlayerDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void songPathsAreEncodedKeptOncePerListAndRemovedFromOneOrEveryList() {
        // Adding the same song twice leaves one row, and the stored path has its apostrophe
        // replaced; deleting still takes the raw path.
        db.addPlayListData("Dont", dont, "Ann", "One", 1);
        db.addPlayListData("Dont", dont, "Ann", "One", 1);
        assertEquals(Arrays.asList(dont.replace("'", "###")), paths(db.getPlayListData()));
        db.DeletePlayListSong(dont);
        assertEquals(0, db.getPlayListData().size());

        // Favorite is given twice, so it must still hold a single row; Road and Gym get one each.
        for (String list : new String[]{MyUtils.favorite, MyUtils.favorite, "Road", "Gym"}) {
            db.addFavoriteListData("Dont", dont, "Ann", "One", 1, list);
        }
        db.addFavoriteListData("Bravo", other, "Bob", "One", 1, "Gym");
        assertEquals(1, db.getFavoriteListData(MyUtils.favorite).size());
        assertTrue(db.getSingleDataFavorite(dont));

        // Deleting from Road leaves the song in its other lists.
        db.DeleteFavoriteListSong(dont, "Road");
        assertEquals(0, db.getFavoriteListData("Road").size());
        assertTrue(db.getSingleDataFavorite(dont));

        db.DeleteFavoriteListSong(dont, EVERY_LIST);
        assertFalse(db.getSingleDataFavorite(dont));
        // Bravo's row in Gym survives, and its path, having no apostrophe, comes back unchanged.
        assertEquals(Arrays.asList(other), paths(db.getFavoriteListData("Gym")));
    }

    @Test
    public void emptyPathRowKeepsAListThatCountsLeaveOutAndRenameMovesWhole() {
        // A row with an empty path creates a list without a song. getMyListRecycler reports
        // "name,count" and leaves such rows out of the count, so Road with one song and one empty
        // row gives Road,1. The favorite list is not among its entries.
        db.addFavoriteListData("", "", "", "", 0, "Empty");
        db.addFavoriteListData("", "", "", "", 0, "Road");
        db.addFavoriteListData("Dont", dont, "Ann", "One", 1, "Road");
        db.addFavoriteListData("Bravo", other, "Bob", "One", 1, MyUtils.favorite);

        assertEquals(Arrays.asList("Empty,0", "Road,1"), db.getMyListRecycler());
        assertEquals(0, db.getFavoriteListData("Empty").size());
        assertEquals(1, db.getCountFavorite(MyUtils.favorite));
        assertFalse(db.isListNameFree("Empty"));
        assertTrue(db.isListNameFree("Trip"));

        // UpdateMyListData takes the new name first: renaming Road to the taken name Empty fails
        // and changes nothing, while Trip succeeds and carries both of Road's rows along.
        assertFalse(db.UpdateMyListData("Empty", "Road"));
        assertEquals(Arrays.asList("Empty,0", "Road,1"), db.getMyListRecycler());
        assertTrue(db.UpdateMyListData("Trip", "Road"));
        assertEquals(Arrays.asList("Empty,0", "Trip,1"), db.getMyListRecycler());
        assertEquals(Arrays.asList(dont.replace("'", "###")), paths(db.getFavoriteListData("Trip")));
    }

    @Test
    public void rowsOfMissingFilesAreCleanedWhileEmptyListsStay() {
        // gone.mp3 is never written, so its rows point at a missing file.
        String gone = new File(Host.musicFolder(), "gone.mp3").getPath();
        for (String path : new String[]{dont, gone}) {
            db.addPlayListData("t", path, "a", "b", 1);
            db.addFavoriteListData("t", path, "a", "b", 1, MyUtils.favorite);
        }
        db.addFavoriteListData("", "", "", "", 0, "Empty");

        // Removes rows of missing files from both tables but keeps the empty-path row that holds
        // the Empty list.
        db.NotFoundFileDeleteData();
        String stored = dont.replace("'", "###");
        assertEquals(Arrays.asList(stored), paths(db.getPlayListData()));
        assertEquals(Arrays.asList(stored), paths(db.getFavoriteListData(MyUtils.favorite)));
        assertEquals(Arrays.asList("Empty,0"), db.getMyListRecycler());
    }

    private static List<String> paths(List<Datamodel> songs) {
        List<String> paths = new ArrayList<>();
        for (Datamodel song : songs) {
            paths.add(song.getSongPath());
        }
        return paths;
    }
}
