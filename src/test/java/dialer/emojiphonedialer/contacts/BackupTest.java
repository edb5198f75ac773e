/*
 * Robolectric tests of the contacts backup. Contacts are put in a stub provider, and the Backup
 * screen's button exports them to a vCard file in the app's external files folder and adds a
 * record in ContactsDbHelper. The tests check the file text, the record, the Restore screen
 * reading the file back, and the latest-backup line. Before any screen is built, each test resets
 * the database helper and installs a new provider stub.
 */
package dialer.emojiphonedialer.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import dialer.emojiphonedialer.contacts.Model.BackupData;
import dialer.emojiphonedialer.contacts.Tools.BackupContacts;
import dialer.emojiphonedialer.contacts.Tools.BackupRestoreActivity;
import dialer.emojiphonedialer.contacts.Tools.MyBackupActivity;
import dialer.emojiphonedialer.contacts.Utils.ContactsDbHelper;
import hoststubs.ContactsProviderStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: exporting the provider's contacts to a vCard backup, and the records the Backup screen reads. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private ContactsProviderStub provider;

    /** The helper is a process-wide singleton; each test has a fresh app and data folder. */
    static void freshDbHelper() throws Exception {
        Field instance = ContactsDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static instance field to null makes the next getInstance build a new helper
        // for this test's application, instead of returning the previous test's helper.
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        freshDbHelper();
        provider = ContactsProviderStub.install();
        // Under Robolectric a permission is denied until it is granted through the shadow
        // application, so this grant runs before any screen asks for contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** Taps "backup" and waits for the export to open My Backups; returns the one record it made. */
    private static BackupData backUp(BackupContacts screen) throws Exception {
        screen.findViewById(R.id.imgBackup).performClick();
        // Checked straight after the click, so this proves the progress view shows while the
        // export is under way.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.backupProgressLinear).getVisibility());
        assertEquals(MyBackupActivity.class.getName(), Screens.nextStarted(screen).getComponent().getClassName());
        List<BackupData> records = ContactsDbHelper.getInstance(screen).getAllBackups();
        // Exactly one record is expected because each test starts with an empty database.
        assertEquals(1, records.size());
        return records.get(0);
    }

    @Test
    public void exportWritesVcardRecordsItAndOpensMyBackups() throws Exception {
        long ann = provider.addContact("Ann Lee", "ann@example.com", null, false, 0, "+15550100001");
        provider.addPhone(ann, "+15550100002", Phone.TYPE_WORK);
        long bob = provider.addContact("Bob Brown", null, null, false, 0);
        provider.addPhone(bob, "+15550100004", Phone.TYPE_HOME);
        BackupContacts screen = Robolectric.buildActivity(BackupContacts.class).setup().get();
        // No record exists yet, so the latest-backup line starts hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.txtLatestBackup).getVisibility());

        BackupData record = backUp(screen);
        // The record holds only the file name; the file itself lives in the app's external files
        // folder.
        File file = new File(screen.getExternalFilesDir(null), record.getFileName());
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, record.getTotalContacts());
        // There is one BEGIN:VCARD line per contact, so this count must match the record's total.
        assertEquals(2, lines.stream().filter("BEGIN:VCARD"::equals).count());
        // The number given to addContact is written with the mobile type, and each added phone is
        // written with its own type label.
        assertTrue(lines.containsAll(Arrays.asList("FN:Ann Lee", "TEL;TYPE=mobile,voice;VALUE=uri:tel:+15550100001",
                "TEL;TYPE=work,voice;VALUE=uri:tel:+15550100002", "EMAIL:ann@example.com",
                "FN:Bob Brown", "TEL;TYPE=home,voice;VALUE=uri:tel:+15550100004")));
        assertEquals("Backup Now", ((TextView) screen.findViewById(R.id.txtBackupNow)).getText().toString());

        // A second screen instance reads the saved record when it is built, and that is what makes
        // the line visible.
        BackupContacts again = Robolectric.buildActivity(BackupContacts.class).setup().get();
        TextView latest = again.findViewById(R.id.txtLatestBackup);
        assertEquals(View.VISIBLE, latest.getVisibility());
        assertTrue(latest.getText().toString(), latest.getText().toString().startsWith("Latest Backup : "));
    }

    /** The file reads back in Restore with its typed numbers; fax numbers and a nameless, numberless contact are left out. */
    @Test
    public void backupReadsBackInRestore() throws Exception {
        long cy = provider.addContact("Cy Fax", null, null, false, 0, "+15550100005");
        provider.addPhone(cy, "+15550100006", Phone.TYPE_FAX_WORK);
        provider.addPhone(cy, "+15550100007", Phone.TYPE_HOME);
        provider.addContact("", null, null, false, 0);
        BackupData record = backUp(Robolectric.buildActivity(BackupContacts.class).setup().get());
        // The record counts both provider contacts, even though Restore lists only one of them
        // below.
        assertEquals(2, record.getTotalContacts());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), BackupRestoreActivity.class)
                .putExtra("fileName", record.getFileName()).putExtra("backupTime", "now");
        Activity restore = Robolectric.buildActivity(BackupRestoreActivity.class, open).setup().get();
        RecyclerView list = restore.findViewById(R.id.backedUpContactList);
        // Idling the main looper lets queued work run, so the list holds its rows before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Cy Fax", ((TextView) row.findViewById(R.id.txtUserName)).getText().toString());
        // A mobile number shows as "Mo" and a home number as "Home", each line ends in a newline,
        // and the fax-work number does not appear.
        assertEquals("Mo : +15550100005\nHome : +15550100007\n", ((TextView) row.findViewById(R.id.txtNumber)).getText().toString());
    }

    /** With no contacts nothing is written, and the screen is back to its starting state. */
    @Test
    public void backupOfNoContactsRecordsNothingAndShowsTheBackupListAgain() throws Exception {
        BackupContacts screen = Robolectric.buildActivity(BackupContacts.class).setup().get();
        screen.findViewById(R.id.imgBackup).performClick();
        // Idling after the click lets the export's queued work finish before the screen's state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.myBackupLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.backupProgressLinear).getVisibility());
        assertEquals("Backup Now", ((TextView) screen.findViewById(R.id.txtBackupNow)).getText().toString());
        assertEquals(0, ContactsDbHelper.getInstance(screen).getAllBackups().size());
    }

    /** "Latest Backup" reads the newest record, in whole units of elapsed time. */
    @Test
    public void latestBackupIsTheNewestRecord() throws Exception {
        ContactsDbHelper store = ContactsDbHelper.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // Records are inserted 3 days, 90 minutes and 30 hours old, so the newest is neither first
        // nor last. The 90 minutes are shown as the whole unit "1 hour".
        for (long ago : new long[]{3 * 86400_000L, 90 * 60_000L, 30 * 3600_000L}) {
            BackupData data = new BackupData();
            data.setFileName((now - ago) + ".vcf");
            data.setTimeInMillies(String.valueOf(now - ago));
            data.setFileSize("1");
            store.insertBackup(data);
        }
        BackupContacts screen = Robolectric.buildActivity(BackupContacts.class).setup().get();
        assertEquals("Latest Backup : 1 hour ago", ((TextView) screen.findViewById(R.id.txtLatestBackup)).getText().toString());
    }
}
