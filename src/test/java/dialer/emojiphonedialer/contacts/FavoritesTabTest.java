package dialer.emojiphonedialer.contacts;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import dialer.emojiphonedialer.contacts.Activity.MainActivity;
import hoststubs.ContactsProviderStub;

import static dialer.emojiphonedialer.contacts.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the Favorites tab. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {

    private MainActivity openFavorites() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        return main;
    }

    private static boolean loaded(MainActivity main, int rows) {
        RecyclerView list = main.findViewById(R.id.favoritesRecyclerView);
        return list.getAdapter().getItemCount() >= rows
                && !((SwipeRefreshLayout) list.getParent()).isRefreshing();
    }

    @Test
    public void starredAndFrequentContactsUnderTheirHeaders() throws Exception {
        ContactsProviderStub provider = ContactsProviderStub.install();
        provider.addContact("Zoe Star", null, null, true, 0, "*121#");
        provider.addContact("Amy Often", null, null, false, 4, "5550002");
        provider.addContact("Carl Never", null, null, false, 0, "5550003");
        provider.addContact("Bea Both", null, null, true, 2, "5550004");

        MainActivity main = openFavorites();
        await("favorites", () -> loaded(main, 5));

        RecyclerView list = main.findViewById(R.id.favoritesRecyclerView);
        assertEquals(Arrays.asList("#Favorites", "Bea Both", "Zoe Star", "#Frequents", "Amy Often"), texts(list));
        assertEquals(View.GONE, main.findViewById(R.id.noFavorites).getVisibility());

        // A tap on a favourite calls its number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row(list, 2).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("*121#", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void noStarredOrContactedContactShowsTheEmptyView() throws Exception {
        ContactsProviderStub provider = ContactsProviderStub.install();
        provider.addContact("Carl Never", null, null, false, 0, "5550003");
        provider.addContact("Nora Nonumber", null, null, true, 5);

        MainActivity main = openFavorites();
        await("empty view", () -> main.findViewById(R.id.noFavorites).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.favoritesRecyclerView)).getAdapter().getItemCount());
    }
}
