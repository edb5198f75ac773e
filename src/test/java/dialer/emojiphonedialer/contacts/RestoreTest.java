/*
 * Checks the Restore screen for one vCard backup file: how the cards are read and listed, marking
 * them, and restoring the marked ones into the contacts-provider stub. open() writes the given
 * lines with CRLF endings to a file in the external files directory and starts
 * BackupRestoreActivity with that file's name. rows() flattens each bound row into text. stored()
 * reads provider rows back as sorted strings, so the assertions do not depend on insert order. The
 * tests also pin down the reading rules for single-colon numbers, cards without FN, phone type
 * grouping, unfinished cards and a missing file.
 */
package dialer.emojiphonedialer.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dialer.emojiphonedialer.contacts.Tools.BackupRestoreActivity;
import hoststubs.ContactsProviderStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: a backup file's contacts listed, marked and restored into the provider; the vCard reading rules. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    @Before
    public void setUp() {
        // A fresh provider stub per test, so restored rows can be counted from zero.
        ContactsProviderStub.install();
    }

    /** Opens Restore on a backup file holding these lines (CRLF-ended, as BackupContacts writes); null: no file. */
    private static BackupRestoreActivity open(String... lines) throws Exception {
        // With null lines the name "gone.vcf" is never written, so the screen opens a file that
        // does not exist.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), lines == null ? "gone.vcf" : "1700000000000.vcf");
        // Every line, including the last, ends in CRLF.
        if (lines != null) Files.write(file.toPath(), (String.join("\r\n", lines) + "\r\n").getBytes("UTF-8"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackupRestoreActivity.class)
                .putExtra("fileName", file.getName()).putExtra("backupTime", "Nov, 14 2023  10:13 PM");
        // The activity is set up with the intent carrying both extras, so it reads the file during
        // setup.
        return Robolectric.buildActivity(BackupRestoreActivity.class, intent).setup().get();
    }

    /** Each row as "name|numbers", plus "|checked" when its box is checked. */
    private static List<String> rows(RecyclerView list) {
        // Idling first so the adapter has bound the visible rows.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.txtUserName)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.txtNumber)).getText()
                    + (((CheckBox) row.findViewById(R.id.chkContact)).isChecked() ? "|checked" : ""));
        }
        return out;
    }

    /** The provider's rows of uri as "col0|col1|...", sorted. */
    private static List<String> stored(Uri uri, String... columns) {
        List<String> out = new ArrayList<>();
        // Try-with-resources closes the cursor even when an assertion inside the loop throws.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, null, null, null)) {
            while (c.moveToNext()) {
                // String.valueOf turns a null first column into "null" instead of throwing.
                StringBuilder row = new StringBuilder(String.valueOf(c.getString(0)));
                for (int i = 1; i < columns.length; i++) row.append('|').append(c.getString(i));
                out.add(row.toString());
            }
        }
        // Sorting makes the result independent of the order the provider returns rows in.
        Collections.sort(out);
        return out;
    }

    @Test
    public void listsSortedMarksAndRestoresMarkedContacts() throws Exception {
        // Three cards: the first has only a lowercase FN, the second has two numbers and an email,
        // the third has one mobile number.
        BackupRestoreActivity screen = open(
                "BEGIN:VCARD", "VERSION:4.0", "N:;;;;", "FN:zed Zulu", "TEL;TYPE=mobile,voice;VALUE=uri:tel:+15550100011", "END:VCARD",
                "BEGIN:VCARD", "VERSION:4.0", "N:Adams;Amy;;;", "FN:Amy Adams", "TEL;TYPE=work,voice;VALUE=uri:tel:+15550100021",
                "TEL;TYPE=home,voice;VALUE=uri:tel:+15550100022", "EMAIL:amy@example.com", "END:VCARD",
                "BEGIN:VCARD", "VERSION:4.0", "N:;;;;", "FN:Bob Brown", "TEL;TYPE=mobile,voice;VALUE=uri:tel:+15550100031", "END:VCARD");
        RecyclerView list = screen.findViewById(R.id.backedUpContactList);
        // Rows are sorted by name. Mobile shows as "Mo", work as "Work" and home as "Home", each
        // line ending in a newline.
        assertEquals(Arrays.asList("Amy Adams|Work : +15550100021\nHome : +15550100022\n", "Bob Brown|Mo : +15550100031\n",
                "zed Zulu|Mo : +15550100011\n"), rows(list));
        Menu menu = shadowOf(screen).getOptionsMenu();
        // Restore stays hidden until a card is checked.
        assertFalse(menu.findItem(R.id.menu_restore_selected).isVisible());

        // Checks the first and third listed rows, the two-number card and the lowercase one.
        list.getChildAt(0).findViewById(R.id.chkContact).performClick();
        list.getChildAt(2).findViewById(R.id.chkContact).performClick();
        assertTrue(menu.findItem(R.id.menu_restore_selected).isVisible());
        shadowOf(screen).clickMenuItem(R.id.menu_restore_selected);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The restore finishes after background work, so the test waits for its toast instead of
        // asserting at once.
        Screens.await("the restore", () -> "2 contacts are restored.".equals(ShadowToast.getTextOfLatestToast()));

        // Two raw contacts. Their phones keep the card's types, and only the card that had an
        // email gets an email row.
        assertEquals(2, stored(RawContacts.CONTENT_URI, "_id").size());
        assertEquals(Arrays.asList("Amy Adams|+15550100021|" + Phone.TYPE_WORK, "Amy Adams|+15550100022|" + Phone.TYPE_HOME,
                "zed Zulu|+15550100011|" + Phone.TYPE_MOBILE), stored(Phone.CONTENT_URI, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE));
        assertEquals(Arrays.asList("Amy Adams|amy@example.com"), stored(Email.CONTENT_URI, Phone.DISPLAY_NAME, Email.DATA));
    }

    /** Cards from other exporters: a number after a single colon, and cards without FN listed after the named ones. */
    @Test
    public void readsSingleColonNumbersAndListsCardsWithoutFullNameLast() throws Exception {
        // Cards without VERSION, a number after a single colon, and a card with only an N field.
        BackupRestoreActivity screen = open(
                "BEGIN:VCARD", "FN:Bea Best", "TEL;TYPE=home:+15550100061", "END:VCARD",
                "BEGIN:VCARD", "N:;Nameless;;;", "END:VCARD",
                "BEGIN:VCARD", "FN:Al Ames", "END:VCARD");
        // Named cards are sorted by FN. The card without FN comes last and shows its given name
        // from N.
        assertEquals(Arrays.asList("Al Ames|", "Bea Best|Home : +15550100061\n", "Nameless|"),
                rows(screen.findViewById(R.id.backedUpContactList)));
    }

    /** Marks stay on their own cards while the list scrolls and its rows are reused. */
    @Test
    public void marksStayOnTheirCardsWhenTheListScrolls() throws Exception {
        List<String> lines = new ArrayList<>();
        // Forty cards, Person 10 to 49, each number ending in its own index.
        for (int i = 10; i < 50; i++) {
            lines.addAll(Arrays.asList("BEGIN:VCARD", "FN:Person " + i, "TEL;TYPE=mobile,voice;VALUE=uri:tel:+155501000" + i, "END:VCARD"));
        }
        BackupRestoreActivity screen = open(lines.toArray(new String[0]));
        RecyclerView list = screen.findViewById(R.id.backedUpContactList);
        rows(list);
        list.getChildAt(0).findViewById(R.id.chkContact).performClick();
        list.getChildAt(2).findViewById(R.id.chkContact).performClick();
        // Jumps to the last card so the rows are recycled; the bottom row must not carry a mark
        // from earlier.
        list.scrollToPosition(39);
        assertFalse(rows(list).get(list.getChildCount() - 1).endsWith("|checked"));
        list.scrollToPosition(0);
        List<String> top = rows(list);
        // Back at the top, the marks must be on cards 10 and 12 again, and card 11 stays
        // unchecked.
        assertEquals(Arrays.asList("Person 10|Mo : +15550100010\n|checked", "Person 11|Mo : +15550100011\n",
                "Person 12|Mo : +15550100012\n|checked"), top.subList(0, 3));
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_restore_selected).isVisible());
    }

    /**
     * Several cards and phone types: numbers are grouped mobile, work, home and other types skipped; a card
     * without END:VCARD is dropped. Mark All checks every card and shows Restore, then unchecks them.
     */
    @Test
    public void readsCardsByPhoneTypeAndMarkAllToggles() throws Exception {
        // One card has home, fax, mobile, work and mobile numbers. One card has no numbers. The
        // last card never reaches END:VCARD.
        BackupRestoreActivity screen = open(
                "BEGIN:VCARD", "FN:Cy Cole", "TEL;TYPE=home,voice;VALUE=uri:tel:+15550100041", "TEL;TYPE=fax,voice;VALUE=uri:tel:+15550100042",
                "TEL;TYPE=mobile,voice;VALUE=uri:tel:+15550100043", "TEL;TYPE=work,voice;VALUE=uri:tel:+15550100044",
                "TEL;TYPE=mobile,voice;VALUE=uri:tel:+15550100045", "END:VCARD",
                "BEGIN:VCARD", "FN:Al Ames", "END:VCARD",
                "BEGIN:VCARD", "FN:Dee Unfinished", "TEL;TYPE=mobile,voice;VALUE=uri:tel:+15550100051");
        RecyclerView list = screen.findViewById(R.id.backedUpContactList);
        // Mobiles come first in file order, then work, then home, and fax is left out. The
        // unfinished card is not listed.
        assertEquals(Arrays.asList("Al Ames|", "Cy Cole|Mo : +15550100043\nMo : +15550100045\nWork : +15550100044\nHome : +15550100041\n"),
                rows(list));

        Menu menu = shadowOf(screen).getOptionsMenu();
        // Mark All checks both listed cards, renames the item to "Unmark All" and shows Restore; a
        // second click undoes all three.
        shadowOf(screen).clickMenuItem(R.id.menu_mark);
        assertEquals(2, rows(list).stream().filter(row -> row.endsWith("|checked")).count());
        assertEquals("Unmark All", menu.findItem(R.id.menu_mark).getTitle().toString());
        assertTrue(menu.findItem(R.id.menu_restore_selected).isVisible());
        shadowOf(screen).clickMenuItem(R.id.menu_mark);
        assertEquals(0, rows(list).stream().filter(row -> row.endsWith("|checked")).count());
        assertFalse(menu.findItem(R.id.menu_restore_selected).isVisible());

        // A backup file that is gone leaves an empty, hidden list.
        assertEquals(View.GONE, open((String[]) null).findViewById(R.id.backedUpContactList).getVisibility());
    }
}
