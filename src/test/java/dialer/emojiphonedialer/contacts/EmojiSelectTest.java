/*
 * Opens EmojiSelectActivity over a stored list of five EmojiSelection entries and reads which grid
 * rows show their tick. A tap selects that emoji alone, writes the whole list back through
 * PreferenceManager, and a freshly opened grid shows the same choice. openGrid lets queued work
 * finish before returning the grid, since the rows are read straight away.
 */
package dialer.emojiphonedialer.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialer.emojiphonedialer.contacts.Activity.EmojiSelectActivity;
import dialer.emojiphonedialer.contacts.Model.EmojiSelection;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;

import static dialer.emojiphonedialer.contacts.Screens.*;
import static org.junit.Assert.*;

/** Job 10: choosing the emoji keypad background. */
@RunWith(RobolectricTestRunner.class)
public class EmojiSelectTest {

    /** The selected emoji names as the grid shows them (its tick), in row order. */
    private static List<String> ticked(RecyclerView grid) {
        // Walks every adapter position through Screens.row and keeps the text of rows whose
        // ic_select view is visible.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View row = row(grid, i);
            if (row.findViewById(R.id.ic_select).getVisibility() == View.VISIBLE) {
                names.add(((android.widget.TextView) row.findViewById(R.id.text)).getText().toString());
            }
        }
        return names;
    }

    private static RecyclerView openGrid() {
        EmojiSelectActivity screen = Robolectric.buildActivity(EmojiSelectActivity.class).setup().get();
        idle();
        return screen.findViewById(R.id.emoji_recylerView);
    }

    @Test
    public void tappingAnEmojiMakesItTheOnlySelectedOneAndStoresIt() {
        // Two entries are seeded as selected, to show the grid shows the stored flags as they are,
        // even when more than one is set.
        List<EmojiSelection> seeded = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            seeded.add(new EmojiSelection("emoji" + i, 0, i == 2 || i == 5));
        }
        PreferenceManager.setEmojiList(new Gson().toJson(seeded));

        RecyclerView grid = openGrid();
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("emoji2", "emoji5"), ticked(grid));

        // Position 3 is emoji4, since rows are zero-based.
        row(grid, 3).performClick();
        assertEquals(Arrays.asList("emoji4"), ticked(grid));
        List<EmojiSelection> stored = new Gson().fromJson(PreferenceManager.getEmojiList(),
                new TypeToken<List<EmojiSelection>>() {
                }.getType());
        // The stored list keeps all five entries and only changes which one is selected.
        assertEquals(5, stored.size());
        // A new screen reads the stored list, so the choice survives reopening.
        assertEquals(Arrays.asList("emoji4"), ticked(openGrid()));
    }
}
