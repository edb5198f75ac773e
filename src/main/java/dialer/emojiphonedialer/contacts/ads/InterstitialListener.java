/*
 * Base AdListener whose callbacks all do nothing, so subclasses such as the one in AdManager
 * override only the events they need.
 */
package dialer.emojiphonedialer.contacts.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class InterstitialListener extends AdListener {
    private Context context;

    public InterstitialListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int i) {
        // Every error code takes the default branch and returns.
        switch (i) {
            default:
                return;
        }
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLeftApplication() {
    }
}
