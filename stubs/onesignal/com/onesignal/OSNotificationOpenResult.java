// Stand-in for OneSignal's com.onesignal.OSNotificationOpenResult: the notification the user opened.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
