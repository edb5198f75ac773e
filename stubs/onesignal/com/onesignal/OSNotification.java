// Stand-in for OneSignal's com.onesignal.OSNotification: holds the pushed payload.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
