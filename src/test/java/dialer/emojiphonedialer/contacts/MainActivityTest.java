/*
 * Checks MainActivity's main screen with Robolectric over a freshly installed contacts-provider
 * stub. open() takes the activity through setup to resumed and idles the main looper, so posted
 * work is done before any assertion. The tests cover the three tabs and the drawer rows that
 * switch them, the drawer rows that start other screens, the emoji list seeded on first start, the
 * blocked-number counter refreshed on resume, and the purchase row's ad dialog failing to load.
 */
package dialer.emojiphonedialer.contacts;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dialer.emojiphonedialer.contacts.Activity.BlockListActivity;
import dialer.emojiphonedialer.contacts.Activity.EmojiSelectActivity;
import dialer.emojiphonedialer.contacts.Activity.MainActivity;
import dialer.emojiphonedialer.contacts.Activity.Settings;
import dialer.emojiphonedialer.contacts.Tools.BackupContacts;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import hoststubs.ContactsProviderStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the main screen's tabs, drawer rows, emoji seeding, block count and purchase row. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void provider() {
        // A fresh stub for every test gives the activity's contact queries an empty provider to
        // read.
        ContactsProviderStub.install();
    }

    private static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets work that the activity posted during setup finish before tests read its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void tabsOpenOnCallHistoryAndDrawerRowsSwitchThem() {
        MainActivity main = open();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Titles are read from each tab's custom view, not from the tab's own text.
        String[] titles = {"Favorites", "CallHistory", "Contacts"};
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.title)).getText());
        }
        // The pager opens on the middle page, index 1, the call history.
        assertEquals(1, pager.getCurrentItem());

        int[] rows = {R.id.nav_contacts, R.id.nav_favorites, R.id.nav_callhistory};
        // Contacts goes to page 2, favourites to 0 and call history to 1; both the tab selection
        // and the pager page must follow each click.
        int[] pages = {2, 0, 1};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(pages[i], tabs.getSelectedTabPosition());
            assertEquals(pages[i], pager.getCurrentItem());
        }
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity main = open();
        int[] rows = {R.id.nav_emoji, R.id.nav_backup, R.id.nav_blocklist, R.id.nav_setting};
        Class<?>[] screens = {EmojiSelectActivity.class, BackupContacts.class, BlockListActivity.class, Settings.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the screen its own click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void emojiListIsSeededOnce() throws Exception {
        open();
        JSONArray seeded = new JSONArray(PreferenceManager.getEmojiList());
        // First start seeds five entries named emoji1 to emoji5, and only the second one, index 1,
        // is selected.
        assertEquals(5, seeded.length());
        for (int i = 0; i < 5; i++) {
            assertEquals("emoji" + (i + 1), seeded.getJSONObject(i).getString("name"));
            assertEquals(i == 1, seeded.getJSONObject(i).getBoolean("selected"));
        }

        // Clears every selected flag and then sets the first entry, moving the choice to emoji1.
        // The second open must leave this stored list as it is, showing that seeding happens only
        // once.
        String chosen = seeded.toString().replace("\"selected\":true", "\"selected\":false")
                .replaceFirst("\"selected\":false", "\"selected\":true");
        PreferenceManager.setEmojiList(chosen);
        open();
        assertEquals(chosen, PreferenceManager.getEmojiList());
    }

    @Test
    public void blockCountReadsStoredListOnResume() {
        // Two stored entries are expected to show as "( 2 )".
        PreferenceManager.setBlockedContacts("[{\"number\":\"+15550100001\"},{\"number\":\"+15550100002\"}]");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView count = controller.get().findViewById(R.id.nav_count_block);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("( 2 )", count.getText().toString());

        PreferenceManager.setBlockedContacts("[]");
        // Pause and resume re-read the stored list, and an empty list hides the counter.
        controller.pause().resume();
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void purchaseRowShowsAdDialogAndFailedLoadDismissesIt() {
        MainActivity main = open();
        // Opens the ad dialog, whose label is shown before any click.
        main.findViewById(R.id.nav_purchase).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View button = dialog.findViewById(R.id.btn_adsfree);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_adslable).getVisibility());

        // The click hides the button and shows the loading view. Idling lets the ad load fail in
        // the test environment, which must close the dialog, show the error toast and leave the
        // purchase flag unset.
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.loading_ads).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("Failed to load ads, please restart the app.", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.isAppInPurchase());
    }
}
