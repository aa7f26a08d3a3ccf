package h8;

/**
 * An app the lock overlay lets through (camera, dialer).
 */
public class WhiteApp {
    public final String name;
    public final String packageName;

    public WhiteApp(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }
}
