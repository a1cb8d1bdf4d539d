package com.dalravik.player.music.player.music.equalizer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.providers.media.MediaStoreProvider;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.Service.CallReceiver;
import com.dalravik.player.music.player.music.equalizer.Service.MyNotificationService;
import com.dalravik.player.music.player.music.equalizer.Utils.MyUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part that a device would: the songs in the emulated external storage, the media
 * store over them, what the media framework knows of each file, and the storage permission.
 */
public final class Host {

    public static MediaStoreProvider mediaStore;

    private Host() {
    }

    public static File musicFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Music");
    }

    /**
     * Copies the folder's .mp3 files into the Music folder, then sets up the device around them.
     */
    public static File install(File songs) throws IOException {
        File music = musicFolder();
        music.mkdirs();
        File[] files = songs.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().toLowerCase().endsWith(".mp3")) {
                    Files.copy(file.toPath(), new File(music, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return start();
    }

    /**
     * Registers the media store stand-in, scans the Music folder into it, tells Robolectric's
     * MediaPlayer and MediaMetadataRetriever about each file, names each network as a device
     * does, grants the storage permission as a user tapping Allow would, and clears what the app
     * keeps in static fields between launches.
     */
    public static File start() throws IOException {
        File music = musicFolder();
        music.mkdirs();
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        mediaStore.scan(music);
        for (File file : music.listFiles()) {
            if (!file.isFile()) {
                continue;
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo((int) MediaStoreProvider.durationOf(file), 0));
            String[] tag = MediaStoreProvider.readId3v1(file);
            if (tag != null) {
                ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, tag[0]);
                ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, tag[1]);
                ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, tag[2]);
            }
        }
        Application application = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MyNotificationService.mediaPlayer = new MediaPlayer();
        MyNotificationService.songList = new ArrayList<>();
        MyNotificationService.playSongList = new ArrayList<>();
        MyUtils.songPosition = 0;
        ReflectionHelpers.setStaticField(CallReceiver.class, "phoneListener", null);
        return music;
    }

    /**
     * Writes an .mp3 file of the given size that ends in an ID3v1 tag (title, artist, album).
     */
    public static File writeSong(File folder, String fileName, String title, String artist, String album, int size)
            throws IOException {
        folder.mkdirs();
        byte[] data = new byte[Math.max(size, 128)];
        byte[] tag = new byte[128];
        put(tag, 0, "TAG", 3);
        put(tag, 3, title, 30);
        put(tag, 33, artist, 30);
        put(tag, 63, album, 30);
        System.arraycopy(tag, 0, data, data.length - 128, 128);
        File file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** One touch event at (x, y), which the view must handle. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0)));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> titles(List<Datamodel> songs) {
        List<String> titles = new ArrayList<>();
        for (Datamodel song : songs) {
            titles.add(song.getSongTitle());
        }
        return titles;
    }

    private static void put(byte[] tag, int offset, String text, int length) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, tag, offset, Math.min(bytes.length, length));
    }
}
