/*
 * Robolectric tests of SongPlayerActivity and the static state it shares with
 * MyNotificationService: the queue playSongList, the mediaPlayer, and the static title and
 * duration views. songs() writes three tagged songs and resets shared state. play() appends one
 * queue entry per file and opens the player at an index; tests then click its buttons and check
 * the player, prefs, database, dialogs and files. Because play() only appends, a test that opens a
 * second player clears playSongList first. title, ticks and icon are also used by
 * PlayerServiceTest.
 */
package com.dalravik.player.music.player.music.equalizer;

import static com.dalravik.player.music.player.music.equalizer.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.providers.media.MediaStoreProvider;
import com.dalravik.player.music.player.music.equalizer.Activity.SongPlayerActivity;
import com.dalravik.player.music.player.music.equalizer.Fragment.SongsFragment;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.Service.MyNotificationService;
import com.dalravik.player.music.player.music.equalizer.Utils.MusicPlayerDatabase;
import com.dalravik.player.music.player.music.equalizer.Utils.MyUtils;
import com.dalravik.player.music.player.music.equalizer.Utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Songs a, b and c, titled Alpha, Bravo and Charlie, written fresh for each test.
     */
    private File[] files;

    @Before
    public void setUp() throws Exception {
        files = songs();
    }

    /** Three 10 s songs in the Music folder; the song list the player reports to is stood in for. */
    static File[] songs() throws Exception {
        File music = Host.musicFolder();
        File[] files = {Host.writeSong(music, "a.mp3", "Alpha", "Ann", "One", 160_000),
                Host.writeSong(music, "b.mp3", "Bravo", "Bob", "Two", 160_000),
                Host.writeSong(music, "c.mp3", "Charlie", "Cid", "Three", 160_000)};
        // Started after the three writes so it sees each song.
        Host.start();
        SongsFragment.handlerRefresh = new Handler(Looper.getMainLooper());
        // FileProvider keeps the storage root it first saw; each test has another one.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        return files;
    }

    /** What a song list does on a tap: the queue is the listed songs, the tapped one's index the extra. */
    static SongPlayerActivity play(File[] files, int position) throws Exception {
        for (File file : files) {
            // Indices 0, 1 and 2 of the ID3v1 tag give title, artist and album; the path is the
            // file's own.
            String[] tag = MediaStoreProvider.readId3v1(file);
            Datamodel song = new Datamodel();
            song.setSongTitle(tag[0]);
            song.setSongArtist(tag[1]);
            song.setSongAlbum(tag[2]);
            song.setSongPath(file.getPath());
            // Appends in the array's order, so the queue order is the order of the files given,
            // which deletingAfterSortingRemovesThePlayingSong relies on.
            MyNotificationService.playSongList.add(song);
        }
        // CurrentPosition is the index of the tapped song within the queue just built.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongPlayerActivity.class).putExtra("CurrentPosition", position);
        SongPlayerActivity activity = Robolectric.buildActivity(SongPlayerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void playPauseNextPreviousAndSeek() throws Exception {
        // Opened at index 2, Charlie plays at once, and the end time shows the 10 s length as
        // 00:10.
        SongPlayerActivity player = play(files, 2);
        assertEquals("Charlie", title());
        assertEquals("00:10", SongPlayerActivity.endDuration.getText().toString());
        assertTrue(MyNotificationService.mediaPlayer.isPlaying());

        player.findViewById(R.id.playClick).performClick();
        assertFalse(MyNotificationService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_play_normal, icon(player, R.id.playClick));
        player.findViewById(R.id.playClick).performClick();
        assertTrue(MyNotificationService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_pause_normal, icon(player, R.id.playClick));

        // Next from index 2 wraps to Alpha, previous wraps back to Charlie, and a second previous
        // gives Bravo at index 1; playback goes on through each change.
        player.findViewById(R.id.nextClick).performClick();
        assertEquals("Alpha", title());
        player.findViewById(R.id.preClick).performClick();
        assertEquals("Charlie", title());
        player.findViewById(R.id.preClick).performClick();
        assertEquals("Bravo", title());
        assertTrue(MyNotificationService.mediaPlayer.isPlaying());

        SeekBar seekBar = player.findViewById(R.id.seekBar);
        float x = seekBar.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP at half the width and one timestamp act as a tap at the middle of the
        // bar.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
        }
        idle();
        int position = MyNotificationService.mediaPlayer.getCurrentPosition();
        // Half of a 10 s song is 5000 ms, and the bounds leave 2000 ms either side; the bar's
        // progress must equal the player's position exactly.
        assertTrue(position > 3000 && position < 7000);
        assertEquals(position, seekBar.getProgress());
    }

    @Test
    public void modesCycleAndTheSavedOneShowsOnANewScreen() throws Exception {
        SongPlayerActivity player = play(files, 0);
        View mode = player.findViewById(R.id.shuffleClick);
        // Icons after the first, second and third click. The mode runs 1, 2, 0, which is (i + 1) %
        // 3, and is stored under the Shuffle key; only mode 1 makes the player loop.
        int[] icons = {R.drawable.ic_mp_repeat_once_normal, R.drawable.ic_mp_shuffle_on_normal, R.drawable.ic_mp_repeat_all_normal};
        for (int i = 0; i < 3; i++) {
            mode.performClick();
            assertEquals((i + 1) % 3, PrefManager.getValueInt(player, "Shuffle"));
            assertEquals(icons[i], icon(player, R.id.shuffleClick));
            assertEquals(i == 0, MyNotificationService.mediaPlayer.isLooping());
        }
        // After passing through shuffle and back to mode 0, the queue still has Bravo second.
        assertEquals("Bravo", MyNotificationService.playSongList.get(1).getSongTitle());
        // A fourth click sets mode 1, repeat once, again.
        mode.performClick();

        // Plays for 2500 ms, then pauses, before a new screen is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        player.findViewById(R.id.playClick).performClick();
        MyNotificationService.playSongList.clear();
        // The new screen opens without playing and shows the repeat-once icon read back from the
        // saved mode.
        SongPlayerActivity next = play(files, 0);
        assertFalse(MyNotificationService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_mp_repeat_once_normal, icon(next, R.id.shuffleClick));
    }

    @Test
    public void repeatOneLoopsTheNextSongAndInANewSession() throws Exception {
        SongPlayerActivity player = play(files, 0);
        // One click selects repeat once; moving to the next song keeps the looping on.
        player.findViewById(R.id.shuffleClick).performClick();
        player.findViewById(R.id.nextClick).performClick();
        assertEquals("Bravo", title());
        assertTrue(MyNotificationService.mediaPlayer.isLooping());

        MyNotificationService.playSongList.clear();
        // A fresh queue and screen pick the saved mode up: Charlie plays and loops.
        play(files, 2);
        assertTrue(MyNotificationService.mediaPlayer.isPlaying());
        assertTrue(MyNotificationService.mediaPlayer.isLooping());
    }

    @Test
    public void deletingAfterSortingRemovesThePlayingSong() throws Exception {
        // The queue is Charlie, Alpha, Bravo, so index 0 plays Charlie, files[2].
        SongPlayerActivity player = play(new File[]{files[2], files[0], files[1]}, 0);
        // Three clicks take the mode through 1 and 2 back to 0.
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.shuffleClick).performClick();
        }
        player.findViewById(R.id.deleteClick).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteConfirm).performClick();
        assertFalse(files[2].exists());
        // Only the playing song is removed, from both the disk and the queue, leaving Alpha then
        // Bravo.
        assertEquals(Arrays.asList("Alpha", "Bravo"), Host.titles(MyNotificationService.playSongList));
    }

    @Test
    public void leavingTheScreenStopsItsTick() throws Exception {
        SongPlayerActivity player = play(files, 0);
        // A playing screen keeps exactly one tick pending on its handler.
        assertEquals(1, ticks(ReflectionHelpers.getField(player, "durationHandler")));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(player);
        // 12 s of main-looper time passes the 10 s song end; a destroyed screen must leave no tick
        // behind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(0, ticks(ReflectionHelpers.getField(player, "durationHandler")));
    }

    @Test
    public void favouriteAndAddToLists() throws Exception {
        SongPlayerActivity player = play(files, 0);
        MusicPlayerDatabase database = new MusicPlayerDatabase(player);
        // The favorite button toggles the song in and out of the favorite list, which is looked up
        // by the raw path.
        player.findViewById(R.id.favoriteClick).performClick();
        assertTrue(database.getSingleDataFavorite(files[0].getPath()));
        player.findViewById(R.id.favoriteClick).performClick();
        assertFalse(database.getSingleDataFavorite(files[0].getPath()));

        player.findViewById(R.id.appPlayListClick).performClick();
        // The add-to-list dialog's favorite entry adds the song back to the favorites.
        ShadowDialog.getLatestDialog().findViewById(R.id.favoriteListClick).performClick();
        assertTrue(database.getSingleDataFavorite(files[0].getPath()));

        player.findViewById(R.id.appPlayListClick).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.createPlayListClick).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        // The create dialog proposes "My song list 1"; confirming stores the playing song, Alpha,
        // in that list.
        assertEquals("My song list 1", text(create.findViewById(R.id.myListEditTxt)));
        create.findViewById(R.id.createConfirm).performClick();
        assertEquals("Alpha", database.getFavoriteListData("My song list 1").get(0).getSongTitle());

        // With Bravo playing, the dialog lists the new list first with its one song; tapping that
        // row adds Bravo, making two, and closes the dialog.
        player.findViewById(R.id.nextClick).performClick();
        player.findViewById(R.id.appPlayListClick).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        View row = row(add, R.id.myListRecyclerView, 0);
        assertEquals("My song list 1", text(row.findViewById(R.id.myPlayListTxt)));
        assertEquals("1 Song", text(row.findViewById(R.id.totMylistSong)));
        row.findViewById(R.id.MyPlayListClick).performClick();
        assertEquals(2, database.getFavoriteListData("My song list 1").size());
        assertFalse(add.isShowing());
    }

    @Test
    public void deletingThePlayingSongRemovesItAndPlaysTheNext() throws Exception {
        SongPlayerActivity player = play(files, 0);
        player.findViewById(R.id.deleteClick).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete 'Alpha' ?",
                text(dialog.findViewById(R.id.deleteSongName)));
        dialog.findViewById(R.id.deleteConfirm).performClick();

        // Confirming deletes the file, reports it in a snackbar and moves on to Bravo, still
        // playing.
        assertFalse(files[0].exists());
        assertEquals("Delete Successfully..!", snackbar(player));
        assertEquals("Bravo", title());
        assertTrue(MyNotificationService.mediaPlayer.isPlaying());
    }

    @Test
    public void shareSendsTheFileAndTheQueuePlaysATappedRow() throws Exception {
        SongPlayerActivity player = play(files, 0);
        player.findViewById(R.id.shareClick).performClick();
        // Share starts a chooser whose wrapped ACTION_SEND intent carries a content URI from the
        // app's FileProvider for Music/a.mp3, not a file path.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.dalravik.player.music.player.music.equalizer.provider/external_files/Music/a.mp3"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        player.findViewById(R.id.playListClick).performClick();
        Dialog queue = ShadowDialog.getLatestDialog();
        // The queue dialog counts all three songs; tapping the third row, Charlie, closes it and
        // plays that song.
        assertEquals("3 songs", text(queue.findViewById(R.id.totSonglist)));
        View third = row(queue, R.id.localRecyclerView, 2);
        assertEquals("Charlie", text(third.findViewById(R.id.songNameTxt)));
        third.findViewById(R.id.songListLayout).performClick();
        assertFalse(queue.isShowing());
        assertEquals("Charlie", title());
    }

    @Test
    public void durationsReadAsMinutesAndSecondsThenHours() {
        // 65,000 ms is 1 min 5 s, read as 01:05.
        assertEquals("01:05", MyUtils.formatDuration(65_000));
        // 3,599,999 ms is 59 min 59.999 s; the partial second is dropped, so it stays in the short
        // form.
        assertEquals("59:59", MyUtils.formatDuration(3_599_999));
        // From one hour on, an hours field is added: 3,725,000 ms is 1 h 2 min 5 s.
        assertEquals("01:02:05", MyUtils.formatDuration(3_725_000));
        assertEquals("10:00:00", MyUtils.formatDuration(36_000_000));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String title() {
        // Reads the player's static title view, which holds the playing song's title.
        return SongPlayerActivity.playTitle.getText().toString();
    }


    /** How many of the handler's messages wait in the main queue. */
    static int ticks(Handler handler) {
        int count = 0;
        // Walks the main queue's linked list through its private mMessages and next fields and
        // counts the messages whose target is this handler.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            count += m.getTarget() == handler ? 1 : 0;
        }
        return count;
    }

    static int icon(Activity activity, int id) {
        // The resource id that the button's current drawable was created from, as the shadow
        // records it.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String snackbar(Activity activity) {
        // Idles first so the snackbar is shown before its text view is looked up in the window's
        // decor view.
        idle();
        return text(activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text));
    }

    private static View row(Dialog dialog, int list, int position) {
        // 100 ms of main-looper time lets the dialog's list lay out; the row must be laid out by
        // then, since the view holder lookup finds only laid-out rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView recycler = dialog.findViewById(list);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
