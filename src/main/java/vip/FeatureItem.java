package vip;

/** One cell of the VIP feature grid. */
public class FeatureItem {
    public final int icon;
    public final String name;

    public FeatureItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
