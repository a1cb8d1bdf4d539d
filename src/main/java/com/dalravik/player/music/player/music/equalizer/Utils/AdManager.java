/*
 * Loads AdMob ads and places them in host layouts: a native app-install ad built from an inflated
 * card, a smart banner, and an interstitial that reloads itself and is shown at random. The
 * constructor must run first, because bannerAds and interstitialAds read the static context and
 * interstitial it sets. If that setup is missing, the failure is caught and printed rather than
 * thrown. Views and the interstitial live in static fields shared by every caller, and each call
 * to NativeAdCustom replaces the view fields that its load callback later fills. Ads become
 * visible only from their load callbacks, so a failed load leaves the host layout as it was.
 */
package com.dalravik.player.music.player.music.equalizer.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalravik.player.music.player.music.equalizer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.List;
import java.util.Random;

@SuppressLint("StaticFieldLeak")
public class AdManager {
    /**
     * Set by the constructor and read by bannerAds and interstitialAds. NativeAdCustom uses its
     * own context parameter instead.
     */
    private static Context context;
    private static InterstitialAd interstitialAd;
    private static NativeAppInstallAdView mNativeAppInstallAdView;
    private static RelativeLayout mAdParentView;
    private static ImageView mAdImage;
    private static ImageView mAdIcon;
    private static TextView mAdHeadline;
    private static TextView mAdBody;
    private static Button mAdButton;

    /**
     * Each construction replaces the shared context and creates a new interstitial, so any ad
     * loaded into the previous one is no longer reachable here.
     */
    public AdManager(Context mContext){
        context = mContext;
        interstitialAd = new InterstitialAd(context);
    }

    public static void NativeAdCustom(final Context context, final ViewGroup root) {

        // Inflated with no parent, so nothing shows until the load callback adds the card to root.
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.google_native_ad,null);
        mAdParentView =  inflatedView.findViewById(R.id.adCardView);
        mNativeAppInstallAdView =  inflatedView.findViewById(R.id.nativeAppInstallAdView);
        mAdImage =  inflatedView.findViewById(R.id.appinstall_image);
        mAdIcon =  inflatedView.findViewById(R.id.appinstall_app_icon);
        mAdHeadline = inflatedView.findViewById(R.id.appinstall_headline);
        mAdBody = inflatedView.findViewById(R.id.appinstall_body);
        mAdButton = inflatedView.findViewById(R.id.appinstall_call_to_action);

        // The native ad unit id comes from a string resource, and only app-install ads are
        // requested from this builder.
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.nativeId));
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            @SuppressLint("SyntheticAccessor")
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                try {
                    // Registers each asset view with the ad view before filling it, so the SDK
                    // knows which view shows which asset.
                    mNativeAppInstallAdView.setImageView(mAdImage);
                    mNativeAppInstallAdView.setIconView(mAdIcon);
                    mNativeAppInstallAdView.setHeadlineView(mAdHeadline);
                    mNativeAppInstallAdView.setBodyView(mAdBody);
                    mNativeAppInstallAdView.setCallToActionView(mAdButton);

                    ((TextView) mNativeAppInstallAdView.getHeadlineView()).setText(appInstallAd.getHeadline());
                    ((TextView) mNativeAppInstallAdView.getBodyView()).setText(appInstallAd.getBody());
                    ((Button) mNativeAppInstallAdView.getCallToActionView()).setText(appInstallAd.getCallToAction());
                    ((ImageView) mNativeAppInstallAdView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

                    List<NativeAd.Image> images = appInstallAd.getImages();
                    // The main image is optional: with an empty list, the image view keeps
                    // whatever the layout gave it.
                    if (images.size() > 0) {
                        ((ImageView) mNativeAppInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                    mNativeAppInstallAdView.setNativeAd(appInstallAd);
                    // Empties root so the ad replaces whatever it held, and empties the card so
                    // the ad view becomes its only child.
                    root.removeAllViews();
                    mAdParentView.removeAllViews();
                    mAdParentView.addView(mNativeAppInstallAdView);
                    root.addView(mAdParentView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            @SuppressLint("SyntheticAccessor")
            public void onAdLoaded() {
                try {
                    // Only changes visibility; placing the card in root happens in the app-install
                    // callback.
                    mAdParentView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    public static void bannerAds(ViewGroup root){
        try {
            // The banner is added hidden and shown only in onAdLoaded, so a banner that never
            // loads takes no space in root.
            final AdView mAdView = new AdView(context);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(context.getResources().getString(R.string.bannerId));
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setVisibility(View.GONE);

            root.addView(mAdView);
            mAdView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
            mAdView.loadAd(adRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the unit id, which the interstitial takes only once, and starts a load. Every close starts another load, so the next show can
     * find an ad ready.
     */
    public static void interstitialAds(){
        try {
            if (interstitialAd.getAdUnitId() == null) {
                interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitialId));
            }
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows the interstitial with a chance of about 2 in countrate, because nextInt gives 0 to
     * countrate-1 and 0 is folded into 1. For countrate 5, the values 0 and 1 out of 0..4 show the
     * ad, so 2 in 5. countrate 1 always draws 0 and always shows. A countrate of zero or less
     * makes nextInt throw, outside the try.
     */
    public static void interstitialShow(int countrate){
        Random random = new Random();
        int i = random.nextInt(countrate);
        if (i==0) {
            i = 1;
        }
        if (i == 1) {
            try {
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
                // Starts another load whether or not an ad was shown, so a later winning draw may
                // find one ready.
                interstitialAds();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
