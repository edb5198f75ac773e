/*
 * Holds the app's settings in one private shared-preferences file, reached through static getters
 * and setters, and keeps two loaded fonts and the screen size in static fields for any screen to
 * read. Three keys hold JSON text that callers write and parse themselves; the rest are flags. A
 * missing string key reads as an empty string and a missing flag as false, except the keyboard
 * effect, which defaults to on. Every write updates the in-memory values at once and is saved to
 * disk in the background.
 */
package dialer.emojiphonedialer.contacts.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

/**
 * Static access to the app's settings. init must run once (from the Application class) before
 * any other member is used.
 */
public class PreferenceManager {

    private static final String PREFS_NAME = "emoji_dialer_prefs";
    private static final String KEY_BLOCKED_CONTACTS = "blocked_contacts";
    private static final String KEY_CONTACT_LIST = "contact_list_data";
    private static final String KEY_EMOJI_LIST = "emoji_list";
    private static final String KEY_APP_IN_PURCHASE = "app_in_purchase";
    private static final String KEY_CONTACT_SYNCED = "contact_synced";
    private static final String KEY_PRIVACY_ACCEPTED = "privacy_policy_accepted";
    private static final String KEY_KEYBOARD_EFFECT = "keyboard_effect";
    private static final String KEY_RATED = "rated";

    /**
     * Null until init runs, so any getter or setter called before init throws a
     * NullPointerException.
     */
    private static SharedPreferences prefs;

    public static Typeface montserratRegular;
    public static Typeface montserratLight;

    // StartupActivity stores the screen height and width here.
    public static int screenHeight;
    public static int screenWidth;

    public static void init(Context context) {
        // Using the application context means the stored preferences object never keeps the
        // calling activity or service alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        montserratRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.ttf");
        montserratLight = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.ttf");
    }

    private static String getString(String key) {
        // An absent key gives an empty string, never null, so a caller reading a JSON list must
        // treat empty text as no data.
        return prefs.getString(key, "");
    }

    private static void putString(String key, String value) {
        // apply returns at once and writes to disk later, while a read straight after already sees
        // the new value.
        prefs.edit().putString(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    // JSON list of BlockData
    public static String getBlockedContacts() {
        return getString(KEY_BLOCKED_CONTACTS);
    }

    public static void setBlockedContacts(String json) {
        putString(KEY_BLOCKED_CONTACTS, json);
    }

    // JSON list of Contact
    public static String getContactListData() {
        return getString(KEY_CONTACT_LIST);
    }

    public static void setContactListData(String json) {
        putString(KEY_CONTACT_LIST, json);
    }

    // JSON list of EmojiSelection
    public static String getEmojiList() {
        return getString(KEY_EMOJI_LIST);
    }

    public static void setEmojiList(String json) {
        putString(KEY_EMOJI_LIST, json);
    }

    public static boolean isAppInPurchase() {
        return prefs.getBoolean(KEY_APP_IN_PURCHASE, false);
    }

    public static void setAppInPurchase(boolean value) {
        putBoolean(KEY_APP_IN_PURCHASE, value);
    }

    public static boolean isContactSynced() {
        return prefs.getBoolean(KEY_CONTACT_SYNCED, false);
    }

    public static void setContactSynced(boolean value) {
        putBoolean(KEY_CONTACT_SYNCED, value);
    }

    public static boolean isPrivacyPolicyAccepted() {
        return prefs.getBoolean(KEY_PRIVACY_ACCEPTED, false);
    }

    public static void setPrivacyPolicyAccepted(boolean value) {
        putBoolean(KEY_PRIVACY_ACCEPTED, value);
    }

    public static boolean isKeyboardEffect() {
        // Unlike the other flags, this one is on until the user turns it off.
        return prefs.getBoolean(KEY_KEYBOARD_EFFECT, true);
    }

    public static void setKeyboardEffect(boolean value) {
        putBoolean(KEY_KEYBOARD_EFFECT, value);
    }

    public static void setRated(boolean value) {
        putBoolean(KEY_RATED, value);
    }

    // True once the user has gone to rate the app (see setRated).
    public static boolean hasRateUsDialogOpened() {
        // Reads the same key setRated writes, so it stays false until setRated(true) has been
        // stored.
        return prefs.getBoolean(KEY_RATED, false);
    }
}
