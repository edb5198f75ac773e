// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardedVideoAd. No ad network is
// reachable: every load answers later on the main looper with onRewardedVideoAdFailedToLoad (no fill).
// Only a test can make the next load fill, via fillNextLoadForTest(); such an ad, once shown, plays
// through (opened, started, rewarded, closed).
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static boolean fillNextLoad;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** Test-only: the next loadAd of any rewarded ad fills, so showing it delivers onRewarded. */
    public static void fillNextLoadForTest() {
        fillNextLoad = true;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final boolean fill = fillNextLoad;
        fillNextLoad = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Fires opened, started, rewarded and closed at once inside this call in this stub, whereas
     * the library's callbacks arrive later as the video plays, with the reward only after it has
     * been watched.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewarded(new RewardItem() {
            });
            listener.onRewardedVideoAdClosed();
        }
    }
}
