/*
 * Test activity that, on creation, reads the device contacts on an AsyncTask and writes them to
 * the log instead of building a list. loadContacts queries the contacts table sorted by
 * upper-cased display name. For each contact that has a phone number, it runs a second query for
 * that contact's phone rows and logs the first row's name, number, both IDs and the starred flag.
 * fetchContacts always returns null, so onPostExecute only logs that the fetch ended.
 */
package dialer.emojiphonedialer.contacts.Mics;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.model.Contact;
import dialer.emojiphonedialer.contacts.model.ContactList;

import java.util.ArrayList;

public class FastContactLoadTestModule extends android.support.v7.app.AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactsynced);
        // execute() runs this task on AsyncTask's default executor, which is serial from Honeycomb
        // on.
        new AsyncTask<Void, Void, ArrayList<Contact>>()
        {
            private ContactList contactList;
            @Override
            protected ArrayList<Contact> doInBackground(Void... voids)
            {
                return fetchContacts(voids);
            }

            protected void onContactsFetched(ArrayList<Contact> contacts)
            {
                super.onPostExecute(contacts);
                Log.d("Start","Contacts fetcher end");
                Log.d("data", "onPostExecute: ----------------------------------------------------------------------------");

            }
            @Override
            protected void onPostExecute(ArrayList<Contact> contacts)
            {
                onContactsFetched(contacts);
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // onPreExecute runs on the UI thread before doInBackground, so contactList is
                // assigned before the background work starts.
                contactList = new ContactList(FastContactLoadTestModule.this);
                Log.d("Start","Contacts fetcher start");
            }

            protected ArrayList<Contact> fetchContacts(Void... voids) {
                loadContacts();
                return null;
            }
        }.execute();
    }

    private void loadContacts()
    {
        Uri CONTENT_URI = Contacts.CONTENT_URI;
        Uri PHONE_URI = Phone.CONTENT_URI;
        Cursor contactsCursor = null, contactsPhone = null;
        try
        {
                ContentResolver cr = getContentResolver();

                // Sorting on upper(display name) makes the order case-insensitive for ASCII
                // letters.
                contactsCursor = cr.query(CONTENT_URI, null, null, null, "upper(" + Contacts.DISPLAY_NAME + ") ASC");
                // A null cursor ends the load early; the finally block still runs and finds
                // nothing to close.
                if(null == contactsCursor)
                    return;
                if(contactsCursor.getCount() != 0)
                    for (int i = 0; i < contactsCursor.getCount(); i++)
                    {
                        contactsCursor.moveToPosition(i);
                        String id = contactsCursor.getString(contactsCursor.getColumnIndex(Contacts._ID));
                        String name = contactsCursor.getString(contactsCursor.getColumnIndex(Contacts.DISPLAY_NAME));
                        // HAS_PHONE_NUMBER is parsed from its string form. A null or non-numeric
                        // value throws, and the outer catch then ends the whole loop, not just
                        // this contact.
                        long flag = Long.parseLong(contactsCursor.getString(contactsCursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)));
                        // Contacts without a name pass this test too, but the inner check means
                        // only contacts with a phone number are queried.
                        if(flag > 0 || name == null || name.equalsIgnoreCase(""))
                        {
                            if(flag > 0)
                            {
                                try {
                                    // Runs one extra query per contact, bound through the ?
                                    // placeholder to this contact's ID.
                                    contactsPhone = cr.query(PHONE_URI, null, Phone.CONTACT_ID + " = ?", new String[]{id}, "upper(display_name) ASC");
                                    if (contactsPhone != null && contactsPhone.getCount() != 0)
                                    {
                                        // Only the first matching phone row is read, even when a
                                        // contact has several numbers.
                                        contactsPhone.moveToFirst();
                                        String phoneContactId = contactsPhone.getString(contactsPhone.getColumnIndex(Phone.CONTACT_ID));
                                        String phoneName = contactsPhone.getString(contactsPhone.getColumnIndex(Phone.DISPLAY_NAME));
                                        String phone = contactsPhone.getString(contactsPhone.getColumnIndex(Phone.NUMBER));
                                        // The starred flag comes from the outer contacts cursor,
                                        // not from the phone row.
                                        int starred = contactsCursor.getInt(contactsCursor.getColumnIndex(Contacts.STARRED));
                                        boolean fav = (0 != starred);
                                        Log.d("data", "fastestContactRead: Name :- " + phoneName + " - " + phone + " Id - " + id + "  phoneID - " + phoneContactId + " fav :- " + fav);
                                        // The PHOTO_URI column exists only from Honeycomb on, so
                                        // it is read only there.
                                        if (Build.VERSION.SDK_INT
                                                >= Build.VERSION_CODES.HONEYCOMB) {
                                            String ph = contactsPhone.getString(contactsPhone.getColumnIndex(Phone.PHOTO_URI));
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    // Skip this contact and go on with the next one
                                }
                                finally {
                                    // Closes this contact's phone cursor on every pass, even after
                                    // an exception. contactsPhone is reused for the next contact,
                                    // so it must not be left open.
                                    if(contactsPhone != null)
                                        contactsPhone.close();
                                }
                            }
                        }
                    }
            }
            catch(Exception e)
            {
            }
        finally {
            // Closes the contacts cursor whether the loop finished, returned early or threw.
            if(contactsCursor != null)
                contactsCursor.close();

        }
    }
}
