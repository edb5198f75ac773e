/*
 * Plain data holder for one contact, filled by the loader's setters and turned into JSON with
 * Gson. Equality and hashing look only at id, so two instances with the same id count as the same
 * contact whatever their other fields hold. setDisplayName also sets label, and getSectionName
 * picks the header text from group or from the name. clone gives a shallow copy.
 */
package dialer.emojiphonedialer.contacts.model;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class Contact implements Cloneable {

    /**
     * Group names that loadContacts gives to starred and to frequently contacted contacts;
     * getSectionName returns them as section headers.
     */
    public static String FAVORITES_GROUP = "Favorites";
    public static String FREQUENTS_GROUP = "Frequents";
    public long id;
    public int inVisibleGroup;
    public int color = 0xffffff;
    public Set<String> emails = new HashSet<>();
    public Set<String> phoneNumbers = new HashSet<>();

    public int rank;
    public int sortKey;

    public String group;
    public Uri thumbnail;
    public boolean visible;

    public Uri photo;

    public String lastContacted;
    public String timesContacted;

    public String displayName;
    public String primaryPhoneNumber;

    public boolean starred;

    public String strPhoto;

    /**
     * The text a row or section header shows.
     */
    public String label;

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, e.g. id 5 gives 5 and
        // id 2^32 gives 1, so objects that are equal by id always share a hash.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Contact contact = (Contact) o;

        // Only id decides equality, so a HashSet or list lookup treats two Contacts with the same
        // id but different names or numbers as duplicates.
        if (id != contact.id) return false;

        return true;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        // Also overwrites label, so calling setTitle after this is the only way to keep a label
        // that differs from the name.
        this.displayName = displayName;
        this.label = displayName;
    }

    public void setTitle(String title) {
        this.label = title;
    }

    public String getName() {
        return displayName;
    }

    public String getNumber() {
        return primaryPhoneNumber;
    }

    public String getType() {
        return group;
    }

    public String getPhoto() {
        return strPhoto;
    }

    public long getContactId() {
        return id;
    }

    /**
     * The group when one is set, else the upper-cased first letter of the name ("#" without one).
     */
    public String getSectionName() {
        // A non-empty group wins over the name, e.g. group "Favorites" gives "Favorites"; with no
        // group, "alice" gives "A" and a null or empty name gives "#".
        if (group != null && !group.isEmpty()) {
            return group;
        }
        if (displayName == null || displayName.isEmpty()) {
            return "#";
        }
        // Takes the first UTF-16 char and upper-cases it with the default locale.
        return displayName.substring(0, 1).toUpperCase();
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public String getStrPhoto() {
        return strPhoto;
    }

    public void setStrPhoto(String strPhoto) {
        this.strPhoto = strPhoto;
    }

    public String getPrimaryPhoneNumber() {
        return primaryPhoneNumber;
    }

    public void setPrimaryPhoneNumber(String primaryPhoneNumber) {
        this.primaryPhoneNumber = primaryPhoneNumber;
    }

    public void setTimesContacted(String timesContacted) {
        this.timesContacted = timesContacted;
    }

    public void setLastContacted(String lastContacted) {
        this.lastContacted = lastContacted;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public String toString() {
        // Only a subset of fields is printed; group, label, rank, sortKey and the contact counters
        // are left out.
        return "Contact{" +
                "id=" + id +
                ", inVisibleGroup=" + inVisibleGroup +
                ", color=" + color +
                ", displayName='" + displayName + '\'' +
                ", starred=" + starred +

                ", photo=" + photo +
                ", strPhoto='" + strPhoto + '\'' +
                ", thumbnail=" + thumbnail +
                ", emails=" + emails +
                ", phoneNumbers=" + phoneNumbers +
                ", primaryPhoneNumbers='" + primaryPhoneNumber + '\'' +
                '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields one by one, so the clone shares the same emails and
        // phoneNumbers sets and Uri objects with the original.
        return super.clone();
    }
}
