package dialer.emojiphonedialer.contacts.Model;

/**
 * A blocked number. Stored as JSON with Gson. Two entries are equal when their numbers have the
 * same digits, so "+1 555" matches "1555".
 */
public class BlockData {
    private String number;
    private String formattedNumber;
    private String contactID;
    private String photo;
    private String name;

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String digits() {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return digits().equals(((BlockData) o).digits());
    }

    @Override
    public int hashCode() {
        return digits().hashCode();
    }
}
