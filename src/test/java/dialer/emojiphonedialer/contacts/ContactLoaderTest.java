/*
 * Drives ContactLoader.cacheAllContacts against a stubbed contacts provider and checks what it
 * stores through PreferenceManager and what its listener sees. The sync helper collects listener
 * calls, and stored() parses the saved JSON back into Contacts. The last test covers
 * Contact.getSectionName without any provider. Each sync test installs its own provider except the
 * unreadable case, which relies on none being installed.
 */
package dialer.emojiphonedialer.contacts;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.model.Contact;
import dialer.emojiphonedialer.contacts.model.ContactLoader;
import hoststubs.ContactsProviderStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules jobs 2, 6 and 7 rest on: what the contact sync stores, and the section a contact falls in. */
@RunWith(RobolectricTestRunner.class)
public class ContactLoaderTest {

    /** Runs the sync and returns what the listener saw: each contact's name, then "finished". */
    private static List<String> sync() {
        // The list is returned as soon as cacheAllContacts returns, so the assertions need the
        // loader to call onContact and onFinished before it returns.
        List<String> seen = new ArrayList<>();
        new ContactLoader(RuntimeEnvironment.getApplication()).cacheAllContacts(new ContactLoader.ContactLoadListener() {
            @Override
            public void onContact(Contact contact) {
                seen.add(contact.getName());
            }

            @Override
            public void onFinished() {
                seen.add("finished");
            }
        });
        return seen;
    }

    private static List<Contact> stored() {
        // The contacts are stored as one JSON array under PreferenceManager, so a Gson TypeToken
        // is needed to get a typed List back.
        return new Gson().fromJson(PreferenceManager.getContactListData(), new TypeToken<List<Contact>>() { }.getType());
    }

    @Test
    public void syncStoresNumberedContactsInCaseFreeNameOrder() {
        ContactsProviderStub provider = ContactsProviderStub.install();
        // The fourth argument marks the contact starred and the trailing varargs are its numbers,
        // so carl starts out starred with one mobile number.
        long carl = provider.addContact("carl Cole", null, null, true, 0, "+15550100003");
        // A second, work number for carl, used to show which number the stored Contact keeps.
        provider.addPhone(carl, "+15550100009", Phone.TYPE_WORK);
        // A contact with an e-mail but no number, which must not be stored or reported.
        provider.addContact("Nobody Numberless", "nobody@example.com", null, false, 0);
        provider.addContact("Bob Brown", null, null, false, 0, "+15550100002");
        provider.addContact("alice Adams", null, null, false, 0, "+15550100001");

        // Case-sensitive ordering would put "Bob" before "alice", so this order shows the sort
        // ignores case: alice, Bob, carl, then the finished call.
        assertEquals(Arrays.asList("alice Adams", "Bob Brown", "carl Cole", "finished"), sync());

        assertTrue(PreferenceManager.isContactSynced());
        List<Contact> stored = stored();
        assertEquals(3, stored.size());
        Contact last = stored.get(2);
        assertEquals(carl, last.getContactId());
        assertEquals("carl Cole", last.getName());
        // The number added with the contact is kept, not the work number added later.
        assertEquals("+15550100003", last.getNumber());
        assertTrue(last.starred);
        assertFalse(stored.get(0).starred);
    }

    @Test
    public void emptyProviderStoresEmptyListAndMarksSynced() {
        // A provider that answers but holds no rows is different from having no provider at all
        // (the next test).
        ContactsProviderStub.install();

        assertEquals(Arrays.asList("finished"), sync());
        assertTrue(PreferenceManager.isContactSynced());
        assertEquals(0, stored().size());
    }

    @Test
    public void unreadableProviderStoresNothingButFinishes() {
        // No provider answers: the query gives no cursor.
        assertEquals(Arrays.asList("finished"), sync());
        // With no cursor the sync still calls onFinished, but it neither sets the synced flag nor
        // writes a list, so the stored data stays the empty string.
        assertFalse(PreferenceManager.isContactSynced());
        assertEquals("", PreferenceManager.getContactListData());
    }

    @Test
    public void sectionIsGroupElseUpperCasedInitialElseHash() {
        // Section rules: a null or empty name falls in "#", otherwise the upper-cased first letter
        // ("bert" gives "B"), and a set group wins over the name.
        Contact contact = new Contact();
        assertEquals("#", contact.getSectionName());
        contact.setDisplayName("");
        assertEquals("#", contact.getSectionName());
        contact.setDisplayName("bert Bell");
        assertEquals("B", contact.getSectionName());
        contact.setGroup(Contact.FAVORITES_GROUP);
        assertEquals("Favorites", contact.getSectionName());
    }
}
