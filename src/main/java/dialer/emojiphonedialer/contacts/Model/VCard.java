/*
 * A mutable holder for one parsed contact: its name parts and full name, one email, separate lists
 * of mobile, home and work numbers, and a checked flag. Every field is set only through its
 * setter. The getters return the stored list objects themselves, so changes made through them
 * alter this card.
 */
package dialer.emojiphonedialer.contacts.Model;

import java.util.ArrayList;

/**
 * One contact read from a backup .vcf file. The number lists stay null until set.
 */
public class VCard {
    private String firstName;
    private String middleName;
    private String lastName;
    /**
     * fullName is kept as given and is not built from the first, middle and last names.
     */
    private String fullName;
    private String email;
    private ArrayList<String> mobileNumber;
    private ArrayList<String> homeNumber;
    private ArrayList<String> workNumber;
    /**
     * checked starts false.
     */
    private boolean checked;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<String> getMobileNumber() {
        return mobileNumber;
    }

    /**
     * The list is stored by reference, not copied.
     */
    public void setMobileNumber(ArrayList<String> mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public ArrayList<String> getHomeNumber() {
        return homeNumber;
    }

    public void setHomeNumber(ArrayList<String> homeNumber) {
        this.homeNumber = homeNumber;
    }

    public ArrayList<String> getWorkNumber() {
        return workNumber;
    }

    public void setWorkNumber(ArrayList<String> workNumber) {
        this.workNumber = workNumber;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
