package vip;

/** One user comment of the VIP banner. */
public class CommentItem {
    public final String name;
    public final String text;

    public CommentItem(String name, String text) {
        this.name = name;
        this.text = text;
    }
}
