/*
 * Robolectric tests of MyNotificationService working with SongPlayerActivity through their shared
 * static mediaPlayer and song queue. PlayerTest.songs() prepares three songs and PlayerTest.play
 * opens the player. startService then builds the service and hands it every start intent the app
 * queued, because Robolectric records startService calls instead of running them. broadcast sends
 * a notification or phone action, idles the main looper so receivers run, and delivers any starts
 * those receivers made.
 */
package com.dalravik.player.music.player.music.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.dalravik.player.music.player.music.equalizer.Activity.SongPlayerActivity;
import com.dalravik.player.music.player.music.equalizer.Service.MyNotificationService;
import com.dalravik.player.music.player.music.equalizer.Utils.MyUtils;
import com.dalravik.player.music.player.music.equalizer.Utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private File[] files;
    private Application app;
    private MyNotificationService service;

    @Before
    public void setUp() throws Exception {
        files = PlayerTest.songs();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void notificationButtonsDriveThePlayer() throws Exception {
        SongPlayerActivity player = PlayerTest.play(files, 0);
        startService();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The service posts its notification under id 10000 after handling the queued starts.
        assertNotNull(shadowOf(notifications).getNotification(10000));

        // From Alpha at index 0, previous wraps to the last song, Charlie, and next from there
        // wraps back to Alpha.
        broadcast(MyUtils.ACTION_PRE);
        assertEquals("Charlie", PlayerTest.title());
        broadcast(MyUtils.ACTION_NEXT);
        assertEquals("Alpha", PlayerTest.title());
        assertTrue(MyNotificationService.mediaPlayer.isPlaying());
        // Changing track from the notification leaves exactly one pending tick on the service's
        // duration handler.
        assertEquals(1, PlayerTest.ticks(service.durationHandler));

        // Each play action toggles the player, and the open activity's play button icon follows.
        broadcast(MyUtils.ACTION_PLAY);
        assertFalse(MyNotificationService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_play_normal, PlayerTest.icon(player, R.id.playClick));
        broadcast(MyUtils.ACTION_PLAY);
        assertTrue(MyNotificationService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_pause_normal, PlayerTest.icon(player, R.id.playClick));

        broadcast(MyUtils.ACTION_CLOSE_NOTIFICATION);
        assertFalse(MyNotificationService.mediaPlayer.isPlaying());
        assertNull(shadowOf(notifications).getNotification(10000));
    }

    @Test
    public void playingFromTheNotificationSavesThePositionAndMovesOnAtTheEnd() throws Exception {
        // The saved path equals the song about to be opened, with 8000 stored under
        // CurrentPlaySongDuration; the player then opens Bravo without playing.
        PrefManager.setValueStr(app, "CurrentPlaySongPath", files[1].getPath());
        PrefManager.setValueLong(app, "CurrentPlaySongDuration", 8000);
        PlayerTest.play(files, 1);
        assertFalse(MyNotificationService.mediaPlayer.isPlaying());
        startService();
        assertEquals("Bravo", PlayerTest.title());

        broadcast(MyUtils.ACTION_PLAY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The stored value follows playback: 8000 + 1000 ms played = 9000.
        assertEquals(9000, PrefManager.getValueLong(app, "CurrentPlaySongDuration"));
        // Another 1500 ms reaches 10500 ms, past the 10 s end, so the queue moves on to Charlie
        // and keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Charlie", PlayerTest.title());
        assertTrue(MyNotificationService.mediaPlayer.isPlaying());
    }

    @Test
    public void seekingToTheEndWhilePausedFromTheNotificationKeepsOneTick() throws Exception {
        SongPlayerActivity player = PlayerTest.play(files, 0);
        startService();
        broadcast(MyUtils.ACTION_PLAY);
        View seekBar = player.findViewById(R.id.seekBar);
        // A touch at the seek bar's full width drags to the end while the player is paused.
        Host.touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth(), 10);
        Host.touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth(), 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Bravo", PlayerTest.title());
        // After the song ends and Bravo starts, the activity's handler holds one tick, not two.
        assertEquals(1, PlayerTest.ticks(ReflectionHelpers.getField(player, "durationHandler")));
    }

    @Test
    public void callsPauseThePlayerAndHangingUpStartsIt() throws Exception {
        SongPlayerActivity player = PlayerTest.play(files, 0);
        player.findViewById(R.id.playClick).performClick();
        // A phone state broadcast while the user has paused leaves the player paused.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Host.idle();
        assertFalse(MyNotificationService.mediaPlayer.isPlaying());
        player.findViewById(R.id.playClick).performClick();
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        int[] states = {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE,
                TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE};
        // Ringing and off-hook pause the player; each return to idle resumes it.
        for (int state : states) {
            phone.setCallState(state, "5550100");
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            Host.idle();
            assertEquals(state == TelephonyManager.CALL_STATE_IDLE, MyNotificationService.mediaPlayer.isPlaying());
        }
        // Repeated state broadcasts still leave a single phone state listener registered.
        assertEquals(1, ReflectionHelpers.<Map<?, ?>>getField(phone, "phoneStateRegistrations").size());
    }

    /** Creates the service the player asked for and hands it every start the player sent. */
    private void startService() {
        // create() runs onCreate only; the start intents are delivered by deliverStarts.
        service = Robolectric.buildService(MyNotificationService.class).create().get();
        deliverStarts();
    }

    private void deliverStarts() {
        // Drains the recorded starts until none is left, passing each with flags 0 and start id 1.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(start, 0, 1);
        }
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling lets the receivers run before the starts they caused are delivered.
        Host.idle();
        deliverStarts();
    }
}
