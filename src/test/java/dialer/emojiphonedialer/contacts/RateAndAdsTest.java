/*
 * Checks what happens after a call ends while a dialer screen exists: the rating prompt,
 * interstitial ad requests and the hidden banner. A Robolectric shadow replaces
 * InterstitialAd.loadAd so that it only counts requests, and the counter is reset before each
 * test. callEnds() sends the IDLE phone-state broadcast to the app and idles the looper, so the
 * receiver and anything it posts run before the assertions. The tests cover the unrated path up to
 * the prompt and the store link, the rated path where every call asks for an ad unless the
 * purchase flag is set, and dialers left in the background.
 */
package dialer.emojiphonedialer.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import dialer.emojiphonedialer.contacts.Activity.EmojiDialerActivity;
import dialer.emojiphonedialer.contacts.Activity.RomanDialerActivity;
import dialer.emojiphonedialer.contacts.Tools.BackupContacts;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;

import static dialer.emojiphonedialer.contacts.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: after a call a dialer prompts for a rating or asks for an interstitial; banners stay hidden. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RateAndAdsTest.InterstitialRequests.class, instrumentedPackages = "com.google.android.gms.ads")
public class RateAndAdsTest {

    /** Counts the interstitial loads the app asks for (the ads stand-in would answer "no fill"). */
    @Implements(InterstitialAd.class)
    public static class InterstitialRequests {
        static int count;

        @Implementation
        protected void loadAd(AdRequest request) {
            count++;
        }
    }

    @Before
    public void noRequestsYet() {
        InterstitialRequests.count = 0;
    }

    /** A call ends: the phone-state broadcast reaches the app's CallReceiver. */
    private static void callEnds() {
        // IDLE without a number extra, the state the receiver sees when a call ends.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
    }

    @Test
    public void afterACallTheDialerPromptsOrAsksAnAdAndRatingOpensTheStore() {
        EmojiDialerActivity dialer = Robolectric.buildActivity(EmojiDialerActivity.class).setup().get();
        int calls = 0;
        // Ends calls until a dialog appears, at most 40 times, and counts them in calls.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && calls < 40) {
            callEnds();
            calls++;
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Love Emoji Phone Dialer?", ((TextView) prompt.findViewById(R.id.title1)).getText().toString());
        // Every call before the prompting one asked for an interstitial, and the call that
        // prompted did not.
        assertEquals(calls - 1, InterstitialRequests.count);

        // The positive button must open the app's store page with ACTION_VIEW and record that the
        // dialog was opened.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=dialer.emojiphonedialer.contacts", store.getDataString());
        assertTrue(PreferenceManager.hasRateUsDialogOpened());

        Activity backup = Robolectric.buildActivity(BackupContacts.class).setup().get();
        idle();
        // The banner view in another screen stays hidden.
        assertEquals(View.GONE, backup.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void onceRatedEveryCallAsksAnAdUnlessAdsWereRewardedAway() {
        // A user who has rated never sees the prompt, so each of the six calls asks for exactly
        // one ad.
        PreferenceManager.setRated(true);
        ActivityController<RomanDialerActivity> roman = Robolectric.buildActivity(RomanDialerActivity.class).setup();
        for (int i = 0; i < 6; i++) {
            callEnds();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(6, InterstitialRequests.count);
        roman.pause().stop().destroy();

        // With the purchase flag set, a new dialer asks for no ad, and the count stays at 6.
        PreferenceManager.setAppInPurchase(true);
        Robolectric.buildActivity(EmojiDialerActivity.class).setup();
        callEnds();
        assertEquals(6, InterstitialRequests.count);
    }

    /** A call placed from a dialer ends while the dialer is in the background: each dialer asks once. */
    @Test
    public void dialersResumedBeforeTheCallAskOnceWhenItEndsInTheBackground() {
        PreferenceManager.setRated(true);
        // Each dialer is resumed once, then sent to the background before the call ends; each must
        // still ask exactly once, giving 2.
        Robolectric.buildActivity(EmojiDialerActivity.class).setup().pause().resume().pause().stop();
        Robolectric.buildActivity(RomanDialerActivity.class).setup().pause().resume().pause().stop();
        callEnds();
        assertEquals(2, InterstitialRequests.count);
    }
}
