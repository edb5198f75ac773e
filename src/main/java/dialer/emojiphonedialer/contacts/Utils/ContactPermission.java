/*
 * Checks whether READ_CONTACTS is held and, on API 23 and later when it is not, asks for it from
 * the stored context.
 */
package dialer.emojiphonedialer.contacts.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class ContactPermission {

    public final Context context;

    public ContactPermission(Context context) {


        this.context = context;

    }

    public boolean checkReadContactsPermission() {
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(android.Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Read", "Permission is granted");
                hasPermission = true;
            } else {
                Log.v("Contact Read", "Permission is revoked");
                // The request is asynchronous, so this call still returns false; the answer
                // arrives in the activity's onRequestPermissionsResult with request code 103. The
                // cast needs the context to be an AppCompatActivity, else it throws
                // ClassCastException.
                ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{android.Manifest.permission.READ_CONTACTS}, 103);
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            hasPermission = true;
        }
        return hasPermission;
    }
}
