/*
 * Shows the stored backups as a checkable list and lets the user delete them or mark them in bulk
 * from the toolbar menu. onCreate loads the list from ContactsDbHelper, reverses it, hands it to
 * BackupListAdapter and registers checkListener through the adapter's static hook. From then on
 * the activity and the adapter share one ArrayList and its per-entry checked flags. Each checkbox
 * change in a row calls checkListener, which reads those flags to show or hide the delete item and
 * to retitle the mark item. Menu actions write the flags or the store and then ask the adapter to
 * rebind.
 */
package dialer.emojiphonedialer.contacts.Tools;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import dialer.emojiphonedialer.contacts.Model.BackupData;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Tools.backup.BackupListAdapter;
import dialer.emojiphonedialer.contacts.Utils.ContactsDbHelper;
import dialer.emojiphonedialer.contacts.Utils.DividerItemDecoration;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.ads.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyBackupActivity extends AppCompatActivity {

    BackupListAdapter adapter;
    ArrayList<BackupData> backups;
    ContactsDbHelper backupStore;
    /**
     * Kept from onCreateOptionsMenu so the selection listener and the mark action can reach the
     * menu items; it is null until the menu has been created, which is why the listener checks it
     * first.
     */
    Menu optionsMenu;

    /**
     * Called by the adapter after a row's checkbox has written its entry's checked flag, so the
     * scan below already sees the new state.
     */
    BackupListAdapter.BackupCheckListener checkListener = new BackupListAdapter.BackupCheckListener() {

        @Override
        public void onSelectionChanged() {

            if (optionsMenu != null) {

                MenuItem itemDelete = optionsMenu.findItem(R.id.menu_delete);
                MenuItem itemMark = optionsMenu.findItem(R.id.menu_mark);
                Log.d("_Mark item::", "listener is called");

                // isAllChecked starts true and drops to false on the first unchecked entry. With an
                // empty list it stays true, so the title becomes "Unmark All".
                boolean isAnyChecked = false, isAllChecked = true;

                // Scans every entry. For example, with 3 entries and only one checked,
                // isAnyChecked ends true and isAllChecked false, so delete is shown and the title
                // reads "Mark All".
                for (int i = 0; i < backups.size(); i++) {

                    if (backups.get(i).isChecked()) {
                        isAnyChecked = true;
                        Log.d("_Mark item::", "one checked item found");
                    } else {
                        isAllChecked = false;
                    }
                }

                if (isAnyChecked) {
                    itemDelete.setVisible(true);
                } else {
                    itemDelete.setVisible(false);
                }

                if (isAllChecked) {
                    itemMark.setTitle("Unmark All");
                } else {
                    itemMark.setTitle("Mark All");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_backup);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        AdManager manager = new AdManager(this);
        manager.loadBanner((AdView) findViewById(R.id.adView));

        Drawable drawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.back, this.getTheme());
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("My Backups");
        txtTitle.setTypeface(PreferenceManager.montserratRegular);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView backupList = findViewById(R.id.backupList);
        TextView txtNoData = findViewById(R.id.txtNoData);
        txtNoData.setTypeface(PreferenceManager.montserratLight);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        backupList.setLayoutManager(layoutManager);
        backupList.setItemAnimator(new DefaultItemAnimator());
        backupList.addItemDecoration(new DividerItemDecoration(backupList.getContext(), LinearLayoutManager.VERTICAL));

        backupStore = ContactsDbHelper.getInstance(this);
        // The store's order is reversed once here, and the delete action applies the same reversal
        // after reloading, so rows keep one order across refreshes.
        backups = backupStore.getAllBackups();

        // reversing the list
        Collections.reverse(backups);

        // An adapter is only created when there is at least one backup; otherwise the list is
        // hidden and the placeholder text is shown.
        if (backups != null && backups.size() > 0) {

            adapter = new BackupListAdapter(this, backups);
            backupList.setAdapter(adapter);
            txtNoData.setVisibility(View.GONE);
        } else {

            backupList.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }

        // The listener lives in a static field of the adapter, so this replaces whatever listener
        // was set before, for every adapter instance.
        BackupListAdapter.setCheckListener(checkListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_backup, menu);
        optionsMenu = menu;

        // Delete starts hidden and only appears once the selection listener finds a checked entry.
        menu.findItem(R.id.menu_delete).setVisible(false);

        // Returning false when there are no backups keeps the menu from being shown, so the delete
        // and mark actions are reached only when an adapter exists.
        if (backups.size() > 0) {
            return super.onCreateOptionsMenu(menu);
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_delete:

                // Each checked entry is removed from the store by its id, then the file of the
                // same name in the app's external files directory is deleted; an exception there
                // is printed and the loop goes on to the next entry.
                for (int i = 0; i < backups.size(); i++) {
                    if (backups.get(i).isChecked()) {
                        backupStore.deleteBackup(backups.get(i).getId());

                        try {
                            new File(getExternalFilesDir(null), backups.get(i).getFileName()).delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The list is cleared and refilled rather than replaced because the adapter holds
                // this same ArrayList object; a new list would leave the adapter showing the old
                // entries.
                backups.clear();
                backups.addAll(backupStore.getAllBackups());
                // keep the same order as shown on creation
                Collections.reverse(backups);
                Log.d("_Data size::", "Size is::" + backups.size());
                adapter.notifyDataSetChanged();
                break;

            case R.id.menu_mark:

                MenuItem itemMark = optionsMenu.findItem(R.id.menu_mark);

                // "Unmark All" unchecks every item, "Mark All" checks every item
                for (int i = 0; i < backups.size(); i++) {

                    // The current title picks the action: "Unmark All" lowercased contains "un",
                    // "Mark All" does not.
                    if (itemMark.getTitle().toString().toLowerCase().contains("un")) {
                        backups.get(i).setChecked(false);
                    } else {
                        backups.get(i).setChecked(true);
                    }
                }

                // The title is flipped only after every entry has been updated, since the loop
                // reads the old title on each pass.
                if (itemMark.getTitle().toString().toLowerCase().contains("un")) {
                    itemMark.setTitle("Mark All");
                } else {
                    itemMark.setTitle("Unmark All");
                }

                // Rebinding sets each shown checkbox from its entry's flag; rows whose state
                // changes fire their own listener, which reaches onSelectionChanged and updates
                // the delete item's visibility.
                adapter.notifyDataSetChanged();
                break;
        }

        // Both handled actions also fall through to the superclass, and other items such as the up
        // button go there directly.
        return super.onOptionsItemSelected(item);
    }
}
