package dialer.emojiphonedialer.contacts;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialer.emojiphonedialer.contacts.Activity.UserProfileActivity;
import dialer.emojiphonedialer.contacts.Model.BlockData;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import hoststubs.ContactsProviderStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: a contact's profile, its call/message actions and the block menu. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    private ContactsProviderStub provider;

    @Before
    public void setUp() {
        provider = ContactsProviderStub.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
    }

    private static UserProfileActivity open(String from, String key, Serializable value) {
        return Robolectric.buildActivity(UserProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserProfileActivity.class).putExtra("From", from).putExtra(key, value)).setup().get();
    }

    /** Each shown row as "text / type" (or just the text when the row has no type line). */
    private static List<String> rows(View container) {
        List<String> out = new ArrayList<>();
        ViewGroup group = (ViewGroup) container;
        for (int i = 0; i < group.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) group.getChildAt(i);
            String text = ((TextView) row.getChildAt(0)).getText().toString();
            if (row.getChildCount() > 1 && row.getChildAt(1).getVisibility() == View.VISIBLE) {
                text += " / " + ((TextView) row.getChildAt(1)).getText();
            }
            out.add(text);
        }
        return out;
    }

    private static List<BlockData> stored() {
        return new Gson().fromJson(PreferenceManager.getBlockedContacts(), new TypeToken<List<BlockData>>() {}.getType());
    }

    @Test
    public void profileListsDetailsFiresActionsAndBlocksOnce() throws Exception {
        long id = provider.addContact("Ann Lee", "ann@example.com", "1 Main St", false, 0, "+1 555 010 0001");
        provider.addPhone(id, "555-0100-002", Phone.TYPE_WORK);
        UserProfileActivity profile = open("Contact", "contactID", id);
        TextView name = profile.findViewById(R.id.txtname);
        Screens.await("the profile", () -> "Ann Lee".contentEquals(name.getText()));

        LinearLayout phones = profile.findViewById(R.id.linear_phone);
        assertEquals(Arrays.asList("+1 555 010 0001 / Mobile", "555-0100-002 / Work"), rows(phones));
        assertEquals(Arrays.asList("ann@example.com / Home"), rows(profile.findViewById(R.id.linear_email)));
        assertEquals(Arrays.asList("1 Main St / Home"), rows(profile.findViewById(R.id.linear_address)));

        phones.getChildAt(1).performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0100-002", call.getDataString());

        // Two numbers: the message action asks which one.
        profile.findViewById(R.id.lyt_msg).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.linear_data)).getChildAt(0).performClick();
        Intent sms = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(Uri.fromParts("sms", "+1 555 010 0001", null), sms.getData());

        for (String toast : new String[]{"Contact blocked.", "Contact already blocked."}) {
            shadowOf(profile).clickMenuItem(R.id.menu_block);
            ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.linear_data)).getChildAt(0).performClick();
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        List<BlockData> blocked = stored();
        assertEquals(1, blocked.size());
        assertEquals("+1 555 010 0001", blocked.get(0).getFormattedNumber());
        assertEquals("Ann Lee", blocked.get(0).getName());
    }

    /** From the call history the number is looked up; an unknown number shows (and blocks) just the number. */
    @Test
    public void callHistoryNumberFindsContactOrShowsOnlyTheNumber() throws Exception {
        provider.addContact("Bob Brown", null, null, false, 0, "+15550100009");
        UserProfileActivity known = open("CallHistory", "contactNumber", "(555) 010-0009");
        TextView name = known.findViewById(R.id.txtname);
        Screens.await("the looked-up profile", () -> "Bob Brown".contentEquals(name.getText()));
        assertEquals(Arrays.asList("+15550100009 / Mobile"), rows(known.findViewById(R.id.linear_phone)));
        assertEquals(Arrays.asList("No Email Found."), rows(known.findViewById(R.id.linear_email)));
        assertEquals(View.GONE, known.findViewById(R.id.rel_email).getVisibility());

        UserProfileActivity unknown = open("CallHistory", "contactNumber", "+44 20 7946 0000");
        assertEquals("+44 20 7946 0000", ((TextView) unknown.findViewById(R.id.txtname)).getText().toString());
        assertEquals(Arrays.asList("+44 20 7946 0000"), rows(unknown.findViewById(R.id.linear_phone)));
        assertEquals(Arrays.asList("No Address Found."), rows(unknown.findViewById(R.id.linear_address)));
        shadowOf(unknown).clickMenuItem(R.id.menu_block);
        assertEquals("Contact blocked.", ShadowToast.getTextOfLatestToast());
        assertEquals("+44 20 7946 0000", stored().get(0).getFormattedNumber());
        assertEquals("", stored().get(0).getName());
    }
}
