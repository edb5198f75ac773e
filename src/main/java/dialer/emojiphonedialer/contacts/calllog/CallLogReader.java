/*
 * Reads the device call log through the content resolver, turns each row into a CallLogEntry with
 * a type label and a readable duration, then collapses consecutive rows for the same number.
 * readCallLog drives the flow: it picks a type filter, walks the cursor newest first, calls
 * formatDuration for each positive duration and hands the list to groupByNumber. Every failure is
 * printed and swallowed, so callers get a possibly empty list rather than an exception.
 */
package dialer.emojiphonedialer.contacts.calllog;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CallLogReader {
    private final Context context;

    public CallLogReader(Context context) {
        this.context = context;
    }

    /**
     * Takes milliseconds and peels off whole days, hours and minutes until only seconds remain; a
     * unit that is zero is skipped, except seconds, which always appear. For 3,725,000 ms this
     * gives 0 days, 1 hour, 2 minutes and 5 seconds, i.e. "1 Hours 2 Min 5 Sec"; 60,000 ms gives
     * "1 Min 0 Sec". Any value below 1 throws.
     */
    public static String formatDuration(long duration) {
        if (duration < 1) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long days = TimeUnit.MILLISECONDS.toDays(duration);
        duration -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(minutes);
        // Any leftover below one second is dropped by the truncating conversion.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);

        StringBuilder sb = new StringBuilder(64);

        if (days > 0)
            sb.append(days).append(" Days ");

        if (hours > 0)
            sb.append(hours).append(" Hours ");

        if (minutes > 0)
            sb.append(minutes).append(" Min ");

        sb.append(seconds).append(" Sec");

        return (sb.toString());
    }

    /**
     * Returns grouped entries for the chosen filter; any other filterOption leaves the selection
     * null, so all call types are read. The grouped list is assigned only after the whole cursor
     * is read, so an error on any row returns an empty list.
     */
    public ArrayList<CallLogEntry> readCallLog(final int filterOption) {
        ArrayList<CallLogEntry> data = new ArrayList<CallLogEntry>();
        ArrayList<CallLogEntry> groupedData = new ArrayList<CallLogEntry>();
        Cursor cursor = null;
        try {
            String typeFilter = null;
            switch (filterOption) {
                case 609: // outgoing calls only
                    typeFilter = "type = " + CallLog.Calls.OUTGOING_TYPE;
                    break;
                case 672: // incoming calls only
                    typeFilter = "type = " + CallLog.Calls.INCOMING_TYPE;
                    break;
                case 874: // missed calls only
                    typeFilter = "type = " + CallLog.Calls.MISSED_TYPE;
                    break;
            }

            // DEFAULT_SORT_ORDER sorts by date descending, so newer calls come first and the runs
            // in groupByNumber are runs in time. A null cursor makes the first getColumnIndex
            // throw, and the inner catch absorbs it.
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, typeFilter, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            try {
                int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
                int date = cursor.getColumnIndex(CallLog.Calls.DATE);
                int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
                int name = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                int photoUriColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
                int formattedNumberColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);

                CallLogEntry callLog;
                while (cursor.moveToNext()) {
                    callLog = new CallLogEntry(context);
                    callLog.setName(cursor.getString(name));
                    callLog.setNumber(cursor.getString(number));
                    callLog.setFormattedNumber(cursor.getString(formattedNumberColumn));
                    callLog.setDate(cursor.getLong(date));
                    String callType = "";
                    int typeCode = cursor.getInt(type);

                    // Rejected calls share the "Missed" label; codes not listed here keep the
                    // empty label.
                    switch (typeCode) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            callType = "Outgoing";
                            break;

                        case CallLog.Calls.INCOMING_TYPE:
                            callType = "Incoming";
                            break;

                        case CallLog.Calls.MISSED_TYPE:
                            callType = "Missed";
                            break;

                        case CallLog.Calls.REJECTED_TYPE:
                            callType = "Missed";
                            break;
                    }
                    callLog.setType(callType);
                    // CallLog.Calls.DURATION is in seconds, hence the multiplication by 1000
                    // before formatDuration, which expects milliseconds.
                    long durationSeconds = cursor.getLong(duration);
                    callLog.setDuration(durationSeconds);
                    String photoUri = "";

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            photoUri = cursor.getString(photoUriColumn);
                        } else {
                            photoUri = "";
                        }
                    } catch (Exception x) {
                        x.printStackTrace();
                        photoUri = "exceptions";
                    }
                    callLog.setPhotoUri(photoUri);
                    // Checking for a positive value keeps formatDuration from throwing on
                    // zero-length calls such as missed ones.
                    if (durationSeconds > 0) {
                        callLog.setDurationText(CallLogReader.formatDuration(durationSeconds * 1000));
                    } else {
                        callLog.setDurationText("0 Sec");
                    }
                    data.add(callLog);
                }
                groupedData = groupByNumber(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupedData;
    }

    /**
     * Collapses runs of consecutive rows with the same number, compared ignoring case. The first
     * row of a run is kept and its callTypes list collects every type in the run, its own first.
     * Rows A Missed, A Incoming, B Outgoing, A Missed give three entries: A [Missed, Incoming], B
     * [Outgoing], A [Missed]. Entries are the same objects as in data.
     */
    private ArrayList<CallLogEntry> groupByNumber(ArrayList<CallLogEntry> data) {
        ArrayList<CallLogEntry> grouped = new ArrayList<CallLogEntry>();
        int runStart = 0;
        // lastNumber is compared case-insensitively with each row's number; runStart is an index
        // into data, not into grouped.
        String lastNumber = "";
        for (int i = 0; i < data.size(); i++) {
            if (!lastNumber.equalsIgnoreCase(data.get(i).getNumber())) {
                lastNumber = data.get(i).getNumber();
                CallLogEntry entry = data.get(i);
                ArrayList<String> callTypes = new ArrayList<String>();
                callTypes.add(entry.getType());
                entry.setCallTypes(callTypes);
                grouped.add(entry);
                // runStart points at the head of the current run so later rows append to it.
                runStart = i;
            } else {
                // Appends through data to the head row's list; this reaches the grouped output
                // because the head object was added to grouped and is the same instance.
                CallLogEntry entry = data.get(runStart);
                if (entry != null) {
                    entry.getCallTypes().add(data.get(i).getType());
                }
            }
        }

        return grouped;
    }
}
