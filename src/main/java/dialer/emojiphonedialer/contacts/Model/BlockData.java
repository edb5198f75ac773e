/*
 * Holds one blocked number with its display form, contact id, photo and name. Only number takes
 * part in equality, and hashCode uses just its trailing digits, so entries that compare equal fall
 * in the same hash bucket.
 */
package dialer.emojiphonedialer.contacts.Model;

import android.telephony.PhoneNumberUtils;

/**
 * A blocked number. Stored as JSON with Gson. Two entries are equal when their numbers are the
 * same phone number, with or without the country code, so "9440055555" matches "+919440055555".
 */
public class BlockData {
    private String number;
    private String formattedNumber;
    private String contactID;
    private String photo;
    private String name;

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Strips everything but 0-9, so "+91 94400-55555" gives "919440055555", and a null number
     * gives "".
     */
    private String digits() {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so a subclass instance never equals a BlockData.
        if (o == null || getClass() != o.getClass()) return false;
        return PhoneNumberUtils.compare(number, ((BlockData) o).number);
    }

    @Override
    public int hashCode() {
        // Numbers that compare equal share their last seven digits.
        String digits = digits();
        // For "919440055555" this hashes "0055555", and numbers shorter than seven digits are
        // hashed whole.
        return digits.substring(Math.max(0, digits.length() - 7)).hashCode();
    }
}
