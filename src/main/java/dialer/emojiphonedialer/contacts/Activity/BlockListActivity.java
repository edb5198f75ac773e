/*
 * Reads the blocked-number list that PreferenceManager keeps as a Gson JSON string and shows it in
 * a RecyclerView through BlockListAdapter. When there are no entries, a no-data text is shown
 * instead. The list is read only once, in onCreate, and a missing, empty or unreadable string
 * gives an empty list rather than an error.
 */
package dialer.emojiphonedialer.contacts.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dialer.emojiphonedialer.contacts.Model.BlockData;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.adapters.BlockListAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the blocked numbers; each row's unblock is BlockListAdapter's own.
 */
public class BlockListActivity extends AppCompatActivity {

    /**
     * Gson needs this TypeToken to rebuild the generic List<BlockData>, because a plain class
     * literal would lose the element type.
     */
    Type blockListType = new TypeToken<List<BlockData>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocklist);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Block List");

        ArrayList<BlockData> blocks;
        // Any exception while reading or parsing, such as malformed JSON, falls back to an empty
        // list so the screen still opens.
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blocks = new Gson().fromJson(PreferenceManager.getBlockedContacts(), blockListType);
            } else {
                blocks = new ArrayList<>();
            }
        } catch (Exception e) {
            blocks = new ArrayList<>();
        }

        RecyclerView blockList = findViewById(R.id.blockRecyclerView);
        TextView txtNoData = findViewById(R.id.txtNoBlocked);
        blockList.setLayoutManager(new LinearLayoutManager(this));
        blockList.setAdapter(new BlockListAdapter(this, blocks));

        // The empty state is decided only here from the loaded size, so it is not rechecked when
        // rows change later.
        if (blocks.size() > 0) {
            txtNoData.setVisibility(View.GONE);
        } else {
            blockList.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes the activity, and the call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
