/*
 * Shows commission figures for one chosen date range. newInstance stores the range code in the
 * arguments. initView reads the code back, shows its label, builds the presenter and a
 * non-scrolling list, then asks the presenter for data. The presenter answers through
 * showCommissionInfo, which fills the totals and the special-product list, or through onFailure,
 * which shows the message as a toast.
 */
package com.bravovel.freshstore.ui.groupleadercenter.salescenter

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CommissionInfo
import com.bravovel.freshstore.bean.CommissionSpecialBean
import kotlinx.android.synthetic.main.commissiondescriptionfragment.*
import unnamed.BaseFragment
import unnamed.CommissionDescriptionPresenter
import unnamed.CommissionDescriptionView
import unnamed.CommissionSpecialAdapter
import unnamed.positive
import unnamed.setAnimationEnable
import unnamed.showToastIfNotBlank

class CommissionDescriptionFragment : BaseFragment(), CommissionDescriptionView {

    //当前选择的日期范围
    var currentDate: Int? = 1

    var specialProducts: ArrayList<CommissionSpecialBean> = ArrayList()

    var presenter: CommissionDescriptionPresenter? = null

    var adapter: CommissionSpecialAdapter? = null

    override fun getLayoutId() = R.layout.commissiondescriptionfragment

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        // Falls back to 1, the today range, when the key is absent.
        currentDate = arguments?.getInt("currentDate", 1)
        tv_current_date.text = getSelectDate(currentDate!!)
        presenter = CommissionDescriptionPresenter(this, compositeDisposable)
        bottom_recyclerView.isNestedScrollingEnabled = false
        bottom_recyclerView.setHasFixedSize(true)
        // This layout manager refuses vertical scrolling and nested scrolling is off, so the list
        // itself never scrolls.
        bottom_recyclerView.layoutManager =
            object : LinearLayoutManager(activity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        // The adapter starts on the empty specialProducts list, and showCommissionInfo later
        // replaces its items with setList.
        adapter = CommissionSpecialAdapter(this.specialProducts)
        bottom_recyclerView.adapter = adapter
        adapter?.setAnimationEnable(false)
        loadData()
    }

    /**
     * Maps range codes 1 to 6 to their labels; for example 3 gives the nearly-7-days text, and any
     * other code gives an empty string.
     */
    fun getSelectDate(it: Int): String {
        return when (it) {
            1 -> {
                getString(R.string.sailors_shop_foreman_today)
            }
            2 -> {
                getString(R.string.sailors_shop_foreman_yesterday)
            }
            3 -> {
                getString(R.string.sailors_shop_foreman_nearly_7_days)
            }
            4 -> {
                getString(R.string.sale_center_order_this_week)
            }
            5 -> {
                getString(R.string.sailors_shop_foreman_this_mounth)
            }
            6 -> {
                getString(R.string.sailors_shop_foreman_last_mounth)
            }

            else -> {
                ""
            }
        }
    }


    fun loadData() {
        presenter?.getCommissionInfo(currentDate.toString())
    }

    override fun onFailure(msg: String?) {
        showToastIfNotBlank(msg)
    }

    override fun showCommissionInfo(info: CommissionInfo?) {
        // A null result leaves the views as they are.
        if (info != null) {
            this.tv_income_total.text = info.totalPredictIncome.toDouble().toString().positive()
            this.tv_sale_amount.text = info.plainProduct.turnover.toDouble().toString().positive()
            // The ratio is shown as given with a percent sign; for example "12.5" becomes "12.5%".
            this.tv_sale_ratio.text = info.plainProduct.ratio + "%"
            this.tv_sale_income.text = info.plainProduct.predictIncome.toDouble().toString().positive()
            this.adapter?.setList(info.specialProducts)
        }
    }

    companion object {
        /**
         * Creating the fragment here puts the range code in the arguments bundle, which initView
         * reads.
         */
        fun newInstance(currentDate: Int): CommissionDescriptionFragment {
            val bundle = Bundle()
            bundle.putInt("currentDate", currentDate)
            val fragment = CommissionDescriptionFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
