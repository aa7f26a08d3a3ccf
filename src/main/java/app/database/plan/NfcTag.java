/*
 * Holds one NFC2 row; readers use the empty constructor.
 */
package app.database.plan;

public class NfcTag {
    public NfcTag() {
    }

    public int pid;

    public String name;

    public String id;

    public NfcTag(int pid, String id) {
        this.pid = pid;
        this.id = id;
    }
}
