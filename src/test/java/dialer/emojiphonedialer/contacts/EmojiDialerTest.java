/*
 * Exercises EmojiDialerActivity's keypad over three cached contacts. press clicks keys by view id
 * and then lets queued work run, number reads the typed digits, and results reads the search
 * list's row texts. The tests cover prefix search with the option rows that follow it, the delete
 * key's click and long-click, the key backgrounds taken from the stored emoji selection, and the
 * SMS and call intents built from the typed number. Each test must store the emoji selection
 * before building the activity, since the backgrounds are read at setup.
 */
package dialer.emojiphonedialer.contacts;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dialer.emojiphonedialer.contacts.Activity.EmojiDialerActivity;
import dialer.emojiphonedialer.contacts.Model.EmojiSelection;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.model.ContactLoader;
import hoststubs.ContactsProviderStub;

import static dialer.emojiphonedialer.contacts.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the emoji dialer's keypad search, delete keys and key backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class EmojiDialerTest {
    /**
     * Set by each test before press, number or results are used.
     */
    private EmojiDialerActivity dialer;

    /** Contacts in the provider, cached by the contact sync's loader as the dialers read them. */
    @Before
    public void syncContacts() {
        // Numbers are chosen so that "555" matches two contacts, "5551" one, and "44" only Dan.
        ContactsProviderStub provider = ContactsProviderStub.install();
        provider.addContact("Bob Berg", null, null, false, 0, "5551234");
        provider.addContact("Carol Cole", null, null, false, 0, "5559876");
        provider.addContact("Dan Dale", null, null, false, 0, "4441234");
        new ContactLoader(RuntimeEnvironment.getApplication()).cacheAllContacts(null);
    }

    private void press(int... keys) {
        for (int key : keys) {
            dialer.findViewById(key).performClick();
        }
        // Lets the work started by the clicks finish before the screen is read.
        idle();
    }

    private String number() {
        return ((EditText) dialer.findViewById(R.id.etNumber)).getText().toString();
    }

    private List<String> results() {
        return texts(dialer.findViewById(R.id.search_contact_recyclerview));
    }

    @Test
    public void keysSearchByNumberPrefixDeleteClearsAndKeysWearTheSelectedEmoji() {
        // The stored selection marks emoji4, so every key should wear emoji_bg_4.
        PreferenceManager.setEmojiList(new Gson().toJson(Arrays.asList(new EmojiSelection("emoji2", 0, false),
                new EmojiSelection("emoji4", 0, true))));
        dialer = Robolectric.buildActivity(EmojiDialerActivity.class).setup().get();
        // Before any key is pressed the search list is empty, with no option rows either.
        assertEquals(Collections.emptyList(), results());

        press(R.id.num_5, R.id.num_5, R.id.num_5);
        assertEquals("555", number());
        // "555" is a prefix of 5551234 and 5559876 but not 4441234; the three option rows always
        // follow the matches.
        assertEquals(Arrays.asList("Bob Berg", "Carol Cole", "Create new contact", "Add to contact", "Send SMS"),
                results());
        press(R.id.num_1);
        assertEquals("5551", number());
        assertEquals(Arrays.asList("Bob Berg", "Create new contact", "Add to contact", "Send SMS"), results());

        // A click on ivCancel removes one digit, which brings back the two-contact result (two
        // matches plus three options).
        press(R.id.ivCancel);
        assertEquals("555", number());
        assertEquals(5, results().size());
        // A long press clears the whole number, and the list empties with it.
        dialer.findViewById(R.id.ivCancel).performLongClick();
        idle();
        assertEquals("", number());
        assertEquals(Collections.emptyList(), results());

        // The keys without digits (hash, star, the dialer key) also wear the selected background.
        for (int key : new int[]{R.id.img_num1, R.id.img_num0, R.id.img_hash, R.id.img_star, R.id.img_dialer}) {
            assertEquals(R.drawable.emoji_bg_4, resId(((ImageView) dialer.findViewById(key)).getBackground()));
        }
    }

    @Test
    public void optionRowsAndCallKeyActOnTheTypedNumber() {
        PreferenceManager.setEmojiList("not json");
        dialer = Robolectric.buildActivity(EmojiDialerActivity.class).setup().get();
        // An unreadable stored selection falls back to the second emoji.
        assertEquals(R.drawable.emoji_bg_2, resId(dialer.findViewById(R.id.img_num5).getBackground()));

        // "44" is a prefix of Dan's 4441234 only.
        press(R.id.num_4, R.id.num_4);
        assertEquals(Arrays.asList("Dan Dale", "Create new contact", "Add to contact", "Send SMS"), results());
        // Row 3 is "Send SMS" after Dan (0), Create (1) and Add (2); it opens the sms: URI with
        // the typed digits.
        row(dialer.findViewById(R.id.search_contact_recyclerview), 3).performClick();
        Intent sms = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:44", sms.getDataString());

        // Without an app for ACTION_CALL the call key does nothing; with one it calls the typed number.
        press(R.id.call);
        assertNull(shadowOf(dialer).getNextStartedActivity());
        // Only this exact tel:44 intent is made to resolve, so the next call must carry the typed
        // number.
        shadowOf(dialer.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_CALL, Uri.parse("tel:44")), new ResolveInfo());
        press(R.id.call);
        Intent started = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:44", started.getDataString());

        // A code with '#' reaches the call whole.
        dialer.findViewById(R.id.ivCancel).performLongClick();
        press(R.id.num_star, R.id.num_hash, R.id.num_0, R.id.num_6, R.id.num_hash);
        // Uri.parse would read '#' as the start of a fragment, while Uri.fromParts keeps it in the
        // scheme-specific part, so this matches a call intent carrying the whole code.
        shadowOf(dialer.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "*#06#", null)), new ResolveInfo());
        press(R.id.call);
        assertEquals("*#06#", shadowOf(dialer).getNextStartedActivity().getData().getSchemeSpecificPart());
    }
}
