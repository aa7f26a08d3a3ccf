/*
 * Writes the plan ids of a PlanItem list, in list order, as a Java-serialized list of Long to the
 * app-private file main_sort, which SortStorage.loadSortOrder reads back.
 */
package app.plan.list;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SaveOrderTask implements Runnable {

    public final List<PlanItem> planItems;
    public final Context context;

    public SaveOrderTask(List<PlanItem> planItems, Context context) {
        this.planItems = planItems;
        this.context = context;
    }

    @Override
    public void run() {
        //持久化存储当前recyclerview的顺序
            final List<Long> pids = new ArrayList<>(planItems.size());

        //获取当前recyclerview的id序列
        for (PlanItem planItem : planItems) {
            pids.add(Long.valueOf(planItem.plan.getId()));
        }

        // MODE_PRIVATE overwrites the file, so it holds only the latest order; IO errors are only
        // logged.
        try (FileOutputStream out = context.openFileOutput("main_sort", Context.MODE_PRIVATE)) {
            // 将 对象 存入 序列化文件到本地
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(pids);
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
