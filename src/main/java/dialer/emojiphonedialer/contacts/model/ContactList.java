/*
 * Pairs a Context with a package-visible, initially empty list of Contact objects.
 */
package dialer.emojiphonedialer.contacts.model;

import android.content.Context;

import java.util.ArrayList;

public class ContactList {
    private final Context context;
    ArrayList<Contact> contacts = new ArrayList<>();

    public ContactList(Context context) {
        this.context = context;
    }

}
