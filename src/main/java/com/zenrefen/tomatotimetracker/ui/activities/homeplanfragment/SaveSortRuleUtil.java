/*
 * Loads and stores the ordering list, a List<Long>, for the classification whose id is
 * Id.classificationId. loadSortRule normally reads JSON kept in that classification's database
 * row. When there is no row, or the stored value starts with "/data/", it instead reads a
 * serialized list from a file. It then writes that list back through saveSortRule as JSON.
 */
package com.zenrefen.tomatotimetracker.ui.activities.homeplanfragment;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenrefen.tomatotimetracker.Id;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Classification;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SaveSortRuleUtil {

    public final static ExecutorService executor
            = Executors.newSingleThreadExecutor();

    public static List<Long> loadSortRule(Context context) {
        Classification classification
                = AppDatabase.getInstance(context).classificationDao()
                .findById(Id.classificationId);
        // A value starting with "/data/" takes the file branch instead of the JSON one. A null row
        // also takes this branch, short-circuiting before getSortJson is called.
        if (classification == null || (classification.getSortJson().startsWith("/data/"))) {
            List<Long> sortRule;
            try (FileInputStream fileInputStream = new FileInputStream(
                        androidx.emoji2.text.n_2.d(Id.classificationId))) {
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                sortRule = (List<Long>) objectInputStream.readObject();
                objectInputStream.close();
                // Storing the list as JSON means the next load of an existing row reads the
                // database instead of the file.
                saveSortRule(context, sortRule);
            } catch (Exception e) {
                e.printStackTrace();
                sortRule = new ArrayList<>();
                saveSortRule(context, sortRule);
            }
            return sortRule;
        } else {
            String sortItemsJson = classification.getSortJson();
            // A null or empty string means no rule has been stored yet.
            if (TextUtils.isEmpty(sortItemsJson)) {
                return new ArrayList<>();
            }
            return new x5.i_2().d(
                    sortItemsJson, new TypeToken<List<Long>>(){});
        }
    }

    /**
     * Serializes the list with x5.i_2.h and writes the string to the row for Id.classificationId,
     * on the calling thread.
     */
    public static void saveSortRule(
            Context context,
            List<Long> sortRule) {
        x5.i_2 gson = new x5.i_2();
        String sortRuleString = gson.h(sortRule);

        AppDatabase.getInstance(context).classificationDao()
                .updateSortJson(
                        Id.classificationId,
                        sortRuleString
                );
    }
}
