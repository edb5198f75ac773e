/*
 * Robolectric tests of the block list. Blocked entries are stored as JSON through
 * PreferenceManager, the block-list screen lists them and removes one on unblock, and
 * ContactUtils.isBlocked matches numbers against the stored digits.
 */
package dialer.emojiphonedialer.contacts;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialer.emojiphonedialer.contacts.Activity.BlockListActivity;
import dialer.emojiphonedialer.contacts.Utils.ContactUtils;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the block list and unblocking, plus the digits-only match the incoming-call check uses. */
@RunWith(RobolectricTestRunner.class)
public class BlockListTest {
    // As UserProfileActivity stores them: digits-only number, the shown text, the contact's name.
    private static final String TWO_BLOCKED = "[{\"number\":\"15550100001\",\"formattedNumber\":\"+1 555 010 0001\","
            + "\"contactID\":\"1\",\"photo\":\"\",\"name\":\"Ann Lee\"},{\"number\":\"442079460000\","
            + "\"formattedNumber\":\"+44 20 7946 0000\",\"photo\":\"\",\"name\":\"\"}]";

    /** Each row as "name|number", name empty when its line is hidden. */
    private static List<String> rows(RecyclerView list) {
        // Idling the main looper first lets pending list changes, such as the removal after an
        // unblock, be laid out before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.txt_name);
            // An entry whose name line is hidden reads as an empty name, so its string starts with
            // "|".
            out.add((name.getVisibility() == View.VISIBLE ? name.getText() : "") + "|"
                    + ((TextView) row.findViewById(R.id.txt_number)).getText());
        }
        return out;
    }

    @Test
    public void showsBlockedNumbersAndUnblockKeepsTheRest() {
        // The entries are stored before the screen is built, so the screen finds them when it
        // starts.
        PreferenceManager.setBlockedContacts(TWO_BLOCKED);
        BlockListActivity screen = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.blockRecyclerView);
        // The second entry has an empty name, so its name line is hidden and only the number
        // shows.
        assertEquals(Arrays.asList("Ann Lee|+1 555 010 0001", "|+44 20 7946 0000"), rows(list));
        assertEquals(View.GONE, screen.findViewById(R.id.txtNoBlocked).getVisibility());

        list.getChildAt(0).findViewById(R.id.unblock).performClick();
        assertEquals(Arrays.asList("|+44 20 7946 0000"), rows(list));
        assertFalse(ContactUtils.isBlocked("+1 555 010 0001"));
        assertTrue(ContactUtils.isBlocked("+44 20 7946 0000"));
        // The stored JSON no longer matches the removed entry but still holds the other entry's
        // digits.
        assertTrue(PreferenceManager.getBlockedContacts().contains("\"number\":\"442079460000\""));
    }

    /** A number is blocked when it is a stored entry's number, however it is written; bad storage blocks nothing. */
    @Test
    public void blockMatchIsOnThePhoneNumber() {
        PreferenceManager.setBlockedContacts(TWO_BLOCKED);
        assertTrue(ContactUtils.isBlocked("15550100001"));
        assertTrue(ContactUtils.isBlocked("+1 (555) 010-0001"));
        // A number written without its country code also matches the stored one.
        assertTrue(ContactUtils.isBlocked("5550100001"));
        assertFalse(ContactUtils.isBlocked("+1 555 010 0002"));

        PreferenceManager.setBlockedContacts("not json");
        // Stored text that is not JSON reads as an empty block list rather than throwing.
        assertFalse(ContactUtils.isBlocked("15550100001"));
        BlockListActivity screen = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoBlocked).getVisibility());
        // The empty message replaces the list when nothing valid is stored.
        assertEquals(View.GONE, screen.findViewById(R.id.blockRecyclerView).getVisibility());
    }
}
