// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd: no ad network is reachable,
// so every load answers later on the main looper with onAdFailedToLoad (no fill) and it is never loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads even when no ad unit id was set, whereas the library's InterstitialAd throws
     * IllegalStateException if loadAd runs before setAdUnitId.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing: an interstitial is never loaded here. */
    public void show() {
    }
}
