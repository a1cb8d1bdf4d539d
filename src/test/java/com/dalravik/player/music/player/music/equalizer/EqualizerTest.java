/*
 * Robolectric tests of the equalizer screen and of the settings screens that lead to it, run with
 * DeviceEqualizer replacing the framework Equalizer so it reports a ±15 dB range and a single
 * preset. Before each test, Host.start resets storage, permissions and the app's static state.
 * Each test drives the screen the way a user would, with clicks, a spinner selection and touch
 * events on the band bars and the two knobs. It then checks the views, and also the effect
 * objects, which it reads from the activity's private fields.
 */
package com.dalravik.player.music.player.music.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.dalravik.player.music.player.music.equalizer.Activity.EqualizerActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.MainActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.PrivacyPolicyActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.SettingActivity;
import com.dalravik.player.music.player.music.equalizer.Utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest {

    /**
     * The band seek bars from lowest to highest frequency; the index in this array is the
     * Equalizer band number, so BANDS[band] pairs with getBandLevel(band).
     */
    private static final int[] BANDS = {R.id.eq_band50hz_seekbar, R.id.eq_band130hz_seekbar,
            R.id.eq_band320hz_seekbar, R.id.eq_band800hz_seekbar, R.id.eq_band2khz_seekbar};

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void switchingOffIsKeptForTheNextVisit() {
        EqualizerActivity first = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        // A first visit is expected to start with the switch showing the "on" drawable and the
        // equalizer enabled.
        assertEquals(R.drawable.on, background(first, R.id.image_on_off));
        AudioEffect firstEqualizer = effect(first, "mEqualizer");
        assertTrue(firstEqualizer.getEnabled());

        // The click turns the effect off and also stores false under "Equalizer", which is what
        // the next screen reads.
        first.findViewById(R.id.image_on_off).performClick();
        assertEquals(R.drawable.off, background(first, R.id.image_on_off));
        assertFalse(PrefManager.getValueBoolean(first, "Equalizer"));

        EqualizerActivity next = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        // Once a second screen has been built, the first screen's effect is expected to be
        // released, so any call on it throws IllegalStateException.
        assertThrows(IllegalStateException.class, firstEqualizer::getEnabled);
        assertEquals(R.drawable.off, background(next, R.id.image_on_off));
        // With the stored state off, every band bar of the new screen is expected to be disabled
        // as well as the effect.
        for (int band : BANDS) {
            assertFalse(next.findViewById(band).isEnabled());
        }
        assertFalse(effect(next, "mEqualizer").getEnabled());
    }

    @Test
    public void presetBandsAndKnobsSetTheEffects() {
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        // Runs the work the screen posted during setup, so the spinner's adapter is filled before
        // its items are read.
        shadowOf(Looper.getMainLooper()).idle();
        Equalizer equalizer = (Equalizer) effect(activity, "mEqualizer");
        Spinner presets = activity.findViewById(R.id.spinnerPreset);
        assertEquals("Rock", presets.getItemAtPosition(1));

        presets.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // These are the ROCK levels on a 0–100 scale over the -1500..1500 mB range: progress =
        // (level + 1500) / 30, so 600 gives 70, -300 gives 40 and 900 gives 80.
        int[] progress = {70, 60, 40, 50, 80};
        for (short band = 0; band < 5; band++) {
            assertEquals(progress[band], ((SeekBar) activity.findViewById(BANDS[band])).getProgress());
            assertEquals(DeviceEqualizer.ROCK[band], equalizer.getBandLevel(band));
        }

        View band320 = activity.findViewById(R.id.eq_band320hz_seekbar);
        // A touch a quarter of the way down the vertical bar is expected to give progress 75,
        // which maps back by the same scale to 75 × 30 − 1500 = 750 mB on band 2.
        touch(band320, band320.getWidth() / 2f, band320.getHeight() / 4f);
        assertEquals(75, ((SeekBar) band320).getProgress());
        assertEquals(750, equalizer.getBandLevel((short) 2));

        View bass = activity.findViewById(R.id.bb_boosterview);
        // A touch at the knob's far corner is expected to give full strength, 1000.
        touch(bass, bass.getWidth(), bass.getHeight());
        assertEquals(1000, ((BassBoost) effect(activity, "mBassbooter")).getRoundedStrength());
        View virtualizer = activity.findViewById(R.id.bb_visualizerview);
        touch(virtualizer, virtualizer.getWidth() / 2f, 0);
        // 1000 * 10 / 18 is integer arithmetic and comes to 555.
        assertEquals(1000 * 10 / 18, ((Virtualizer) effect(activity, "mVirtualizer")).getRoundedStrength());
    }

    @Test
    public void settingsOpenTheEqualizerAndThePrivacyPolicy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settingIcon).performClick();
        // started() consumes the recorded intent, so every later call sees only activities that
        // were started afterwards.
        assertEquals(SettingActivity.class.getName(), started(main));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.equalizerClick).performClick();
        assertEquals(EqualizerActivity.class.getName(), started(settings));
        settings.findViewById(R.id.privacyClick).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), started(settings));
        settings.findViewById(R.id.backArrow).performClick();
        // The back arrow is expected to finish the settings screen rather than start another
        // activity.
        assertTrue(settings.isFinishing());
    }

    /**
     * Pops the oldest intent the activity started, which Robolectric records in place of launching
     * it, and returns its target class name; this throws NullPointerException if nothing was
     * started.
     */
    private static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Returns the resource id the view's background drawable was inflated from, so the on/off icon
     * can be compared with R.drawable ids.
     */
    private static int background(EqualizerActivity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Robolectric lists the effects made only up to SDK 29, so the screen's own is read from its field. */
    private static AudioEffect effect(EqualizerActivity activity, String field) {
        return ReflectionHelpers.getField(activity, field);
    }

    /**
     * Sends a down and then an up 50 ms later at the same point; unlike Host.touch, it does not
     * require the view to report the events as handled.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A device's equalizer: bands from -15 to +15 dB and one preset, "Rock Music", that sets them. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Band levels in millibels that a preset request writes; presetBandsAndKnobsSetTheEffects
         * compares getBandLevel against them band by band.
         */
        static final short[] ROCK = {600, 300, -300, 0, 900};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Reads the parameter id as a native-order int at offset 0. duplicate() leaves the
            // caller's buffer position and byte order untouched, and any id other than the three
            // handled here falls through to the default shadow.
            int id = parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0);
            return id == 1 ? Optional.of(shorts(-1500, 1500)) // level range
                    : id == 7 ? Optional.of(shorts(1)) // number of presets
                    : id == 8 ? Optional.of(ByteBuffer.wrap("Rock Music\0".getBytes())) // preset name
                    : super.getDefaultParameter(parameter);
        }

        @Override
        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            // Any 4-byte request with the preset id writes all five ROCK levels, whatever preset
            // index the value holds. Each level goes through the default shadow as a band-level
            // request, with an 8-byte param of id 2 followed by the band index and a 2-byte value.
            if (psize == 4 && ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt() == 6) { // use preset
                for (int band = 0; band < ROCK.length; band++) {
                    super.native_setParameter(8, ByteBuffer.allocate(8).order(ByteOrder.nativeOrder())
                            .putInt(2).putInt(band).array(), 2, shorts(ROCK[band]).array()); // band level
                }
            }
            // The levels are stored first, then the original request still reaches the default
            // shadow, so band levels read back after the preset see ROCK.
            return super.native_setParameter(psize, param, vsize, value);
        }

        /**
         * Packs each int as a native-order short, so a value outside the short range wraps. It
         * rewinds the buffer so readers start at the first value.
         */
        private static ByteBuffer shorts(int... values) {
            ByteBuffer buffer = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
            for (int value : values) {
                buffer.putShort((short) value);
            }
            return (ByteBuffer) buffer.rewind();
        }
    }
}
