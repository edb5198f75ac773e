/*
 * Binds a sectioned contact list for the SuperSLIM layout manager, where rows with the visible
 * flag set are section headers and the rest are contacts. Every bound row gets GridSLM layout
 * params with the linear section manager, the grid_column_width dimension, and a section first
 * position taken from the contact's rank. Header rows also take the current headerDisplay and
 * marginsFixed settings; setHeaderDisplay and setMarginsFixed change those and rebind only the
 * header rows through refreshSections. Contact rows open the profile screen on tap and show a
 * Picasso photo or an initials tile.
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
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import dialer.emojiphonedialer.contacts.Activity.UserProfileActivity;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Widgets.LetterTileDrawer;
import dialer.emojiphonedialer.contacts.model.Contact;

import java.util.ArrayList;

public class SectionedContactAdapter extends RecyclerView.Adapter<SectionedContactAdapter.SectionViewHolder> {

    private final Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up once the
     * adapter is notified.
     */
    private final ArrayList<Contact> contacts;
    private final LetterTileDrawer tileProvider;
    private final int tileSize;

    /**
     * headerDisplay and marginsFixed are used only when binding header rows. Changing them rebinds only
     * those rows.
     */
    int headerDisplay;
    private boolean marginsFixed;

    /**
     * headerDisplay is a SuperSLIM header display value copied onto each header's layout params;
     * marginsFixed starts false, so header margins start automatic.
     */
    public SectionedContactAdapter(Context context, int headerDisplay, ArrayList<Contact> contacts) {
        this.context = context;
        this.headerDisplay = headerDisplay;
        this.contacts = contacts;
        tileProvider = new LetterTileDrawer(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public SectionViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        int layoutRes;
        if (viewType == 1) {
            layoutRes = R.layout.list_header_item;
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(layoutRes, parent, false);
            return new SectionViewHolder(root);
        } else {
            layoutRes = R.layout.list_line_item;
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(layoutRes, parent, false);
            return new SectionViewHolder(root);
        }

    }


    @Override
    public void onBindViewHolder(SectionViewHolder holder, final int position) {
        final Contact contact = contacts.get(position);
        View itemView = holder.itemView;
        holder.nameText.setText(contact.label);

        // Wraps the inflated view's params in GridSLM params, which carry the section settings the
        // layout manager reads.
        final GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        // Header rows get the header display and margins state, but no click listener or avatar.
        if (contact.visible) {
            lp.headerDisplay = headerDisplay;
            // Example: an inline header, or a non-overlay header with fixed margins, spans the
            // full width; an overlay header wraps its content.
            if (lp.isHeaderInline() || (marginsFixed && !lp.isHeaderOverlay())) {
                lp.width = GridSLM.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = GridSLM.LayoutParams.WRAP_CONTENT;
            }
            // Margins are automatic exactly when they are not fixed, so setMarginsFixed(true)
            // turns off both the start and end auto margins.
            lp.headerEndMarginIsAuto = !marginsFixed;
            lp.headerStartMarginIsAuto = !marginsFixed;
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the same extras as ContactListAdapter: "From" = "Contact" and the
                    // contact id.
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID",contact.getContactId());
                    context.startActivity(intent);
                }
            });


            // Avatar
            if (contact.getPhoto() != null && !contact.getPhoto().equals("")) {
                Picasso.with(context).load(contact.getPhoto()).into(holder.avatar, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        try {
                            if (contact.getName() != null) {
                                String[] nameParts = contact.getName().split(" ");
                                setSectionAvatar(nameParts, position, holder);
                            } else {
                                holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception ex) {
                            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                });
            } else {
                // Without a photo, the blue default icon covers a null name or an exception,
                // unlike the white icon on the Picasso error path.
                try {
                    if (contact.getName() != null) {
                        String[] nameParts = contact.getName().split(" ");
                        setSectionAvatar(nameParts, position, holder);
                    } else {
                        holder.avatar.setImageResource(R.drawable.ic_user_default_blue);
                    }
                } catch (Exception ex) {
                    holder.avatar.setImageResource(R.drawable.ic_user_default_blue);
                }
            }
        }

        // Applied to headers and contacts alike after the branch above. setFirstPosition takes
        // contact.rank, so rank must hold the adapter position of the row that opens the section.
        // Example: with a header at 0 and contacts at 1 to 3, all four carry rank 0, and the next
        // header at 4 carries rank 4.
        lp.setSlm(LinearSLM.ID);
        lp.setColumnWidth(context.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        lp.setFirstPosition(contact.rank);
        // Setting the params back on the view is what hands the updated section settings to the
        // layout manager.
        itemView.setLayoutParams(lp);
    }


    /**
     * A name starting with a digit or '+' gets a plain tile keyed by the position string.
     * Otherwise two words give two initials ("Ann Lee" -> "AL"), and one word gives one. A first
     * word that is empty gets the plain default icon.
     */
    private void setSectionAvatar(String nameParts[], int position, SectionViewHolder holder) {
        Bitmap contactAvatar;
        if (nameParts.length > 0) {
            try {
                if ((nameParts[0].length() > 0)) {
                    char c = nameParts[0].charAt(0);
                    // Example: a name "911" at position 2 leads to getDefaultTile("2", tileSize,
                    // tileSize).
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            contactAvatar = tileProvider.getDefaultTile(position + "", tileSize, tileSize);
                            holder.avatar.setImageBitmap(contactAvatar);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        // A new LetterTileDrawer is made for each letter tile; the digit case
                        // above reuses tileProvider.
                        LetterTileDrawer letterTileDrawer = new LetterTileDrawer(context);
                        if (nameParts.length >= 2 && nameParts[0].length() > 0 && nameParts[1].length() > 0) {

                            String firstNameWithCharacter = String.valueOf(nameParts[0].charAt(0));
                            String lastNameWithCharacter = String.valueOf(nameParts[1].charAt(0));
                            contactAvatar = letterTileDrawer.getLetterTile(firstNameWithCharacter + lastNameWithCharacter, position + "", tileSize, tileSize);
                            holder.avatar.setImageBitmap(contactAvatar);
                        } else if (nameParts[0] != null && nameParts[0].length() > 0) {
                            char firstCharacter = nameParts[0].charAt(0);                                             //calculating first character i.e, first letter of first word
                            contactAvatar = letterTileDrawer.getLetterTile(String.valueOf(firstCharacter), position + "", tileSize, tileSize);
                            holder.avatar.setImageBitmap(contactAvatar);
                        } else if (nameParts[1] != null && nameParts[1].length() > 0) {
                            char lastCharacter = nameParts[1].replaceAll(" ", "").charAt(0);
                            contactAvatar = letterTileDrawer.getLetterTile(String.valueOf(lastCharacter), position + "", tileSize, tileSize);
                            holder.avatar.setImageBitmap(contactAvatar);
                        } else {
                            contactAvatar = letterTileDrawer.getLetterTile("##", position + "", tileSize, tileSize);
                            holder.avatar.setImageBitmap(contactAvatar);
                        }

                    }
                } else {
                    holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                holder.avatar.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
        }

    }

    /**
     * Type 1, for rows with the visible flag set, selects list_header_item in onCreateViewHolder;
     * other rows use list_line_item.
     */
    @Override
    public int getItemViewType(int position) {
        if (contacts.get(position).visible) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Stores the new display setting and rebinds header rows only; contact rows keep their params
     * until they are bound again.
     */
    public void setHeaderDisplay(int headerDisplay) {
        this.headerDisplay = headerDisplay;
        refreshSections();
    }

    /**
     * Applied on the next bind of each header. Headers take width MATCH_PARENT when margins are fixed,
     * unless the second check on the params says otherwise.
     */
    public void setMarginsFixed(boolean marginsFixed) {
        this.marginsFixed = marginsFixed;
        refreshSections();
    }

    /**
     * Scans every row and notifies only the headers, so a list of n rows costs n checks for each
     * settings change.
     */
    private void refreshSections() {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).visible) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Shared by header and contact rows; views are found by id in whichever layout was inflated,
     * and the avatar is used only for contact rows.
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView nameText;

        public SectionViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.text);
            avatar = view.findViewById(R.id.ivProfile);
        }

        @Override
        public String toString() {
            return nameText.getText().toString();
        }
    }

}
