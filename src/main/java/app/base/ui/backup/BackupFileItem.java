/*
 * Immutable holder for one found backup file: its display title, path and date string.
 */
package app.base.ui.backup;

/** 一个找到的备份文件 */
public class BackupFileItem {
    public final String title;
    public final String path;
    public final String date;

    public BackupFileItem(String title, String path, String date) {
        this.title = title;
        this.path = path;
        this.date = date;
    }
}
