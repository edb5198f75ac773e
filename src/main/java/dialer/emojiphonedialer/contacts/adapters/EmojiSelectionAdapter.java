/*
 * Lists emoji choices, showing each one's name, a background drawable chosen by name, and a check
 * icon when it is selected. Tapping a row calls selectEmoji. selectEmoji loads the stored list
 * from PreferenceManager as JSON, marks the tapped name selected, saves the list back, and
 * replaces the adapter's contents with it before redrawing every row. After the first tap, the
 * stored list decides what is shown, not the list passed to the constructor.
 */
package dialer.emojiphonedialer.contacts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import dialer.emojiphonedialer.contacts.Model.EmojiSelection;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EmojiSelectionAdapter extends RecyclerView.Adapter
{
    /**
     * The Gson TypeToken keeps the generic element type, so fromJson builds EmojiSelection objects
     * rather than plain maps.
     */
    Type itemType = new TypeToken<List<EmojiSelection>>(){}.getType();
    /**
     * The caller's list, cleared and refilled in place by selectEmoji.
     */
    private final ArrayList<EmojiSelection> emojiSelections;
    private final Context context;

    public EmojiSelectionAdapter(Context context, ArrayList<EmojiSelection> emojiSelections)
    {
        this.context = context;
        this.emojiSelections = emojiSelections;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return createItemViewHolder(viewGroup, i);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        bindItem((EmojiViewHolder) viewHolder, i);
    }

    public EmojiViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.emoji_select_item, parent, false);

        return new EmojiViewHolder(itemView);
    }

    public void bindItem(EmojiViewHolder holder, int position)
    {
        final EmojiSelection emojiSelection = emojiSelections.get(position);
        View itemView = holder.itemView;

        holder.nameView.setText(emojiSelection.getName());

        // Visibility is set both ways because recycled holders keep the previous row's state.
        if (emojiSelection.isSelected()) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectEmoji(emojiSelection.getName());
            }
        });


        // Unknown names fall back to emoji_bg_1; for example, "emoji9" shows the first background.
        int defaultImage = R.drawable.emoji_bg_1;

        switch (emojiSelection.getName()) {
            case "emoji1":
                defaultImage = R.drawable.emoji_bg_1;
                break;
            case "emoji2":
                defaultImage = R.drawable.emoji_bg_2;
                break;
            case "emoji3":
                defaultImage = R.drawable.emoji_bg_3;
                break;
            case "emoji4":
                defaultImage = R.drawable.emoji_bg_4;
                break;
            case "emoji5":
                defaultImage = R.drawable.emoji_bg_5;
                break;
            default:
                defaultImage = R.drawable.emoji_bg_1;
                break;
        }

        // Picasso loads the drawable resource into the avatar. Any exception here is ignored and
        // the row still binds.
        try {
            Picasso.with(context)
                    .load(defaultImage)
                    .into(holder.avatarView);
        } catch (Exception e) {
        }
    }

    public void selectEmoji(String name)
    {
        ArrayList<EmojiSelection> emojiSelections = null;

        // An empty stored string and JSON that fails to parse both give an empty list.
        try {
            if (!PreferenceManager.getEmojiList().equals("")) {
                emojiSelections = new Gson().fromJson(PreferenceManager.getEmojiList(), itemType);
            } else {
                emojiSelections = new ArrayList<>();
            }
        } catch (Exception e) {
            emojiSelections = new ArrayList<>();
        }

        if (emojiSelections.size() > 0) {
            for (int i = 0; i < emojiSelections.size(); i++) {
                // Matching ignores case, so "Emoji2" selects "emoji2". Every entry that does not
                // match is cleared.
                if (name.equalsIgnoreCase(emojiSelections.get(i).getName())) {
                    emojiSelections.get(i).setSelected(true);
                } else {
                    emojiSelections.get(i).setSelected(false);
                }
            }
        }

        if (emojiSelections.size() >= 0) {
            PreferenceManager.setEmojiList(new Gson().toJson(emojiSelections));
        }

        // Clearing and then refilling keeps the same list object the adapter reads from.
        // notifyDataSetChanged then rebinds every row so that the check icons match.
        this.emojiSelections.clear();
        this.emojiSelections.addAll(emojiSelections);

        notifyDataSetChanged();

    }



    @Override
    public int getItemCount()
    {
        return emojiSelections.size();
    }

    class EmojiViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameView;
        private ImageView avatarView;
        private ImageView selectedIcon;

        public EmojiViewHolder(View itemView)
        {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text);
            avatarView = (ImageView) itemView.findViewById(R.id.ivProfile);
            selectedIcon = (ImageView) itemView.findViewById(R.id.ic_select);

        }

        @Override
        public String toString()
        {
            return nameView.getText().toString();
        }

    }
}
