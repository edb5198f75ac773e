package dialer.emojiphonedialer.contacts;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dialer.emojiphonedialer.contacts.Activity.ContactSyncActivity;
import dialer.emojiphonedialer.contacts.Activity.MainActivity;
import dialer.emojiphonedialer.contacts.Activity.StartupActivity;
import hoststubs.ContactsProviderStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the launcher screen under Robolectric with a few contacts in the
 * stand-in provider, taps "get started", lets the contact sync finish and prints MainActivity.
 * Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContactsProviderStub provider = ContactsProviderStub.install();
        provider.addContact("Alice Adams", null, null, false, 0, "+15550100001");
        provider.addContact("Bob Brown", null, null, true, 0, "+15550100002");
        provider.addContact("Carol Clark", null, null, false, 3, "+15550100003");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        startup.findViewById(R.id.btn_get_started).performClick();
        ContactSyncActivity sync = Robolectric.buildActivity(ContactSyncActivity.class,
                shadowOf(startup).getNextStartedActivity()).setup().get();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(sync).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Toolbar: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            System.out.println("Tab " + i + ": " + tab.getText() + (tab.isSelected() ? " (selected)" : ""));
        }
        System.out.println("Drawer contacts: " + ((TextView) main.findViewById(R.id.nav_count_contact)).getText());
    }
}
