package com.dalravik.player.music.player.music.equalizer.Utils;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * An ad listener that shows a short toast for each ad event it hears.
 */
public class ToastAdListener extends AdListener {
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
        String reason;
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                reason = "internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                reason = "invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                reason = "network error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                reason = "no fill";
                break;
            default:
                reason = "error " + errorCode;
                break;
        }
        Toast.makeText(context, "Ad failed to load: " + reason, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdClosed() {
        Toast.makeText(context, "Ad closed", Toast.LENGTH_SHORT).show();
    }
}
