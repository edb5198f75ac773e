/*
 * Converts a calling code to a region code with libphonenumber and finds the device's own country
 * from the SIM or the locale. The selected region is kept in a field between calls.
 */
package dialer.emojiphonedialer.contacts.hbb20;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * The project's own small copy of the hbb20 country code picker, with only the members the app
 * calls. It is never shown: it maps a calling code to its region code through libphonenumber.
 */
public class CountryCodePicker {
    private final Context context;
    /**
     * Null until setCountryForPhoneCode has been called.
     */
    private String selectedNameCode;

    public CountryCodePicker(Context context) {
        this.context = context;
    }

    /**
     * Selects the main region of the calling code, e.g. 91 selects "IN". An unknown code selects
     * "ZZ".
     */
    public void setCountryForPhoneCode(int phoneCode) {
        selectedNameCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(phoneCode);
    }

    /**
     * The region code setCountryForPhoneCode selected.
     */
    public String getSelectedCountryNameCode() {
        return selectedNameCode;
    }

    /**
     * The device's country: the SIM's country when known, else the locale's.
     */
    public String getDefaultCountryNameCode() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm != null ? tm.getSimCountryIso() : null;
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        // SIM codes come in lower case, so "in" becomes "IN". Locale.US keeps the upper-casing
        // from changing with the device language. A locale without a country gives an empty
        // string.
        return iso.toUpperCase(Locale.US);
    }
}
