// Stand-in for OneSignal's com.onesignal.OSNotificationPayload: the custom data sent with a push.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
