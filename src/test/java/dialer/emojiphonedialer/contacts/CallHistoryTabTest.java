/*
 * Robolectric tests of the call-history tab and the code under it. Calls are added to a stub
 * provider, the test waits until MainActivity's history list stops refreshing, and the rows are
 * checked for day headers, grouping and call-type icons. CallLogReader is also tested directly for
 * grouping, and ContactUtils.formatDayLabel for its Today, Yesterday or date labels.
 */
package dialer.emojiphonedialer.contacts;

import android.provider.CallLog.Calls;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import dialer.emojiphonedialer.contacts.Activity.MainActivity;
import dialer.emojiphonedialer.contacts.Utils.ContactUtils;
import dialer.emojiphonedialer.contacts.calllog.CallLogEntry;
import dialer.emojiphonedialer.contacts.calllog.CallLogReader;
import hoststubs.ContactsProviderStub;

import static dialer.emojiphonedialer.contacts.Screens.*;
import static org.junit.Assert.*;

/** Job 5: the Call-history tab, and the call-log reading and day labels it rests on. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTabTest {
    private static final long DAY = 24 * 3600_000L;

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Returns local midnight, so offsets added to it land on known local days whatever the
        // time zone.
        return c.getTimeInMillis();
    }

    private static RecyclerView openCallHistory() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.callHistoryRecyclerView);
        // The list counts as loaded once its SwipeRefreshLayout parent is no longer refreshing.
        await("call history", () -> !((SwipeRefreshLayout) list.getParent()).isRefreshing());
        return list;
    }

    @Test
    public void callsOfTwoDaysUnderDayHeadersWithRunsOfOneNumberInOneRow() throws Exception {
        ContactsProviderStub provider = ContactsProviderStub.install();
        long today = startOfToday();
        // Three days back at 10:00, so the call is neither Today nor Yesterday and gets a dated
        // header.
        long earlier = today - 3 * DAY + 10 * 3600_000L;
        provider.addCall("5550101", Calls.INCOMING_TYPE, today + 60_000, 0, "Ann Lee");
        // Two adjacent calls of one number make a single row, and the outgoing call is the newer
        // one.
        provider.addCall("5550101", Calls.OUTGOING_TYPE, today + 120_000, 65, "Ann Lee");
        provider.addCall("5550202", Calls.MISSED_TYPE, earlier, 0, null);

        RecyclerView list = openCallHistory();

        assertEquals(Arrays.asList("#Today", "Ann Lee", "#" + DateFormat.format("dd MMM yyyy", earlier), "5550202"),
                texts(list));
        View ann = row(list, 1);
        // The row shows the time of its newest call in 12-hour form.
        assertEquals(new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(today + 120_000),
                ((TextView) ann.findViewById(R.id.txtCallTime)).getText().toString());
        assertEquals(R.drawable.iv_outgoingcall, resId(ann.findViewById(R.id.ivCallType).getBackground()));
        // The newest call's type fills the first icon and the older call's type fills the second;
        // the third icon stays hidden because there are only two calls.
        assertEquals(R.drawable.iv_incomingcall, resId(ann.findViewById(R.id.ivCallType1).getBackground()));
        assertEquals(View.VISIBLE, ann.findViewById(R.id.ivCallType1).getVisibility());
        assertEquals(View.GONE, ann.findViewById(R.id.ivCallType2).getVisibility());
        assertEquals(R.drawable.iv_misscalled, resId(row(list, 3).findViewById(R.id.ivCallType).getBackground()));

        // A row scrolled off and reused for a single call shows one type icon only.
        RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(1);
        // Binding the single-call position into the holder that showed the two-call row checks
        // that the second icon is reset rather than left over.
        list.getAdapter().bindViewHolder(reused, 3);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.ivCallType1).getVisibility());
    }

    private static List<String> read(int filter) {
        List<String> rows = new ArrayList<>();
        for (CallLogEntry e : new CallLogReader(RuntimeEnvironment.getApplication()).readCallLog(filter)) {
            // Each entry becomes its number followed by the list of its type names, e.g.
            // "111[Missed]".
            rows.add(e.getNumber() + e.getCallTypes());
        }
        return rows;
    }

    @Test
    public void readerGroupsOnlyAdjacentCallsOfOneNumberAndFiltersByType() {
        ContactsProviderStub provider = ContactsProviderStub.install();
        long t = System.currentTimeMillis();
        provider.addCall("111", Calls.REJECTED_TYPE, t - 4000, 0, null);
        provider.addCall("222", Calls.OUTGOING_TYPE, t - 3000, 3725, null);
        provider.addCall("111", Calls.INCOMING_TYPE, t - 2000, 12, null);
        // Entries come newest first. The oldest 111 call is cut off from the other two by the 222
        // call, so it forms its own entry, and its rejected type reads as Missed.
        provider.addCall("111", Calls.MISSED_TYPE, t - 1000, 0, null);

        assertEquals(Arrays.asList("111[Missed, Incoming]", "222[Outgoing]", "111[Missed]"), read(0));
        assertEquals(Arrays.asList("111[Missed]"), read(874));
        assertEquals(Arrays.asList("222[Outgoing]"), read(609));
    }

    private static String label(Calendar day) {
        return ContactUtils.formatDayLabel(day.getTimeInMillis(), "dd MMM yyyy");
    }

    @Test
    public void dayLabelIsTodayYesterdayOrTheDate() {
        Calendar c = Calendar.getInstance();
        assertEquals("Today", label(c));
        c.add(Calendar.YEAR, -1);
        // The same date one year back is shown as a date, so the check covers the whole day and
        // not just the day of the month.
        assertEquals(DateFormat.format("dd MMM yyyy", c), label(c));
        c.add(Calendar.YEAR, 1);
        c.add(Calendar.DATE, -1);
        assertEquals("Yesterday", label(c));
        c.add(Calendar.DATE, -2);
        // Three days back, past Yesterday, falls back to the formatted date.
        assertEquals(DateFormat.format("dd MMM yyyy", c), label(c));
    }
}
