/*
 * Builds a screen that attaches an equalizer, a bass boost and a virtualizer to the audio session
 * of MyNotificationService's media player and lets the user drive them. onCreate releases any
 * effects left in the static fields, creates new ones, reads the band level range, fills the
 * preset spinner and applies the saved on/off preference through setBassBoostEqualizer. Five
 * vertical bars set band levels through onProgressChanged, and two circle views set the
 * virtualizer and bass boost strengths. The on/off icon and the preset spinner both change the
 * shared equalizerOnOff flag and store it under the "Equalizer" preference.
 */
package com.dalravik.player.music.player.music.equalizer.Activity;

import android.graphics.Color;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalravik.player.music.player.music.equalizer.Equalizer.BassboostCircleView;
import com.dalravik.player.music.player.music.equalizer.Equalizer.VerticalSeekBar;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Service.MyNotificationService;
import com.dalravik.player.music.player.music.equalizer.Utils.AdManager;
import com.dalravik.player.music.player.music.equalizer.Utils.MyUtils;
import com.dalravik.player.music.player.music.equalizer.Utils.PrefManager;

import java.util.ArrayList;

/**
 * Acts as the listener for all five band bars, so onProgressChanged tells them apart by comparing
 * the bar against mSeekBars.
 */
public class EqualizerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener{

    /**
     * Mirrors the "Equalizer" preference; setBassBoostEqualizer reads it to turn the effects and
     * controls on or off.
     */
    boolean equalizerOnOff;
    ImageView image_on_off;

    private BassboostCircleView bassboostCircleView, bb_visualizerview;
    Spinner spinnerPreset;

    private VerticalSeekBar eqBand50hzSeekbar,
            eqBand130hzSeekbar,
            eqBand320hzSeekbar,
            eqBand800hzSeekbar,
            eqBand2khzSeekbar;
    /**
     * Number of band bars; the loops use it as the band index limit, so this screen only ever
     * changes bands 0 to 4.
     */
    private static final int MAX_NUMBER_SEEKBARS = 5;
    private TextView[] mControlCustomEqualizer = new TextView[MAX_NUMBER_SEEKBARS];
    private SeekBar[] mSeekBars = new SeekBar[MAX_NUMBER_SEEKBARS];
    private TextView[] mControlName = new TextView[MAX_NUMBER_SEEKBARS];
    private TextView eqBand50hzGainText, eqBand50hzText,
            eqBand130hzGainText, eqBand130hzText,
            eqBand320hzGainText, eqBand320hzText,
            eqBand800hzGainText, eqBand800hzText,
            eqBand2khzGainText, eqBand2khzText;

    /**
     * Band level range in millibels from getBandLevelRange; both stay 0 until the equalizer has
     * been created.
     */
    private int mMinLevel;
    private int mMaxLevel;
    // Kept past the screen, so the sound keeps the effects after it closes; the next visit
    // releases them before it makes its own.
    static Equalizer mEqualizer;
    static BassBoost mBassbooter;
    static Virtualizer mVirtualizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);


        // On KitKat only, the status bar is made translucent; Lollipop and later clear that flag
        // and paint the bar transparent instead, while the layout flags below let the content draw
        // under the bar on both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MyUtils.setWindowFlag(EqualizerActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MyUtils.setWindowFlag(EqualizerActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        AdManager.bannerAds(findViewById(R.id.adLayout));

        image_on_off = findViewById(R.id.image_on_off);
        // The saved flag picks the icon now; the effects themselves get it later through
        // setBassBoostEqualizer.
        equalizerOnOff = PrefManager.getValueBoolean(this, "Equalizer");

        if (equalizerOnOff) {
            image_on_off.setBackgroundResource(R.drawable.on);
        } else {
            image_on_off.setBackgroundResource(R.drawable.off);
        }
        bassboostCircleView = findViewById(R.id.bb_boosterview);
        bb_visualizerview = findViewById(R.id.bb_visualizerview);
        spinnerPreset = findViewById(R.id.spinnerPreset);

        eqBand50hzGainText = findViewById(R.id.eq_band50hz_gain_text);
        eqBand50hzText = findViewById(R.id.eq_band50hz_text);
        eqBand50hzSeekbar = findViewById(R.id.eq_band50hz_seekbar);

        eqBand130hzGainText = findViewById(R.id.eq_band130hz_gain_text);
        eqBand130hzText = findViewById(R.id.eq_band130hz_text);
        eqBand130hzSeekbar = findViewById(R.id.eq_band130hz_seekbar);

        eqBand320hzGainText = findViewById(R.id.eq_band320hz_gain_text);
        eqBand320hzText = findViewById(R.id.eq_band320hz_text);
        eqBand320hzSeekbar = findViewById(R.id.eq_band320hz_seekbar);

        eqBand800hzGainText = findViewById(R.id.eq_band800hz_gain_text);
        eqBand800hzText = findViewById(R.id.eq_band800hz_text);
        eqBand800hzSeekbar = findViewById(R.id.eq_band800hz_seekbar);

        eqBand2khzGainText = findViewById(R.id.eq_band2khz_gain_text);
        eqBand2khzText = findViewById(R.id.eq_band2khz_text);
        eqBand2khzSeekbar = findViewById(R.id.eq_band2khz_seekbar);


        eqBand800hzSeekbar.setOnSeekBarChangeListener(this);
        eqBand2khzSeekbar.setOnSeekBarChangeListener(this);
        eqBand320hzSeekbar.setOnSeekBarChangeListener(this);
        eqBand130hzSeekbar.setOnSeekBarChangeListener(this);
        eqBand50hzSeekbar.setOnSeekBarChangeListener(this);


        // The arrays must be filled before the try block, because setBassBoostEqualizer walks
        // mSeekBars; array position is also the equalizer band number, so index 0 is the 50 Hz
        // bar.
        mSeekBars[0] = eqBand50hzSeekbar;
        mSeekBars[1] = eqBand130hzSeekbar;
        mSeekBars[2] = eqBand320hzSeekbar;
        mSeekBars[3] = eqBand800hzSeekbar;
        mSeekBars[4] = eqBand2khzSeekbar;

        mControlName[0] = eqBand50hzText;
        mControlName[1] = eqBand130hzText;
        mControlName[2] = eqBand320hzText;
        mControlName[3] = eqBand800hzText;
        mControlName[4] = eqBand2khzText;

        mControlCustomEqualizer[0] = eqBand50hzGainText;
        mControlCustomEqualizer[1] = eqBand130hzGainText;
        mControlCustomEqualizer[2] = eqBand320hzGainText;
        mControlCustomEqualizer[3] = eqBand800hzGainText;
        mControlCustomEqualizer[4] = eqBand2khzGainText;

        // The start values are set before the listeners are attached, so they do not change any
        // effect strength.
        bb_visualizerview.setProgress(1);
        bassboostCircleView.setProgress(1);

        // If the player is null or an effect cannot be created, the exception is caught and the
        // effect fields not yet made stay null or hold a released effect, so the listeners below
        // check for null and catch what a released effect throws.
        try {
            if (mEqualizer != null) {
                mEqualizer.release();
            }
            if (mBassbooter != null) {
                mBassbooter.release();
            }
            if (mVirtualizer != null) {
                mVirtualizer.release();
            }
            // Priority 0 with the player's session id ties all three effects to the audio that
            // player outputs.
            mEqualizer = new Equalizer(0, MyNotificationService.mediaPlayer.getAudioSessionId());
            mBassbooter = new BassBoost(0, MyNotificationService.mediaPlayer.getAudioSessionId());
            mVirtualizer = new Virtualizer(0,MyNotificationService.mediaPlayer.getAudioSessionId());

            // The range must be read before setupSpinner, whose preset handler scales levels with
            // it.
            short[] bandLevelRange = mEqualizer.getBandLevelRange();
            mMinLevel = bandLevelRange[0];
            mMaxLevel = bandLevelRange[1];

            setupSpinner();
            setBassBoostEqualizer();

        } catch (Exception e) {
            e.printStackTrace();
        }

        bb_visualizerview.setOnProgressChangedListener(new BassboostCircleView.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int newProgress) {
                try {
                    if (mVirtualizer != null) {
                        // Maps progress to the 0–1000 strength scale: progress 9 gives 1000*9/18 =
                        // 500 and 18 gives 1000; multiplying before dividing keeps the integer
                        // result from truncating to 0.
                        mVirtualizer.setStrength((short) (1000 * newProgress / 18));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bassboostCircleView.setOnProgressChangedListener(new BassboostCircleView.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int newProgress) {
                try {
                    if (mBassbooter != null) {
                        // Same scaling as the virtualizer, applied to bass boost.
                        mBassbooter.setStrength((short) (1000 * newProgress / 18));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        image_on_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Flips the flag and applies it to effects and controls, then saves it so the
                    // next visit starts in the same state.
                    if (equalizerOnOff) {
                        equalizerOnOff = false;
                        setBassBoostEqualizer();
                    } else {
                        equalizerOnOff = true;
                        setBassBoostEqualizer();
                    }
                    PrefManager.setValueBoolean(EqualizerActivity.this, "Equalizer", equalizerOnOff);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.backArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Pushes equalizerOnOff to the three effects, both circle views, all five band bars and the
     * icon. An exception, such as from an effect that is null because creation failed, stops the
     * remaining steps and is only printed.
     */
    private void setBassBoostEqualizer() {
        try {
            if (equalizerOnOff) {
                image_on_off.setBackgroundResource(R.drawable.on);
                mEqualizer.setEnabled(true);
                mBassbooter.setEnabled(true);
                mVirtualizer.setEnabled(true);
                bb_visualizerview.setEnableView(true);
                bassboostCircleView.setEnableView(true);

                for (int i = 0; i < MAX_NUMBER_SEEKBARS; i++) {
                    mSeekBars[i].setEnabled(true);
                }
            } else {

                for (int i = 0; i < MAX_NUMBER_SEEKBARS; i++) {
                    mSeekBars[i].setEnabled(false);
                }
                mEqualizer.setEnabled(false);
                mBassbooter.setEnabled(false);
                mVirtualizer.setEnabled(false);
                bb_visualizerview.setEnableView(false);
                bassboostCircleView.setEnableView(false);
                image_on_off.setBackgroundResource(R.drawable.off);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            if (mEqualizer != null) {
                // Scales 0–100 progress linearly into the band range: with a range of -1500 to
                // 1500, progress 50 gives -1500 + 50*3000/100 = 0 and 100 gives 1500. The level is
                // computed before the range check, and out-of-range progress returns without
                // setting any band.
                short level = (short) (mMinLevel + (progress * (mMaxLevel - mMinLevel) / 100));
                for (short i = 0; i < MAX_NUMBER_SEEKBARS; i++) {
                    // The bar's position in mSeekBars is the band number passed to setBandLevel.
                    // fromUser is not checked, so bars moved by the preset handler also write
                    // their level back.
                    if (seekBar == mSeekBars[i]) {
                        if(progress > 100 || progress < 0){
                            return;
                        }
                        mEqualizer.setBandLevel(i, level);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    public void setupSpinner() {

        ArrayList<String> equalizerPresetNames = new ArrayList<>();

        // Position 0 is a "Custom" entry, so spinner position i maps to preset i - 1; only the
        // first word of each preset name is shown.
        equalizerPresetNames.add("Custom");

        for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++) {
            equalizerPresetNames.add(mEqualizer.getPresetName(i).split(" ")[0]);
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_equalizer, equalizerPresetNames);

        spinnerAdapter.setDropDownViewResource(R.layout.spinner_show);

        spinnerPreset.setAdapter(spinnerAdapter);

        spinnerPreset.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {

                // Selecting position 0 ("Custom") changes nothing, so the bands keep their current
                // levels.
                if (i > 0) {
                    try {
                        mEqualizer.usePreset((short) (i - 1));

                        for (short bandIdx = 0; bandIdx < MAX_NUMBER_SEEKBARS; bandIdx++) {
                            // Turns each band's level back into 0–100 progress: level 300 in
                            // -1500..1500 gives 1800*100/3000 = 60. setProgress triggers
                            // onProgressChanged, which sets the band again from the bar, -1500 +
                            // 60*3000/100 = 300 here.
                            mSeekBars[bandIdx].setProgress((mEqualizer.getBandLevel(bandIdx) - mMinLevel) * 100 / (mMaxLevel - mMinLevel));
                        }
                        // Picking a preset also turns the effects on, and saves that.
                        equalizerOnOff = true;
                        setBassBoostEqualizer();
                        PrefManager.setValueBoolean(EqualizerActivity.this, "Equalizer", equalizerOnOff);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

}
