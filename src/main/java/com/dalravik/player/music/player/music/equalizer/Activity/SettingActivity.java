/*
 * Wires three taps on the settings layout: the back arrow closes this screen, and the other two
 * rows start the equalizer and privacy policy screens on top of it without finishing it, so back
 * returns here.
 */
package com.dalravik.player.music.player.music.equalizer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dalravik.player.music.player.music.equalizer.R;

/**
 * Lists the screens that hold settings, the equalizer and the privacy policy, and opens the one
 * tapped.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, which would return null
        // and throw on setOnClickListener otherwise.
        setContentView(R.layout.activity_setting);

        findViewById(R.id.backArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.equalizerClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the explicit activity reference because plain this inside the anonymous
                // listener is the listener, not a Context.
                startActivity(new Intent(SettingActivity.this, EqualizerActivity.class));
            }
        });

        findViewById(R.id.privacyClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, PrivacyPolicyActivity.class));
            }
        });
    }
}
