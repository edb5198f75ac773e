/*
 * Shows the call log as a list of CallLogEntry items. A GetCallHistory task reads the log through
 * CallLogReader on the AsyncTask thread pool, formats each call's time and day, and inserts a
 * cloned header entry wherever the day changes. On the main thread, the shared calls list that
 * CallHistoryAdapter holds is cleared, refilled and the adapter notified, and the empty view
 * appears when nothing came back. The same task runs on first creation and on each pull to
 * refresh.
 */
package dialer.emojiphonedialer.contacts.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tonicartos.superslim.LayoutManager;

import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.ContactUtils;
import dialer.emojiphonedialer.contacts.adapters.CallHistoryAdapter;
import dialer.emojiphonedialer.contacts.calllog.CallLogEntry;
import dialer.emojiphonedialer.contacts.calllog.CallLogReader;

import java.util.ArrayList;

/**
 * The call log, newest first, with a day header entry before each day's first call, laid out by
 * the SuperSLIM LayoutManager. A pull to refresh reads the log again.
 */
public class CallHistoryFragment extends Fragment {

    /**
     * Any value other than the three type filters of CallLogReader keeps every call type.
     */
    private static final int ALL_CALLS = 0;

    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;

    private CallHistoryAdapter adapter;
    /**
     * The adapter keeps this same list object, so it is changed in place and never reassigned.
     */
    private ArrayList<CallLogEntry> calls;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.callhistory_fragment, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.callHistoryRecyclerView);
        emptyView = (LinearLayout) rootView.findViewById(R.id.noCallHistory);

        recyclerView.setLayoutManager(new LayoutManager(getActivity()));
        calls = new ArrayList<>();
        // Headers inline and sticking to the top, as on the Favorites tab.
        adapter = new CallHistoryAdapter(getActivity(),
                LayoutManager.LayoutParams.HEADER_INLINE | LayoutManager.LayoutParams.HEADER_STICKY, calls);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCallHistory();
            }
        });
        loadCallHistory();
        return rootView;
    }

    private void loadCallHistory() {
        // A new task is made each time because an AsyncTask runs only once, and overlapping
        // refreshes each replace the list when they finish.
        new GetCallHistory(new CallLogReader(getActivity())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the log and builds the entries in the background; the shown list is replaced on the
     * main thread.
     */
    public class GetCallHistory extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {
        private final CallLogReader reader;

        GetCallHistory(CallLogReader reader) {
            this.reader = reader;
        }

        @Override
        protected void onPreExecute() {
            // The spinner is shown for the first load too, not only for a pull.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected ArrayList<CallLogEntry> doInBackground(Void... voids) {
            ArrayList<CallLogEntry> entries = new ArrayList<>();
            // headerIndex is the position of the current day's header in entries.
            int headerIndex = 0;
            String day = "";
            // The log comes newest first, so each day's calls are together.
            for (CallLogEntry call : reader.readCallLog(ALL_CALLS)) {
                // The time text is set before any clone, so a header made from this call carries
                // it too.
                call.setDateText(ContactUtils.formatTimestamp(String.valueOf(call.getDate()), "hh:mm a"));
                String callDay = ContactUtils.formatDayLabel(call.getDate(), "dd MMM yyyy");
                try {
                    // For two calls on one day and one on the next, entries become header (rank
                    // 0), call, call, header (rank 3), call, and each call carries its header's
                    // rank.
                    if (!TextUtils.equals(day, callDay)) {
                        headerIndex = entries.size();
                        // The header is a copy of the day's first call with the day label as its
                        // name, so the call itself still follows as a row.
                        CallLogEntry header = (CallLogEntry) call.clone();
                        header.isHeader = true;
                        header.setName(callDay);
                        header.rank = headerIndex;
                        entries.add(header);
                        day = callDay;
                    }
                    // Rows carry their header's rank.
                    call.isHeader = false;
                    call.rank = headerIndex;
                    entries.add(call);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            return entries;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> entries) {
            swipeRefreshLayout.setRefreshing(false);
            calls.clear();
            calls.addAll(entries);
            adapter.notifyDataSetChanged();
            // The entries include headers, so the empty view shows only when the log gave no calls
            // at all.
            emptyView.setVisibility(entries.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
