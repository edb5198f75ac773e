/*
 * Holds a keypad theme's name, its drawable int and a selected flag, and only the flag can change
 * after construction.
 */
package dialer.emojiphonedialer.contacts.Model;

/**
 * One emoji keypad theme. Stored as JSON with Gson.
 */
public class EmojiSelection {
    private String name;
    private int drawable;
    private boolean selected;

    public EmojiSelection(String name, int drawable, boolean selected) {
        this.name = name;
        this.drawable = drawable;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
