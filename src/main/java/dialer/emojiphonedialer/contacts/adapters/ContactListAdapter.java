/*
 * Lists contacts in a RecyclerView with a text filter, using one layout for header rows and
 * another for contact rows, chosen by each contact's visible flag. Inside either dialer activity,
 * tapping a row runs a built-in action (create contact, add to contact, send SMS) with the number
 * typed so far, or calls the row's number. Anywhere else, a tap opens the contact's profile
 * screen. Avatars come from action icons, a Picasso photo load, or initial tiles from
 * setContactAvatar. filter() and updateContacts() both rewrite the shown list in place, and
 * allContacts is the source that filtering searches.
 */
package dialer.emojiphonedialer.contacts.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import dialer.emojiphonedialer.contacts.Activity.EmojiDialerActivity;
import dialer.emojiphonedialer.contacts.Activity.RomanDialerActivity;
import dialer.emojiphonedialer.contacts.Activity.UserProfileActivity;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.ContactUtils;
import dialer.emojiphonedialer.contacts.Widgets.LetterTileDrawer;
import dialer.emojiphonedialer.contacts.model.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {

    Resources resources;
    /**
     * Tile colors from the letter_tile_colors array, read by index in setActionIcon.
     */
    private final TypedArray colors;
    private final Context context;
    /**
     * The caller's list object itself; filter() and updateContacts() clear and refill it, so the
     * caller sees the same changes.
     */
    private final ArrayList<Contact> contacts;
    /**
     * Snapshot taken at construction and renewed by updateContacts(). filter() always rebuilds the
     * shown list from it.
     */
    private final ArrayList<Contact> allContacts;
    private final LetterTileDrawer tileProvider;
    private final int tileSize;


    public ContactListAdapter(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
        // A separate copy, so clearing contacts during filtering keeps the full set available.
        this.allContacts = new ArrayList<>();
        allContacts.addAll(contacts);
        resources = context.getResources();
        colors = context.getResources().obtainTypedArray(R.array.letter_tile_colors);
        tileProvider = new LetterTileDrawer(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        int layoutRes;
        // Type 1 comes from getItemViewType for rows whose visible flag is set and selects the
        // header layout; every other type uses the search line layout.
        if (viewType == 1) {
            layoutRes = R.layout.list_header_item;
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(layoutRes, parent, false);
            return new ContactViewHolder(root);
        } else {
            layoutRes = R.layout.search_contact_line_item;
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(layoutRes, parent, false);
            return new ContactViewHolder(root);
        }

    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, final int position) {
        final Contact contact = contacts.get(position);
        View itemView = holder.itemView;
        // The row text is the contact's label field, while the avatar and filter() use getName().
        holder.nameText.setText(contact.label);
        if (contact.getNumber() != null) {
            holder.numberText.setText(contact.getNumber());
        } else {
            holder.numberText.setText("");
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialer activities hold the digits typed so far in their fields (dialedText
                // or dialedNumber). These are read when the row is tapped, so an action uses what
                // is typed at that moment, not at bind time.
                if (context instanceof RomanDialerActivity || context instanceof EmojiDialerActivity) {
                    String dialedNumber = "";
                    if (context instanceof RomanDialerActivity) {
                        dialedNumber = ((RomanDialerActivity) context).dialedText;
                    } else if (context instanceof EmojiDialerActivity) {
                        dialedNumber = ((EmojiDialerActivity) context).dialedNumber;
                    }
                    // Action rows are marked by type "DefaultOptions", with case ignored, and told
                    // apart by exact name text; any other DefaultOptions name falls back to
                    // calling the row's number.
                    if (contact.getType() != null && contact.getType().equalsIgnoreCase("DefaultOptions")) {
                        if (contact.getName().equals("Create new contact")) {
                            ContactUtils.showOrCreateContact(context, "", dialedNumber);
                            setActionIcon(holder.avatar,"Create new contact");
                        } else if (contact.getName().equals("Add to contact")) {
                            ContactUtils.insertOrEditContact(context, dialedNumber);
                            setActionIcon(holder.avatar,"Add to contact");
                        } else if (contact.getName().equals("Send SMS")) {
                            ContactUtils.sendSms(context, dialedNumber);
                            setActionIcon(holder.avatar,"Send SMS");
                        } else {
                            ContactUtils.callNumber(context, contact.getNumber());
                        }
                    } else {
                        ContactUtils.callNumber(context, contact.getNumber());
                    }
                } else {
                    // Outside the dialers, the row opens the profile screen with the extras "From"
                    // = "Contact" and the contact id.
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getContactId());
                    context.startActivity(intent);
                }

            }
        });
        // Avatar
        if (contact.getType() != null && contact.getType().equalsIgnoreCase("DefaultOptions")) {
            if (contact.getName().equals("Create new contact")) {
                setActionIcon(holder.avatar, "Create new contact");
            } else if (contact.getName().equals("Add to contact")) {
                setActionIcon(holder.avatar,"Add to contact");
            } else if (contact.getName().equals("Send SMS")) {
                setActionIcon(holder.avatar,"Send SMS");
            }
        } else if (contact.getPhoto() != null && !contact.getPhoto().equals("")) {
            Picasso.with(context).load(contact.getPhoto()).into(holder.avatar, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    try {
                        if (contact.getName() != null) {
                            String[] nameParts = contact.getName().split(" ");
                            setContactAvatar(nameParts, position, holder);
                        } else {
                            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception ex) {
                        holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                    }
                }
            });
        } else {
            // Without a photo, a null name or an exception gives the blue default icon, whereas
            // the Picasso error path uses the white one.
            try {
                if (contact.getName() != null) {
                    String[] nameParts = contact.getName().split(" ");
                    setContactAvatar(nameParts, position, holder);
                } else {
                    holder.avatar.setImageResource(R.drawable.ic_user_default_blue);
                }
            } catch (Exception ex) {
                holder.avatar.setImageResource(R.drawable.ic_user_default_blue);
            }
        }
    }

    /**
     * Builds an action avatar by decoding a drawable into a Bitmap and passing it with a tile
     * color to getIconTile at tileSize by tileSize. The three action names use color index 6 of
     * letter_tile_colors; any other text uses the user_thumb drawable with index 0. Any exception
     * sets the white default icon instead.
     */
    private void setActionIcon(ImageView view, String type) {

        try {
            Bitmap bmp = null;
            int colorPos;
            switch (type) {
                case "Create new contact":
                    bmp = BitmapFactory.decodeResource(resources, R.drawable.ic_create_contacts);
                    colorPos = 6;
                    break;
                case "Add to contact":
                    bmp = BitmapFactory.decodeResource(resources, R.drawable.ic_add_contact);
                    colorPos = 6;
                    break;
                case "Send SMS":
                    bmp = BitmapFactory.decodeResource(resources, R.drawable.ic_message);
                    colorPos = 6;
                    break;
                default:
                    bmp = BitmapFactory.decodeResource(resources, R.drawable.user_thumb);
                    colorPos = 0;
                    break;
            }
            // Typedarray helps to get back our set colors
            int tileColor = colors.getColor(colorPos, R.color.lightgrey);
            bmp = tileProvider.getIconTile(tileSize, tileSize, tileColor, bmp);
            view.setImageBitmap(bmp);

        } catch (Exception e) {
            e.printStackTrace();
            view.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * A name starting with a digit or '+' gets a plain tile keyed by the position string.
     * Otherwise two words give two initials ("Ann Lee" -> "AL"), and one word gives one. A first
     * word that is empty gets the plain default icon. Exceptions fall back to the white
     * default icon.
     */
    private void setContactAvatar(String nameParts[], int position, ContactViewHolder holder) {
        Bitmap contactAvatar;
        if (nameParts.length > 0) {
            try {
                if ((nameParts[0].length() > 0)) {
                    char c = nameParts[0].charAt(0);
                    // Example: a name "+44 20" at position 5 leads to getDefaultTile("5",
                    // tileSize, tileSize).
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            contactAvatar = tileProvider.getDefaultTile(position + "", tileSize, tileSize);
                            holder.avatar.setImageBitmap(contactAvatar);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        // Letter tiles come from a new LetterTileDrawer made on each call; only
                        // the digit case uses the shared tileProvider.
                        LetterTileDrawer letterTileDrawer = new LetterTileDrawer(context);
                        // Both words must be non-empty: "Ann  Lee" with a double space splits into
                        // ["Ann", "", "Lee"], fails this check and gets only "A".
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
     * A set visible flag makes the row type 1, which onCreateViewHolder turns into the header
     * layout.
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
     * Matches a substring of either the number or the name, ignoring case in the default locale,
     * and deleting characters from the query widens the results again. Example: "an" keeps "Ann
     * Lee" and "Dan" but drops "Bob", and an empty query restores every contact. Each contact
     * needs a non-null number and name here, because both are lowercased before the test.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        contacts.clear();
        if (charText.length() == 0) {
            contacts.addAll(allContacts);
        } else {
            for (Contact contact : allContacts) {
                if (contact.getNumber().toLowerCase(Locale.getDefault()).contains(charText)
                        || contact.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    contacts.add(contact);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces both the shown list and the filter source, so any active filter is dropped until
     * filter() runs again. An exception while copying is printed, and the adapter is still
     * notified.
     */
    public void updateContacts(List<Contact> contactModels) {
        try {
            contacts.clear();
            contacts.addAll(contactModels);
            allContacts.clear();
            allContacts.addAll(contactModels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws every row without changing either list.
     */
    public void refreshList() {
        notifyDataSetChanged();
    }


    /**
     * Shared by header and contact rows; each view is found by id in whichever layout was
     * inflated.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView numberText;
        private TextView nameText;

        public ContactViewHolder(View view) {
            super(view);
            numberText = view.findViewById(R.id.textNumber);
            nameText = view.findViewById(R.id.text);
            avatar = view.findViewById(R.id.ivProfile);
        }

        /**
         * Reports the row's displayed name text.
         */
        @Override
        public String toString() {
            return nameText.getText().toString();
        }
    }

}
