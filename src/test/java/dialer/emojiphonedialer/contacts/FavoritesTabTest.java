/*
 * Opens MainActivity on its first tab and checks the Favorites list built from a stubbed provider:
 * starred contacts under one header, contacts that are only frequently contacted under another,
 * and an empty view when neither exists. The list loads in the background through the fragment's
 * favoritesTask, so tests wait on the row count, the refresh spinner or that task's status. The
 * last test pulls to refresh twice while a reload runs, then checks the adapter's change notices
 * against its real row count, and that each row shows once.
 */
package dialer.emojiphonedialer.contacts;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialer.emojiphonedialer.contacts.Activity.MainActivity;
import dialer.emojiphonedialer.contacts.Fragments.FavoritesFragment;
import hoststubs.ContactsProviderStub;

import static dialer.emojiphonedialer.contacts.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the Favorites tab. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {

    /**
     * The Favorites tab is at index 0.
     */
    private MainActivity openFavorites() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        return main;
    }

    /**
     * Needs both enough rows and a stopped spinner, so the test does not read a list that is still
     * being filled.
     */
    private static boolean loaded(MainActivity main, int rows) {
        RecyclerView list = main.findViewById(R.id.favoritesRecyclerView);
        return list.getAdapter().getItemCount() >= rows
                && !((SwipeRefreshLayout) list.getParent()).isRefreshing();
    }

    @Test
    public void starredAndFrequentContactsUnderTheirHeaders() throws Exception {
        ContactsProviderStub provider = ContactsProviderStub.install();
        // Starred with no contact count, and a number holding '*' and '#' to check the call keeps
        // it whole.
        provider.addContact("Zoe Star", null, null, true, 0, "*121#");
        // Contacted four times but not starred, so it belongs under Frequents.
        provider.addContact("Amy Often", null, null, false, 4, "5550002");
        // Neither starred nor contacted, so it should not appear at all.
        provider.addContact("Carl Never", null, null, false, 0, "5550003");
        // Both starred and contacted; it should appear only once, under Favorites.
        provider.addContact("Bea Both", null, null, true, 2, "5550004");

        MainActivity main = openFavorites();
        await("favorites", () -> loaded(main, 5));

        RecyclerView list = main.findViewById(R.id.favoritesRecyclerView);
        // Headers read back as "#Favorites" and "#Frequents". Favorites are sorted by name (Bea
        // before Zoe), and Bea is not repeated under Frequents.
        assertEquals(Arrays.asList("#Favorites", "Bea Both", "Zoe Star", "#Frequents", "Amy Often"), texts(list));
        assertEquals(View.GONE, main.findViewById(R.id.noFavorites).getVisibility());

        // A tap on a favourite calls its number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Row 2 is Zoe Star; her "*121#" has to arrive whole in the call's scheme-specific part.
        row(list, 2).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("*121#", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void noStarredOrContactedContactShowsTheEmptyView() throws Exception {
        ContactsProviderStub provider = ContactsProviderStub.install();
        provider.addContact("Carl Never", null, null, false, 0, "5550003");
        // Nora is starred and contacted but has no number, so she is excluded and the list stays
        // empty.
        provider.addContact("Nora Nonumber", null, null, true, 5);

        MainActivity main = openFavorites();
        await("empty view", () -> main.findViewById(R.id.noFavorites).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.favoritesRecyclerView)).getAdapter().getItemCount());
    }

    /**
     * Reads the fragment's private favoritesTask by reflection and reports whether it has
     * finished; it is false while no FavoritesFragment is attached.
     */
    private static boolean loadDone(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FavoritesFragment) {
                AsyncTask<?, ?, ?> load = ReflectionHelpers.getField(f, "favoritesTask");
                return load.getStatus() == AsyncTask.Status.FINISHED;
            }
        }
        return false;
    }

    @Test
    public void pullingTwiceWhileLoadingReloadsEachRowOnceInTheListAndOnScreen() throws Exception {
        ContactsProviderStub provider = ContactsProviderStub.install();
        provider.addContact("Zoe Star", null, null, true, 0, "5550001");
        provider.addContact("Amy Often", null, null, false, 4, "5550002");
        MainActivity main = openFavorites();
        // Waits for the first load to finish before adding Bea, so only a reload can show her.
        await("favorites", () -> loadDone(main));
        provider.addContact("Bea Both", null, null, true, 2, "5550004");

        RecyclerView list = main.findViewById(R.id.favoritesRecyclerView);
        // Each change notice must leave the adapter holding as many rows as the list view counts.
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        List<String> miscounts = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Starts from the current count; a full change resets it, and each insert notice adds
            // its row count, so overlapping reloads that append twice or notify before the rows
            // are held show up as a mismatch.
            int count = adapter.getItemCount();

            @Override
            public void onChanged() {
                count = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int start, int rows) {
                count += rows;
                if (count != adapter.getItemCount()) {
                    miscounts.add(count + " notified, " + adapter.getItemCount() + " held");
                }
            }
        });
        // The refresh listener is taken from SwipeRefreshLayout's private field so onRefresh can
        // be called twice in a row, the second time while the first reload is still running.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(list.getParent(), "mListener");
        pull.onRefresh();
        pull.onRefresh();
        await("reload", () -> loadDone(main));
        // No notice ever disagreed with the rows the adapter held.
        assertEquals(new ArrayList<String>(), miscounts);
        assertEquals(Arrays.asList("#Favorites", "Bea Both", "Zoe Star", "#Frequents", "Amy Often"), texts(list));
        // Bea now appears, and every row appears once both in the adapter data and on screen.
        assertEquals(Arrays.asList("Favorites", "Bea Both", "Zoe Star", "Frequents", "Amy Often"), rows(list));
    }
}
