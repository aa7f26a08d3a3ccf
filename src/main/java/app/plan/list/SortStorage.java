/*
 * Loads the id order that SaveOrderTask saved, and keeps one shared single-thread executor whose
 * tasks run one at a time in submission order.
 */
package app.plan.list;

import android.content.Context;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SortStorage {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static List<Long> loadSortOrder(Context context) {
        List<Long> pids;
        ObjectInputStream ois;
        try (FileInputStream in = context.openFileInput("main_sort")) {
            ois = new ObjectInputStream(in);
            pids = (List<Long>) ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
            pids = new ArrayList<>();
        }
        return pids;
    }
}
