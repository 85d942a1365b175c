/*
 * Shows the child address entries of one parent id at one address level, and walks the user down
 * the levels one fragment at a time. The order of calls is fixed: initView reads parentId and
 * level from arguments and wires the list, initData asks the presenter for the children of
 * parentId, and onAddressListLoaded puts the result into the adapter. Each tap writes a name into
 * AddressPicker's fields, which every fragment in the chain shares, then opens the next level.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AddressData
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AddressSelectFragment : BaseFragment(), AddressSelectView {

    /**
     * Levels go PROVINCE, CITY, COUNTY, DISTRICT. A tap on one of the first three stores the name
     * and opens the next level, with the tapped id as the new parentId. A level matching none of
     * the four values ignores taps.
     */
    private fun afterViewCreated() {
        requireView().findViewById<RecyclerView>(R.id.addressList).layoutManager =
            LayoutManagers.createVerticalListLayoutManager(_mActivity)
        requireView().findViewById<RecyclerView>(R.id.addressList).adapter = addressAdapter
        addressAdapter.setOnItemClickListener { _, _, position ->
            addressAdapter.getItem(position)?.also {
                when (level) {
                    AddressPicker.Level.PROVINCE.value -> {
                        AddressPicker.province = it.name
                        startFragment(newInstance(it.id, AddressPicker.Level.CITY.value))
                    }
                    AddressPicker.Level.CITY.value -> {
                        AddressPicker.city = it.name
                        startFragment(newInstance(it.id, AddressPicker.Level.COUNTY.value))
                    }
                    AddressPicker.Level.COUNTY.value -> {
                        AddressPicker.area = it.name
                        startFragment(newInstance(it.id, AddressPicker.Level.DISTRICT.value))
                    }
                    AddressPicker.Level.DISTRICT.value -> {
                        // Only at the last level are the pending province, city and area names
                        // copied into the selected fields. Backing out partway therefore leaves
                        // the earlier selected values as they were.
                        AddressPicker.selectedProvince = AddressPicker.province
                        AddressPicker.selectedCity = AddressPicker.city
                        AddressPicker.selectedArea = AddressPicker.area
                        AddressPicker.district = it.name
                        _mActivity.onBackPressed()
                    }
                }

            }
        }
    }

    override fun onError(message: String?) {
    }

    /**
     * The list from the presenter replaces the adapter contents rather than adding to them.
     */
    override fun onAddressListLoaded(list: List<AddressData>?) {
        addressAdapter.setList(list)
    }

    /**
     * These are set only by newInstance and are also kept in arguments, so a fragment recreated by
     * the system has the same two.
     */
    private var parentId = 0
    private var level = 0
    private val addressAdapter = AddressAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_mitra_address_select
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Values from arguments win; the field values are kept when arguments or the key are
        // missing.
        parentId = arguments?.getInt("parentId", parentId) ?: parentId
        level = arguments?.getInt("level", level) ?: level
        afterViewCreated()
    }
    /**
     * Created on first use, which is the load in initData.
     */
    private val presenter:AddressSelectPresenter by lazy {
        AddressSelectPresenter(this, compositeDisposable)
    }
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        presenter.loadAddressList(parentId)
    }

    companion object {
        /**
         * type is stored as the level and must be one of the AddressPicker.Level values for taps
         * to do anything.
         */
        fun newInstance(pid: Int, type: Int): AddressSelectFragment {
            val fragmnet = AddressSelectFragment()
            fragmnet.parentId = pid
            fragmnet.level = type
            fragmnet.arguments = Bundle().apply { putInt("parentId", pid); putInt("level", type) }
            return fragmnet
        }
    }

    inner class AddressAdapter :
        BaseAdapter2<AddressData, BaseViewHolder>(R.layout.item_select_address) {
        override fun convert(helper: BaseViewHolder, item: AddressData) {
            helper.setText(R.id.addressTv, item.name)
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
