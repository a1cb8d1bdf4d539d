/*
 * Turns the load, failure and close callbacks of a Google Mobile Ads listener into short toasts on
 * the given context; a failure with code 3 shows "Ad failed to load (error 3)".
 */
package com.dalravik.player.music.player.music.equalizer.Utils;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

/**
 * An ad listener that shows a short toast for each ad event it hears.
 */
public class ToastAdListener extends AdListener {
    /**
     * Kept for the listener's whole lifetime, since every callback builds its toast from it.
     */
    private Context context;

    public ToastAdListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAdLoaded() {
        Toast.makeText(context, "Ad loaded", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Toast.makeText(context, "Ad failed to load (error " + errorCode + ")", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdClosed() {
        Toast.makeText(context, "Ad closed", Toast.LENGTH_SHORT).show();
    }
}
