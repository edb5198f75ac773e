// Stand-in for the device's contacts and call-log providers (authorities "com.android.contacts" and
// "call_log"), for tests and runs under Robolectric: an in-memory SQLite database with one table or
// view per URI the app reads (ContactsContract.Contacts, Data, CommonDataKinds.Phone/Email/
// StructuredPostal, PhoneLookup.CONTENT_FILTER_URI/<number>, CallLog.Calls). Projections, selections
// and sort orders are passed straight to SQLite. Inserts (and so applyBatch) go to RawContacts, Data
// and Calls. One raw contact is one contact: a contact's _id is its raw contact's _id.
package hoststubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Always-stored counters aside, this stub answers only the URIs set up in onCreate and inserts
 * only into raw_contacts, data and calls, while the real contacts provider serves many more paths
 * such as groups and raw contact entities.
 */
public class ContactsProviderStub extends ContentProvider {
    private static final String DATA_VIEW = "SELECT d.*, d.raw_contact_id AS contact_id, c.display_name,"
            + " c.photo_uri, c.starred, c.times_contacted, c.last_time_contacted"
            + " FROM data d JOIN contacts c ON c._id = d.raw_contact_id";

    private SQLiteDatabase db;

    /** Creates the provider and registers it with Robolectric for both authorities. */
    public static ContactsProviderStub install() {
        return Robolectric.setupContentProvider(ContactsProviderStub.class,
                ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT,"
                + " account_name TEXT, starred INTEGER NOT NULL DEFAULT 0,"
                + " times_contacted INTEGER NOT NULL DEFAULT 0, last_time_contacted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT NOT NULL, data1, data2, data3, data4, data5)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
                + " date INTEGER, duration INTEGER, name TEXT, photo_uri TEXT, formatted_number TEXT)");
        // The display name is the first structured-name row's; the contact has a phone if any phone row.
        db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, (SELECT n.data1 FROM data n"
                + " WHERE n.raw_contact_id = r._id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'"
                + " ORDER BY n._id LIMIT 1) AS display_name, r.starred AS starred,"
                + " r.times_contacted AS times_contacted, r.last_time_contacted AS last_time_contacted,"
                + " EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '"
                + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number, NULL AS photo_uri FROM raw_contacts r");
        db.execSQL("CREATE VIEW data_view AS " + DATA_VIEW);
        db.execSQL("CREATE VIEW phones AS " + DATA_VIEW + " WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        db.execSQL("CREATE VIEW emails AS " + DATA_VIEW + " WHERE d.mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
        db.execSQL("CREATE VIEW postals AS " + DATA_VIEW
                + " WHERE d.mimetype = '" + StructuredPostal.CONTENT_ITEM_TYPE + "'");
        db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, photo_uri, starred,"
                + " times_contacted, last_time_contacted, data1 AS number, data2 AS type, _id AS data_id FROM phones");
        return true;
    }

    // ---- test API ----

    /** Adds a contact with mobile numbers, an email and a street address (both home; null for none). */
    public long addContact(String name, String email, String address, boolean starred, int timesContacted,
                           String... mobileNumbers) {
        ContentValues raw = new ContentValues();
        raw.put("starred", starred ? 1 : 0);
        raw.put("times_contacted", timesContacted);
        raw.put("last_time_contacted", timesContacted > 0 ? System.currentTimeMillis() : 0);
        long id = db.insertOrThrow("raw_contacts", null, raw);
        insertData(id, StructuredName.CONTENT_ITEM_TYPE, name, null, null);
        for (String number : mobileNumbers) {
            addPhone(id, number, Phone.TYPE_MOBILE);
        }
        if (email != null) {
            insertData(id, Email.CONTENT_ITEM_TYPE, email, Email.TYPE_HOME, null);
        }
        if (address != null) {
            insertData(id, StructuredPostal.CONTENT_ITEM_TYPE, address, StructuredPostal.TYPE_HOME, address);
        }
        return id;
    }

    /** Adds a number of the given Phone.TYPE_* to a contact. */
    public void addPhone(long contactId, String number, int type) {
        insertData(contactId, Phone.CONTENT_ITEM_TYPE, number, type, null);
    }

    /** Adds a call-log row; type is CallLog.Calls.*_TYPE, date in ms, duration in seconds, name may be null. */
    public long addCall(String number, int type, long date, long durationSeconds, String name) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, durationSeconds);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.CACHED_FORMATTED_NUMBER, number);
        return db.insertOrThrow("calls", null, values);
    }

    private void insertData(long rawContactId, String mimetype, String data1, Integer data2, String data4) {
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", rawContactId);
        values.put("mimetype", mimetype);
        values.put("data1", data1);
        values.put("data2", data2);
        values.put("data4", data4);
        db.insertOrThrow("data", null, values);
    }

    // ---- provider ----

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        List<String> segments = uri.getPathSegments();
        String first = segments.isEmpty() ? "" : segments.get(0);
        if (CallLog.AUTHORITY.equals(uri.getAuthority()) && first.equals("calls")) {
            qb.setTables("calls");
        } else if (first.equals("contacts") || first.equals("raw_contacts")) {
            qb.setTables(first);
        } else if (first.equals("data")) {
            String kind = segments.size() > 1 ? segments.get(1) : "";
            qb.setTables(kind.equals("phones") || kind.equals("emails") || kind.equals("postals") ? kind : "data_view");
        } else if (first.equals("phone_lookup") && segments.size() > 1) {
            qb.setTables("phone_lookup");
            qb.appendWhere("data_id IN (" + matchingPhoneRows(segments.get(1)) + ")");
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Ids of the phone rows whose number equals the given one, digits compared, or ends like it (7+ digits). */
    private String matchingPhoneRows(String number) {
        String wanted = number.replaceAll("[^0-9]", "");
        List<String> ids = new ArrayList<>();
        ids.add("-1");
        try (Cursor c = db.rawQuery("SELECT data_id, number FROM phone_lookup", null)) {
            while (c.moveToNext()) {
                String digits = c.getString(1) == null ? "" : c.getString(1).replaceAll("[^0-9]", "");
                int shorter = Math.min(digits.length(), wanted.length());
                if ((shorter > 0 && digits.equals(wanted))
                        || (shorter >= 7 && (digits.endsWith(wanted) || wanted.endsWith(digits)))) {
                    ids.add(String.valueOf(c.getLong(0)));
                }
            }
        }
        return String.join(",", ids);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        if (!table.equals("raw_contacts") && !table.equals("data") && !table.equals("calls")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (table.equals("data") && StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))
                && values.get(StructuredName.DISPLAY_NAME) == null) {
            // As the real provider does: a name row without a display name gets one from its parts.
            StringBuilder name = new StringBuilder();
            for (String part : new String[]{StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME,
                    StructuredName.FAMILY_NAME}) {
                if (values.getAsString(part) != null) {
                    name.append(name.length() > 0 ? " " : "").append(values.getAsString(part));
                }
            }
            values.put(StructuredName.DISPLAY_NAME, name.toString());
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, values));
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, whereas the real contacts and call-log providers return the
        // MIME type of the URI, such as a directory type for a list URI and an item type for a URI
        // ending in an id.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws in this stub, whereas the real provider updates the matching rows and
        // returns how many changed.
        throw new UnsupportedOperationException("the app never updates contacts or calls");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always throws in this stub, whereas the real provider deletes the matching rows and
        // returns how many went.
        throw new UnsupportedOperationException("the app never deletes contacts or calls");
    }
}
