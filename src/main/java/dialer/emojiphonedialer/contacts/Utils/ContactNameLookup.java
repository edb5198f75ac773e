package dialer.emojiphonedialer.contacts.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactNameLookup {
    // obtain the name for display for a phone number (if no contact found, return null)
    public static String lookupContactName(Context context, String phoneNumber) {
        String contactName = null;
        // Any failure, e.g. a missing contacts permission, yields null, the same as no match. Only
        // the first matching row's name is used.
        try {
            // Get Contact name from phone number
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor;
            cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return contactName;
    }
}
