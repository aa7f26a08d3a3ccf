/*
 * Shows a panel that lists classifications in a RecyclerView with an ItemTouchHelper attached,
 * plus a membership purchase bar. Construction inflates the layout, wires the adapter and the
 * touch callback, then collects the classification table. Each emission replaces the held list and
 * reorders it by a saved cid order before a step is posted to the UI thread. Selecting a row
 * stores its cid and broadcasts a reload request for plans.
 */
package com.zenrefen.tomatotimetracker.ui.activities.mainactivity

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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenrefen.tomatotimetracker.App
import com.zenrefen.tomatotimetracker.GlobalState
import com.zenrefen.tomatotimetracker.R
import com.zenrefen.tomatotimetracker.database.AppDatabase
import com.zenrefen.tomatotimetracker.database.Classification
import com.zenrefen.tomatotimetracker.server.servertable.ClassificationSort
import com.zenrefen.tomatotimetracker.ui.activities.settingsactivity.SettingsActivity
import com.zenrefen.tomatotimetracker.ui.u_2
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import prefs.PreferencesHelper
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream
import java.lang.reflect.Type
import java.nio.charset.StandardCharsets
import kotlin.jvm.internal.Ref

/**
 * The context must be both a LifecycleOwner and an Activity, because init and applySavedSort cast
 * it to each.
 */
class SlideContentView3(context: Context) : FrameLayout(context) {
    private val adapter: UsageTimeEntry
    /**
     * Null until the first database emission; applySavedSort then reorders this same list in
     * place.
     */
    private var classifications: MutableList<Classification>? = null
    private val touchCallback: ItemDragCallback<Classification>

    fun updateVipView() {
        //隐藏或显示购买会员组件
        val isVip = androidx.activity.p_2.b0() || SettingsActivity.hasFreeVipAccess(App.instance)
        // If either check passes, the purchase bar is hidden; otherwise it is shown with a label
        // and a click listener.
        if (isVip) {
            buyVipLayout?.visibility = GONE
        } else {
            // The expire time defaults to -1 when unset, so the expired label needs a0() to be
            // true and a stored time above zero.
            vipText?.text = if (androidx.activity.p_2.a0() && PreferencesHelper.preferences.getLong("subscribe_expire_time", -1L) > 0L) {
                "会员已过期"
            } else {
                "购买会员"
            }
            buyVipLayout?.visibility = VISIBLE
            buyVipLayout?.setOnClickListener(i3.c_2(11, this))
        }
    }

    private val vipText: AppCompatTextView?

    private val buyVipLayout: View?

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.slide_view_sorts, this, true)

        buyVipLayout = view.findViewById(R.id.layout_buy_vip)
        vipText = view.findViewById(R.id.text_vip)

        // Runs only after both views are looked up, since it writes to them.
        updateVipView()

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)

        adapter = UsageTimeEntry()
        recyclerView.adapter = adapter

        touchCallback = ItemDragCallback()
        touchCallback.adapter = adapter

        ItemTouchHelper(touchCallback).attachToRecyclerView(recyclerView)

        adapter.onClassificationSelectedListener = ClassificationSelectListener(context)

        //初始化分类数据
        (context as LifecycleOwner).lifecycle.coroutineScope.launch {
            // collectLatest cancels an unfinished block when a newer list arrives, so only the
            // latest list is kept and sorted.
            AppDatabase.getInstance(context).classificationDao().observeAll().collectLatest { values ->
                classifications = values

                //根据上次分类顺序排序
                applySavedSort()
            }
        }

        val textAdd = view.findViewById<android.view.View>(R.id.text_add)
        val ref = Ref.ObjectRef<Any?>()

        // The click listener is built from the context, the number 2 and an empty reference
        // holder.
        textAdd.setOnClickListener(u_2(context, 2, ref))
    }

    class ClassificationSelectListener(val context: Context) : UsageTimeEntry.OnClassificationSelectedListener {

        override fun onClassificationSelected(classification: Classification) {
            PreferencesHelper.preferences.edit().putInt(
                "last_selected_cid", classification.cid
            ).apply()

            // This is set before the broadcast is sent, so the new cid is already in place when
            // the intent goes out.
            GlobalState.selectedCid = classification.cid

            //通知刷新计划列表
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(
                    Intent("com.zenrefen.tomatotimetracker.classification.load.plans")
                )
        }
    }

    /**
     * 根据上次分类顺序排序
     */
    fun applySavedSort() {
        // There is nothing to sort before the first emission or when the table is empty.
        if (classifications == null) {
            return
        }
        if (classifications!!.size <= 0) {
            return
        }

        //读取保存的分类顺序，序列化文件读取失败时改读 JSON
        val path = androidx.emoji2.text.n_2.b()
        // A Java-serialized list is tried first; on any exception the same path is read as JSON,
        // and its sort field holds a second JSON string with the cid list.
        val sortCids: List<Int?> = try {
            FileInputStream(path).use { file ->
                val stream = ObjectInputStream(file)
                val list = stream.readObject() as List<Int?>
                stream.close()
                list
            }
        } catch (e: Exception) {
            try {
                val gson = Gson()
                val type: Type = object : TypeToken<List<Int?>>() {}.type
                gson.fromJson<List<Int?>>(
                    gson.fromJson(File(path).readText(StandardCharsets.UTF_8), ClassificationSort::class.java).sort,
                    type
                )
            } catch (e2: Exception) {
                e2.printStackTrace()
                // When both reads fail, the empty list leaves the database order unchanged.
                ArrayList()
            }
        }

        // Saved cids are moved to the front in saved order, and the others keep their relative
        // order after them; with cids [1,2,3,4] and a saved list [3,9,1], the result is [3,1,2,4],
        // and 9 is skipped.
        var insertIdx = 0
        for (cid in sortCids) {
            for (j in insertIdx until classifications!!.size) {
                val classification = classifications!![j]
                // A null saved cid never equals an Int, and a repeated cid finds nothing, because
                // the scan starts past the rows already placed.
                if (cid == classification.cid) {
                    classifications!!.removeAt(j)
                    classifications!!.add(insertIdx, classification)
                    insertIdx++
                    break
                }
            }
        }

        (context as Activity).runOnUiThread(androidx.activity.j_2(7, this))
    }

    companion object {
        const val DEFAULT_POSITION: Int = 0
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }
}
