/*
 * Backs up the device's contacts into a vCard file in the app's external files directory, showing
 * progress and then recording the backup in the app database. onCreate sets up the toolbar and
 * banner, shows how long ago the last backup ran, and wires the views in initViews. Tapping the
 * backup image calls exportVcard, which opens the contacts cursor and output file on the UI
 * thread, then hands both to a worker thread that writes one vCard per contact and posts progress
 * and completion back with runOnUiThread. The backingUp flag is shared by the click handler, the
 * completion step and onBackPressed, and finishing the activity stops the worker between contacts.
 */
package dialer.emojiphonedialer.contacts.Tools;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import dialer.emojiphonedialer.contacts.Model.BackupData;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.ContactsDbHelper;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.ads.AdManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class BackupContacts extends AppCompatActivity {


    private TextView latestBackupView;
    RelativeLayout myBackupLayout;
    LinearLayout progressLayout;
    ImageView backupImage;
    TextView infoView, nameView, backupButton, infoText;
    ProgressBar progressBar;
    /**
     * True from the moment a backup is started until it completes or fails to start; it blocks a
     * second start and makes the back button ask for confirmation.
     */
    boolean backingUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.backup_contacts);


        // The toolbar must be set as the support action bar before getSupportActionBar() is used
        // below, or those calls would have no action bar to act on.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        AdManager adManager = new AdManager(this);
        AdView adView = (AdView) findViewById(R.id.adView);
        adManager.loadBanner(adView);


        Drawable backArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(backArrow);



        TextView title = (TextView) findViewById(R.id.txtTitle);
        latestBackupView = (TextView) findViewById(R.id.txtLatestBackup);
        title.setText("Backup");
        title.setTypeface(PreferenceManager.montserratRegular);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });



        // The stored value is a millisecond timestamp as text; null means no backup has been
        // recorded, so the label is hidden.
        String timeInMillies = ContactsDbHelper.getInstance(this).getLastBackupTime();
        if (timeInMillies == null) {
            latestBackupView.setVisibility(View.GONE);
        } else {
            latestBackupView.setVisibility(View.VISIBLE);
            latestBackupView.setText("Latest Backup : " + formatTimeAgo(timeInMillies));
        }


        // initViews runs after setContentView, since it looks up the backup views and attaches the
        // click handlers that start and open backups.
        initViews();




        }


    /**
     * Turns a stored millisecond timestamp into a coarse relative label using the largest whole
     * unit. Long.parseLong throws NumberFormatException if the text is not a number.
     */
    private String formatTimeAgo(String timeInMillies) {

        long time = Long.parseLong(timeInMillies);
        // Integer division truncates each unit. For a gap of 90,000 ms: 90 seconds, 1 minute, 0
        // hours, 0 days, giving "1 minute ago".
        long timeInSecs = (System.currentTimeMillis() - time) / 1000;
        long timeInMins = timeInSecs / 60;
        long timeInHrs = timeInMins / 60;
        long timeInDays = timeInHrs / 24;
        String s = "";

        // Checks run from days down to seconds, so the first nonzero unit wins; a gap of 3 h 20
        // min gives 0 days and 3 hours, so "3 hours ago".
        if (timeInDays > 0)
            s = timeInDays > 1 ? timeInDays + " days ago" : timeInDays + " day ago";

        else if (timeInHrs > 0)
            s = timeInHrs > 1 ? timeInHrs + " hours ago" : timeInHrs + " hour ago";

        else if (timeInMins > 0)
            s = timeInMins > 1 ? timeInMins + " minutes ago" : timeInMins + " minute ago";

        else if (timeInSecs > 0) {
            // The singular form is used only for exactly 1; anything above uses the plural.
            s = timeInSecs > 1 ? timeInSecs + " seconds ago" : timeInSecs + " second ago";
        } else
            s = "a moment ago";
        return s;
    }


    /**
     * Looks up the backup views, starts in the idle layout and attaches the two click handlers.
     */
    private void initViews() {
        backupImage = (ImageView) findViewById(R.id.imgBackup);
        infoView = (TextView) findViewById(R.id.txtBackupContactInfo);
        nameView = (TextView) findViewById(R.id.txtContactName);
        backupButton = (TextView) findViewById(R.id.txtBackupNow);
        infoText = (TextView) findViewById(R.id.txtInfo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        myBackupLayout = (RelativeLayout) findViewById(R.id.myBackupLayout);
        progressLayout = (LinearLayout) findViewById(R.id.backupProgressLinear);
        myBackupLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);


        backupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring taps while backingUp is set stops a second worker thread from writing
                // another file at the same time.
                if (!backingUp) {
                    // The progress view is shown before exportVcard runs, so a failure or an empty
                    // contact list must put the idle layout back through showStartingState.
                    myBackupLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    backupButton.setText("Backing up...");

                    // A failure from exportVcard, for example an IOException while creating the
                    // file, is printed and the starting state is put back.
                    try {
                        backingUp = true;

                        exportVcard();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showStartingState();
                    }


                }
            }
        });

        // Tapping the backup area opens the list of saved backups.
        myBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BackupContacts.this, MyBackupActivity.class);
                startActivity(i);
            }
        });
    }


    /**
     * Opens the contacts cursor and the output file here so that file creation errors reach the
     * caller, then writes the file on a worker thread. The file name is the start time in
     * milliseconds plus ".vcf".
     */
    public void exportVcard() throws IOException {


        ContentResolver cr = this.getContentResolver();
        final Cursor contactsCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        // moveToFirst returns false for an empty result, which takes the else branch and starts no
        // thread.
        if (contactsCursor.moveToFirst()) {

            final int idIndex = contactsCursor.getColumnIndex(ContactsContract.Contacts._ID);
            final int nameIndex = contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            // The start time names the file; the time stored with the backup record is taken again
            // after writing ends.
            final String timeInMillies = String.valueOf(System.currentTimeMillis());
            final File file = new File(BackupContacts.this.getExternalFilesDir(null), timeInMillies + ".vcf");
            file.setReadable(true);
            // Creating the FileWriter can throw IOException, which leaves exportVcard before the
            // thread exists and is handled by the click handler.
            final FileWriter fw = new FileWriter(file);
            final int count = contactsCursor.getCount();



            // The vCard file is written on a background thread
            Thread thread = new Thread(new Runnable() {
                                           @Override
                                           public void run() {
                                               try {


                                                   // Each pass handles one contact row; the cursor,
                                                   // file and writer belong to this thread from here on
                                                   // and are closed only by it.
                                                   for (int i = 0; i < contactsCursor.getCount(); i++) {
                                                       // Once the user stops the backup, the partial file
                                                       // is removed and nothing is recorded or opened.
                                                       if (isFinishing()) {
                                                           fw.close();
                                                           file.delete();
                                                           return;
                                                       }
                                                       // The position is set explicitly from i so the loop
                                                       // does not depend on where the cursor was left.
                                                       contactsCursor.moveToPosition(i);


                                                       String contactId = contactsCursor.getString(idIndex);
                                                       String name = contactsCursor.getString(nameIndex);
                                                       String fN = "";
                                                       String lN = "";
                                                       String mN = "";
                                                       Cursor cObj = null;
                                                       try {
                                                           // Selects the structured name rows of this contact,
                                                           // ordered by given name; only the first row is read.
                                                           String where = ContactsContract.Data.MIMETYPE + " = ?" + " AND " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?";
                                                           String[] params = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contactId};
                                                           String orderBy = ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME;
                                                           cObj = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, params, orderBy);
                                                           if (cObj == null) {
                                                               // A null name cursor skips the contact altogether,
                                                               // so no vCard is written for it.
                                                               continue;
                                                           }
                                                           cObj.moveToFirst();
                                                           if (cObj.getCount() > 0) {
                                                               fN = cObj.getString(cObj.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                                               lN = cObj.getString(cObj.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                                                               mN = cObj.getString(cObj.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                                                           } else {
                                                               fN = lN = mN = "";
                                                           }
                                                       } catch (Exception e) {
                                                       } finally {
                                                           if (cObj != null) {
                                                               cObj.close();
                                                           }
                                                       }
                                                       // Name parts may be null columns; they become empty
                                                       // strings, and semicolons are stripped because they
                                                       // separate fields in the N line.
                                                       if (fN == null) {
                                                           fN = "";
                                                       } else {
                                                           fN = fN.replaceAll(";", "");
                                                       }
                                                       if (lN == null) {
                                                           lN = "";
                                                       } else {
                                                           lN = lN.replaceAll(";", "");
                                                       }
                                                       if (mN == null) {
                                                           mN = "";
                                                       } else {
                                                           mN = mN.replaceAll(";", "");
                                                       }
                                                       // With no display name the fallback is family then
                                                       // given name; family "Lee" and given "Ann" give "Lee
                                                       // Ann".
                                                       if (name == null) {
                                                           name = lN + " " + fN;
                                                       } else {
                                                           name = name.replaceAll(";", "");
                                                       }

                                                       // Keyed by phone number, so a number listed twice
                                                       // keeps the type of its first row.
                                                       HashMap phoneTypeMap = new HashMap();
                                                       String phoneNo = "";

                                                       if (contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {


                                                           Cursor pCur = null;

                                                           try {
                                                               pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                                                       ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                                                               // Final copies let the UI runnable read the index
                                                               // and name, since the loop variables change on the
                                                               // next pass.
                                                               final int contactIndex = i;
                                                               final String displayName = name;
                                                               runOnUiThread(new Runnable() {
                                                                                 @Override
                                                                                 public void run() {
                                                                                     if (displayName == null) {
                                                                                         nameView.setText("");
                                                                                     } else {
                                                                                         nameView.setText(displayName + "");
                                                                                     }
                                                                                     infoView.setText("Backup contact " + (contactIndex + 1) + " of " + count);

                                                                                     // Integer percentage; with contactIndex 4 and count
                                                                                     // 200 it is 500 / 200 = 2. The label and bar move
                                                                                     // only in this branch, for contacts that have a
                                                                                     // phone number.
                                                                                     int progress = ((contactIndex + 1) * 100) / (count);
                                                                                     progressBar.setProgress(progress);
                                                                                 }
                                                                             }
                                                               );

                                                               try {
                                                                   // A 50 ms pause per contact with a phone number;
                                                                   // 1,000 such contacts add at least 50 seconds to the
                                                                   // backup.
                                                                   Thread.sleep(50);
                                                               } catch (InterruptedException e) {
                                                                   e.printStackTrace();
                                                               }

                                                               if (pCur.moveToFirst()) {
                                                                   // These println calls go to standard output only;
                                                                   // the vCard lines are written further down through
                                                                   // fw.
                                                                   System.out.println("N:" + lN + ";" + fN + ";" + mN + ";;");
                                                                   do {


                                                                       phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                                                       System.out.println("FN:" + name + " " + phoneNo);

                                                                       // Inside a do-while, continue jumps to the
                                                                       // moveToNext test, so this row is skipped and the
                                                                       // loop goes on.
                                                                       if ((name == null || name.trim().equalsIgnoreCase("")) && (phoneNo == null || phoneNo.equalsIgnoreCase("")))
                                                                           continue;

                                                                       int type = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                                                                       // The value stored is the platform phone type code,
                                                                       // used by the switch below to choose the TEL type.
                                                                       if (!phoneTypeMap.containsKey(phoneNo)) {
                                                                           phoneTypeMap.put(phoneNo, type);
                                                                       }

                                                                   } while (pCur.moveToNext());
                                                               } else {
                                                                   phoneNo = "";
                                                               }
                                                           } catch (Exception e) {
                                                           } finally {
                                                               if (pCur != null) {
                                                                   pCur.close();
                                                               }
                                                           }
                                                       }


                                                       // phoneNo holds the last number read, or "" when the
                                                       // contact has none, so a contact is dropped only
                                                       // when both its name and that number are empty.
                                                       if ((name == null || name.trim().equalsIgnoreCase("")) && (phoneNo == null || phoneNo.equalsIgnoreCase("")))
                                                           continue;

                                                       // Each line ends in CRLF, the line ending vCard
                                                       // uses. With family "Lee", given "Ann" and no middle
                                                       // name, the N line is "N:Lee;Ann;;;".
                                                       fw.write("BEGIN:VCARD\r\n");
                                                       fw.write("VERSION:4.0\r\n");
                                                       fw.write("N:" + lN + ";" + fN + ";" + mN + ";;\r\n");
                                                       fw.write("FN:" + name + "\r\n");


                                                       // HashMap gives no fixed order, so TEL lines for one
                                                       // contact may appear in any order.
                                                       Iterator iterator = phoneTypeMap.keySet().iterator();
                                                       while (iterator.hasNext()) {
                                                           String phoneNumber = (String) iterator.next();
                                                           Log.d("phoneNumber:", phoneNumber + " Type :- " + phoneTypeMap.get(phoneNumber));
                                                           // Only work, home and mobile numbers are written;
                                                           // any other phone type falls to default and produces
                                                           // no TEL line.
                                                           switch ((Integer) phoneTypeMap.get(phoneNumber)) {
                                                               case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                                                   fw.write("TEL;TYPE=work,voice;VALUE=uri:tel:" + phoneNumber + "\r\n");

                                                                   break;

                                                               case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                                                   fw.write("TEL;TYPE=home,voice;VALUE=uri:tel:" + phoneNumber + "\r\n");

                                                                   break;

                                                               case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                                                   fw.write("TEL;TYPE=mobile,voice;VALUE=uri:tel:" + phoneNumber + "\r\n");
                                                                   break;

                                                               default:
                                                                   break;
                                                           }
                                                       }
                                                       String email = "";
                                                       Cursor emailCurs = null;
                                                       try {
                                                           // Only the first email row of the contact is read.
                                                           emailCurs = getContentResolver().query(
                                                                   ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                                                   null,
                                                                   ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                                                   new String[]{contactId}, null);
                                                           if (emailCurs != null && emailCurs.moveToFirst()) {
                                                               email = emailCurs.getString(emailCurs.getColumnIndex(
                                                                       ContactsContract.CommonDataKinds.Email.DATA));
                                                           } else {
                                                               email = "";
                                                           }
                                                       } catch (Exception e) {
                                                       } finally {
                                                           if (emailCurs != null) {
                                                               emailCurs.close();
                                                           }
                                                       }
                                                       if (!TextUtils.isEmpty(email)) {
                                                           // The address is written only if it matches the
                                                           // platform's email pattern.
                                                           if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
                                                               fw.write("EMAIL:" + email + "\r\n");
                                                       }
                                                       fw.write("END:VCARD\r\n");
                                                   }
                                                   // The writer is closed before file.length() so the
                                                   // size reflects all written data.
                                                   fw.close();
                                                   ContactsDbHelper dbHelper = ContactsDbHelper.getInstance(BackupContacts.this);
                                                   BackupData data = new BackupData();

                                                   data.setFileName(timeInMillies + ".vcf");
                                                   // Size is stored in whole kilobytes, truncated; a
                                                   // 1,536-byte file is stored as "1".
                                                   data.setFileSize(String.valueOf(file.length() / 1024));
                                                   data.setTimeInMillies(String.valueOf(System.currentTimeMillis()));
                                                   // count is the number of contact rows read,
                                                   // including any skipped above, not the number of
                                                   // vCards written.
                                                   data.setTotalContacts(count);

                                                   dbHelper.insertBackup(data);


                                                   // View changes, starting the next activity and
                                                   // clearing backingUp all run on the UI thread after
                                                   // the record has been inserted.
                                                   runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           myBackupLayout.setVisibility(View.VISIBLE);
                                                           progressLayout.setVisibility(View.GONE);
                                                           backupButton.setText("Backup Now");

                                                           Intent i = new Intent(BackupContacts.this, MyBackupActivity.class);
                                                           startActivity(i);
                                                           backingUp = false;

                                                       }
                                                   });
                                               } catch (IOException e) {
                                                   e.printStackTrace();
                                               } finally {
                                                   // finally also runs on the early return when the
                                                   // activity is finishing, so the contacts cursor is
                                                   // closed on every exit from run.
                                                   contactsCursor.close();
                                               }
                                           }
                                       }
            );
            thread.start();
        } else {
            // With no contacts no thread runs, so the starting state is put back here.
            contactsCursor.close();
            showStartingState();
        }
    }

    /** Shows the backup list again, hides the progress view and lets a new backup start. */
    private void showStartingState() {
        myBackupLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        backupButton.setText("Backup Now");
        backingUp = false;
    }

    /**
     * While a backup runs, back asks before leaving. "Yes" calls finish, which the worker sees
     * through isFinishing before the next contact; "Cancel" only closes the dialog and the backup
     * carries on.
     */
    @Override
    public void onBackPressed() {
        if (backingUp) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert");
            builder.setMessage("Are you sure you want to stop backing up.?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } else
            super.onBackPressed();


    }
}
