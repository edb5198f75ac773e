/*
 * Binds a list of contacts to a superslim grid. Contacts flagged visible are section headers (view
 * type 1) and the others are favorite tiles. bindItem gives headers the shared headerDisplay and
 * marginsFixed settings and gives tiles a call-on-tap listener and an avatar. It then writes grid
 * layout params whose section start is the contact's rank. setHeaderDisplay and setMarginsFixed
 * update the shared fields and rebind only header positions.
 */
package dialer.emojiphonedialer.contacts.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tonicartos.superslim.GridSLM;

import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.ContactUtils;
import dialer.emojiphonedialer.contacts.Widgets.LetterTileDrawer;
import dialer.emojiphonedialer.contacts.model.Contact;

import java.util.ArrayList;

public class FavoritesAdapter extends RecyclerView.Adapter
{
    /**
     * Kept by reference, so the caller must notify the adapter after changing it.
     */
    private final ArrayList<Contact> items;
    private final Context context;
    private final LetterTileDrawer letterTileDrawer;
    /**
     * Pixel size from letter_tile_size, used for both tile width and height.
     */
    private final int tileSize;

    /**
     * False until setMarginsFixed is called.
     */
    private boolean marginsFixed;

    /**
     * Read only by header rows while binding. Change it through setHeaderDisplay so that headers are
     * revisited.
     */
    int headerDisplay;

    public FavoritesAdapter(Context context, ArrayList<Contact> items)
    {
        this.context = context;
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
        bindItem((FavoriteViewHolder) viewHolder, i);
    }

    public FavoriteViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        View itemView;
        // Type 1 marks a header, as getItemViewType returns for visible contacts.
        if (viewType == 1) {
            itemView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.list_header_item, parent, false);
        } else {
            itemView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.favoriteslist_line_item, parent, false);
        }


        return new FavoriteViewHolder(itemView);
    }

    public void bindItem(FavoriteViewHolder holder, int position)
    {
        final Contact contact = items.get(position);
        View itemView = holder.itemView;

        // Headers and tiles both show label, while the avatar fallback uses the display name.
        holder.nameView.setText(contact.label);
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());

        if (contact.visible) {
            // Text size is in scaled pixels, so header titles are 16sp.
            holder.nameView.setTextSize(16);
            lp.headerDisplay = headerDisplay;

            if (!lp.isHeaderInline() && (!marginsFixed || lp.isHeaderOverlay())) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            // Both flags follow marginsFixed: they are true only while margins are not fixed.
            lp.headerEndMarginIsAuto = !marginsFixed;
            lp.headerStartMarginIsAuto = !marginsFixed;

        } else {
            // Only tile holders get this listener. RecyclerView recycles holders per view type, so
            // a header holder is never one that carried it. Tapping dials the primary phone
            // number.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactUtils.callNumber(context, contact.getPrimaryPhoneNumber());
                }
            });

            // With a photo, the name tile is drawn only if the loader calls onError(). Without a
            // photo it is drawn at once. The fallback icon is white in the first case and blue in
            // the second.
            if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {

                Picasso.with(context)
                        .load(contact.getStrPhoto())
                        .into(holder.avatarView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                try {
                                    // Runs only after Picasso reports that the photo failed to
                                    // load. position and holder are the ones captured at this
                                    // bind.
                                    if (contact.getDisplayName() != null) {
                                        String[] nameParts = contact.getDisplayName().split(" ");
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
                    if (contact.getDisplayName() != null) {
                        String[] nameParts = contact.getDisplayName().split(" ");
                        loadAvatar(nameParts, position, holder);
                    } else {
                        holder.avatarView.setImageResource(R.drawable.ic_user_default_blue);
                    }
                } catch (Exception e) {
                    holder.avatarView.setImageResource(R.drawable.ic_user_default_blue);
                }
            }

        }

        // Unlike the call history list, entries here go into grid sections, with grid_column_width
        // as the column width.
        lp.setSlm(GridSLM.ID);
        lp.setColumnWidth(context.getResources().getDimensionPixelSize(R.dimen.grid_column_width));


        // rank is given as the adapter position where this contact's section starts.
        lp.setFirstPosition(contact.rank);

        itemView.setLayoutParams(lp);
    }

    /**
     * Picks the avatar from the split name. A first word starting with a digit or '+' gets the
     * plain default tile. Otherwise the initials of the first two words are used: "Ann Lee" gives
     * "AL" and "Ann" gives "A". If the first word is empty, as for "" or " Ann", the row gets the
     * plain default icon.
     */
    private void loadAvatar(String[] nameArray, int position, FavoriteViewHolder holder)
    {
        if (nameArray.length > 0) {
            try {
                if (nameArray[0].length() > 0) {
                    char c = nameArray[0].charAt(0);
                    // For example, "+1 555" or "2nd Floor" gets the default tile keyed by the
                    // position string.
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            Bitmap icon = letterTileDrawer.getDefaultTile("" + position, tileSize, tileSize);

                            holder.avatarView.setImageBitmap(icon);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileDrawer letterTileDrawer = new LetterTileDrawer(context);
                        Bitmap icon;
                        // Words come from split(" "), so "Ann  Lee" with two spaces has an empty
                        // second word and falls back to the single initial "A".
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
                            nameArray[1].replaceAll(" ","");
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
                } else {
                    holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            // A name made only of spaces, such as " ", splits into an empty array and ends up
            // here.
            holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // visible picks header (1) versus tile (0), the values createItemViewHolder checks.
        return items.get(position).visible ? 1 : 0;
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
        // Scans all positions and notifies each header on its own, leaving tile bindings
        // untouched.
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).visible) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Header and tile layouts share this holder. Only the text and profile image views are looked
     * up.
     */
    class FavoriteViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameView;
        private ImageView avatarView;

        public FavoriteViewHolder(View itemView)
        {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text);
            avatarView = (ImageView) itemView.findViewById(R.id.ivProfile);
        }

        @Override
        public String toString()
        {
            // Returns the bound label text.
            return nameView.getText().toString();
        }

    }

}
