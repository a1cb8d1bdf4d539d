/*
 * Checks the splash screen's two start paths under Robolectric. On the first launch, a consent
 * checkbox must be ticked before the skip button is enabled, and skip moves on to MainActivity. A
 * later launch hides the button and moves on by itself after a delay. Both launches run in one
 * test, so the second sees whatever the first one left stored.
 */
package com.dalravik.player.music.player.music.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.dalravik.player.music.player.music.equalizer.Activity.MainActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void firstLaunchAsksConsentThenLaterLaunchesGoOnAlone() {
        // setup() takes the activity through create, start and resume, so its views are in the
        // state a user would first see.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        View skip = splash.findViewById(R.id.btn_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.checkbox).getVisibility());
        assertFalse(skip.isEnabled());

        ((CheckBox) splash.findViewById(R.id.checkbox)).setChecked(true);
        assertTrue(skip.isEnabled());
        skip.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash starts MainActivity and finishes itself.
        assertTrue(splash.isFinishing());

        // A second splash created after consent hides the skip button.
        SplashScreenActivity later = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(View.GONE, later.findViewById(R.id.btn_skip).getVisibility());
        // Advancing the main looper by 1900 ms starts nothing, while 100 ms more does, so the
        // automatic move lands after 1900 ms and by 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(later).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
