/*
 * Handles a tapped OneSignal notification by reading the optional customkey field from the
 * payload's extra JSON and logging it.
 */
package dialer.emojiphonedialer.contacts.Utils;

import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NotificationHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // Get custom data from notification
        JSONObject data = result.notification.payload.additionalData;
        if (data != null) {
            // The null fallback turns a missing key into null, so nothing is logged.
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }


    }


}
