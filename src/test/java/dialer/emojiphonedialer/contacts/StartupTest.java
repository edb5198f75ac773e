package dialer.emojiphonedialer.contacts;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import dialer.emojiphonedialer.contacts.Activity.ContactSyncActivity;
import dialer.emojiphonedialer.contacts.Activity.MainActivity;
import dialer.emojiphonedialer.contacts.Activity.StartupActivity;
import dialer.emojiphonedialer.contacts.Activity.WebViewActivity;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start screen's policy prompt, "get started" and the policy link. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void getStartedStoresAcceptanceAndOpensContactSync() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(View.VISIBLE, startup.findViewById(R.id.privacy_policy_layout).getVisibility());

        startup.findViewById(R.id.btn_get_started).performClick();

        assertTrue(PreferenceManager.isPrivacyPolicyAccepted());
        assertEquals(ContactSyncActivity.class.getName(), started(shadowOf(startup).getNextStartedActivity()));
    }

    @Test
    public void getStartedOpensMainOnceContactsAreSynced() {
        PreferenceManager.setContactSynced(true);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();

        startup.findViewById(R.id.btn_get_started).performClick();

        assertEquals(MainActivity.class.getName(), started(shadowOf(startup).getNextStartedActivity()));
    }

    @Test
    public void acceptedPolicyHidesPromptAndMovesOnAfterASecond() {
        PreferenceManager.setPrivacyPolicyAccepted(true);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(View.GONE, startup.findViewById(R.id.privacy_policy_layout).getVisibility());
        assertNull(shadowOf(startup).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(ContactSyncActivity.class.getName(), started(shadowOf(startup).getNextStartedActivity()));
        assertTrue("no empty start screen to come back to", startup.isFinishing());
    }

    @Test
    public void policyLinkOpensTheBundledPage() throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        startup.findViewById(R.id.checkPolicy).performClick();
        Intent intent = shadowOf(startup).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started(intent));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.ivWebview)).getLastLoadedUrl();
        String prefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(prefix));
        try (InputStream in = page.getAssets().open(url.substring(prefix.length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy Policy"));
        }
    }
}
