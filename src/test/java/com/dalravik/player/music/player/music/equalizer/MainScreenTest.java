/*
 * Robolectric tests that drive the main screen and the privacy policy screen only through their
 * views, clicks and menus. setUp writes three tagged songs to the music folder and starts Host
 * before any screen is built. Each test then launches an activity and reads the rows its lists lay
 * out. The static helpers share one rule: any action that posts work is followed by Host.idle(),
 * either directly or inside rows, launch and sortBy. await also polls for results that other
 * threads produce.
 */
package com.dalravik.player.music.player.music.equalizer;

import static com.dalravik.player.music.player.music.equalizer.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalravik.player.music.player.music.equalizer.Activity.MainActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.PrivacyPolicyActivity;
import com.dalravik.player.music.player.music.equalizer.Utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * The 1200dp screen height gives the lists room to lay out every row, which matters because rows()
 * reads only laid-out children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainScreenTest {

    /**
     * Song titles in ascending order, the order the songs tab shows with no filter and after an
     * ascending sort.
     */
    private static final List<String> TITLES = Arrays.asList("Alpha Rock", "Blue Moon", "Calm");

    @Before
    public void setUp() throws Exception {
        File music = Host.musicFolder();
        // Files are written out of title order (b, a, c), so an alphabetical result must come from
        // the screen's own sorting. The last arguments rank Blue Moon above Calm above Alpha Rock,
        // the order the biggestSize sort expects.
        Host.writeSong(music, "b.mp3", "Blue Moon", "Carla", "Nights", 3000);
        Host.writeSong(music, "a.mp3", "Alpha Rock", "Ben", "Stones", 1000);
        // The artist Ann Rocks contains "Rock", so a song search for "rock" also matches Calm, and
        // an artist search for "ROCK" matches this artist.
        Host.writeSong(music, "c.mp3", "Calm", "Ann Rocks", "Morning", 2000);
        // Runs after all three writes, so whatever it starts already sees every song.
        Host.start();
    }

    @Test
    public void privacyPolicyLoadsItsPageOnlyWithANetwork() {
        WebView web = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));

        Application app = RuntimeEnvironment.getApplication();
        // Every known network is marked disconnected; a second screen built afterwards must load
        // nothing and show the toast instead.
        for (NetworkInfo network : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        web = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get().findViewById(R.id.webview);
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals("No network available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenWaitsForTheStoragePermissionThenLoads() {
        Application app = RuntimeEnvironment.getApplication();
        // With storage denied, the screen asks for the permission and leaves the pager without an
        // adapter, so nothing is loaded.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(((ViewPager) main.findViewById(R.id.viewPager)).getAdapter());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer a permission request by itself, so the callback is invoked
        // here by hand with request code 1 and a granted result.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Page 1 is the songs tab, per the tab-to-page mapping checked in
        // tabsSwitchPagesAndBackAsksForARating.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(TITLES, rows(main.findViewById(R.id.songRecyclerView), R.id.songNameTxt));
    }

    @Test
    public void tabsSwitchPagesAndBackAsksForARating() {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.viewPager);
        TextView header = main.findViewById(R.id.headerTxt);
        int[] tabs = {R.id.listsLayout, R.id.artistsLayout, R.id.albumsLayout, R.id.songsLayout};
        String[] names = {"Lists", "Artists", "Albums", "Songs"};
        // Pager index for each tab above; the pager order is Lists, Songs, Artists, Albums, which
        // differs from the click order.
        int[] pages = {0, 2, 3, 1};
        for (int i = 0; i < tabs.length; i++) {
            tab(main, tabs[i]).performClick();
            assertEquals(names[i], header.getText().toString());
            assertEquals(pages[i], pager.getCurrentItem());
        }

        // The first back press does not finish: it shows the rating dialog, whose rate button
        // opens the store page for this package.
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.rate_us).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), store.getDataString());
        // A second back press shows the dialog again; no_thanks then finishes the activity.
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_thanks).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void searchNarrowsEachTabAndClearingRestores() {
        MainActivity main = launch();
        SearchView search = main.findViewById(R.id.serch_all);
        search.setIconified(false);
        assertEquals(View.GONE, main.findViewById(R.id.headerTxt).getVisibility());
        search.setQuery("rock", false);
        RecyclerView songs = main.findViewById(R.id.songRecyclerView);
        // Filtering runs off the main thread, so results are polled with await; "rock" keeps Alpha
        // Rock by its title and Calm by its artist.
        await(() -> rows(songs, R.id.songNameTxt), Arrays.asList("Alpha Rock", "Calm"));
        // An empty query restores the full list in its usual order.
        search.setQuery("", false);
        await(() -> rows(songs, R.id.songNameTxt), TITLES);

        tab(main, R.id.artistsLayout).performClick();
        // The query is matched without regard to case: "ROCK" finds Ann Rocks.
        search.setQuery("ROCK", false);
        RecyclerView artists = main.findViewById(R.id.artistRecyclerView);
        await(() -> rows(artists, R.id.artistsNameTxt), Arrays.asList("Ann Rocks"));

        tab(main, R.id.albumsLayout).performClick();
        search.setQuery("nig", false);
        RecyclerView albums = main.findViewById(R.id.albumRecyclerView);
        await(() -> rows(albums, R.id.albumNameTxt), Arrays.asList("Nights"));
        search.setQuery("", false);
        // Clearing restores all albums in ascending name order.
        await(() -> rows(albums, R.id.albumNameTxt), Arrays.asList("Morning", "Nights", "Stones"));
    }

    @Test
    public void sortingMenuStoresTheOrderAndReordersTheTabs() {
        MainActivity main = launch();
        // The choice is stored under the Sorting key and reorders all three lists at once, not
        // just the visible tab.
        sortBy(main, R.id.descending);
        assertEquals("descending", PrefManager.getValueStr(main, "Sorting"));
        assertEquals(Arrays.asList("Calm", "Blue Moon", "Alpha Rock"), rows(main.findViewById(R.id.songRecyclerView), R.id.songNameTxt));
        assertEquals(Arrays.asList("Carla", "Ben", "Ann Rocks"), rows(main.findViewById(R.id.artistRecyclerView), R.id.artistsNameTxt));
        assertEquals(Arrays.asList("Stones", "Nights", "Morning"), rows(main.findViewById(R.id.albumRecyclerView), R.id.albumNameTxt));

        tab(main, R.id.artistsLayout).performClick();
        // On the artists tab the size option is hidden from the menu; choosing ascending there
        // also puts the songs back in title order.
        sortBy(main, R.id.ascending);
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.biggestSize).isVisible());
        assertEquals(Arrays.asList("Ann Rocks", "Ben", "Carla"), rows(main.findViewById(R.id.artistRecyclerView), R.id.artistsNameTxt));
        assertEquals(TITLES, rows(main.findViewById(R.id.songRecyclerView), R.id.songNameTxt));

        tab(main, R.id.songsLayout).performClick();
        // Songs by size, largest first: Blue Moon, Calm, Alpha Rock, following the last arguments
        // given in setUp.
        sortBy(main, R.id.biggestSize);
        assertEquals("biggestSize", PrefManager.getValueStr(main, "Sorting"));
        assertEquals(Arrays.asList("Blue Moon", "Calm", "Alpha Rock"), rows(main.findViewById(R.id.songRecyclerView), R.id.songNameTxt));
    }

    private static void sortBy(MainActivity main, int itemId) {
        // Opens the sort popup, then invokes the popup's item listener with the chosen menu item
        // as a tap would; the idle lets the resorting finish before the caller reads the lists.
        main.findViewById(R.id.filterClick).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    /** The tab bar's own view: rows of the artists tab reuse the id artistsLayout. */
    static View tab(MainActivity main, int id) {
        return main.findViewById(R.id.tabLayout).findViewById(id);
    }

    static MainActivity launch() {
        // setup() creates, starts and resumes the activity; the idle that follows runs what that
        // start posted before callers read any view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }


    /** The texts of the list's laid out rows, top to bottom. */
    static List<String> rows(RecyclerView list, int textId) {
        // Runs pending main-thread work first, so adapter changes are laid out before the children
        // are read.
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Children without a view of that id add nothing.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Waits for work on other threads (filters, tasks) until the value is as expected. */
    static <T> void await(Supplier<T> value, T expected) {
        // Polls at most 250 times, idling and then sleeping 20 ms each time, so it gives up after
        // about 5 seconds; the final assertEquals then reports the last value seen.
        for (int i = 0; i < 250 && !expected.equals(value.get()); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure, since the method declares no
                // checked exception.
                throw new AssertionError(e);
            }
        }
        assertEquals(expected, value.get());
    }
}
