/*
 * Looks up a number's operator, location and country name in a numbering-plan SQLite database
 * through NumberingPlanDb. readContacts parses the number with libphonenumber and queries by
 * calling code and national number on an AsyncTask thread. It then passes the three values to a
 * ResultListener back on the main thread. Each call opens and closes its own database connection.
 */
package dialer.emojiphonedialer.contacts.Services;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import dialer.emojiphonedialer.contacts.Utils.NumberingPlanDb;

/**
 * Finds the operator, location and country of a number by its prefix in call2location.db.
 */
public class ContactCursorReader {

    /**
     * Used to find the database file and to open NumberingPlanDb.
     */
    private final Context context;

    public ContactCursorReader(Context context) {
        this.context = context;
    }

    /**
     * The lookup runs off the main thread; the listener is called on the main thread, with "" for
     * each value when no prefix matches or the lookup fails, and onFinished last.
     */
    public void readContacts(final String number, final String code, final ResultListener listener) {
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... voids) {
                // operator, location, country name
                String[] result = new String[]{"", "", ""};
                // Opening the database before MainActivity has copied it would create it empty.
                if (!context.getDatabasePath("call2location.db").exists()) {
                    return result;
                }
                NumberingPlanDb db = new NumberingPlanDb(context);
                Cursor cursor = null;
                try {
                    // The table is keyed by calling code and the national number, without + or
                    // the calling code, e.g. 91 and "98xxxxxxxx" for "+9198xxxxxxxx".
                    PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                    Phonenumber.PhoneNumber parsed = util.parse(number,
                            util.getRegionCodeForCountryCode(Integer.parseInt(code)));
                    db.open();
                    cursor = db.queryNumberingPlan(parsed.getCountryCode(), util.getNationalSignificantNumber(parsed));
                    // MAX() gives one row even without a match, its columns then null.
                    if (cursor != null && cursor.getCount() > 0) {
                        result[0] = readColumn(cursor, "np_operator");
                        result[1] = readColumn(cursor, "np_location");
                        result[2] = readColumn(cursor, "np_country_name");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed before the database, and db.close runs even when open
                    // failed.
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String[] result) {
                // The location value goes to both onAddress and onCity, the operator to onName,
                // and the country name to onState.
                listener.onName(result[0]);
                listener.onAddress(result[1]);
                listener.onCity(result[1]);
                listener.onState(result[2]);
                listener.onFinished();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static String readColumn(Cursor cursor, String column) {
        // Null columns become "" so listeners never see null.
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }

    /**
     * Receives the results on the main thread in the order onName, onAddress, onCity, onState,
     * onFinished.
     */
    public interface ResultListener {
        void onName(String name);

        void onAddress(String address);

        void onCity(String city);

        void onState(String state);

        void onFinished();
    }
}
