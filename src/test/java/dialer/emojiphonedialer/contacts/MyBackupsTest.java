/*
 * Checks the My Backups screen against backup records stored through ContactsDbHelper and real
 * .vcf files in the app's external files directory. setUp writes two files and inserts two records
 * just as an export would, naming each file by its time, with its size in whole KiB and a contact
 * count. rows() idles the main looper so the adapter has bound its rows, then flattens each
 * visible row into text. The tests check the list order, marking rows and Mark All, deleting both
 * the records and the files, marks kept on their own backups when rows are recycled, and a row tap
 * opening Restore.
 */
package dialer.emojiphonedialer.contacts;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialer.emojiphonedialer.contacts.Model.BackupData;
import dialer.emojiphonedialer.contacts.Tools.BackupRestoreActivity;
import dialer.emojiphonedialer.contacts.Tools.MyBackupActivity;
import dialer.emojiphonedialer.contacts.Utils.ContactsDbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the My Backups list, marking and deleting backups. */
@RunWith(RobolectricTestRunner.class)
public class MyBackupsTest {
    /**
     * The backup table helper; tests insert records and read them back through it.
     */
    private ContactsDbHelper store;
    /**
     * The files written in setUp, kept so that tests can check which ones were deleted.
     */
    private final List<File> files = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        BackupTest.freshDbHelper();
        store = ContactsDbHelper.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // Backup 0 has 2048 bytes, so size "2" and 3 contacts, named now; backup 1 has 4096 bytes,
        // so size "4" and 4 contacts, named now+1.
        for (int i = 0; i < 2; i++) {
            // As BackupContacts records an export: file named by its time, size in KiB, contact count.
            File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), (now + i) + ".vcf");
            Files.write(file.toPath(), new byte[2048 * (i + 1)]);
            files.add(file);
            BackupData data = new BackupData();
            data.setFileName(file.getName());
            data.setTimeInMillies(String.valueOf(now + i));
            // Integer division gives whole KiB, for example 4096 / 1024 = 4, shown as "4 Kb".
            data.setFileSize(String.valueOf(file.length() / 1024));
            data.setTotalContacts(3 + i);
            store.insertBackup(data);
        }
    }

    /** Each row as "summary|size", with its check box state. */
    private static List<String> rows(RecyclerView list) {
        // Idling first makes sure the visible rows are bound before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.txtBackup)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.txtFileSize)).getText()
                    + (((CheckBox) row.findViewById(R.id.chkBackup)).isChecked() ? "|checked" : ""));
        }
        return out;
    }

    @Test
    public void listsBackupsAndMarkAllThenDeleteRemovesThem() {
        MyBackupActivity screen = Robolectric.buildActivity(MyBackupActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.backupList);
        // The backup with time now+1, with 4 contacts and 4 Kb, is expected first.
        assertEquals(Arrays.asList("Full backup (4)|4 Kb", "Full backup (3)|2 Kb"), rows(list));

        // Mark All checks every row, and Delete must then clear the rows, the stored records and
        // both files.
        shadowOf(screen).clickMenuItem(R.id.menu_mark);
        assertEquals(Arrays.asList("Full backup (4)|4 Kb|checked", "Full backup (3)|2 Kb|checked"), rows(list));
        shadowOf(screen).clickMenuItem(R.id.menu_delete);
        assertEquals(0, rows(list).size());
        assertEquals(0, store.getAllBackups().size());
        assertFalse(files.get(0).exists() || files.get(1).exists());
    }

    /** A delete mark stays on its own backup while the list scrolls and its rows are reused. */
    @Test
    public void deleteMarkStaysOnItsBackupWhenTheListScrolls() {
        // Twenty more records with no files behind them, holding 10 to 29 contacts, so the list is
        // long enough to scroll and recycle its rows.
        for (int i = 0; i < 20; i++) {
            BackupData data = new BackupData();
            data.setFileName(i + ".vcf");
            data.setTimeInMillies(String.valueOf(i));
            data.setFileSize("1");
            data.setTotalContacts(10 + i);
            store.insertBackup(data);
        }
        MyBackupActivity screen = Robolectric.buildActivity(MyBackupActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.backupList);
        rows(list);
        // The first and third rows are expected to be the 29 and 27 contact backups, per the
        // assertion below.
        list.getChildAt(0).findViewById(R.id.chkBackup).performClick();
        list.getChildAt(2).findViewById(R.id.chkBackup).performClick();
        // Scrolls down one list height eight times, then back up eight times, so rows are recycled
        // and bound to other backups along the way.
        for (int dy : new int[]{list.getHeight(), -list.getHeight()}) {
            for (int i = 0; i < 8; i++) {
                list.scrollBy(0, dy);
            }
        }
        // After returning to the top, the marks must sit on the 29 and 27 contact backups again,
        // and the 28 one stays unchecked.
        assertEquals(Arrays.asList("Full backup (29)|1 Kb|checked", "Full backup (28)|1 Kb", "Full backup (27)|1 Kb|checked"),
                rows(list));
        // The marks must still count as a selection, so Delete stays visible.
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_delete).isVisible());
    }

    /** Checking one row shows Delete and deletes only that backup; a row tap opens Restore on its file. */
    @Test
    public void checkedRowAloneIsDeletedAndRowOpensRestore() {
        MyBackupActivity screen = Robolectric.buildActivity(MyBackupActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.backupList);
        rows(list);
        // Checks only the top row, the newer backup, whose file is files.get(1).
        list.getChildAt(0).findViewById(R.id.chkBackup).performClick();
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_delete).isVisible());
        shadowOf(screen).clickMenuItem(R.id.menu_delete);
        assertEquals(Arrays.asList("Full backup (3)|2 Kb"), rows(list));
        // Only the checked backup's file is deleted; files.get(0) remains.
        assertEquals(Arrays.asList(true, false), Arrays.asList(files.get(0).exists(), files.get(1).exists()));

        // The one remaining row is the older backup, and tapping it must open Restore with that
        // file's name as the "fileName" extra.
        list.getChildAt(0).findViewById(R.id.mainLayout).performClick();
        Intent restore = shadowOf(screen).getNextStartedActivity();
        assertEquals(BackupRestoreActivity.class.getName(), restore.getComponent().getClassName());
        assertEquals(files.get(0).getName(), restore.getStringExtra("fileName"));
    }
}
