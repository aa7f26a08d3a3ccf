/*
 * Builds a zip backup in the public Documents folder and restores the app's database and images
 * from such a zip. backupFiles writes each given regular file as one entry, at the root or under
 * images/ depending on its parent folder. importBackup first checks the zip through one stream
 * with holdsDatabase. It then closes and clears the shared AppDatabase instance under its class
 * lock, deletes the database files and unzips a second stream, sending images/ entries to
 * files/images and all others to the database folder. getPath turns a picked Uri into a file path,
 * copying content into the files folder when needed.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.database.AppDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import toast.ToastUtil;

/**
 * 备份文件的位置、打包和还原。备份包里数据库文件在根目录，图片在 images/ 下。
 */
public class BackupUtil {
    /**
     * Resolved once, when the class loads; the zip is overwritten in place by each backup.
     */
    public static final String backupPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
            + "/时间记录软件的备份数据.zip";
    /**
     * Same string as backupPath.
     */
    public static final String backupFilePath = backupPath;
    /** 导出的 Excel 所在目录 */
    public static final String exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();

    /**
     * Two files with the same name and the same images/root placement give a duplicate entry name,
     * which ZipOutputStream rejects with a ZipException. Any IOException goes to the caller.
     */
    public static void backupFiles(List<File> files) throws IOException {
        File zip = new File(backupFilePath);
        // Documents may not exist yet; without mkdirs the FileOutputStream below would fail.
        zip.getParentFile().mkdirs();
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                if (!file.isFile()) continue;
                // Only a parent folder named exactly images keeps a prefix: .../files/images/a.jpg
                // becomes "images/a.jpg" and .../databases/timetracker.db becomes
                // "timetracker.db". unzip routes files back by this same prefix.
                String name = "images".equals(file.getParentFile().getName()) ? "images/" + file.getName() : file.getName();
                out.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                }
                out.closeEntry();
            }
        }
    }

    /**
     * Wraps the path as a file Uri so it goes through the same ContentResolver path as a picked
     * document.
     */
    public static void restore(Context context, String path) {
        importBackup(context, Uri.fromFile(new File(path)));
    }

    /** 关闭数据库，用备份包替换数据库文件和图片；之后再取数据库时打开的就是还原的数据。 */
    public static void importBackup(Context context, Uri uri) {
        // This stream is the one unzipped below; holdsDatabase opens its own, so the Uri must be
        // readable twice.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Thrown inside the try, so the user sees "还原失败：不是备份文件" from the catch below.
            if (!holdsDatabase(context, uri)) throw new IOException("不是备份文件");
            // Any code that synchronizes on AppDatabase.class waits until the old database is
            // closed and the files are replaced.
            synchronized (AppDatabase.class) {
                if (AppDatabase.INSTANCE != null) {
                    AppDatabase.INSTANCE.close();
                    AppDatabase.INSTANCE = null;
                }
                File dbDir = App.appContext.getDatabasePath("timetracker.db").getParentFile();
                // The empty suffix deletes the main file. The -shm and -wal files are SQLite's
                // write-ahead-log companions; left beside the restored file, they would be read
                // with it.
                for (String suffix : new String[]{"", "-shm", "-wal"}) {
                    new File(dbDir, "timetracker.db" + suffix).delete();
                }
                unzip(in, dbDir, new File(App.appContext.getFilesDir(), "images"));
            }
            ToastUtil.showMessage("还原成功");
        } catch (Exception e) {
            // Every exception, including a missing database or an unreadable Uri, ends up here and
            // is reported by toast instead of being thrown.
            e.printStackTrace();
            ToastUtil.showMessage("还原失败：" + e.getMessage());
        }
    }

    /** 备份包是根目录里有 timetracker.db 的 zip。 */
    private static boolean holdsDatabase(Context context, Uri uri) throws IOException {
        // Reads entry headers only, stopping at the first match; an empty zip returns false.
        try (ZipInputStream zip = new ZipInputStream(context.getContentResolver().openInputStream(uri))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Exact match at the root only: "images/timetracker.db" or "x/timetracker.db" do
                // not count.
                if (entry.getName().equals("timetracker.db")) return true;
            }
        }
        return false;
    }

    /**
     * The ZipInputStream is not closed here; the caller's try closes the underlying stream.
     */
    private static void unzip(InputStream in, File dbDir, File imagesDir) throws IOException {
        dbDir.mkdirs();
        imagesDir.mkdirs();
        byte[] buffer = new byte[8192];
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            // Keeps only the last path segment: "images/a.jpg" becomes "a.jpg", and
            // "x/timetracker.db" becomes "timetracker.db" written into dbDir.
            String name = new File(entry.getName()).getName();
            File target = entry.getName().startsWith("images/") ? new File(imagesDir, name) : new File(dbDir, name);
            // Existing files with the same name are overwritten.
            try (FileOutputStream out = new FileOutputStream(target)) {
                int n;
                while ((n = zip.read(buffer)) > 0) out.write(buffer, 0, n);
            }
        }
    }

    /**
     * A path for a picked file: a file Uri's own path, otherwise a copy of the content in the
     * app's files folder. Null when the content can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri is returned as its own path with no copy.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Characters other than letters, digits, underscore and dot become "_": "doc:12 3.zip"
        // becomes "doc_12_3.zip". A copy with the same name is overwritten.
        File file = new File(context.getFilesDir(), uri.getLastPathSegment().replaceAll("[^\\w.]", "_"));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure, while opening or while copying, gives null.
            return null;
        }
    }
}
