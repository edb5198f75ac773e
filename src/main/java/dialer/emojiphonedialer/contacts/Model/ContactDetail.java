/*
 * An immutable holder for one contact detail: the value in name, its numeric type and the matching
 * type text, all fixed by the constructor.
 */
package dialer.emojiphonedialer.contacts.Model;

/**
 * One phone number, email or address of a contact, with its type as a code and as text.
 */
public class ContactDetail {
    private String name;
    private int type;
    private String strType;

    public ContactDetail(String name, int type, String strType) {
        this.name = name;
        this.type = type;
        this.strType = strType;
    }

    public String getName() {
        return name;
    }

    public String getStrType() {
        return strType;
    }
}
