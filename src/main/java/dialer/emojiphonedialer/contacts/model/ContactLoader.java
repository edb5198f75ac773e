/*
 * Reads the Android contacts provider through a ContentResolver and turns its rows into Contact
 * and ContactDetail objects. Both cacheAllContacts and loadContacts walk every contact row in
 * case-insensitive name order and build a Contact from the first phone row of each contact that
 * has a number. Each built Contact goes to an optional listener before it is added to the list,
 * and onFinished always runs last. cacheAllContacts saves the whole list as JSON through
 * PreferenceManager, while loadContacts keeps only starred or contacted people, tags them with a
 * group and returns them sorted by group. getEmails, getPhones and getAddresses return per-contact
 * detail lists without duplicates, and getPhones also writes the shared public fields below.
 */
package dialer.emojiphonedialer.contacts.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dialer.emojiphonedialer.contacts.Model.ContactDetail;
import dialer.emojiphonedialer.contacts.Utils.ContactUtils;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ContactLoader {


    /**
     * Only getPhones writes these fields, resetting them for each phone row, so after it returns
     * they hold the number, name and photo of the last row it read.
     */
    public String number = "";
    public String displayName = "";
    public String photoUri = "";
    /**
     * Gson type token for List<Contact>, which keeps the generic element type that a plain class
     * literal would lose to erasure.
     */
    Type contactListType = new TypeToken<List<Contact>>() {
    }.getType();
    private final Context context;

    public ContactLoader(Context context) {
        this.context = context;
    }

    /**
     * Runs the queries on the calling thread. listener may be null; if given, it gets onContact
     * for each built Contact and then onFinished once.
     */
    public void cacheAllContacts(ContactLoadListener listener) {
        Uri allContactsUri = ContactsContract.Contacts.CONTENT_URI;
        Uri allPhoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        ArrayList<Contact> contacts = new ArrayList<>();
        Cursor cursor = null;
        Cursor phoneCursor = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Sorting on upper(DISPLAY_NAME) makes the order case-insensitive, so the onContact
            // calls and the saved list both follow alphabetical order.
            cursor = contentResolver.query(allContactsUri, null, null, null, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);

                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String timesContacted = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));
                        String lastTimeContacted = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED));
                        // HAS_PHONE_NUMBER is read as text and parsed. If parsing throws, the
                        // outer catch ends the walk and the JSON save below is skipped.
                        long hasPhone = Long.parseLong(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                        // A Contact is built only inside the hasPhone check, so a row with no
                        // number adds nothing even when its empty name lets it pass this test.
                        if ((hasPhone > 0) || (name == null || name.equalsIgnoreCase(""))) {


                            /*********************** Check phone details ***************/
                            if (hasPhone > 0) {
                                try {
                                    // Binding the id as a selection argument to "= ?" limits the
                                    // phone rows to this one contact.
                                    phoneCursor = contentResolver.query(allPhoneUri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                                    if (phoneCursor != null) {
                                        if (phoneCursor.getCount() != 0) {
                                            // Only the first phone row is used, so a contact with
                                            // several numbers becomes one Contact whose primary
                                            // number is the first row's.
                                            phoneCursor.moveToFirst();
                                            long contactId = phoneCursor.getLong(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                            String strDisplayName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                            String strPhoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            // STARRED comes from the outer contacts cursor at its
                                            // current position, not from the phone row.
                                            boolean isStarred = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;
                                            String photo_uri = "";
                                            // PHOTO_URI is read only on API 11 and up; on older
                                            // devices the photo stays an empty string.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                photo_uri = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                            }
                                            String strLastContacted = ContactUtils.formatTimestamp(lastTimeContacted, "MMM dd, yyyy hh:mm a");
                                            Contact contact = new Contact();

                                            contact.setId(contactId);
                                            contact.setDisplayName(strDisplayName);
                                            contact.setPrimaryPhoneNumber(strPhoneNumber);
                                            contact.setStarred(isStarred);
                                            contact.setStrPhoto(photo_uri);
                                            contact.setTimesContacted(timesContacted);
                                            contact.setLastContacted(strLastContacted);
                                            // The listener sees each contact as soon as it is
                                            // built, before it joins the list that is saved.
                                            if (listener != null) {
                                                listener.onContact(contact);
                                            }
                                            contacts.add(contact);


                                        }

                                    }
                                } catch (Exception sce) {
                                    // A failure for one contact is printed and skipped; the outer
                                    // loop carries on with the next row.
                                    sce.printStackTrace();
                                } finally {
                                    if (phoneCursor != null) {
                                        phoneCursor.close();
                                    }

                                }
                            }

                        }
                    }
                    // The list is stored as one JSON string and the synced flag is set. The empty
                    // branch below stores the same way, so a provider with no contacts saves "[]"
                    // and still counts as synced.
                    PreferenceManager.setContactListData(new Gson().toJson(contacts));
                    PreferenceManager.setContactSynced(true);
                } else {
                    PreferenceManager.setContactListData(new Gson().toJson(contacts));
                    PreferenceManager.setContactSynced(true);
                }
            }
        } catch (Exception sce) {


        } finally {
            // Runs in finally, so the cursor is closed and onFinished fires even if the query or
            // the walk threw.
            if (cursor != null) cursor.close();

            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    /**
     * Builds the favourites and frequent-contacts list. It returns a list that may be empty, never
     * null, sorted by group with name order kept inside each group.
     */
    public ArrayList<Contact> loadContacts(ContactLoadListener listener) {
        Uri allContactsUri = ContactsContract.Contacts.CONTENT_URI;
        Uri allPhoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        ArrayList<Contact> contacts = new ArrayList<>();
        Cursor cursor = null;
        Cursor phoneCursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Same case-insensitive name order as cacheAllContacts, and the stable sort at the end
            // relies on it.
            cursor = contentResolver.query(allContactsUri, null, null, null, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);


                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String timesContacted = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));
                        String lastTimeContacted = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED));
                        long hasPhone = Long.parseLong(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                        if ((hasPhone > 0) || (name == null || name.equalsIgnoreCase(""))) {

                            /*********************** Check phone details ***************/
                            if (hasPhone > 0) {
                                try {
                                    boolean starred = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;
                                    String strLastContacted = ContactUtils.formatTimestamp(lastTimeContacted, "MMM dd, yyyy hh:mm a");
                                    // A null or non-numeric TIMES_CONTACTED makes this throw. The
                                    // inner catch then skips this contact, even a starred one.
                                    int timesContactedCount = Integer.parseInt(timesContacted);

                                    // Keeps a contact if it is starred, or if it was contacted at
                                    // least once and its last-contact time formats to a non-null
                                    // value. For example, starred with 0 contacts is kept;
                                    // unstarred with "3" contacts and a formatted time is kept;
                                    // unstarred with "0" is dropped.
                                    if ((starred) || (timesContactedCount > 0 && strLastContacted != null)) {
                                        // The phone query runs only for contacts that pass the
                                        // filter, which saves one provider query for each row that
                                        // fails it.
                                        phoneCursor = contentResolver.query(allPhoneUri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                                        if (phoneCursor != null) {
                                            if (phoneCursor.getCount() != 0) {
                                                phoneCursor.moveToFirst();
                                                long contactId = phoneCursor.getLong(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                                String strDisplayName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                                String strPhoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                                String photo_uri = "";
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                    photo_uri = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                                }
                                                Contact contact = new Contact();

                                                contact.setId(contactId);
                                                contact.setDisplayName(strDisplayName);
                                                contact.setPrimaryPhoneNumber(strPhoneNumber);
                                                contact.setStarred(starred);
                                                contact.setStrPhoto(photo_uri);
                                                contact.setTimesContacted(timesContacted);
                                                contact.setLastContacted(strLastContacted);

                                                // Starred wins, so a starred contact that is also
                                                // contacted often goes to Favorites only.
                                                if (starred) {
                                                    contact.setGroup(Contact.FAVORITES_GROUP);
                                                } else {
                                                    contact.setGroup(Contact.FREQUENTS_GROUP);
                                                }

                                                if (listener != null) {
                                                    listener.onContact(contact);
                                                }
                                                contacts.add(contact);
                                            }

                                        }
                                    }


                                } catch (Exception sce) {
                                    // Per-contact failures are printed and the walk continues.
                                    sce.printStackTrace();
                                } finally {
                                    if (phoneCursor != null) {
                                        phoneCursor.close();
                                    }
                                }
                            }

                        }
                    }
                }
            }
        } catch (Exception sce) {


        } finally {
            // onFinished fires here, before the sort, so listeners receive contacts in name order
            // while the caller gets them in group order.
            if (cursor != null) cursor.close();

            if (listener != null) {
                listener.onFinished();
            }
        }
        // Collections.sort is stable. "Favorites" sorts before "Frequents" because 'a' < 'r', and
        // name order from the query stays within each group.
        Collections.sort(contacts, new ContactNameComparator());
        return contacts;
    }

    /**
     * Synchronized on the loader, so this and the other detail lookups never run at the same time
     * on one instance.
     */
    public synchronized ArrayList<ContactDetail> getEmails(String contactId) {
        Cursor cursor = null;
        ArrayList<ContactDetail> emailChannels = new ArrayList<>();
        HashMap<String, Integer> map = new HashMap<String, Integer>();

        // Asking for just the address and type columns keeps the cursor narrow.
        String projection[] = {
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE
        };

        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{contactId}, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int emailColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    // projection[1] is Email.TYPE, so this index is the type column.
                    int typeColumn = cursor.getColumnIndex(projection[1]);

                    while (!cursor.isAfterLast()) {
                        String email = cursor.getString(emailColumn);
                        // Types not in the switch below keep this "Mobile" label but keep their
                        // numeric type.
                        String strEmailType = "Mobile";
                        int emailType = cursor.getInt(typeColumn);

                        if (email != null && !TextUtils.isEmpty(email) && !map.containsKey(email + emailType)) {
                            switch (emailType) {
                                case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                                    strEmailType = "Custom";
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                    strEmailType = "Home";
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                                    strEmailType = "Mobile";
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                                    strEmailType = "Other";
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                    strEmailType = "Work";
                                    break;
                            }
                            // Entries keep the provider's row order.
                            emailChannels.add(new ContactDetail(email, emailType, strEmailType));
                            map.put(email + emailType, emailType);
                        }

                        cursor.moveToNext();
                    }
                }

                // Closed here on the normal path; the finally block closes it again if anything
                // threw first.
                cursor.close();
            }
        } catch (Exception sce) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return emailChannels;
    }

    /**
     * Returns this contact's phone numbers with readable type labels, with duplicates removed. It
     * also leaves the last row's values in the shared fields.
     */
    public synchronized ArrayList<ContactDetail> getPhones(String contactId) {
        Cursor contactPhones = null;
        ArrayList<ContactDetail> phoneChannels = new ArrayList<>();
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.clear();
        try {
            contactPhones = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

            // do-while because moveToFirst has already placed the cursor on the first row; a
            // contact with no phones skips the loop.
            if (contactPhones.moveToFirst()) {
                do {
                    // Shared fields are cleared for each row so a null column does not leave a
                    // value from an earlier row.
                    number = "";
                    displayName = "";
                    photoUri = "";
                    int phoneType;
                    number = contactPhones
                            .getString(contactPhones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phoneType = contactPhones
                            .getInt(contactPhones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    // The contact's display name is read from the phone row using the Contacts
                    // column name.
                    displayName = contactPhones
                            .getString(contactPhones
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        photoUri = contactPhones
                                .getString(contactPhones
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    } else {
                        photoUri = "";
                    }

                    // Numeric types missing from the switch, such as assistant or car, keep the
                    // "Mobile" label.
                    String strPhoneType = "Mobile";

                    // Dedup key is number plus type, e.g. "555123" with type 2 gives "5551232".
                    // "555 123" is a different string, so differently formatted copies of a number
                    // are all kept.
                    if (number != null && !TextUtils.isEmpty(number) && !map.containsKey(number + phoneType)) {
                        switch (phoneType) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                strPhoneType = "Custom";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                strPhoneType = "Home";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                strPhoneType = "Mobile";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                strPhoneType = "Work";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                strPhoneType = "Work Fax";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                strPhoneType = "Home Fax";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                                strPhoneType = "Pager";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                strPhoneType = "Other";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                                strPhoneType = "Main";
                                break;
                        }
                        phoneChannels.add(new ContactDetail(number, phoneType, strPhoneType));
                        map.put(number + phoneType, phoneType);
                    }

                } while (contactPhones.moveToNext());

            }
            // Closed on success; the finally block repeats the close for the error path.
            contactPhones.close();

        } catch (Exception sce) {
        } finally {
            if (contactPhones != null) {
                contactPhones.close();
            }
        }
        return phoneChannels;
    }

    /**
     * Returns this contact's street lines with type labels, in row order and without duplicates.
     */
    public synchronized ArrayList<ContactDetail> getAddresses(String contactId) {
        Cursor cursor = null;
        ArrayList<ContactDetail> addresses = new ArrayList<>();
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.clear();
        try {
            Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
            cursor = context.getContentResolver().query(uri, null,
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?", new String[]{contactId}, null);
            // A fresh cursor sits before the first row, so moveToNext visits every row, starting
            // with the first.
            while (cursor.moveToNext()) {
                // Only the STREET column is read, so each detail holds the street line without
                // city or postcode.
                String address = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                int addressType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                // Types missing from the switch below keep the "Other" label.
                String strAddressType = "Other";

                // The same address-plus-type key as the other lookups drops exact repeats.
                if (address != null && !TextUtils.isEmpty(address) && !map.containsKey(address + addressType)) {

                    switch (addressType) {
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
                            strAddressType = "Custom";
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                            strAddressType = "Home";
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                            strAddressType = "Work";
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
                            strAddressType = "Other";
                            break;
                    }
                    addresses.add(new ContactDetail(address, addressType, strAddressType));
                    map.put(address + addressType, addressType);
                }
            }

        } catch (Exception sce) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return addresses;
    }

    /**
     * Callbacks run on the thread that called cacheAllContacts or loadContacts: onContact once per
     * built Contact, then onFinished once when the walk ends or fails.
     */
    public interface ContactLoadListener {
        void onContact(Contact contact);

        void onFinished();
    }

    /**
     * Non-static inner class, so each instance is tied to a ContactLoader; loadContacts creates
     * one for its final sort.
     */
    public class ContactNameComparator implements Comparator {
        @Override
        public int compare(Object o, Object o1) {
            return compareByName((Contact) o,(Contact) o1);
        }

        public int compareByName(Contact cont1, Contact cont2) {
            String group1 = null;
            String group2 = null;
            // If either contact is null the pair compares as equal.
            if (cont1 != null && cont2 != null) {
                group1 = cont1.getGroup();
                group2 = cont2.getGroup();
                // Case-insensitive group compare, e.g. "Favorites" against "Frequents" is
                // negative, so Favorites entries come first.
                return group1.compareToIgnoreCase(group2);
            }
            return 0;
        }
    }
}
