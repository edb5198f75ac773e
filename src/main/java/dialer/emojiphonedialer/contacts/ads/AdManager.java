/*
 * Decides when to show a full-screen interstitial ad, a rating prompt instead, or a banner, using
 * random draws and a flag read at construction. showRatingOrAd either opens the RateDialog or
 * falls through to showAdRandomly, which calls showInterstitial. showInterstitial builds a fresh
 * InterstitialAd on each call and shows it from its load callback. loadBanner hides a given AdView
 * until it loads. No ad request is made while the flag is set.
 */
package dialer.emojiphonedialer.contacts.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.Utils.RateDialog;

import java.util.Random;

public class AdManager {
    /**
     * Copied once from PreferenceManager.isAppInPurchase() in the constructor, so a later change
     * to that preference does not reach an existing instance.
     */
    private boolean adsDisabled = false;
    private Context context;
    RateDialog ratingPrompt;

    public AdManager(Context context) {
        this.context = context;
        this.ratingPrompt = new RateDialog(context);
        adsDisabled = PreferenceManager.isAppInPurchase();
    }

    /**
     * Draws from 0 to maxRating - 1, and only a draw of 1 can open the rating prompt, and only if
     * it has not been opened before; e.g. maxRating 5 gives that path one chance in five.
     * maxRating must be at least 1 or Random.nextInt throws; with 1 the draw is always 0, so the
     * ad path is always taken.
     */
    public void showRatingOrAd(int maxRating) {
        int ratingDialogRandom = new Random().nextInt(maxRating);
        Log.d("LoadsAds", "ratingDialogRandom: " + ratingDialogRandom);
        if (ratingDialogRandom == 1) {
            if (!PreferenceManager.hasRateUsDialogOpened()) {
                this.ratingPrompt.show();
            } else {
                showAdRandomly(1);
            }
        } else {
            showAdRandomly(1);
        }
    }

    public void showInterstitial() {
        final InterstitialAd interstitial = new InterstitialAd(this.context);
        interstitial.setAdUnitId(this.context.getResources().getString(R.string.intersial_id));
        interstitial.loadAd(new AdRequest.Builder().build());
        // Load failures go to InterstitialListener, whose handler returns without doing anything.
        interstitial.setAdListener(new InterstitialListener(this.context) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

    /**
     * With random 1 an interstitial is requested on every call unless ads are disabled; for other
     * bounds it is requested only when the draw equals 2, which needs random to be at least 3.
     */
    public void showAdRandomly(int random) {
        int ads = new Random().nextInt(random);
        Log.d("Advert random", "Ads num :- " + ads);
        if (!this.adsDisabled) {
            if (random == 1) {
                showInterstitial();
            } else if (ads == 2) {
                showInterstitial();
            }
        }
    }

    public void loadBanner(final AdView adView) {
        if (!this.adsDisabled) {
            adView.loadAd(new AdRequest.Builder().build());
            // Kept hidden until the listener's onAdLoaded() callback makes it visible; with ads
            // disabled the view is left untouched.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
