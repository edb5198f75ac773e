// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds: hands out the rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Returns a new RewardedVideoAd on every call in this stub, whereas the library hands back
        // one shared instance.
        return new RewardedVideoAd();
    }
}
