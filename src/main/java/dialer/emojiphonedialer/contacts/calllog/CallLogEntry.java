/*
 * Mutable bean for one call-log row, filled field by field by CallLogReader from a CallLog cursor
 * and later given a callTypes list by its grouping step. Getters and setters are plain field
 * access with no checks, and clone() makes a field-by-field copy.
 */
package dialer.emojiphonedialer.contacts.calllog;

import android.content.Context;

import java.util.ArrayList;

/**
 * Holder for one call-log row. After CallLogReader.groupByNumber, callTypes holds the type labels
 * of a run of calls to one number.
 */
public class CallLogEntry implements Cloneable {
    public boolean isHeader;
    /**
     * Null until CallLogReader.groupByNumber gives the head of a run a new list; a clone shares
     * the same list with its source, because clone() copies only the reference.
     */
    public ArrayList<String> callTypes;
    public int rank;
    public int simSlot;
    private Context context;
    private String name;
    private String number;
    private String formattedNumber;
    private String type;
    /**
     * Milliseconds since the epoch, as read from CallLog.Calls.DATE.
     */
    private long date;
    /**
     * Call length in seconds as stored by CallLogReader; durationText holds its formatted form,
     * which is "0 Sec" when the length is zero or less.
     */
    private long duration;
    private String dateText;
    private String durationText;
    /**
     * Set by CallLogReader to the cached photo URI, to an empty string below Honeycomb, or to
     * "exceptions" when reading the column threw.
     */
    private String photoUri;

    public CallLogEntry() {
    }

    public CallLogEntry(Context context) {
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<String> getCallTypes() {
        return this.callTypes;
    }

    public void setCallTypes(ArrayList<String> callTypes) {
        this.callTypes = callTypes;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
