/*
 * Runs once per process before any activity opens: it loads PreferenceManager and starts OneSignal
 * push, with NotificationHandler receiving opened notifications.
 */
package dialer.emojiphonedialer.contacts;

import android.app.Application;

import com.onesignal.OneSignal;

import dialer.emojiphonedialer.contacts.Utils.NotificationHandler;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;

/**
 * Sets up the stored settings and the push handler before any screen opens.
 */
public class EmojiDialerApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Screens read PreferenceManager's settings and typefaces from their first onCreate.
        PreferenceManager.init(getApplicationContext());

        // OneSignal.startInit returns a builder, and nothing takes effect until init() is called.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationHandler())
                .init();
    }
}
