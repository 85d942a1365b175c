/*
 * Shows one level of a province, city and county picker as a list fetched from AddressApi by
 * parent id, and drills down by starting a new instance of itself for the next level. A tap at the
 * province or city level stores the chosen name in AddressSelection and opens the child list. A
 * tap at the county level posts a Region built from the three stored names and the county id, then
 * goes back. The province and city must already be stored in AddressSelection when the county is
 * tapped, since the posted Region reads them from there.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AddressData
import com.chad.library.adapter.base.BaseQuickAdapter as AddressListAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.schedulers.Schedulers as IoScheduler
import unnamed.ApiClient as HttpClient

class AddressSelectFragment2 : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_three_level
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        /**
         * Sets the fields and also writes them into arguments, because initView reads the values
         * back from arguments, which survive fragment recreation while plain fields do not.
         */
        fun newInstance(pid: Int,type:Int): AddressSelectFragment2 {
            val single = AddressSelectFragment2()
            single.parentId = pid
            single.setLevel( type)
            single.arguments = Bundle().apply { putInt("parentId", pid); putInt("level", type) }
            return single
        }
    }

    var parentId = 0
    private var adapter: AddressAdapter?=null

    private fun getLevel(): Int {
        return level
    }

    private var level = 0
    private fun setLevel(level: Int) {
        this.level = level
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Arguments take priority over the fields; a missing key falls back to the current field
        // value, so a fragment built without newInstance keeps parentId 0 and level 0.
        parentId = arguments?.getInt("parentId", parentId) ?: parentId
        level = arguments?.getInt("level", level) ?: level
        this.view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager=LayoutManagers.createVerticalListLayoutManager(_mActivity)
        adapter=AddressAdapter()
        this.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter=adapter
        this.adapter?.setOnItemClickListener { adapter, view, position ->
            this.onItemClick(adapter,view,position)
        }

    }

    private inner class AddressAdapter : AddressListAdapter<AddressData, BaseViewHolder>(R.layout.item_select_address) {
        override fun convert(holder: BaseViewHolder, item: AddressData) {
            holder.setText(R.id.addressTv, item.name)

        }
    }

    fun onItemClick(adapter: AddressListAdapter<*, *>?, view: View?, position: Int) {
        // Reads the item from the fragment's own adapter, not from the adapter parameter.
        val data = this@AddressSelectFragment2.adapter?.getItem(position)
        if (data != null) {
            if (getLevel() == AddressSelection.AddressLevel.PROVINCE.value) {
                AddressSelection.province = data.name
                startFragment(newInstance(data.id, AddressSelection.AddressLevel.CITY.value))
            } else if (getLevel() == AddressSelection.AddressLevel.CITY.value) {
                AddressSelection.city = data.name
                startFragment(newInstance(data.id, AddressSelection.AddressLevel.COUNTY.value))

            } else if (getLevel() == AddressSelection.AddressLevel.COUNTY.value) {
                AddressSelection.county = data.name
                // Missing names are sent as empty strings, and the county id is sent as text.
                EventBus.getInstance().post(
                    Region(AddressSelection.province?:"", AddressSelection.city?:"",
                        AddressSelection.county?:"",data.id.toString()))
                _mActivity.onBackPressed()
            }
        }
    }


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Fetches the list for parentId on the IO scheduler and delivers it on the main thread,
        // where setList replaces the adapter contents.
        val request = HttpClient.getInstance().create(AddressApi::class.java).getAddressList(parentId)
            .subscribeOn(
                IoScheduler.io()
            ).observeOn(MainScheduler.mainThread())
        request.subscribe(object : BroadcastCallback<List<AddressData>>(compositeDisposable) {
            override fun onFailure(msg: String?) {
            }

            override fun onSuccess(data: List<AddressData>?) {
                adapter?.setList(data)
            }
        })
    }
}
