/*
 * Runs the first contact sync once READ_CONTACTS is granted. ContactLoader.cacheAllContacts runs
 * on a background thread, and each contact it reports bumps a counter shown on screen. Its finish
 * callback opens MainActivity. The permission answer comes back through
 * onRequestPermissionsResult, which either starts the same sync or, on refusal, goes straight on
 * to MainActivity. Every screen update is posted to the main thread with runOnUiThread.
 */
package dialer.emojiphonedialer.contacts.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.ContactPermission;
import dialer.emojiphonedialer.contacts.model.Contact;
import dialer.emojiphonedialer.contacts.model.ContactLoader;

/**
 * Shown while contacts are not yet synced: asks for READ_CONTACTS, stores every contact through
 * ContactLoader.cacheAllContacts, then opens MainActivity.
 */
public class ContactSyncActivity extends AppCompatActivity {

    /**
     * Shows the running count and is touched only on the main thread.
     */
    private TextView syncCountView;
    /**
     * Written only by the loader's background callback and reset to zero at the start of each
     * sync.
     */
    private int syncedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactsynced);
        syncCountView = (TextView) findViewById(R.id.txtSyncCount);

        // Without the grant, the request goes out with code 103 and the answer arrives in
        // onRequestPermissionsResult.
        if (new ContactPermission(this).checkReadContactsPermission()) {
            syncContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103) {
            // An empty grantResults array means the request was interrupted, and it is treated
            // like a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                syncContacts();
            } else {
                // Nothing is stored, so the synced flag stays off and the next start asks again.
                Toast.makeText(this, "Permission denied, contacts are not synced.", Toast.LENGTH_SHORT).show();
                openMain();
            }
        }
    }

    private void syncContacts() {
        syncedCount = 0;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new ContactLoader(ContactSyncActivity.this).cacheAllContacts(new ContactLoader.ContactLoadListener() {
                    @Override
                    public void onContact(Contact contact) {
                        syncedCount++;
                        // The count is copied to a final local so the posted update shows this
                        // callback's value, not a later one.
                        final int count = syncedCount;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                syncCountView.setText(count + " contacts synced");
                            }
                        });
                    }

                    @Override
                    public void onFinished() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openMain();
                            }
                        });
                    }
                });
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish() removes this screen so that Back from MainActivity does not return to the sync
        // screen.
        finish();
    }
}
