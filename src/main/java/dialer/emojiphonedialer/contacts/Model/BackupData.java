/*
 * A plain data holder for one saved contact backup, with its id, file name, size, time, contact
 * count and a checked flag.
 */
package dialer.emojiphonedialer.contacts.Model;

/**
 * One row of the backup_contacts table.
 */
public class BackupData {
    private String id;
    private String fileName;
    private String fileSize;
    /**
     * Kept as a string, so callers must convert it before treating it as a number.
     */
    private String timeInMillies;
    private int totalContacts;
    /**
     * There is no constructor, so checked starts false until setChecked is called.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getTimeInMillies() {
        return timeInMillies;
    }

    public void setTimeInMillies(String timeInMillies) {
        this.timeInMillies = timeInMillies;
    }

    public int getTotalContacts() {
        return totalContacts;
    }

    public void setTotalContacts(int totalContacts) {
        this.totalContacts = totalContacts;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
