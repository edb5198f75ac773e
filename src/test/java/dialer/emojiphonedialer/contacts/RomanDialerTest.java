package dialer.emojiphonedialer.contacts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import dialer.emojiphonedialer.contacts.model.ContactLoader;
import hoststubs.ContactsProviderStub;

import static dialer.emojiphonedialer.contacts.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the roman dialer, opened by the system's dial action: keypad search and hold-to-delete. */
@RunWith(RobolectricTestRunner.class)
public class RomanDialerTest {

    @Test
    public void keysSearchByNumberPrefixAndHoldingCancelDeletesRepeatedly() throws Exception {
        ContactsProviderStub provider = ContactsProviderStub.install();
        provider.addContact("Bob Berg", null, null, false, 0, "5551234");
        provider.addContact("Carol Cole", null, null, false, 0, "5559876");
        provider.addContact("Dan Dale", null, null, false, 0, "4441234");
        new ContactLoader(RuntimeEnvironment.getApplication()).cacheAllContacts(null);
        Intent dial = new Intent(Intent.ACTION_DIAL);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(dial, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("an activity answers the dial action", handler);
        dial.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(handler.activityInfo.name).asSubclass(Activity.class), dial).setup();
        Activity dialer = controller.get();
        EditText number = dialer.findViewById(R.id.etNumber);
        RecyclerView results = dialer.findViewById(R.id.search_contact_recyclerview);
        View cancel = dialer.findViewById(R.id.ivCancel);

        for (int key : new int[]{R.id.num_5, R.id.num_5, R.id.num_5, R.id.num_9}) {
            dialer.findViewById(key).performClick();
        }
        assertEquals("5559", number.getText().toString());
        assertEquals(Arrays.asList("Carol Cole", "Create new contact", "Add to contact", "Send SMS"), texts(results));
        cancel.performClick();
        assertEquals("555", number.getText().toString());
        assertEquals(Arrays.asList("Bob Berg", "Carol Cole", "Create new contact", "Add to contact", "Send SMS"),
                texts(results));

        cancel.setPressed(true);
        await("deletes while cancel is held", () -> number.length() == 0 && results.getAdapter().getItemCount() == 0);
        cancel.setPressed(false);
        dialer.findViewById(R.id.num_4).performClick();
        Thread.sleep(450); // two ticks of the repeat-delete timer
        idle();
        assertEquals("4", number.getText().toString());
        assertEquals("Dan Dale", texts(results).get(0));

        // The call key dials a code with '#' whole.
        for (int key : new int[]{R.id.num_star, R.id.num_1, R.id.num_hash}) {
            dialer.findViewById(key).performClick();
        }
        shadowOf(dialer.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "4*1#", null)), new ResolveInfo());
        dialer.findViewById(R.id.call).performClick();
        assertEquals("4*1#", shadowOf(dialer).getNextStartedActivity().getData().getSchemeSpecificPart());
        controller.pause().stop().destroy(); // stops the timer
    }
}
