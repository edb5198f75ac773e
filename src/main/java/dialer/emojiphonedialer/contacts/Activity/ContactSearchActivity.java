/*
 * Loads the contact list that PreferenceManager stores as a Gson JSON string and feeds it to a
 * ContactListAdapter. The field's full text then narrows that adapter after every change. The list
 * is parsed only once per screen, so contacts synced while it is open appear only after it is
 * reopened.
 */
package dialer.emojiphonedialer.contacts.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.adapters.ContactListAdapter;
import dialer.emojiphonedialer.contacts.model.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the synced contacts by name or number as the user types. The app bar is the shared
 * element "appbarlayout" of MainActivity's transition.
 */
public class ContactSearchActivity extends AppCompatActivity {

    /**
     * The TypeToken keeps the List<Contact> element type for Gson, which a class literal would
     * erase.
     */
    Type contactListType = new TypeToken<List<Contact>>() {
    }.getType();
    /**
     * Kept as a field because the TextWatcher below filters it on each keystroke.
     */
    private ContactListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title text is turned off so the action bar shows no screen name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ArrayList<Contact> contacts;
        try {
            if (!PreferenceManager.getContactListData().equals("")) {
                contacts = new Gson().fromJson(PreferenceManager.getContactListData(), contactListType);
            } else {
                contacts = new ArrayList<>();
            }
        } catch (Exception e) {
            contacts = new ArrayList<>();
        }

        RecyclerView recyclerView = findViewById(R.id.searchRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows open UserProfileActivity themselves (ContactListAdapter).
        adapter = new ContactListAdapter(this, contacts);
        recyclerView.setAdapter(adapter);

        EditText searchField = findViewById(R.id.edtSearch);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text, not just the changed part, is handed to the adapter on
                // every edit.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the search and returns to the screen that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
