/*
 * Shows the user's classifications as a vertically scrolling list that can be reordered by
 * dragging, and hides the buy-VIP entry. All classifications come from a database flow; on every
 * emission the list is rearranged to match a saved cid order read from a file and then handed to
 * the adapter. Tapping a classification stores its cid as the last selection and sends a local
 * broadcast so plans for it can be loaded. The add button opens the classification editor. The
 * context must be both a LifecycleOwner and an Activity, because the code casts it to each.
 */
package com.zenrefen.tomatotimetracker.ui.mainactivity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.col._2sl.x2_2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenrefen.tomatotimetracker.App
import com.zenrefen.tomatotimetracker.R
import com.zenrefen.tomatotimetracker.database.AppDatabase
import com.zenrefen.tomatotimetracker.database.Classification
import com.zenrefen.tomatotimetracker.server.servertable.ClassificationSort
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity

import config.ConfigFlags
import paths.PathUtil
import prefs.AppPrefs

import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream
import java.nio.charset.StandardCharsets

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 滑动页面3：标签列表，支持拖动排序。
 */
class SlideContentView3(context: Context) : FrameLayout(context) {

    /**
     * Holds the latest list emitted by the database flow. It stays null until the first emission,
     * and applySavedOrder reorders it in place.
     */
    private var classifications: MutableList<Classification>? = null

    private val adapter: ClassificationAdapter
    /**
     * Passed to ItemTouchHelper as its callback, so it receives the drag gestures made on the
     * list.
     */
    private val sortCallback: CountAnimListener<Classification>

    private val vipText: AppCompatTextView
    private val buyVipLayout: View?

    companion object {
        const val DEFAULT_ORDER = 0
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.slide_view_sorts, this, true)

        buyVipLayout = view.findViewById(R.id.layout_buy_vip)
        vipText = view.findViewById(R.id.text_vip)

        SettingsActivity.vipFlag
        if (!x2_2.e()) {
            App.appContext
        }
        // 隐藏购买VIP入口
        buyVipLayout?.visibility = GONE

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = ClassificationAdapter()
        recyclerView.adapter = adapter

        sortCallback = CountAnimListener(adapter)
        ItemTouchHelper(sortCallback).attachToRecyclerView(recyclerView)
        // 设置标签选中监听器

        adapter.setListener(ClassificationSelectListener(context))

        (context as LifecycleOwner).lifecycle.coroutineScope.launch {
            // collectLatest cancels work still running for an older emission when a newer list
            // arrives. Collection ends when the lifecycle owner's scope is cancelled.
            AppDatabase.getInstance(context).classificationDao().getAllFlow().collectLatest {
                classifications = it
                applySavedOrder()
            }
        }

        val textAdd: View = view.findViewById(R.id.text_add)
        textAdd.setOnClickListener {
            context.startActivity(ClassificationEditActivity.getStartIntent(context, false, ""))
        }
    }

    class ClassificationSelectListener(private val context: Context) : ClassificationAdapter.OnSelectListener {
        override fun onClassificationClick(classification: Classification) {
            //设置该标签为上次选中的标签
            AppPrefs.prefs.edit().putInt("last_selected_cid", classification.cid).apply()

            // Saves the selection in the shared in-memory flag as well as in preferences, so the
            // broadcast receivers can read the new cid.
            ConfigFlags.selectedCid = classification.cid
            //通知加载当前标签的计划
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("com.example.tomatotimetracker.classification.load.plans"))
        }
    }

    private fun applySavedOrder() {
        // Returns early and does nothing when no list has arrived yet or the list is empty.
        val classifications = classifications ?: return
        if (classifications.size <= 0) return
        // 读取保存的标签排序（cid 列表），读取失败时按 JSON 解析
        val path = PathUtil.getClassificationSortPath()
        // First reads the file as a Java-serialized List. If that fails, it reads the same file as
        // JSON for ClassificationSort, whose sort field is itself a JSON array string. If both
        // fail, the list is empty and the database order is kept.
        val classificationCids: List<Int?> = try {
            FileInputStream(path).use { file ->
                val stream = ObjectInputStream(file)
                val list = stream.readObject() as List<Int?>
                stream.close()
                list
            }
        } catch (e: Exception) {
            try {
                val gson = Gson()
                val type = object : TypeToken<List<Int?>>() {}.type
                val classificationSort = gson.fromJson(File(path).readText(StandardCharsets.UTF_8), ClassificationSort::class.java)
                gson.fromJson<List<Int?>>(classificationSort.sort, type)
            } catch (e2: Exception) {
                e2.printStackTrace()
                ArrayList()
            }
        }
        // Marks the next slot to fill. Items placed before it are never searched again.
        var currentIndex = 0

        // Example: database cids [1,2,3,4] with a saved order of [3,9,1]. Cid 3 moves from index 2
        // to index 0, giving [3,1,2,4]. Cid 9 is not found, so currentIndex stays at 1. Cid 1 is
        // already at index 1. The result is [3,1,2,4]. Cids that are not in the saved order keep
        // their relative order after the sorted ones.
        for (cid in classificationCids) {
            for (i in currentIndex until classifications.size) {
                val classification = classifications[i]
                if (cid == classification.cid) {
                    classifications.removeAt(i)
                    classifications.add(currentIndex, classification) // 移动到当前目标位置
                    currentIndex ++
                    break
                }
            }
        }
        (context as Activity).runOnUiThread {
            adapter.updateList(classifications)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }
}
