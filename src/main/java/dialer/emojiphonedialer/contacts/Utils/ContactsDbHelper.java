/*
 * Owns the app's SQLite database file, creating four tables on first open and dropping and
 * recreating all of them on any version change. Only backup_contacts is read or written here:
 * backups are inserted with an auto-assigned id, listed in full, deleted by id, and the top
 * backup_time is fetched. Callers normally go through getInstance so the app shares one helper and
 * one open connection.
 */
package dialer.emojiphonedialer.contacts.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import dialer.emojiphonedialer.contacts.Model.BackupData;

import java.util.ArrayList;

public class ContactsDbHelper extends SQLiteOpenHelper {

    private static ContactsDbHelper instance;

    public static ContactsDbHelper getInstance(Context context) {// returns the database helper instance

        // The first caller's context is kept for the life of the process; contexts passed on later
        // calls are ignored.
        if (instance == null) {
            instance = new ContactsDbHelper(context);

        }
        return instance;
    }

    public ContactsDbHelper(Context context) {
        super(context, "ContactsDb.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // contacts has no primary key; the other three declare integer primary key, which SQLite
        // makes an alias of rowid, so ids are assigned on insert.
        database.execSQL("create table contacts (id text,contact_id text,onesignal_uid text, name text, phone text, c_code text, pp_url text,gender integer, permission_status integer, is_favorite integer, is_blocked integer, is_registered integer)");
        database.execSQL("create table notifications (id integer primary key,noti_id text, name text, status integer, message text,pp_url text,location_time text)");
        database.execSQL("create table location_history (id integer primary key,latitude text, longitude text, location_time text)");
        database.execSQL("create table backup_contacts (id integer primary key,file_name text, backup_time text, file_size text, contacts_count integer)");



    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {


        // Upgrading discards every row in all four tables; no old data is carried over.
        database.execSQL("DROP TABLE IF EXISTS contacts");
        database.execSQL("DROP TABLE IF EXISTS notifications");
        database.execSQL("DROP TABLE IF EXISTS location_history");
        database.execSQL("DROP TABLE IF EXISTS backup_contacts");
        onCreate(database);

    }




    public Integer deleteBackup(String id)// deletes a backup entry from the database
    {

        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows removed, 0 when no backup has that id; the text argument is
        // converted to a number when compared with the integer key.
        return db.delete("backup_contacts", "id = ? ", new String[]{id});

    }

    public ArrayList<BackupData> getAllBackups() {
        ArrayList<BackupData> backups = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from backup_contacts", null);
        // On an empty table moveToFirst fails but isAfterLast is already true, so the loop never
        // runs and an empty list comes back.
        res.moveToFirst();

        while (res.isAfterLast() == false) {

            int idColumn = res.getColumnIndex("id");
            int fileNameColumn = res.getColumnIndex("file_name");
            int fileSizeColumn = res.getColumnIndex("file_size");
            int backupTimeColumn = res.getColumnIndex("backup_time");
            int contactsCountColumn = res.getColumnIndex("contacts_count");

            BackupData data = new BackupData();
            data.setId(res.getString(idColumn));
            data.setFileName(res.getString(fileNameColumn));
            data.setFileSize(res.getString(fileSizeColumn));
            // backup_time is a text column, so the millisecond value is read and kept as a string.
            data.setTimeInMillies(res.getString(backupTimeColumn));
            data.setTotalContacts(res.getInt(contactsCountColumn));

            backups.add(data);// add the backup to the list
            res.moveToNext();
        }
        res.close();
        return backups;
    }


    public void insertBackup(BackupData backupData) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("file_name", backupData.getFileName());
        contentValues.put("backup_time", backupData.getTimeInMillies());
        contentValues.put("file_size", backupData.getFileSize());
        contentValues.put("contacts_count", backupData.getTotalContacts());

        // id is left out so SQLite assigns the next rowid; insert returns -1 on failure, which is
        // not checked here.
        db.insert("backup_contacts", null, contentValues);
    }



    public String getLastBackupTime() {

        String backupTime = null;

        SQLiteDatabase db = this.getReadableDatabase();
        // Because backup_time is text, DESC orders by string comparison of the stored values, and
        // LIMIT 1 keeps the first.
        Cursor res = db.rawQuery("select backup_time from backup_contacts ORDER BY backup_time DESC LIMIT 1", null);
        res.moveToFirst();

        // With no backups the count is 0 and null is returned.
        if (res.getCount() > 0) {

            try {
                backupTime = res.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        res.close();





        return backupTime;
    }

}
