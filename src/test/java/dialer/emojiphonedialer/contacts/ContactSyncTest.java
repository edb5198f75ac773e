/*
 * Runs ContactSyncActivity with and without the READ_CONTACTS grant. The @Before method fills a
 * stubbed provider with two contacts, and assertStored checks the synced flag and the JSON list
 * PreferenceManager holds. A granted sync stores both contacts, shows the count and moves to
 * MainActivity. A permission asked for and then granted leads to the same result, while a refusal
 * shows a toast and opens MainActivity with nothing stored.
 */
package dialer.emojiphonedialer.contacts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import dialer.emojiphonedialer.contacts.Activity.ContactSyncActivity;
import dialer.emojiphonedialer.contacts.Activity.MainActivity;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.model.Contact;
import hoststubs.ContactsProviderStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the contact sync screen stores the provider's contacts, or moves on when refused. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    /**
     * Every test starts with the same two contacts, added in reverse of the order expected in
     * storage.
     */
    @Before
    public void provider() {
        ContactsProviderStub provider = ContactsProviderStub.install();
        provider.addContact("Bob Brown", null, null, false, 0, "+15550100002");
        provider.addContact("alice Adams", null, null, false, 0, "+15550100001");
    }

    /**
     * Shared check: the synced flag is set and both contacts are stored with their numbers, alice
     * before Bob because the order ignores case.
     */
    private static void assertStored() {
        assertTrue(PreferenceManager.isContactSynced());
        List<Contact> stored = new Gson().fromJson(PreferenceManager.getContactListData(),
                new TypeToken<List<Contact>>() { }.getType());
        assertEquals(2, stored.size());
        assertEquals("alice Adams", stored.get(0).getName());
        assertEquals("+15550100001", stored.get(0).getNumber());
        assertEquals("Bob Brown", stored.get(1).getName());
        assertEquals("+15550100002", stored.get(1).getNumber());
    }

    @Test
    public void grantedSyncStoresContactsAndOpensMain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // With the permission granted before setup, the sync runs as soon as the screen is built.
        ContactSyncActivity sync = Robolectric.buildActivity(ContactSyncActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), Screens.nextStarted(sync).getComponent().getClassName());
        assertStored();
        // The count label reflects the two stored contacts.
        assertEquals("2 contacts synced", ((TextView) sync.findViewById(R.id.txtSyncCount)).getText().toString());
        // The sync screen finishes itself after starting MainActivity, so back does not return to
        // it.
        assertTrue(sync.isFinishing());
    }

    @Test
    public void permissionGrantedWhenAskedSyncs() throws Exception {
        // No grant, so setup asks for READ_CONTACTS with request code 103 and stores nothing yet.
        ContactSyncActivity sync = Robolectric.buildActivity(ContactSyncActivity.class).setup().get();
        PermissionsRequest request = shadowOf(sync).getLastRequestedPermission();
        assertEquals(103, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        assertFalse(PreferenceManager.isContactSynced());
        // Anything started before the answer is dropped, so the check below sees only what the
        // grant leads to.
        shadowOf(sync).clearNextStartedActivities();

        // The grant is set on the app before the result is delivered, so the app reports the
        // permission as held when the sync runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The result is delivered by hand with the same code 103, since Robolectric does not
        // answer permission requests itself.
        sync.onRequestPermissionsResult(103, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(MainActivity.class.getName(), Screens.nextStarted(sync).getComponent().getClassName());
        assertStored();
    }

    @Test
    public void refusedPermissionOpensMainWithoutSyncing() {
        ContactSyncActivity sync = Robolectric.buildActivity(ContactSyncActivity.class).setup().get();
        PermissionsRequest request = shadowOf(sync).getLastRequestedPermission();

        // Reuses the request's own code and permissions, so only the DENIED result differs from
        // the granted path.
        sync.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("Permission denied, contacts are not synced.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        // A refusal leaves the flag unset and the stored list as the empty string.
        assertFalse(PreferenceManager.isContactSynced());
        assertEquals("", PreferenceManager.getContactListData());
    }
}
