/*
 * Binds VCard entries to checkable rows that show a display name, a letter tile and every phone
 * number of the contact. The name comes from the full name, or else from the first and last names,
 * and the tile is drawn by LetterTileDrawer from the initials of that name at a fixed pixel size
 * read once in the constructor. Each checkbox writes its entry's checked flag into the shared list
 * and then notifies one static ContactCheckListener, set through setCheckListener and shared by
 * all instances.
 */
package dialer.emojiphonedialer.contacts.Tools.backup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import dialer.emojiphonedialer.contacts.Model.VCard;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Widgets.LetterTileDrawer;
import dialer.emojiphonedialer.contacts.Widgets.RoundedImageView;

import java.util.ArrayList;

public class ContactListAdapter extends RecyclerView.Adapter {

    Activity activity;
    ArrayList<VCard> contacts;
    int tileSize;

    private static ContactCheckListener checkListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindContact((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ContactListAdapter(Activity activity, ArrayList<VCard> contacts) {
        this.contacts = contacts;
        this.activity = activity;
        // Pixel size of the letter_tile_size dimension, used as both width and height of every
        // tile.
        this.tileSize = activity.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    public static void setCheckListener(ContactCheckListener listener) {
        ContactListAdapter.checkListener = listener;
    }

    public ContactViewHolder createHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.restore_contact_list_item, parent, false);
        return new ContactViewHolder(view);
    }

    public void bindContact(ContactViewHolder holder, final int position) {

        // Stays empty when the full, first and last names are all null or empty, which leads to
        // the default image below.
        String contactName = "";

        // Getting contact name
        if (contacts.get(position).getFullName() != null && contacts.get(position).getFullName().length() > 0) {
            contactName = contacts.get(position).getFullName();
        } else if (contacts.get(position).getFirstName() != null || contacts.get(position).getLastName() != null) {

            String fName = "";

            if (contacts.get(position).getFirstName() != null && contacts.get(position).getFirstName().length() > 0) {
                // Spaces inside each part are removed so the joined name has one space between
                // parts; first "Mary Ann" and last "Lee" give "MaryAnn Lee" and the tile "ML".
                fName = contacts.get(position).getFirstName().replaceAll(" ", "");
            }

            if (contacts.get(position).getLastName() != null && contacts.get(position).getLastName().length() > 0) {

                String lName = contacts.get(position).getLastName().replaceAll(" ", "");

                if (fName.length() > 0) {
                    fName = fName + " " + lName;
                } else {
                    fName = lName;
                }
            }

            contactName = fName;
        }

        // Setting name tile
        if (contactName.length() > 0) {

            try {
                // split drops trailing empty strings but keeps leading ones, which is what the
                // later branches test for.
                String[] names = contactName.split(" ");
                LetterTileDrawer drawer = new LetterTileDrawer(activity);
                Bitmap bitmap;

                // Two non-empty leading parts give two initials.
                if (names.length >= 2 && names[0].length() > 0 && names[1].length() > 0) {

                    String contactInfo = String.valueOf(names[0].charAt(0)) + String.valueOf(names[1].charAt(0));
                    bitmap = drawer.getLetterTile(contactInfo, position + "", tileSize, tileSize);
                } else {

                    // A single-word name such as "Cher" splits to one part and gives "C".
                    if (names[0] != null && names[0].length() > 0) {

                        String contactInfo = String.valueOf(names[0].charAt(0));
                        bitmap = drawer.getLetterTile(contactInfo, position + "", tileSize, tileSize);
                    } else if (names[1] != null && names[1].length() > 0) {

                        names[1] = names[1].replaceAll(" ", "");
                        String contactInfo = String.valueOf(names[1].charAt(0));
                        bitmap = drawer.getLetterTile(contactInfo, position + "", tileSize, tileSize);
                    } else {
                        // Reached when the first two parts are both empty: "  x" splits to "", ""
                        // and "x".
                        String contactInfo = "##";
                        bitmap = drawer.getLetterTile(contactInfo, position + "", tileSize, tileSize);
                    }
                }

                holder.tileImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                // Any exception while splitting or drawing is printed, and no tile is set in this
                // bind.
                e.printStackTrace();
            }
        } else {

            // If no name is given, then using no name tile
            holder.tileImage.setImageResource(R.drawable.ic_user_default_white);
        }

        holder.nameText.setText(contactName);

        // Setting phone numbers
        String numbers = "";

        // Each number list may be null and is then skipped.
        if (contacts.get(position).getMobileNumber() != null) {

            for (String mobile : contacts.get(position).getMobileNumber()) {
                numbers = numbers + "Mo : " + mobile + "\n";
            }
        }

        if (contacts.get(position).getWorkNumber() != null) {

            for (String number : contacts.get(position).getWorkNumber()) {
                numbers = numbers + "Work : " + number + "\n";
            }
        }

        if (contacts.get(position).getHomeNumber() != null) {

            for (String number : contacts.get(position).getHomeNumber()) {
                numbers = numbers + "Home : " + number + "\n";
            }
        }

        holder.numberText.setText(numbers);

        // The listener is attached before setChecked, so restoring the stored state on a recycled
        // row writes to this row's own entry.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                contacts.get(position).setChecked(isChecked);

                if (checkListener != null) {
                    checkListener.onSelectionChanged();
                }
            }
        });
        holder.checkBox.setChecked(contacts.get(position).isChecked());
    }

    public interface ContactCheckListener {
        public void onSelectionChanged();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView tileImage;
        TextView nameText, numberText;
        AppCompatCheckBox checkBox;

        public ContactViewHolder(View itemView) {
            super(itemView);

            tileImage = itemView.findViewById(R.id.imgNameTile);
            nameText = itemView.findViewById(R.id.txtUserName);
            numberText = itemView.findViewById(R.id.txtNumber);
            checkBox = itemView.findViewById(R.id.chkContact);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so changes made to it in place show after a notify.
        return contacts.size();
    }
}
