/*
 * Runs the app end to end on a folder of real .mp3 files given as a system property. On a first
 * launch it ticks the splash screen's checkbox and taps skip; on later launches it advances the
 * main looper two seconds instead. It then builds the main activity from whatever intent the
 * splash started and idles so the song list loads. It prints the header, the four tab labels and
 * every song in MyNotificationService.songList, then draws the window into target/main-screen.png.
 */
package com.dalravik.player.music.player.music.equalizer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Activity.MainActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.SplashScreenActivity;
import com.dalravik.player.music.player.music.equalizer.Service.MyNotificationService;
import com.dalravik.player.music.player.music.equalizer.Utils.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: mvn -q test -Dtest=Launch -Dsongs=FOLDER. Robolectric is the host; this does
 * the host's part on the folder's .mp3 files, starts the launcher activity, follows it to the main
 * screen as a user would, prints what that screen shows and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        String songs = System.getProperty("songs");
        // A missing property or a path that is not a directory stops the run before any host setup
        // happens.
        if (songs == null || !new File(songs).isDirectory()) {
            throw new IllegalArgumentException("Give a folder of .mp3 files: -Dsongs=FOLDER");
        }
        // install copies only files ending in .mp3 (case-insensitive) into the Music folder, then
        // runs Host.start on them.
        Host.install(new File(songs));

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The two branches use the two ways the splash hands over: the first-launch consent taps,
        // or time passing on the main looper.
        if (PrefManager.isFirstTimeLaunch(splash)) {
            ((CheckBox) splash.findViewById(R.id.checkbox)).setChecked(true);
            splash.findViewById(R.id.btn_skip).performClick();
        } else {
            // idleFor moves the looper clock forward, so a task the splash posted with a delay of
            // up to two seconds runs without a real wait.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        }
        // The splash does not start MainActivity under Robolectric; its intent is only recorded,
        // so the test builds the activity from that intent itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the work MainActivity posted during setup, so the song list and its RecyclerView
        // are filled before they are printed.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = main.getWindow().getDecorView();
        System.out.println("Screen: " + ((TextView) main.findViewById(R.id.headerTxt)).getText());
        System.out.println("Tabs: " + text(main, R.id.listsTxt) + " | " + text(main, R.id.songsTxt) + " | "
                + text(main, R.id.artistsTxt) + " | " + text(main, R.id.albumsTxt));
        RecyclerView list = main.findViewById(R.id.songRecyclerView);
        // RecyclerView creates child views only for visible rows, so when the list is longer than
        // the screen the line also gives how many rows are actually shown.
        System.out.println(MyNotificationService.songList.size() + " songs listed"
                + (list.getChildCount() < MyNotificationService.songList.size() ? ", " + list.getChildCount() + " on screen" : "") + ":");
        for (int i = 0; i < MyNotificationService.songList.size(); i++) {
            System.out.println("  " + MyNotificationService.songList.get(i).getSongTitle() + " - "
                    + MyNotificationService.songList.get(i).getSongArtist());
        }

        // The bitmap takes the decor view's laid-out size, which follows the @Config qualifiers,
        // and the ARGB_8888 format keeps full color for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which is the project root
        // under Maven.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Casts the view found by id to TextView; an id that names another kind of view throws
     * ClassCastException.
     */
    private static CharSequence text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText();
    }
}
