/*
 * Shows all contacts grouped by section. A GetContactsList task, which can run
 * ContactLoader.cacheAllContacts first, parses the Gson JSON list kept by PreferenceManager and
 * turns it into header and row entries on the AsyncTask thread pool. On the main thread, the
 * shared contacts list held by SectionedContactAdapter is replaced in place, the empty view is
 * toggled, and the host MainActivity's contactCountView gets the count. The first load only reads
 * the stored list, while a pull to refresh syncs from the device first.
 */
package dialer.emojiphonedialer.contacts.Fragments;

import android.content.Context;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tonicartos.superslim.LayoutManager;

import dialer.emojiphonedialer.contacts.Activity.MainActivity;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.adapters.SectionedContactAdapter;
import dialer.emojiphonedialer.contacts.model.Contact;
import dialer.emojiphonedialer.contacts.model.ContactLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * All synced contacts in sections by Contact.getSectionName, a header entry before each section's
 * first contact, laid out by the SuperSLIM LayoutManager. A pull to refresh syncs again.
 */
public class ContactsFragment extends Fragment {

    /**
     * Gson needs the TypeToken to keep the Contact element type of the stored list.
     */
    Type contactListType = new TypeToken<List<Contact>>() {
    }.getType();
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set in onAttach, before onCreateView uses it for the adapter.
     */
    private MainActivity activity;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;

    private SectionedContactAdapter adapter;
    /**
     * This is the same list object as the adapter's, so updates clear and refill it.
     */
    private ArrayList<Contact> contacts;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is MainActivity, whose drawer shows the contact count.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contacts_fragment, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.contactsRecyclerView);
        emptyView = (LinearLayout) rootView.findViewById(R.id.noContacts);

        recyclerView.setLayoutManager(new LayoutManager(getActivity()));
        contacts = new ArrayList<>();
        // Headers inline and sticking to the top, as on the Favorites tab.
        adapter = new SectionedContactAdapter(activity,
                LayoutManager.LayoutParams.HEADER_INLINE | LayoutManager.LayoutParams.HEADER_STICKY, contacts);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing true makes the task run cacheAllContacts before reading, so a pull picks
                // up device changes.
                new GetContactsList(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // The first load passes false and shows whatever the last sync stored.
        new GetContactsList(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    /**
     * Reads the stored contact list (after syncing it again when asked) and builds the entries in
     * the background; the shown list is replaced on the main thread.
     */
    public class GetContactsList extends AsyncTask<Void, Void, ArrayList<Contact>> {
        private final boolean sync;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the main thread.
         */
        private int contactCount;

        GetContactsList(boolean sync) {
            this.sync = sync;
        }

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... voids) {
            if (sync) {
                // No listener is passed here, because the count comes from the list read back
                // below.
                new ContactLoader(activity).cacheAllContacts(null);
            }
            ArrayList<Contact> stored;
            try {
                if (!PreferenceManager.getContactListData().equals("")) {
                    stored = new Gson().fromJson(PreferenceManager.getContactListData(), contactListType);
                } else {
                    stored = new ArrayList<>();
                }
            } catch (Exception e) {
                stored = new ArrayList<>();
            }
            // This is the real contact count, taken before headers are added, so the entries list
            // is longer.
            contactCount = stored.size();

            // The stored list is in name order, so each section's contacts are together.
            ArrayList<Contact> entries = new ArrayList<>();
            // headerNumber alternates 0, 1, 0 and so on from one section to the next, starting at
            // -1 so the first header gets 0. headerIndex is the current header's position in
            // entries.
            int headerNumber = -1;
            int headerIndex = 0;
            String name = "";
            for (Contact obj : stored) {
                String section = obj.getSectionName();
                try {
                    // For stored contacts Ann, Amy and Bob in sections A, A and B, entries become:
                    // header A (sortKey 0, rank 0), Ann and Amy (0, 0), header B (sortKey 1, rank
                    // 3), Bob (1, 3).
                    if (!TextUtils.equals(name, section)) {
                        headerNumber = (headerNumber + 1) % 2;
                        headerIndex = entries.size();
                        // The header reuses the first contact's other fields, and only title,
                        // visible, sortKey and rank set it apart from a row.
                        Contact header = (Contact) obj.clone();
                        header.setTitle(section);
                        header.visible = true;
                        header.sortKey = headerNumber;
                        header.rank = headerIndex;
                        entries.add(header);
                        name = section;
                    }
                    // Rows carry their header's sortKey and rank.
                    Contact contact = (Contact) obj.clone();
                    contact.setTitle(obj.getName());
                    contact.visible = false;
                    contact.sortKey = headerNumber;
                    contact.rank = headerIndex;
                    entries.add(contact);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            return entries;
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> entries) {
            swipeRefreshLayout.setRefreshing(false);
            contacts.clear();
            contacts.addAll(entries);
            adapter.notifyDataSetChanged();
            // Uses contactCount rather than the entries size, though both are empty together.
            emptyView.setVisibility(contactCount > 0 ? View.GONE : View.VISIBLE);

            // Shown as "( N )" in the drawer, the same way MainActivity shows the block count.
            if (contactCount > 0) {
                activity.contactCountView.setVisibility(View.VISIBLE);
                activity.contactCountView.setText("( " + contactCount + " )");
            } else {
                activity.contactCountView.setVisibility(View.GONE);
            }
        }
    }
}
