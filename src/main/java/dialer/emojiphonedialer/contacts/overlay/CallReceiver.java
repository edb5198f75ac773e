/*
 * Reacts to phone-state broadcasts. When the phone rings with a known number, it replaces any
 * overlay with a new one built from that number, the network's calling code and the current time.
 * On idle it removes the overlay and sends the app-wide broadcast. Off-hook leaves the overlay as
 * it is, so the overlay stays up through an answered call until the call ends.
 */
package dialer.emojiphonedialer.contacts.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Date;
import java.util.Locale;

/**
 * Shows the incoming-call overlay while the phone rings and removes it when the call ends.
 */
public class CallReceiver extends BroadcastReceiver {

    // Each broadcast gets a new receiver, so the overlay shown on RINGING is kept here for IDLE.
    private static IncomingCallDialog incomingCallDialog;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // The number comes only to apps allowed to read the call log; without it nothing shows.
            if (number != null && !number.equals("")) {
                // A waiting call rings while the first call's overlay is still up; only one stays.
                if (incomingCallDialog != null) {
                    incomingCallDialog.dismiss();
                }
                incomingCallDialog = new IncomingCallDialog(context);
                incomingCallDialog.showIncomingCall(number, getCountryCode(context), new Date());
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            if (incomingCallDialog != null) {
                incomingCallDialog.dismiss();
                // Clearing the field means the next RINGING starts with no overlay to dismiss.
                incomingCallDialog = null;
            }
            // An open dialer answers this with the rating prompt or an ad.
            context.sendBroadcast(new Intent("emojiCallBroadcast"));
        }
    }

    /**
     * Calling code of the network's country, e.g. "91" for "in"; "" when the country is unknown.
     */
    private String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Region codes in libphonenumber are upper case, so the network's ISO code is upper-cased
        // first; an unknown region gives 0.
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(tm.getNetworkCountryIso().toUpperCase(Locale.US));
        return code == 0 ? "" : String.valueOf(code);
    }
}
