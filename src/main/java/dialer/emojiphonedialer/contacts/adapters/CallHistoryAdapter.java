/*
 * Binds a list of call log entries to a RecyclerView laid out by superslim. Entries flagged
 * isHeader become section headers and the rest become call rows. getItemViewType turns the flag
 * into view type 1 or 0, and createItemViewHolder inflates the matching layout. bindItem fills the
 * holder and rebuilds the item's layout params, taking the section start from rank. Header binding
 * reads the shared headerDisplay and marginsFixed fields, so setHeaderDisplay and setMarginsFixed
 * rebind every header position after changing them.
 */
package dialer.emojiphonedialer.contacts.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import dialer.emojiphonedialer.contacts.Activity.UserProfileActivity;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.ContactUtils;
import dialer.emojiphonedialer.contacts.Widgets.LetterTileDrawer;
import dialer.emojiphonedialer.contacts.calllog.CallLogEntry;

import java.util.ArrayList;

/**
 * Call history grid for the superslim GridSLM layout. Entries with isHeader set are headers
 * (view type 1). The rest are call rows with a label, time, call count, up to three call-type
 * icons and an avatar.
 */
public class CallHistoryAdapter extends RecyclerView.Adapter
{
    /**
     * The caller's list is kept by reference and positions index straight into it, so the caller
     * must notify the adapter after changing it.
     */
    private final ArrayList<CallLogEntry> items;
    private final Context context;
    /**
     * Draws the default tile for labels that start with a digit or '+'. Letter tiles come from a
     * drawer made inside loadAvatar.
     */
    private final LetterTileDrawer letterTileDrawer;
    /**
     * Pixel size from the letter_tile_size dimension, used as both width and height of every tile.
     */
    private final int tileSize;

    /**
     * False until setMarginsFixed is called, and read only when binding headers.
     */
    private boolean marginsFixed;

    /**
     * Copied into each header's GridSLM headerDisplay during binding. Change it through
     * setHeaderDisplay so that headers are rebound.
     */
    int headerDisplay;

    /**
     * Unlike the favorites grid, the header display is given up front. setHeaderDisplay can still
     * change it later.
     */
    public CallHistoryAdapter(Context context, int headerDisplay, ArrayList<CallLogEntry> items)
    {
        this.context = context;
        this.headerDisplay = headerDisplay;
        this.items = items;

        letterTileDrawer = new LetterTileDrawer(context);

        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        bindItem((CallHistoryViewHolder) viewHolder, i);
    }

    public CallHistoryViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        View itemView;
        // Type 1 comes from getItemViewType for headers; any other value gets the call row layout.
        if (viewType == 1) {
            itemView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.list_header_item, parent, false);
        } else {
            itemView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.callhistorylist_line_item, parent, false);
        }


        // The holder looks up every row view by ID. Any ID absent from the inflated layout leaves
        // that field null, and header binding uses only nameView.
        return new CallHistoryViewHolder(itemView);
    }

    public void bindItem(CallHistoryViewHolder holder, int position)
    {
        final CallLogEntry callLogEntry = items.get(position);
        View itemView = holder.itemView;

        // The label falls back from name to formatted number to raw number, so an entry with an
        // empty name shows its formatted number. Headers take the same path, so their title is the
        // entry's name.
        String nameText;
        if (callLogEntry.getName() != null && !callLogEntry.getName().equalsIgnoreCase("")) {
            nameText = callLogEntry.getName();
        }else if (callLogEntry.getFormattedNumber() != null && !callLogEntry.getFormattedNumber().equalsIgnoreCase("")){
            nameText = callLogEntry.getFormattedNumber();
        } else {
            nameText = callLogEntry.getNumber();
        }
        holder.nameView.setText(nameText);

        // Starts from the view's current params, which are written back to the view at the end of
        // binding.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());

        if (callLogEntry.isHeader) {
            // setTextSize with one argument uses scaled pixels, so header titles are 16sp.
            holder.nameView.setTextSize(16);
            lp.headerDisplay = headerDisplay;

            // Inline headers are always full width. A non-inline header wraps its content unless
            // margins are fixed and it is not an overlay; for example, a non-inline, non-overlay
            // header with fixed margins is full width.
            if (!lp.isHeaderInline() && (!marginsFixed || lp.isHeaderOverlay())) {
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;

            } else {
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            }

            // Both flags follow marginsFixed: they are true only while margins are not fixed.
            lp.headerEndMarginIsAuto = !marginsFixed;
            lp.headerStartMarginIsAuto = !marginsFixed;
        } else {
            // Listeners are set on every bind because holders are recycled and each closure must
            // capture this entry. Tapping the details dials the raw number, not the displayed
            // label.
            holder.detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactUtils.callNumber(context, callLogEntry.getNumber());
                }
            });

            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the profile screen keyed by the raw number, with the "From" extra
                    // naming this list as the source.
                    Intent userProfile = new Intent(context, UserProfileActivity.class);
                    userProfile.putExtra("From", "CallHistory");
                    userProfile.putExtra("contactNumber", callLogEntry.getNumber());

                    context.startActivity(userProfile);
                }
            });

            // The empty text is set explicitly so that a recycled holder does not keep a previous
            // entry's time.
            if (callLogEntry.getDateText() != null && !callLogEntry.getDateText().equals("")) {
                holder.callTimeView.setText(callLogEntry.getDateText());
            } else {
                holder.callTimeView.setText("");
            }

            // getCallTypes() holds one call-type string per call. "Outgoing" and "Incoming" get
            // their own icons, and any other value gets the missed-call icon. A count appears only
            // above three calls, e.g. five calls show "(5),". Any exception in this block leaves
            // the icons as they were, and binding continues.
            try {
                if (callLogEntry.getCallTypes().size() > 3) {
                    holder.callCountView.setVisibility(View.VISIBLE);
                    holder.callCountView.setText("(" + callLogEntry.getCallTypes().size() + "),");
                } else {
                    // Hidden explicitly so that a recycled holder that showed a count does not
                    // keep it.
                    holder.callCountView.setVisibility(View.GONE);
                }

                // Only the first three entries get icons. Each pass hides the later icons and then
                // shows those up to i. For example, two entries end with icons one and two visible
                // and icon three gone.
                for (int i = 0; i < callLogEntry.getCallTypes().size(); i++) {
                    if (i < 3) {
                        if (i == 0) {
                            if (callLogEntry.getCallTypes().get(i).equals("Outgoing")) {
                                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_outgoingcall);
                            } else if (callLogEntry.getCallTypes().get(i).equals("Incoming")) {
                                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_incomingcall);
                            } else {
                                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_misscalled);
                            }
                            holder.callTypeIcon.setVisibility(View.VISIBLE);
                            holder.callTypeIcon2.setVisibility(View.GONE);
                        } else {
                            holder.callTypeIcon2.setVisibility(View.GONE);
                            holder.callTypeIcon3.setVisibility(View.GONE);
                        }

                        // On pass 0 the else branch here hides icon three. On pass 1 the earlier
                        // else hides icons two and three before icon two is shown again.
                        if (i == 1) {

                            if (callLogEntry.getCallTypes().get(i).equals("Outgoing")) {
                                holder.callTypeIcon2.setBackgroundResource(R.drawable.iv_outgoingcall);
                            } else if (callLogEntry.getCallTypes().get(i).equals("Incoming")) {
                                holder.callTypeIcon2.setBackgroundResource(R.drawable.iv_incomingcall);
                            } else {
                                holder.callTypeIcon2.setBackgroundResource(R.drawable.iv_misscalled);
                            }
                            holder.callTypeIcon.setVisibility(View.VISIBLE);
                            holder.callTypeIcon2.setVisibility(View.VISIBLE);
                        } else {
                            holder.callTypeIcon3.setVisibility(View.GONE);
                        }

                        // Only the third pass gets here, and it ends with all three icons visible.
                        // For example, types Incoming, Outgoing, Missed show the incoming,
                        // outgoing and missed icons in that order.
                        if (i == 2) {

                            if (callLogEntry.getCallTypes().get(i).equals("Outgoing")) {
                                holder.callTypeIcon3.setBackgroundResource(R.drawable.iv_outgoingcall);
                            } else if (callLogEntry.getCallTypes().get(i).equals("Incoming")) {
                                holder.callTypeIcon3.setBackgroundResource(R.drawable.iv_incomingcall);
                            } else {
                                holder.callTypeIcon3.setBackgroundResource(R.drawable.iv_misscalled);
                            }
                            holder.callTypeIcon.setVisibility(View.VISIBLE);
                            holder.callTypeIcon2.setVisibility(View.VISIBLE);
                            holder.callTypeIcon3.setVisibility(View.VISIBLE);
                        }

                    }
                }
            } catch (Exception e) {
            }


            // With a photo URI, the name tile is drawn only if the loader calls onError(). Without
            // one it is drawn at once. nameForAvatar carries the label into the callback.
            if (callLogEntry.getPhotoUri() != null && !callLogEntry.getPhotoUri().equals("")) {

                // Copied to a final local because the callback runs later, only after the load has
                // failed.
                final String nameForAvatar = nameText;
                Picasso.with(context)
                        .load(callLogEntry.getPhotoUri())
                        .into(holder.avatarView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                try {
                                    if (nameForAvatar != null) {
                                        String[] nameParts = nameForAvatar.split(" ");
                                        loadAvatar(nameParts, position, holder);
                                    } else {
                                        holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception e) {
                                    holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                                }
                            }
                        });
            } else {
                try {
                    // nameText is null only when the name and formatted number are empty and the
                    // raw number is null.
                    if (nameText != null) {
                        String[] nameParts = nameText.split(" ");
                        loadAvatar(nameParts, position, holder);
                    } else {
                        holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception e) {
                    holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                }
            }
        }

        // Every entry, header or row, is placed in a linear section, and the column width is still
        // set from grid_column_width.
        lp.setSlm(LinearSLM.ID);
        lp.setColumnWidth(context.getResources().getDimensionPixelSize(R.dimen.grid_column_width));

        // rank is given as the adapter position where this entry's section starts.
        lp.setFirstPosition(callLogEntry.rank);

        itemView.setLayoutParams(lp);
    }

    /**
     * Splits happen on single spaces, so "Ann Lee" gives "AL", while "Ann  Lee" (two spaces) has
     * an empty second word and gives "A". A first word starting with a digit or '+', such as "+1
     * 555", gets the default tile. Any exception ends in the white default icon.
     */
    private void loadAvatar(String[] nameArray, int position, CallHistoryViewHolder holder)
    {
        if (nameArray.length > 0) {
            try {
                if (nameArray[0].length() > 0) {
                    char c = nameArray[0].charAt(0);
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            // The position is passed as the tile's key string; for example,
                            // position 7 passes "7".
                            Bitmap icon = letterTileDrawer.getDefaultTile("" + position, tileSize, tileSize);

                            holder.avatarView.setImageBitmap(icon);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileDrawer letterTileDrawer = new LetterTileDrawer(context);
                        Bitmap icon;
                        if (nameArray.length >= 2 && nameArray[0].length() > 0 && nameArray[1].length() > 0) {
                            icon = letterTileDrawer.getLetterTile(
                                    String.valueOf(nameArray[0].charAt(0)) + String.valueOf(nameArray[1].charAt(0)),
                                    "" + position,
                                    tileSize,
                                    tileSize);
                        } else if (nameArray[0] != null && nameArray[0].length() > 0) {
                            icon = letterTileDrawer.getLetterTile(
                                    String.valueOf(nameArray[0].charAt(0)),
                                    "" + position,
                                    tileSize,
                                    tileSize);


                        } else if (nameArray[1] != null && nameArray[1].length() > 0) {
                            nameArray[1].replaceAll(" ", "");
                            icon = letterTileDrawer.getLetterTile(
                                    String.valueOf(nameArray[1].charAt(0)),
                                    "" + position,
                                    tileSize,
                                    tileSize);

                        } else {
                            icon = letterTileDrawer.getLetterTile("##", "" + position, tileSize, tileSize);
                        }

                        holder.avatarView.setImageBitmap(icon);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            // A label made only of spaces, such as " ", splits into an empty array and gets the
            // white default icon.
            holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // isHeader decides header (1) versus row (0). createItemViewHolder relies on these
        // values.
        return items.get(position).isHeader ? 1 : 0;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Only header rows read headerDisplay and marginsFixed, so only header positions are revisited.
     */
    public void setHeaderDisplay(int headerDisplay)
    {
        this.headerDisplay = headerDisplay;
        refreshHeaders();
    }

    public void setMarginsFixed(boolean marginsFixed)
    {
        this.marginsFixed = marginsFixed;
        refreshHeaders();
    }

    private void refreshHeaders()
    {
        // Scans every position and notifies each header on its own, so row holders keep their
        // bindings.
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).isHeader) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Shared by the header and row layouts. The enclosing adapter reads its private fields
     * directly.
     */
    class CallHistoryViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameView;
        private TextView callTimeView;
        private TextView callCountView;
        private ImageView avatarView;
        private LinearLayout detailView;
        ImageView callTypeIcon;
        ImageView callTypeIcon2;
        ImageView callTypeIcon3;

        public CallHistoryViewHolder(View itemView)
        {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text);
            callCountView = (TextView) itemView.findViewById(R.id.txtCallCount);
            callTimeView = (TextView) itemView.findViewById(R.id.txtCallTime);
            avatarView = (ImageView) itemView.findViewById(R.id.ivProfile);
            detailView = (LinearLayout) itemView.findViewById(R.id.detailLayout);
            callTypeIcon = (ImageView) itemView.findViewById(R.id.ivCallType);
            callTypeIcon2 = (ImageView) itemView.findViewById(R.id.ivCallType1);
            callTypeIcon3 = (ImageView) itemView.findViewById(R.id.ivCallType2);
        }

        @Override
        public String toString()
        {
            // Returns the bound label text.
            return nameView.getText().toString();
        }

    }

}
