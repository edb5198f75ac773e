/*
 * Formats a phone number in international style with libphonenumber, taking the region from a
 * country calling code through CountryCodePicker, or the picker's default country when the code is
 * null or empty.
 */
package dialer.emojiphonedialer.contacts.Utils;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import dialer.emojiphonedialer.contacts.hbb20.CountryCodePicker;

public class PhoneNumberFormatter {
    private final Context context;
    private final PhoneNumberUtil phoneUtil;
    private final CountryCodePicker countryPicker;

    public PhoneNumberFormatter(Context context) {
        this.context = context;
        this.phoneUtil = PhoneNumberUtil.getInstance();
        this.countryPicker = new CountryCodePicker(context);
    }

    public String formatPhoneNumber(String number, String code_number) {
        String number_formmatted = number;
        try {
            String country_name;
            if (code_number != null && !code_number.equalsIgnoreCase("")) {
                // A non-numeric code makes parseInt throw, which the outer catch swallows, so the
                // number comes back exactly as given.
                countryPicker.setCountryForPhoneCode(Integer.parseInt(code_number));//set country according to countrycode
                country_name = countryPicker.getSelectedCountryNameCode();
            } else {
                country_name = countryPicker.getDefaultCountryNameCode();//gets default country code name
            }

            try {
                // The region supplies the country for numbers without a leading +; e.g. 9876543210
                // with region IN becomes +91 98765 43210. A parse failure leaves the input
                // unchanged.
                Phonenumber.PhoneNumber parsedNumber = phoneUtil.parse(number, country_name);
                number_formmatted = phoneUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {

        }
        return number_formmatted;
    }
}
