/*
 * Looks up operator and location rows for a phone number in call2location.db. Callers must call
 * open before queryNumberingPlan, which reads the static connection shared by all instances, and
 * close afterwards.
 */
package dialer.emojiphonedialer.contacts.Utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NumberingPlanDb {

    private static SQLiteDatabase database;

    private LocationDbHelper dbHelper;

    private static Context appContext = null;

    public NumberingPlanDb(Context context) {
        this.appContext = context;
        dbHelper = new LocationDbHelper(appContext);
    }

    public NumberingPlanDb open() {
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * SQLite's SUBSTR(?,0,n+1) yields the number's first n characters, so every prefix of the
     * country that starts the number matches, and the bare columns come from the row with the
     * longest one; e.g. prefixes 98 and 9876 both match 98765, and 9876 wins. With no match the
     * aggregate still returns one row of nulls. The caller must close the cursor.
     */
    public Cursor queryNumberingPlan(int country_code, String phoneNumber) {

        String q = "" +
                "select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location," +
                "MAX(Length(np_prefix)) from tbl_numbering_plan where np_country_code=" +
                country_code + " and np_prefix=SUBSTR(?,0,Length(np_prefix)+1)";

        Cursor res = database.rawQuery(q, new String[]{phoneNumber});

        if (res != null)
            res.moveToFirst();

        return res;
    }


    public static class LocationDbHelper extends SQLiteOpenHelper {

        LocationDbHelper(Context context) {
            super(context, "call2location.db", null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }
}
