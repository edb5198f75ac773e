/*
 * Shows the contacts saved in a vCard backup file, lets the user pick some, and writes the picked
 * ones back into the device contacts. onCreate parses the file named by the "fileName" extra into
 * the shared vCards list, sorts it by full name and hands it to ContactListAdapter. The check
 * listener and the Mark All item keep the menu in step with each card's checked flag. Restoring
 * runs in an AsyncTask that calls insertContact for each checked card off the UI thread and posts
 * progress to a dialog. When the result dialog is dismissed, the activity finishes.
 */
package dialer.emojiphonedialer.contacts.Tools;

import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.android.gms.ads.AdView;

import dialer.emojiphonedialer.contacts.Model.VCard;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Tools.backup.ContactListAdapter;
import dialer.emojiphonedialer.contacts.Utils.DividerItemDecoration;
import dialer.emojiphonedialer.contacts.Utils.RateDialog;
import dialer.emojiphonedialer.contacts.Widgets.LetterTileDrawer;
import dialer.emojiphonedialer.contacts.Widgets.RoundedImageView;
import dialer.emojiphonedialer.contacts.ads.AdManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class BackupRestoreActivity extends AppCompatActivity {
    /**
     * Filled once by readBackupFile and then sorted, so adapter positions follow this order. The
     * check listener, the Mark All item and the background restore loop all read each card's
     * checked flag from this list.
     */
    ArrayList<VCard> vCards = new ArrayList<>();
    ContactListAdapter adapter;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the check listener tests it before
     * touching menu items.
     */
    Menu menu;
    /**
     * Holds the most recently started restore, so that confirming again can cancel one that is
     * still running.
     */
    AsyncTask<Void, Void, Void> restoreTask;
    /**
     * Shown when a restore finishes; its dismiss listener, set in onPostExecute, closes this
     * activity.
     */
    private RateDialog resultDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        // The name is resolved against the app's external files directory in readBackupFile.
        // getExtras() is dereferenced directly, so this activity must be started with extras.
        String fileName = getIntent().getExtras().getString("fileName");
        getIntent().getExtras().getString("backupTime");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Restore Backup");
        AdManager adManager = new AdManager(this);
        AdView adView = (AdView) findViewById(R.id.adView);
        adManager.loadBanner(adView);
        adManager.showAdRandomly(3);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        resultDialog = new RateDialog(this);
        // The toolbar's back arrow simply finishes the activity; nothing is restored.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // An IOException is only logged. If the file can't be opened, vCards stays empty and the
        // list is hidden below; if reading fails partway, the cards completed before the failure
        // are kept.
        try {
            readBackupFile(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        RecyclerView backedContactsList = (RecyclerView) findViewById(R.id.backedUpContactList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        backedContactsList.setLayoutManager(layoutManager);
        backedContactsList.setItemAnimator(new DefaultItemAnimator());
        backedContactsList.addItemDecoration(new DividerItemDecoration(backedContactsList.getContext(), LinearLayoutManager.VERTICAL));

        FastScroller fastScroller = (FastScroller) findViewById(R.id.fastscroll);
        fastScroller.setBubbleColor(Color.RED);
        fastScroller.setHandleColor(0xFF0059AC);
        fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);
        fastScroller.setRecyclerView(backedContactsList);
        fastScroller.setVisibility(View.VISIBLE);

        // Sorting happens before the adapter is created, so the list shows cards in this order and
        // index i in the restore loop refers to the same card as list position i.
        if (vCards.size() > 0) {
            Collections.sort(vCards, new Comparator<VCard>() {
                @Override
                public int compare(VCard vCard, VCard vCard1) {
                    // Names are compared in lower case, so "bob" sorts before "Carl". Any
                    // exception makes the two cards compare equal rather than aborting the sort.
                    try {
                        if (vCard.getFullName() != null && vCard1.getFullName() != null) {
                            return vCard.getFullName().toLowerCase().compareTo(vCard1.getFullName().toLowerCase());
                        }
                        // Cards without a full name go after the named ones.
                        return vCard.getFullName() != null ? -1 : vCard1.getFullName() != null ? 1 : 0;
                    } catch (Exception e) {
                        return 0;
                    }
                }

            });
            adapter = new ContactListAdapter(this, vCards);
            backedContactsList.setAdapter(adapter);
        } else {
            // With no cards, no adapter is set and the adapter field stays null, which the Mark
            // All handler guards against.
            backedContactsList.setVisibility(View.GONE);
        }
        // The listener is registered through a static setter on the adapter class, even when the
        // list is empty.
        ContactListAdapter.setCheckListener(checkListener);

    }

    /**
     * Reads the file line by line and builds one VCard per BEGIN/END pair, filling only the name
     * parts, full name, work, home and mobile numbers, and one email. Unknown lines are ignored.
     * Matching uses contains and startsWith on the raw line, with no unfolding of continued lines,
     * so each property must fit on one line.
     */
    private void readBackupFile(String fileName) throws IOException {

        File backupFile = new File(getExternalFilesDir(null), fileName);
        FileReader fileReader = new FileReader(backupFile);
        BufferedReader bufferedReader = new BufferedReader(fileReader);
        String line;
        // Stays null until the first BEGIN:VCARD line; every property branch below writes into
        // whichever card is current.
        VCard vcard = null;
        while ((line = bufferedReader.readLine()) != null) {
            Log.d("Line is ::", line);
            if (line.contains("BEGIN:VCARD")) {
                vcard = new VCard();
            }
            // FN lines start with "F", and NOTE or NICKNAME lines go on with other letters, so
            // none of them reach this branch.
            if (line.startsWith("N:") || line.startsWith("N;")) {
                // The value after the first colon is split into last;first;middle. For example,
                // "N:Doe;John;Q;;" sets last "Doe", first "John" and middle "Q". "N:Doe;;;;"
                // splits to just ["Doe"] because trailing empty strings are dropped, so it is
                // under two parts and no name is set.
                String[] name = line.split(":");
                if (name.length > 1) {
                    name = name[1].split(";");
                    if (name != null && name.length >= 2) {
                        if (name[0] != null && !name[0].equals("")) {
                            vcard.setLastName(name[0]);
                        }
                        if (name[1] != null && !name[1].equals("")) {
                            vcard.setFirstName(name[1]);
                        }
                        if (name.length >= 3 && name[2] != null && !name[2].equals("")) {
                            vcard.setMiddleName(name[2]);
                        }
                    }
                }
            }
            if (line.startsWith("FN")) {
                // Only the piece between the first and second colons is kept, so "FN:John Doe"
                // gives "John Doe", while a name that itself contains a colon is cut at that
                // colon.
                String[] fullname = line.split(":");
                if (fullname != null && fullname.length >= 2) {
                    if (fullname[1] != null && !fullname[1].equals("")) {
                        vcard.setFullName(fullname[1]);
                    }
                }
            }
            // The type checks run in the order work, home, mobile, so a line such as
            // "TEL;TYPE=home,work:555" is stored only as a work number.
            if (line.startsWith("TEL")) {
                String[] number = line.split(":");
                // The type is found by looking for "work", "home" or "mobile" in the part before
                // the first colon, ignoring case. Lines with any other type are skipped. The
                // stored number is the last colon-separated piece, so both "TEL;TYPE=home:555" and
                // "TEL;TYPE=home;VALUE=uri:tel:555" give 555.
                if (number[0].toLowerCase(Locale.US).contains("work")) {
                    if (number.length >= 2) {
                        ArrayList<String> workno = vcard.getWorkNumber();
                        if (workno == null) {
                            workno = new ArrayList<>();
                        }
                        // Numbers are appended to the card's list for that type, so a card can
                        // hold several numbers of one type in file order.
                        workno.add(number[number.length - 1]);
                        vcard.setWorkNumber(workno);
                    }
                } else if (number[0].toLowerCase(Locale.US).contains("home")) {
                    if (number.length >= 2) {
                        ArrayList<String> homeno = vcard.getHomeNumber();
                        if (homeno == null) {
                            homeno = new ArrayList<>();
                        }
                        homeno.add(number[number.length - 1]);
                        vcard.setHomeNumber(homeno);
                    }
                } else if (number[0].toLowerCase(Locale.US).contains("mobile")) {
                    if (number.length >= 2) {
                        ArrayList<String> mobileno = vcard.getMobileNumber();
                        if (mobileno == null) {
                            mobileno = new ArrayList<>();
                        }
                        mobileno.add(number[number.length - 1]);
                        vcard.setMobileNumber(mobileno);
                    }
                }

            }

            if (line.startsWith("EMAIL")) {
                String[] email = line.split(":");
                if (email != null && email.length >= 2) {
                    vcard.setEmail(email[1]);
                }
            }
            // The card joins vCards only when its END line is seen, so a card cut off before
            // END:VCARD is not listed.
            if (line.contains("END:VCARD")) {
                vCards.add(vcard);
            }

        }
        // The reader is closed only when the loop finishes normally; an exception from readLine
        // leaves this line unreached.
        bufferedReader.close();
    }

    /**
     * Recomputes the menu state from scratch on every call by scanning all of vCards, rather than
     * tracking counts incrementally.
     */
    ContactListAdapter.ContactCheckListener checkListener = new ContactListAdapter.ContactCheckListener() {
        @Override
        public void onSelectionChanged() {
            if (menu != null) {
                MenuItem restoreItem = menu.findItem(R.id.menu_restore_selected);
                MenuItem markItem = menu.findItem(R.id.menu_mark);
                Log.d("_Mark item::", "listener is called");
                // Starting from "all checked, none checked" means an empty list ends with the
                // restore item hidden and the title "Unmark All".
                boolean isAllChecked = true;
                boolean isAnyChecked = false;
                for (int i = 0; i < vCards.size(); i++) {
                    if (vCards.get(i).isChecked()) {

                        Log.d("_Mark item::", "one checked item found");
                        isAnyChecked = true;
                    } else {
                        isAllChecked = false;
                    }
                }
                // The restore item is shown as soon as at least one card is checked. For example,
                // with 2 of 5 checked it is visible, and the title reads "Mark All" because not
                // all are checked.
                if (isAnyChecked) {
                    restoreItem.setVisible(true);
                } else {
                    restoreItem.setVisible(false);
                }

                if (isAllChecked) {
                    markItem.setTitle("Unmark All");
                } else {
                    markItem.setTitle("Mark All");
                }

            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.restore_menu, menu);
        // The restore item starts hidden and only becomes visible once the check listener finds a
        // checked card.
        menu.findItem(R.id.menu_restore_selected).setVisible(false);
        // Saved for the check listener and for onOptionsItemSelected, which both look items up
        // through it.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The current title decides the action: a title containing "un", such as "Unmark All",
            // clears every card, while "Mark All" checks every card. The title is then flipped.
            // This branch updates only the title; the restore item's visibility changes only when
            // the check listener runs.
            case R.id.menu_mark:
                MenuItem markItem = menu.findItem(R.id.menu_mark);
                for (int i = 0; i < vCards.size(); i++) {
                    if (markItem.getTitle().toString().toLowerCase().contains("un")) {
                        vCards.get(i).setChecked(false);
                    } else {
                        vCards.get(i).setChecked(true);
                    }
                }
                if (markItem.getTitle().toString().toLowerCase().contains("un")) {
                    markItem.setTitle("Mark All");
                } else {
                    markItem.setTitle("Unmark All");
                }
                // no adapter is set when the backup holds no contacts
                if (adapter != null) {
                    // Redraws every row so the check boxes reflect the flags just set in vCards.
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.menu_restore_selected:
                confirmRestore();
                break;

            default:
                break;
        }

        // The superclass result is returned for every item, including the ones handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation before restoring. Only the Restore button starts the background task;
     * Cancel just closes the dialog.
     */
    private void confirmRestore() {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
        confirmDialog.setTitle("Restore Contacts");
        confirmDialog.setMessage("Restore selected contacts ?");
        confirmDialog.setPositiveButton("Restore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                // A restore still running is cancelled before a new one is created, so the field
                // always points at the latest task.
                if (restoreTask != null) {
                    if (restoreTask.getStatus() == AsyncTask.Status.RUNNING) {
                        restoreTask.cancel(true);
                    }
                }
                // Fields of this task are created in onPreExecute and used by the posted UI
                // updates and onPostExecute, so onPreExecute must have built the dialog views
                // before any progress is shown.
                restoreTask = new AsyncTask<Void, Void, Void>() {
                    // Counts successful inserts only. It is reset in onPreExecute and read by the
                    // progress text and the final toast.
                    int restoredCount = 0;
                    AlertDialog dialog;
                    public View progressView;
                    public RoundedImageView avatar;
                    TextView countText;
                    public RotateAnimation animation;
                    public int tileSize;
                    AlertDialog.Builder builder;

                    @Override
                    protected Void doInBackground(Void... voids) {
                        for (int i = 0; i < vCards.size(); i++) {
                            if (vCards.get(i).isChecked()) {
                                if (insertContact(vCards.get(i))) {
                                    restoredCount++;
                                    Log.d("Restore Contact", "doInBackground: restore " + restoredCount);
                                    final int index = i;
                                    // View updates are posted to the UI thread. restoredCount is
                                    // read when the runnable runs, so the text can already show a
                                    // later count than the one reached at posting time.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Bitmap bitmap = null;
                                            try {
                                                if (vCards.get(index).getFullName() != null) {
                                                    // Initials come from the full name split on spaces.
                                                    // "John Doe" gives "JD" and "Madonna" gives "M". "
                                                    // Ann" splits to ["", "Ann"], so the first part is
                                                    // empty and the third branch uses "A". A name made
                                                    // only of spaces splits to an empty array and gets
                                                    // the default image.
                                                    String[] nameParts = vCards.get(index).getFullName().split(" ");
                                                    if (nameParts.length > 0) {

                                                        try {

                                                            LetterTileDrawer letterTileDrawer = new LetterTileDrawer(BackupRestoreActivity.this);
                                                            if (nameParts.length >= 2 && nameParts[0].length() > 0 && nameParts[1].length() > 0) {
                                                                //gets first2 letter
                                                                String name = String.valueOf(nameParts[0].charAt(0)) +
                                                                        String.valueOf(nameParts[1].charAt(0));
                                                                // The card's list position, as a string, is passed
                                                                // along with the initials and the tile size from
                                                                // onPreExecute.
                                                                bitmap = letterTileDrawer
                                                                        .getLetterTile(name, "" +
                                                                                index, tileSize, tileSize);
                                                            } else if (nameParts[0] != null && nameParts[0].length() > 0) {

                                                                //gets first letter
                                                                String name = String.valueOf(nameParts[0].charAt(0));
                                                                bitmap = letterTileDrawer.getLetterTile(name, "" +
                                                                        index, tileSize, tileSize);

                                                            } else if (nameParts[1] != null && nameParts[1].length() > 0) {

                                                                nameParts[1].replaceAll(" ", "");
                                                                //gets first letter
                                                                String name = String.valueOf(nameParts[1].charAt(0));
                                                                bitmap = letterTileDrawer.getLetterTile(name, "" +
                                                                        index, tileSize, tileSize);
                                                            } else
                                                                bitmap = letterTileDrawer.getLetterTile("##", "" +
                                                                        index, tileSize, tileSize);


                                                            avatar.setImageBitmap(bitmap);

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                    } else {
                                                        avatar.setImageResource(R.drawable.ic_user_default_white);
                                                    }
                                                } else {
                                                    avatar.setImageResource(R.drawable.ic_user_default_white);
                                                }
                                            } catch (Exception e) {
                                                avatar.setImageResource(R.drawable.ic_user_default_white);
                                            }

                                            // The denominator is the total number of cards, not
                                            // the number checked. Restoring the first of 3 checked
                                            // cards out of 10 shows "1/10 Contact restore"
                                            // followed by a line break and that card's full name.
                                            countText.setText(restoredCount + "/" + vCards.size() + " Contact restore" + System.getProperty("line.separator") + vCards.get(index).getFullName());

                                        }
                                    });
                                }
                            }
                        }
                        return null;
                    }

                    // Runs on the UI thread before doInBackground. It closes the confirm dialog,
                    // then builds and shows the progress dialog whose views the posted updates
                    // write to.
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        restoredCount = 0;
                        dialogInterface.dismiss();
                        try {

                            tileSize = BackupRestoreActivity.this.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
                            // Spins the progress image about its centre from 360 to 0 degrees, one
                            // turn every 2000 ms at a constant speed, repeating until
                            // onPostExecute clears it.
                            animation = new RotateAnimation(360.0f, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                                    0.5f);
                            animation.setRepeatCount(Animation.INFINITE);
                            animation.setDuration(2000);
                            animation.setInterpolator(new LinearInterpolator());
                            View v = LayoutInflater.from(BackupRestoreActivity.this).inflate(R.layout.dialogue_sync_contact, null);
                            builder = new AlertDialog.Builder(BackupRestoreActivity.this);
                            builder.setView(v);

                            countText = (TextView) v.findViewById(R.id.tvcount);
                            countText.setText("Contacts are restoring.");
                            // If the font asset can't be loaded, the text keeps its default
                            // typeface.
                            try {
                                Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto_Light.ttf");
                                countText.setTypeface(typeface);
                            } catch (Exception e) {

                            }

                            avatar = (RoundedImageView) v.findViewById(R.id.ivProfile);
                            progressView = v.findViewById(R.id.img_progress);
                            progressView.setAnimation(animation);
                            dialog = builder.create();
                            // The progress dialog can't be dismissed by the user; it is closed
                            // only in onPostExecute.
                            dialog.setCancelable(false);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Runs on the UI thread once the loop ends. It stops the spinner, swaps the
                    // progress dialog for the result dialog, and arranges for the activity to
                    // finish when that dialog is dismissed.
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        try {
                            progressView.clearAnimation();
                        } catch (Exception ex) {

                        }
                        dialog.dismiss();
                        resultDialog.show();
                        resultDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        // A toast appears only when something was restored, with a singular
                        // message for exactly 1 and a plural one otherwise, for example "3
                        // contacts are restored."
                        if (restoredCount > 0) {
                            String toastString = "";
                            if (restoredCount == 1) {
                                toastString = restoredCount + " contact is restored.";
                            } else {
                                toastString = restoredCount + " contacts are restored.";
                            }
                            Toast.makeText(BackupRestoreActivity.this, toastString, Toast.LENGTH_LONG).show();
                        }
                    }
                };
                // On API 11 and later, the thread pool executor is used so this task doesn't wait
                // behind other AsyncTasks on the default serial executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    restoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    restoreTask.execute();
            }
        });
        confirmDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        confirmDialog.create().show();

    }

    /**
     * Builds one ContentProviderOperation batch that creates a raw contact and its data rows, then
     * applies it. It returns true only if applyBatch completes, and false on any exception, which
     * is logged. A card with only one mobile number yields two operations: the raw contact and one
     * phone row.
     */
    private boolean insertContact(VCard vCard) {
        String fullName, firstName, lastName, middleName;
        ArrayList<String> mobile, home, work;
        String email;

        fullName = vCard.getFullName();
        firstName = vCard.getFirstName();
        lastName = vCard.getLastName();
        middleName = vCard.getMiddleName();
        mobile = vCard.getMobileNumber();
        home = vCard.getHomeNumber();
        work = vCard.getWorkNumber();
        email = vCard.getEmail();

        Log.d("names are here..", ":::" + fullName + "::" + firstName + "::" + lastName + "::" + middleName);

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // The raw contact goes first with a null account type and name. Every later row uses a
        // back reference to operation index 0 for its RAW_CONTACT_ID, so this insert must stay at
        // the front of the list.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        if (firstName != null) {
            ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)

                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            firstName).build();
        }

        // Each stored number becomes its own Phone row, typed mobile here, home and work in the
        // two loops below, in the order they were read from the file.
        if (mobile != null) {
            for (String mobileNo : mobile) {

                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                0)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                mobileNo)
                        .withValue(
                                ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());

            }
        }

        if (home != null) {
            for (String homeNo : home) {

                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                0)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                homeNo)
                        .withValue(
                                ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                        .build());


            }
        }

        if (work != null) {
            for (String workNo : work) {

                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                0)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                workNo)
                        .withValue(
                                ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                        .build());


            }
        }

        // The single email is stored with the work email type, whatever type the backup line gave.
        if (email != null) {

            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA,
                            email)
                    .withValue(
                            ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());

        }

        // The full name is written into the given-name column of its own StructuredName row. The
        // middle and last names below each get a separate StructuredName row rather than sharing
        // this one.
        if (fullName != null) {

            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)

                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                            fullName).build());
        }
        if (middleName != null) {

            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)

                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                            middleName).build());
        }
        if (lastName != null) {

            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)

                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                            lastName).build());
        }
        try {
            // All operations are applied in one call against the contacts authority; an exception
            // here reports the whole card as not restored.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
