/*
 * Runs ContactSearchActivity over contacts that ContactLoader first caches from a stubbed
 * provider, then types into its search field and reads the list rows through Screens. Search
 * matches part of a name without regard to case, or part of a number, and a tap starts
 * UserProfileActivity with the contact's id. The sync has to run before the activity is built,
 * because the screen reads the stored list. The last part hands the adapter a new list to show
 * that search filters whatever rows it was last given.
 */
package dialer.emojiphonedialer.contacts;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dialer.emojiphonedialer.contacts.Activity.ContactSearchActivity;
import dialer.emojiphonedialer.contacts.Activity.UserProfileActivity;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.adapters.ContactListAdapter;
import dialer.emojiphonedialer.contacts.model.Contact;
import dialer.emojiphonedialer.contacts.model.ContactLoader;
import hoststubs.ContactsProviderStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: search narrows the synced contacts by part of a name or number; a tap opens the profile. */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {

    @Test
    public void typingNarrowsContactsAndTapOpensProfile() {
        ContactsProviderStub provider = ContactsProviderStub.install();
        provider.addContact("Joanne Lee", null, null, false, 0, "+15550100001");
        long bob = provider.addContact("Bob Brown", null, null, false, 0, "+15550100002");
        provider.addContact("Annie", null, null, false, 0, "+15550199003");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A null listener is accepted; this call is only here to fill the stored contact list.
        new ContactLoader(RuntimeEnvironment.getApplication()).cacheAllContacts(null);

        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        EditText field = search.findViewById(R.id.edtSearch);
        // With an empty field every synced contact shows, in name order.
        assertEquals(Arrays.asList("Annie", "Bob Brown", "Joanne Lee"), Screens.rows(list));

        // "ANN" matches anywhere and ignores case: it hits the start of "Annie" and the middle of
        // "Joanne".
        field.setText("ANN");
        assertEquals(Arrays.asList("Annie", "Joanne Lee"), Screens.rows(list));
        // Digits match inside the number: only +15550100002 contains "0100002", while Annie's
        // +15550199003 does not.
        field.setText("0100002");
        assertEquals(Collections.singletonList("Bob Brown"), Screens.rows(list));

        list.getChildAt(0).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The extra carries the provider's contact id, so the profile screen can look the contact
        // up again.
        assertEquals(bob, profile.getLongExtra("contactID", -1));

        // Clearing the query brings back all three rows.
        field.setText("");
        assertEquals(3, Screens.rows(list).size());

        // Rows handed over later are the ones a search then narrows.
        List<Contact> bobOnly = new Gson().fromJson(PreferenceManager.getContactListData(),
                new TypeToken<List<Contact>>() { }.getType());
        // Only Bob remains in the list handed to updateContacts.
        bobOnly.removeIf(contact -> !"Bob Brown".equals(contact.getName()));
        ((ContactListAdapter) list.getAdapter()).updateContacts(bobOnly);
        // "o" would also match "Joanne Lee", so one result shows the search ran over the
        // handed-over rows, not the original sync.
        field.setText("o");
        assertEquals(Collections.singletonList("Bob Brown"), Screens.rows(list));
    }
}
