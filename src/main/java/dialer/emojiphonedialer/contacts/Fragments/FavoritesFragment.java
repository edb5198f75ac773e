/*
 * Loads contacts from ContactLoader on a background task and shows them in a sectioned
 * RecyclerView, with pull-to-refresh and a "no favorites" view when nothing comes back.
 * onCreateView inflates the layout, and initViews builds the adapter over the shared contacts list
 * and sets the header flags; then loadFavorites starts a GetFavoritesList task. That task clears
 * the list and, while walking the loaded contacts, inserts a header entry before each new section
 * name. Every change to the list is posted to the UI thread in order. The header and margin
 * setters change headerMode or marginsFixed and push the value to the adapter, so they work only
 * after initViews has created it.
 */
package dialer.emojiphonedialer.contacts.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.tonicartos.superslim.LayoutManager;

import dialer.emojiphonedialer.contacts.Activity.MainActivity;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.adapters.FavoritesAdapter;
import dialer.emojiphonedialer.contacts.model.Contact;
import dialer.emojiphonedialer.contacts.model.ContactLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment
{

    public static String data3 = "call2loc/1";
    /**
     * Captures the generic type List<Contact> at runtime through an anonymous TypeToken subclass,
     * in the form Gson needs to deserialize a generic list.
     */
    Type contactListType = new TypeToken<List<Contact>>()
    {
    }.getType();
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    private MainActivity activity;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;

    private FavoritesAdapter adapter;
    private ArrayList<Contact> contacts;

    private GetFavoritesList favoritesTask;
    private boolean marginsFixed;
    /**
     * Bit set of SuperSLiM LayoutParams header flags; the overlay and sticky bits are tested and
     * toggled one at a time by the methods below.
     */
    private int headerMode;

    public boolean areHeadersOverlaid() {
        return (headerMode & LayoutManager.LayoutParams.HEADER_OVERLAY) != 0;
    }

    /**
     * @return True if the group's headers are sticking to the top of the view port.
     */
    public boolean areHeadersSticky() {
        return (headerMode & LayoutManager.LayoutParams.HEADER_STICKY) != 0;
    }

    /**
     * @return True if the left/right margins are fixed.
     */
    public boolean areMarginsFixed() {
        return marginsFixed;
    }

    public int getHeaderMode() {
        return headerMode;
    }

    public void setHeaderMode(int mode) {
        // Keeps whatever overlay and sticky bits are already set and ORs the new mode onto them.
        // For example, with STICKY set and mode INLINE, the result is INLINE|STICKY. Throws
        // NullPointerException if called before initViews creates the adapter.
        headerMode = mode | (LayoutManager.LayoutParams.HEADER_OVERLAY & headerMode)
                | (headerMode & LayoutManager.LayoutParams.HEADER_STICKY);
        adapter.setHeaderDisplay(headerMode);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
        if (context != null)
        {
            // The cast assumes the host is a MainActivity; any other host throws
            // ClassCastException.
            activity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.favorites_fragment, container, false);
        // Re-reads the context here as well, so the adapter built in initViews gets the current
        // activity.
        context = getActivity();
        activity = (MainActivity) context;

        initViews();
        // Each pull starts a new GetFavoritesList task, unless one is still running.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadFavorites();
            }
        });
        loadFavorites();
        return rootView;
    }

    public void setHeadersOverlaid(boolean overlaid) {
        headerMode = overlaid
                ? (headerMode | LayoutManager.LayoutParams.HEADER_OVERLAY)
                : (headerMode & ~LayoutManager.LayoutParams.HEADER_OVERLAY);
        adapter.setHeaderDisplay(headerMode);
    }

    public void setHeadersSticky(boolean sticky) {
        headerMode = sticky
                ? (headerMode | LayoutManager.LayoutParams.HEADER_STICKY)
                : (headerMode & ~LayoutManager.LayoutParams.HEADER_STICKY);
        adapter.setHeaderDisplay(headerMode);
    }

    public void setMarginsFixed(boolean marginsFixed) {
        this.marginsFixed = marginsFixed;
        adapter.setMarginsFixed(marginsFixed);
    }

    private void initViews()
    {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.favoritesRecyclerView);

        recyclerView.setLayoutManager(new LayoutManager(getActivity()));
        contacts = new ArrayList<>();
        emptyView = (LinearLayout) rootView.findViewById(R.id.noFavorites);
        // The adapter keeps this same list instance, so later code must mutate contacts rather
        // than reassign it.
        adapter = new FavoritesAdapter(context, contacts);
        // headerMode is still 0 here, so it becomes just HEADER_INLINE; this must come after the
        // adapter is created because the setter calls into it.
        setHeaderMode(LayoutManager.LayoutParams.HEADER_INLINE);
        adapter.setMarginsFixed(marginsFixed);
        adapter.setHeaderDisplay(headerMode);
        // Resulting state: margins not fixed, headers inline, not overlaid, and sticky.
        setMarginsFixed(false);
        setHeadersOverlaid(false);
        setHeadersSticky(true);
        recyclerView.setAdapter(adapter);
    }

    private void loadFavorites()
    {
        // A pull while a load is still running is left to that load, so two tasks never fill the
        // list at once.
        if (favoritesTask != null && favoritesTask.getStatus() != AsyncTask.Status.FINISHED)
            return;
        favoritesTask = new GetFavoritesList();
        if (favoritesTask != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                favoritesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                favoritesTask.execute();
    }

    public class GetFavoritesList extends AsyncTask<Void, Void, Void>
    {
        private ContactLoader fetcher;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the spinner shows and the loader exists
            // before doInBackground starts.
            swipeRefreshLayout.setRefreshing(true);
            fetcher = new ContactLoader(activity);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Runs on the background thread; the result may be null, which the branch below treats
            // like an empty list.
            ArrayList<Contact> contactList = fetcher.loadContacts(null);
            // The list is refilled in place rather than replaced, since this is the instance
            // handed to the adapter in initViews. It is changed only on the UI thread, where the
            // adapter reads it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    contacts.clear();
                    adapter.notifyDataSetChanged();
                }
            });
            if (contactList != null) {
                if (contactList.size() > 0) {
                    int headerCount = 0;
                    int i = 0;
                    int headerNumber = -1;
                    String name = "";
                    // Assumes contacts arrive grouped by section name: each time the name differs
                    // from the previous one, a header entry is emitted first. Trace for sections
                    // A, A, B: header A and both A contacts get rank 0, and header B and the B
                    // contact get rank 3. Each rank is the list index of its section's header
                    // (0=H, 1=A, 2=A, 3=H).
                    for (int position = 0; position < contactList.size(); position++) {
                        Contact obj = contactList.get(position);
                        String section = obj.getSectionName();
                        boolean newSection = !TextUtils.equals(name, section);
                        if(newSection)
                        {
                            // Start of a new section: insert a header entry before the contact
                            headerNumber = (headerNumber + 1) % 2;
                            // The header's index in the adapter list is its contact position plus
                            // the number of headers inserted before it.
                            i = position + headerCount;
                            headerCount++;
                            try
                            {
                                // The header is a clone of the section's first contact whose title
                                // is replaced by the section name.
                                final Contact contact  = (Contact) obj.clone();
                                contact.setTitle(section);
                                contact.visible = true;
                                contact.sortKey = headerNumber;
                                contact.rank = i;
                                name = section;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        contacts.add(contact);
                                        adapter.notifyItemInserted(contacts.size() - 1);
                                        // The spinner stops as soon as the first item arrives
                                        // rather than waiting for the whole load.
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                            catch (Exception ex)
                            {
                                // Records the section even when cloning fails, so a section whose
                                // header could not be built is not retried for each of its
                                // contacts.
                                name = section;
                            }
                        }
                        try
                        {
                            final Contact contact  = (Contact) obj.clone();
                            contact.setTitle(obj.getName());
                            // Contact entries carry visible=false and the section's header number
                            // and rank, which ties them to the header above them.
                            contact.visible = false;
                            contact.sortKey = headerNumber;
                            contact.rank = i;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // The empty view is hidden once any contact row is added.
                                    emptyView.setVisibility(View.GONE);
                                    contacts.add(contact);
                                    adapter.notifyItemInserted(contacts.size() - 1);
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    });
            }
            else
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // onPostExecute is posted to the UI thread after every runnable queued from
            // doInBackground, so the final refresh sees the complete list.
            swipeRefreshLayout.setRefreshing(false);
            adapter.notifyDataSetChanged();
        }
    }
}
