/*
 * Builds and shows the delivery timeline for one order, either self pickup or courier delivery.
 * newInstance puts the delivery flag and a LogisticDetailInfo into the arguments, and initView
 * reads them back. initView then fills four fixed stage rows from the track history and works out
 * the furthest stage reached. It hands the rows and that stage to a LogisticNodeAdapter and wires
 * a button that copies the tracking number. With no detail info, nothing on screen is filled.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.LogisticDetailInfo
import com.bravovel.freshstore.bean.LogisticNode
import com.bravovel.freshstore.bean.LogisticsTrack
import com.blankj.utilcode.util.ToastUtils
import com.bravovel.freshstore.bean.LogisticsTrackDetail

class LogisticsTrackFragment : BaseFragment() {

    companion object {
        /**
         * isSelfDelivery is kept in a field and in the arguments Bundle, so a fragment recreated
         * from saved state gets it back with dataInfo.
         */
        fun newInstance(isSelfDelivery: Boolean, trackDetail: LogisticDetailInfo): LogisticsTrackFragment {
            return LogisticsTrackFragment().also {
                val argument = Bundle()
                argument.putSerializable("dataInfo", trackDetail)
                argument.putBoolean("isSelfDelivery", isSelfDelivery)
                it.isSelfDelivery = isSelfDelivery
                it.arguments = argument
            }
        }
    }

    /**
     * Chooses whether the courier box is hidden and which label the second stage row gets; it
     * stays false when neither newInstance nor the arguments set it.
     */
    private var isSelfDelivery: Boolean = false

    private var detailInfo: LogisticDetailInfo? = null

    private var trackCallback: TrackCallback? = null

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        arguments?.run {
            // The default is the field's current value, so a Bundle without the key keeps whatever
            // newInstance assigned.
            isSelfDelivery = getBoolean("isSelfDelivery", isSelfDelivery)
            getSerializable("dataInfo")?.also {
                // The cast throws ClassCastException if the stored Serializable is some other
                // type.
                detailInfo = it as LogisticDetailInfo
            }
        }
        detailInfo?.run {
            if (isSelfDelivery) {
                // Looks views up through getView(), so a null fragment view skips every UI step
                // here without error.
                getView()?.findViewById<LinearLayout?>(R.id.llExpressDeliveryInfo)?.makeGone()
            } else {
                getView()?.findViewById<TextView?>(R.id.tvExpressDeliveryName)?.text = express
                getView()?.findViewById<TextView?>(R.id.tvExpressDeliveryNumber)?.text = trackNo
            }

            // The row order matters because the when below matches by index: row 0 is state 400,
            // row 1 is 300, row 2 is 200 and row 3 is 100. The newest stage comes first, and
            // adding rows in another order would attach history to the wrong stage.
            val logisticNodes = mutableListOf<LogisticNode>()
            logisticNodes.add(
                LogisticNode(
                getString(R.string.sailors_shop_common_finished),
                LogisticNodeAdapter.statusCompleted)
            )
            logisticNodes.add(
                LogisticNode(
                getString(if (isSelfDelivery) R.string.order_to_be_picked_up else R.string.order_wait_receive),
                LogisticNodeAdapter.statusWaitReceive,)
            )
            logisticNodes.add(
                LogisticNode(
                getString(R.string.logistic_detail_sending),
                LogisticNodeAdapter.statusSending)
            )
            logisticNodes.add(
                LogisticNode(
                getString(R.string.my_order_order_wait_send),
                LogisticNodeAdapter.statusWaitSend)
            )

            // 默认所有物流节点都未到达的状态
            var localTrackStatus = 100

            // A null or empty history leaves every row without a time and leaves the status at
            // 100.
            if (!trackHistory.isNullOrEmpty()) {
                var failedTrack: LogisticsTrack? = null
                trackHistory?.forEach {
                    when (it.state) {
                        // States 500 and 600 mark a failure; when several appear, the last one in
                        // the history is kept.
                        500, 600 -> {
                            failedTrack = it
                        }

                        400 -> {
                            // If the history holds two entries with the same state, the later one
                            // overwrites the row's time and details.
                            logisticNodes.getOrNull(0)?.let { node ->
                                node.time = it.trackTime ?: ""
                                node.subList = it.details ?: arrayListOf()
                            }
                        }

                        300 -> {
                            logisticNodes.getOrNull(1)?.let { node ->
                                node.time = it.trackTime ?: ""
                                node.subList = it.details ?: arrayListOf()
                            }
                        }

                        200 -> {
                            logisticNodes.getOrNull(2)?.let { node ->
                                node.time = it.trackTime ?: ""
                                node.subList = it.details ?: arrayListOf()
                            }
                        }

                        100 -> {
                            logisticNodes.getOrNull(3)?.let { node ->
                                node.time = it.trackTime ?: ""
                                node.subList = it.details ?: arrayListOf()
                            }
                        }
                    }

                    //物流失败单独处理 不作为物流阶段
                    // 否则判断当前到达状态是否已经比最新的状态还要新
                    if (it.state < 500 && localTrackStatus < it.state) {
                        // The status keeps the highest state below 500 wherever it appears in the
                        // list. For example, states 100, 300, 200 and 500 give 300.
                        localTrackStatus = it.state
                    }
                }
                // 支持订单失败情况下 显示失败信息
                failedTrack?.let {
                    // The failure is shown as the first detail of the last row (state 100, waiting
                    // to send) with isFail set. Nothing is added if that row's subList is null.
                    logisticNodes.getOrNull(logisticNodes.size - 1)?.subList?.add(
                        0,
                        LogisticsTrackDetail(
                            it.stateDesc,
                            it.trackTime,
                            isFail = true
                        )
                    )
                }
            }

            val logisticNodeAdapter = LogisticNodeAdapter().apply {
                // The status is given to the adapter before the list of rows.
                setCurrentStatus(localTrackStatus)
                setList(logisticNodes)
            }
            getView()?.findViewById<RecyclerView?>(R.id.rvTrack)?.layoutManager =
                LinearLayoutManager(_mActivity)
            getView()?.findViewById<RecyclerView?>(R.id.rvTrack)?.adapter = logisticNodeAdapter
            // Copies trackNo from detailInfo, labelled "trackNo", as plain text to the system
            // clipboard, then shows a short toast.
            getView()?.findViewById<ImageView?>(R.id.ivCopy)?.setOnClickListener() {
                val systemService = _mActivity.getSystemService(Context.CLIPBOARD_SERVICE)
                val clipboard = systemService as ClipboardManager
                val clip = ClipData.newPlainText("trackNo", trackNo)
                clipboard.setPrimaryClip(clip)
                ToastUtils.showShort(getString(R.string.copy_success))
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_logistics_track
    }

    /**
     * Only calls the superclass; the fragment releases nothing itself.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
