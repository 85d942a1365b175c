/*
 * Keeps the chosen path in a list whose last entry gives the parent id of the next request, so the
 * list's length is the current level. Choosing, stepping back and the first show all go through
 * load. Each reply replaces the shown names and the parallel regions list together, so a tap's
 * position maps to the matching region object. Requests join a composite that is cleared when the
 * dialog stops.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AddressData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Picks a province, then one of its cities, then one of that city's counties, from the server's
 * region list (AddressApi.getAddressList(parentId), the provinces under 0). Choosing a county (or a
 * region with nothing under it) hands the three names to the listener and closes the dialog; the
 * title shows the path chosen so far, and a tap on it goes back one level.
 */
class AreaPickerDialog(activity: Activity) : Dialog(activity) {

    interface OnAreaSelectListener {
        fun onAreaSelected(province: String?, city: String?, county: String?)
    }

    private var listener: OnAreaSelectListener? = null
    private val disposables = CompositeDisposable()
    private val chosen = ArrayList<AddressData>()
    private var regions: List<AddressData> = emptyList()
    private lateinit var titleTv: TextView
    private lateinit var adapter: ArrayAdapter<String>

    fun setOnAreaSelectListener(listener: OnAreaSelectListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_area_picker)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleTv = findViewById(R.id.areaTitleTv)
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, ArrayList<String>())
        val listView = findViewById<ListView>(R.id.areaListView)
        listView.adapter = adapter
        // The tap position indexes regions, which showRegions fills in the same order as the
        // adapter; getOrNull skips a position past its end.
        listView.setOnItemClickListener { _, _, position, _ ->
            regions.getOrNull(position)?.let { choose(it) }
        }
        titleTv.setOnClickListener {
            // At the provinces a title tap does nothing. Otherwise the last choice is dropped and
            // its parent's children reload: with [province, city] chosen, a tap shows that
            // province's cities again.
            if (chosen.isNotEmpty()) {
                chosen.removeAt(chosen.size - 1)
                load()
            }
        }
        load()
    }

    private fun choose(region: AddressData) {
        chosen.add(region)
        // The third choice ends the picker without a request; fewer choices load the next level.
        if (chosen.size == 3) finish() else load()
    }

    /** Shows the regions under the last chosen one (the provinces first). */
    private fun load() {
        titleTv.text = if (chosen.isEmpty()) context.getString(R.string.area_picker_title) else chosen.joinToString(" ") { it.name.orEmpty() }
        // With nothing chosen the parent is 0, which gives the provinces.
        val parentId = chosen.lastOrNull()?.id ?: 0
        disposables.add(ApiClient.getInstance().create(AddressApi::class.java).getAddressList(parentId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val list = if (response.isSuccess) response.dataInfo.orEmpty() else emptyList()
                // An empty answer at the top level just shows the empty list. A reply that is not
                // successful counts as empty, so below the provinces it also closes the dialog
                // with the names chosen so far.
                if (list.isEmpty() && chosen.isNotEmpty()) {
                    // Nothing below the chosen region: it is as deep as the address goes.
                    finish()
                } else {
                    showRegions(list)
                }
            }, { e ->
                ToastHelper.show(context, e.message)
            }))
    }

    private fun showRegions(list: List<AddressData>) {
        regions = list
        adapter.clear()
        adapter.addAll(list.map { it.name.orEmpty() })
    }

    private fun finish() {
        // Missing levels come through as null: a city with no counties yields (province, city,
        // null).
        listener?.onAreaSelected(chosen.getOrNull(0)?.name, chosen.getOrNull(1)?.name, chosen.getOrNull(2)?.name)
        dismiss()
    }

    override fun onStop() {
        super.onStop()
        // clear keeps the composite usable for later loads, unlike dispose, and drops replies
        // still pending.
        disposables.clear()
    }
}
