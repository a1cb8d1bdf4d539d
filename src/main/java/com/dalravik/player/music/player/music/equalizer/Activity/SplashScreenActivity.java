/*
 * Runs the launch screen: it starts crash reporting, begins loading an interstitial ad and then
 * opens MainActivity. On the first launch it shows a consent box, a privacy link and a continue
 * button that the box enables; later launches go on by themselves after two seconds.
 * launchHomeScreen clears the first-launch preference, so only the first run shows the consent
 * step, and it shows the ad if the ad has loaded by then.
 */
package com.dalravik.player.music.player.music.equalizer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Utils.PrefManager;
import com.dalravik.player.music.player.music.equalizer.Utils.ToastAdListener;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.fabric.sdk.android.Fabric;

public class SplashScreenActivity extends AppCompatActivity {

    InterstitialAd interstitialAds;
    // Runs the repeat launch's delayed start of the main screen; onDestroy cancels it.
    private final Handler launchHandler = new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts before the layout or ads are set up.
        Fabric.with(this, new Crashlytics());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        // Loading starts here so the ad has the consent time, or the two-second wait, to arrive
        // before launchHomeScreen checks it.
        AdLoard();
         LinearLayout lnt_text = findViewById(R.id.lnt_text);
         Button btnSkip = findViewById(R.id.btn_skip);
         TextView PRIVACY_txt = findViewById(R.id.PRIVACY_txt);
         CheckBox checkBox = findViewById(R.id.checkbox);


        if (PrefManager.isFirstTimeLaunch(this)) {
            btnSkip.setVisibility(View.VISIBLE);
            PRIVACY_txt.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            lnt_text.setVisibility(View.VISIBLE);

            // This listener is replaced by the one set further down, so a click runs
            // launchHomeScreen, which also records that the first launch is done.
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            });

            PRIVACY_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SplashScreenActivity.this, PrivacyPolicyActivity.class));
                }
            });

            // The continue button starts disabled and greyed; only checking the box enables it,
            // and unchecking disables it again.
            btnSkip.setBackgroundResource(R.drawable.background_rate);
            btnSkip.setClickable(false);
            btnSkip.setEnabled(false);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        btnSkip.setBackgroundResource(R.drawable.background_rate1);
                        btnSkip.setClickable(true);
                        btnSkip.setEnabled(true);
                    }else{
                        btnSkip.setBackgroundResource(R.drawable.background_rate);
                        btnSkip.setClickable(false);
                        btnSkip.setEnabled(false);
                    }
                }
            });

            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    launchHomeScreen();
                }
            });

        } else {
            btnSkip.setVisibility(View.GONE);
            PRIVACY_txt.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            lnt_text.setVisibility(View.GONE);

            // Repeat launches skip the consent controls and go on after 2000 ms; the posted task
            // is owned by launchHandler so onDestroy can drop it.
            launchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchHomeScreen();
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving with back before the two seconds pass must not open the main screen later.
        launchHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears the first-launch preference so later starts take the delayed path, starts
     * MainActivity in a new task and finishes this screen, then shows the interstitial only if it
     * has already loaded; a failure to show is ignored.
     */
    private void launchHomeScreen() {
        //Set the PrefManager FirstTime launch false
        PrefManager.setFirstTimeLaunch(this, false);

        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

        try {
            if (interstitialAds != null && interstitialAds.isLoaded()) {
                interstitialAds.show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Builds an interstitial from the ad unit id in string resources and starts loading it; the
     * listener is attached after loadAd, and its three handlers only pass through to
     * ToastAdListener. If construction throws, interstitialAds stays null, which launchHomeScreen
     * checks.
     */
    public void AdLoard() {
        try {
            interstitialAds = new InterstitialAd(getApplicationContext());
            interstitialAds.setAdUnitId(getResources().getString(R.string.interstitialId));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAds.loadAd(adRequest);
            interstitialAds.setAdListener(new ToastAdListener(getApplicationContext()) {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
        } catch (Exception ex) {
        }
    }
}
