/*
 * Starts FastContactLoadTestModule over a stubbed provider and reads what it writes to the log.
 * The load finishes in the background, so the test idles the main looper until the second "Start"
 * log, the end marker, appears. Each contact with a number gives one "data" line with its name,
 * first number and starred flag, in name order ignoring case. Contacts without a number give no
 * line.
 */
package dialer.emojiphonedialer.contacts;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import dialer.emojiphonedialer.contacts.Mics.FastContactLoadTestModule;
import hoststubs.ContactsProviderStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the fast contact-load module logs each contact that has a number. */
@RunWith(RobolectricTestRunner.class)
public class FastContactLoadTest {

    @Test
    public void logsEachContactWithANumberInNameOrder() throws Exception {
        ContactsProviderStub provider = ContactsProviderStub.install();
        provider.addContact("zoe Zimmer", null, null, false, 0, "+15550100003");
        provider.addContact("Bob NoPhone", "bob@example.com", null, false, 0);
        // Alice is starred and has two numbers; only the first should appear in her log line.
        provider.addContact("Alice Adams", null, null, true, 0, "+15550100001", "+15550100002");

        Robolectric.buildActivity(FastContactLoadTestModule.class).setup();
        // Polls for up to 500 rounds of 10 ms, about five seconds, idling the main looper each
        // round, until the start and end logs are both present.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Start").size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Contacts fetcher end", ShadowLog.getLogsForTag("Start").get(1).msg);

        List<String> read = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("data")) {
            if (item.msg.startsWith("fastestContactRead: ")) {
                // The id part differs between runs, so it is cut out and only name, number and fav
                // are compared.
                read.add(item.msg.replaceAll(" Id - .* fav", " fav"));
            }
        }
        // Bob has no number, leaving two lines; "Alice" comes before "zoe" because the order
        // ignores case.
        assertEquals(2, read.size());
        assertEquals("fastestContactRead: Name :- Alice Adams - +15550100001 fav :- true", read.get(0));
        assertEquals("fastestContactRead: Name :- zoe Zimmer - +15550100003 fav :- false", read.get(1));
        assertTrue(ShadowLog.getLogsForTag("data").toString(), read.toString().indexOf("Bob") < 0);
    }
}
