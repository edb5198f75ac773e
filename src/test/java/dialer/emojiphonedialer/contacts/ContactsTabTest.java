/*
 * Syncs a stubbed provider through ContactLoader, opens MainActivity's Contacts page from the
 * drawer, and waits for its list to fill. Rows come in letter sections whose headers sit before
 * their contacts, and contacts without a number are left out. The drawer count shows contacts
 * only, not header rows, and a tap on a contact starts UserProfileActivity with its provider id.
 */
package dialer.emojiphonedialer.contacts;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import dialer.emojiphonedialer.contacts.Activity.MainActivity;
import dialer.emojiphonedialer.contacts.Activity.UserProfileActivity;
import dialer.emojiphonedialer.contacts.model.ContactLoader;
import hoststubs.ContactsProviderStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the Contacts tab lists the synced contacts in letter sections; the drawer counts them. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    @Test
    public void contactsInLetterSectionsAndDrawerCount() throws Exception {
        ContactsProviderStub provider = ContactsProviderStub.install();
        long bob = provider.addContact("Bob Brown", null, null, false, 0, "+15550100002");
        provider.addContact("alice Adams", null, null, false, 0, "+15550100001");
        provider.addContact("bert Bell", null, null, false, 0, "+15550100003");
        provider.addContact("Anna Ames", null, null, false, 0, "+15550100004");
        // Without a number this contact is dropped from both the list and the drawer count.
        provider.addContact("Nobody Numberless", null, null, false, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        new ContactLoader(RuntimeEnvironment.getApplication()).cacheAllContacts(null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_contacts).performClick();
        RecyclerView list = main.findViewById(R.id.contactsRecyclerView);
        // The list fills after the click rather than during it, so the test waits for the first
        // rows.
        Screens.await("the contacts", () -> list.getAdapter().getItemCount() > 0);

        // Each section header comes just before its first contact, and inside a section the order
        // ignores case, so "alice Adams" comes before "Anna Ames".
        assertEquals(Arrays.asList("A", "alice Adams", "Anna Ames", "B", "bert Bell", "Bob Brown"), Screens.rows(list));
        // Six rows are shown but only four are contacts, so the count leaves out the two headers.
        assertEquals("( 4 )", ((TextView) main.findViewById(R.id.nav_count_contact)).getText().toString());

        // Child 5 counts the headers: A(0), alice(1), Anna(2), B(3), bert(4), Bob(5).
        list.getChildAt(5).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getLongExtra("contactID", -1));
    }
}
