/*
 * Calls OneSignal.openNotification with a notification's data object and reads the log Robolectric
 * captures under the "OneSignalExample" tag, to see what the app's open handler recorded.
 */
package dialer.emojiphonedialer.contacts;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 18: a tapped push reaches the handler that EmojiDialerApp registers with OneSignal. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void openedNotificationLogsItsCustomKey() throws Exception {
        // Only the customkey value is logged; the other key is ignored.
        OneSignal.openNotification(new JSONObject().put("customkey", "promo-7").put("other", "x"));
        assertEquals(1, ShadowLog.getLogsForTag("OneSignalExample").size());
        assertEquals("customkey set with value: promo-7", ShadowLog.getLogsForTag("OneSignalExample").get(0).msg);
    }

    @Test
    public void notificationWithoutCustomKeyOrDataLogsNothing() throws Exception {
        // Data without customkey, and no data at all, must both leave the tag's log empty.
        OneSignal.openNotification(new JSONObject().put("other", "x"));
        OneSignal.openNotification(null);
        assertTrue(ShadowLog.getLogsForTag("OneSignalExample").isEmpty());
    }
}
