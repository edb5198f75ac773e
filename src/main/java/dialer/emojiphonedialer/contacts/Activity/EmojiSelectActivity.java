/*
 * Shows the stored emoji selection list in a four-column grid through EmojiSelectionAdapter, under
 * a toolbar whose home button closes the screen. It reads the same preference JSON that the dialer
 * reads to pick its key backgrounds.
 */
package dialer.emojiphonedialer.contacts.Activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dialer.emojiphonedialer.contacts.Model.EmojiSelection;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.adapters.EmojiSelectionAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EmojiSelectActivity extends android.support.v7.app.AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    Type selectionListType = new TypeToken<List<EmojiSelection>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.emojibackgroud_select);

        // Runs before the list setup so the toolbar is the action bar before the title and home
        // button are set.
        initViews();

        recyclerView = (RecyclerView) findViewById(R.id.emoji_recylerView);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(manager);

        ArrayList<EmojiSelection> selectionList;
        // An empty stored string or a parse error both give an empty list, so the grid then shows
        // nothing.
        try {
            if (!PreferenceManager.getEmojiList().equals("")) {
                selectionList = new Gson().fromJson(PreferenceManager.getEmojiList(), selectionListType);
            } else {
                selectionList = new ArrayList<>();
            }
        } catch (Exception e) {
            selectionList = new ArrayList<>();
        }
        EmojiSelectionAdapter adapter = new EmojiSelectionAdapter(this, selectionList);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Emoji Select");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes this screen, and super still gets the item afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
