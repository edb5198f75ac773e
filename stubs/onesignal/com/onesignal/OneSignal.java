// Stand-in for OneSignal's com.onesignal.OneSignal (push is not rebuilt here): keeps the opened handler
// that init() registers. No push service is reachable; openNotification(additionalData) does what the
// service does when the user taps a push: it hands the handler an opened notification.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {
    private static NotificationOpenedHandler openedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Hands the registered handler (if init() ran) a tapped notification carrying additionalData. */
    public static void openNotification(JSONObject additionalData) {
        if (openedHandler == null) {
            return;
        }
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = additionalData;
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        openedHandler.notificationOpened(result);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
