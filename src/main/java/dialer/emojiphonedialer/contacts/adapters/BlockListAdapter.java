/*
 * Shows the blocked numbers as a RecyclerView list and lets each row be unblocked in place. Each
 * bound row shows the formatted number, shows the name when it is non-empty, and shows an avatar.
 * The avatar is a Picasso load of the stored photo, or a tile from setBlockAvatar when there is no
 * photo or the load fails. Tapping a row's unblock control calls unblock with that row's position.
 * unblock reads the blocked list saved as JSON through PreferenceManager, removes the same index,
 * writes the list back and replaces the shown list with the result, so stored and shown order must
 * match.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import dialer.emojiphonedialer.contacts.Model.BlockData;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.Widgets.LetterTileDrawer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.BlockViewHolder> {

    private final Context context;
    /**
     * Held by reference, not copied; unblock() clears and refills this same list object, so the
     * caller's list changes with it.
     */
    private final ArrayList<BlockData> blocks;
    /**
     * Shared tile builder for the digit and '+' case; tileSize is the pixel size of the
     * letter_tile_size dimension and is used as both width and height of every tile.
     */
    private final LetterTileDrawer tileProvider;
    private final int tileSize;
    /**
     * Gson needs this TypeToken-built Type to rebuild a List<BlockData> from JSON, because a plain
     * class literal would lose the element type.
     */
    Type blockListType = new TypeToken<List<BlockData>>() {
    }.getType();

    public BlockListAdapter(Context context, ArrayList<BlockData> blocks) {
        this.context = context;
        this.blocks = blocks;
        tileProvider = new LetterTileDrawer(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public BlockListAdapter.BlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutRes;
        layoutRes = R.layout.blocklist_select_item;
        View root = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
        return new BlockListAdapter.BlockViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final BlockListAdapter.BlockViewHolder holder, final int position) {
        final BlockData block = blocks.get(position);
        View itemView = holder.itemView;
        holder.numberText.setText(block.getFormattedNumber());
        String avatarText;
        // An empty name hides the name line and lets the formatted number stand in as avatar text,
        // so a number such as "+1 555" reaches setBlockAvatar and gets the plain digit tile.
        if (!block.getName().equalsIgnoreCase("")) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(block.getName());
            avatarText = block.getName();
        } else {
            holder.nameText.setVisibility(View.GONE);
            avatarText = block.getFormattedNumber();
        }
        // The index handed to unblock() is the position passed to this bind.
        holder.unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unblock(position);
            }
        });

        // Copied into a final local so the Picasso callback below can read it.
        final String name = avatarText;
        // A non-empty photo string goes to Picasso, and only its error path falls back to a tile,
        // so a successful load keeps the photo.
        if (block.getPhoto() != null && !block.getPhoto().equals("")) {
            Picasso.with(context).load(block.getPhoto()).into(holder.avatar, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    try {
                        if (name != null) {
                            // Splits on single spaces: "Ann Lee" gives ["Ann", "Lee"], while "Ann
                            // Lee" with two spaces gives ["Ann", "", "Lee"] and ends with a
                            // one-letter tile.
                            String[] nameParts = name.split(" ");
                            setBlockAvatar(nameParts, position, holder);
                        } else {
                            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception ex) {
                        holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                    }
                }
            });
        } else {
            try {
                if (name != null) {
                    String[] nameParts = name.split(" ");
                    setBlockAvatar(nameParts, position, holder);
                } else {
                    holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception ex) {
                holder.avatar.setImageResource(R.drawable.ic_user_default_white);
            }
        }

    }

    /**
     * Chooses the avatar from the first character of the first word. A digit or '+' gets a plain
     * tile from getDefaultTile with the position text; other characters get a letter tile from the
     * first letters of the first two words, or of the first word alone. Exceptions while drawing,
     * and an array with no parts, give the white default icon.
     */
    private void setBlockAvatar(String nameParts[], int position, BlockViewHolder holder) {
        Bitmap contactAvatar;
        if (nameParts.length > 0) {
            try {
                if ((nameParts[0].length() > 0)) {
                    char c = nameParts[0].charAt(0);
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            contactAvatar = tileProvider.getDefaultTile(position + "", tileSize, tileSize);
                            holder.avatar.setImageBitmap(contactAvatar);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        // Letter tiles come from a new LetterTileDrawer made on each call, while
                        // the digit case uses the shared tileProvider.
                        LetterTileDrawer letterTileDrawer = new LetterTileDrawer(context);
                        if (nameParts.length >= 2 && nameParts[0].length() > 0 && nameParts[1].length() > 0) {

                            String firstNameWithCharacter = String.valueOf(nameParts[0].charAt(0));
                            String lastNameWithCharacter = String.valueOf(nameParts[1].charAt(0));
                            // Example: parts ["Ann", "Lee"] at position 3 lead to
                            // getLetterTile("AL", "3", tileSize, tileSize).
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
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                holder.avatar.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
        }

    }


    @Override
    public int getItemCount() {
        return blocks.size();
    }

    /**
     * Holds the four views found by id in blocklist_select_item; the unblock control is a TextView
     * whose click handler is set in onBindViewHolder.
     */
    class BlockViewHolder extends RecyclerView.ViewHolder {
        private TextView unblockButton;
        private TextView numberText;
        private TextView nameText;
        private ImageView avatar;

        public BlockViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.ivProfile);
            numberText = view.findViewById(R.id.txt_number);
            nameText = view.findViewById(R.id.txt_name);
            unblockButton = view.findViewById(R.id.unblock);
        }

    }

    /**
     * Works on the stored list rather than the shown one. The saved JSON is parsed, or an empty
     * list is used when nothing is saved or parsing throws. Then the entry at position is removed
     * and the rest is saved back. remove() throws IndexOutOfBoundsException unless the stored list
     * holds at least position + 1 entries.
     */
    public void unblock(int position) {
        ArrayList<BlockData> blocks;
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                Gson gson = new Gson();
                blocks = gson.fromJson(PreferenceManager.getBlockedContacts(), blockListType);
            } else {
                blocks = new ArrayList<>();
            }
        } catch (Exception e) {
            blocks = new ArrayList<>();
        }

        blocks.remove(position);
        if (blocks.size() >= 0) {
            Gson gson = new Gson();
            String json = gson.toJson(blocks);
            PreferenceManager.setBlockedContacts(json);
        }
        // The shown list is rebuilt from the saved result and every row is redrawn, which also
        // renumbers the positions that later clicks pass in.
        this.blocks.clear();
        this.blocks.addAll(blocks);
        notifyDataSetChanged();
    }

}
