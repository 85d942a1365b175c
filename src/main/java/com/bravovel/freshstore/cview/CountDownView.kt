/*
 * Shows a countdown to a stored end time next to a horizontal product list, and passes clicks to a
 * caller-supplied listener while sending analytics events. bindData stores the end time and starts
 * a one-second Rx interval. It also fills the header, list, footer and scroll listener from a
 * HomeBeanDataInfo. Each tick recomputes the remaining seconds from the wall clock, and
 * showRemainingTime writes them into the day, hour, minute and second fields. The detach callbacks
 * dispose the interval and the attach callbacks restart it, while header clicks, footer clicks and
 * reaching the list end all go through reportAndNotify.
 */
package com.bravovel.freshstore.cview

import android.content.Context
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.HomeBeanDataInfo
import com.bravovel.freshstore.widget.round.RoundRelativeLayout
import com.bravovel.freshstore.widget.round.RoundTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import unnamed.Analytics
import unnamed.AppConfig
import unnamed.DensityUtils
import unnamed.NewProductAdapter
import unnamed.SpaceItemDecoration
import unnamed.loadRoundedImage
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 倒计时控件
 */
class CountDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Epoch milliseconds at which the countdown ends; it stays 0 until bindData sets it, which
     * makes startTimer show zero at once because now minus 0 is never negative.
     */
    private var endTime = 0L
    /**
     * Current one-second interval subscription, replaced on each startTimer and disposed by
     * cancelTimer.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Kept so the next bindData can remove the listener it added earlier before adding a new one,
     * so listeners don't pile up on the RecyclerView.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Disposes any running interval first, so calls from bindData and the attach callbacks leave
     * only one subscription. time is now minus endTime, so a negative value means time remains:
     * with endTime 90 500 ms ahead, -time / 1000 is 90, and 90 seconds show at once before the
     * first tick one second later.
     */
    private fun startTimer() {
        cancelTimer()
        val time = System.currentTimeMillis() - endTime
        if (time >= 0) {
            showRemainingTime(0)
        } else {
            showRemainingTime(-time / 1000)
            // Rx interval emits on a background scheduler by default, so observeOn moves the view
            // updates to the main thread.
            timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Recomputed from the clock on each tick rather than decremented, so late
                        // or skipped ticks don't make the display drift.
                        val t = System.currentTimeMillis() - endTime
                        if (t >= 0) {
                            showRemainingTime(0)
                            // Once the end is reached the display stays at zero and the interval
                            // is disposed from inside its own callback.
                            cancelTimer()
                        } else {
                            showRemainingTime(-t / 1000)
                        }
                    }
        }
    }

    /**
     * Disposes only a subscription that is still live; startTimer calls this before creating a new
     * one.
     */
    private fun cancelTimer() {
        if (null != timerDisposable && !timerDisposable!!.isDisposed) {
            timerDisposable?.dispose()
        }
    }

    /**
     * Pads to at least two digits, so 5 becomes "05", while 100 or more keeps every digit.
     */
    private fun formatTwoDigits(t: Long): String = String.format("%02d", t)
    /**
     * Restarts the countdown when shown again, since onDetachedFromWindow disposed it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startTimer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelTimer()
    }

    /**
     * Resumes the interval after a temporary detach, matching the full attach path.
     */
    override fun onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach()
        startTimer()
    }

    /**
     * Pauses the interval during a temporary detach, as a full detach does.
     */
    override fun onStartTemporaryDetach() {
        super.onStartTemporaryDetach()
        cancelTimer()
    }

    init {
        inflateLayout(context)
    }

    /**
     * Inflates the layout straight into this FrameLayout; every findViewById call in this class
     * looks up views inside it.
     */
    private fun inflateLayout(context: Context) {
        View.inflate(context, R.layout.homexadapterms, this)
    }

    /**
     * @param endTime 倒计时结束时间点
     */
    fun bindData(endTime: Long, dataInfo: HomeBeanDataInfo, listener: (Int, Int, String?, String?, View, String?, String?, String?, Int, String?) -> Unit, title: String, index: Int) {
        // endTime must be set before startTimer, which reads it at once to draw the first value.
        this.endTime = endTime
        startTimer()
        findViewById<ImageView>(R.id.headImageIv)?.let {
            it.loadRoundedImage(dataInfo.bgimgUrl, 12f)
        }
        // An empty product list hides both the list and the header in the else branch, so none of
        // this section can be clicked.
        if (dataInfo.productListDTOs.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.mRecyclerView_MS).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_ms)?.let {
                it.text = title
            }
            findViewById<RoundRelativeLayout>(R.id.rl_msHead)?.let {
                it.setOnClickListener {
                    reportAndNotify(dataInfo, listener, title, index)
                }
            }
            findViewById<RoundRelativeLayout>(R.id.rl_msHead).visibility = View.VISIBLE
            // bindData can run many times on the same view; adding the spacing decoration only
            // when none exists keeps the gaps from growing with each bind.
            if (findViewById<RecyclerView>(R.id.mRecyclerView_MS).itemDecorationCount == 0) {
                findViewById<RecyclerView>(R.id.mRecyclerView_MS).addItemDecoration(SpaceItemDecoration(DensityUtils.dp2px(2f), DensityUtils.dp2px(12f), 0))
            }
            // A new horizontal layout manager and adapter are built on every bind, replacing
            // whatever the list showed before.
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = RecyclerView.HORIZONTAL
            findViewById<RecyclerView>(R.id.mRecyclerView_MS).layoutManager = layoutManager
            val adapter = NewProductAdapter(dataInfo.productListDTOs, arrayOf("home", "首页", dataInfo.columnName, index.toString(), dataInfo.type))
            findViewById<RecyclerView>(R.id.mRecyclerView_MS).adapter = adapter
            if (!dataInfo.field03.isNullOrEmpty()) {
                adapter.setKeywordText(dataInfo.field03)
            }

            // The footer is 20 dp wide and full height, and clicking it does the same as clicking
            // the header.
            val mFooterView = LayoutInflater.from(context).inflate(R.layout.footer_home_new_product, null)
            mFooterView.layoutParams = FrameLayout.LayoutParams(DensityUtils.dp2px(20f), ViewGroup.LayoutParams.MATCH_PARENT)
            mFooterView.setOnClickListener {
                reportAndNotify(dataInfo, listener, title, index)
            }
            adapter.addFooterView(mFooterView, 0, LinearLayout.HORIZONTAL)
            scrollListener?.let { findViewById<RecyclerView>(R.id.mRecyclerView_MS)?.removeOnScrollListener(it) }
            scrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // When scrolling stops with the last item visible, it counts as a header
                    // click: with itemCount 8, findLastVisibleItemPosition returning 7 calls
                    // reportAndNotify, and it does so again each time scrolling settles there.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                        val lastPosition = layoutManager?.findLastVisibleItemPosition()
                        if (layoutManager != null && lastPosition == layoutManager.itemCount - 1) {
                            reportAndNotify(dataInfo, listener, title, index)
                        }
                    }
                }
            }.also { findViewById<RecyclerView>(R.id.mRecyclerView_MS)?.addOnScrollListener(it) }
            // The first two listener arguments depend on whether title equals the spike_discount
            // string; position + 1 gives a 1-based rank for the clicked product.
            adapter.setOnItemClickListener { _, _, position ->
                listener(
                        if (context.getString(R.string.spike_discount) == title) {
                            18
                        } else {
                            6
                        },
                        if (context.getString(R.string.spike_discount) == title) {
                            180085
                        } else {
                            60085
                        },
                        adapter.data[position].id, dataInfo.isPresell, this@CountDownView, dataInfo.field02, dataInfo.field03, dataInfo.columnName, position + 1, dataInfo.type)
            }
            // Differs from the item click in its second code and in passing the product image view
            // instead of this view, and it also sends an addToShoppingcart event.
            adapter.setOnItemChildClickListener { _, _, position ->
                val v = adapter.getViewByPosition(position, R.id.iv_productImage)
                listener(if (context.getString(R.string.spike_discount) == title) 18 else 6, if (context.getString(R.string.spike_discount) == title) 180086 else 60086, adapter.data[position].id, dataInfo.isPresell, v as ImageView, dataInfo.field02, dataInfo.field03, dataInfo.columnName, position + 1, dataInfo.type)
                // The event is built after the listener has run; any exception while building or
                // sending it is only printed, so the click still completes.
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("commodity_id", adapter.data[position]?.id)
                    jsonObject.put("commodity_name", adapter.data[position]?.name)
                    jsonObject.put("first_commodity", adapter.data[position]?.firstAppCategoryName)
                    jsonObject.put("second_commodity", adapter.data[position]?.secondAppCategoryName)
                    jsonObject.put("third_commodity", adapter.data[position]?.appCategoryName)
                    jsonObject.put("original_price", adapter.data[position]?.marketPrice)
                    jsonObject.put("present_price", adapter.data[position]?.sellPrice)
                    jsonObject.put("commodity_quantity", 1)
                    jsonObject.put("store_id", AppConfig.shopId)
                    jsonObject.put("store_name", "")
                    jsonObject.put("shoppingcart_entrance", "首页")
                    jsonObject.put("operation_name", dataInfo.field03)
                    jsonObject.put("operation_belong_area", dataInfo.columnName)
                    SensorsDataAPI.sharedInstance().track("addToShoppingcart", jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } else {
            findViewById<RecyclerView>(R.id.mRecyclerView_MS).visibility = View.GONE
            findViewById<RoundRelativeLayout>(R.id.rl_msHead).visibility = View.GONE
        }
    }

    /**
     * Shared by header clicks, footer clicks and scrolling to the end. It sends an analytics map,
     * then calls the listener with the section's jumpId instead of a product id, this view, and
     * index + 1 as a 1-based rank. A failure in the tracking step is printed and does not stop the
     * listener call.
     */
    private fun reportAndNotify(dataInfo: HomeBeanDataInfo, listener: (Int, Int, String?, String?, View, String?, String?, String?, Int, String?) -> Unit, title: String, index: Int) {

        try {
            val map1 = ArrayMap<String, Any>()
            map1["page_type"] = "首页"
            map1["operation_belong_area"] = dataInfo.columnName
            map1["operation_name"] = dataInfo.field03
            map1["operation_id"] = dataInfo.jumpId
            map1["column_name"] = dataInfo.type
            map1["operation_rank"] = index + 1
            map1["current_url"] = ""
            Analytics.track(map1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener(
                if (context.getString(R.string.spike_discount) == title) {
                    18
                } else {
                    6
                },
                if (context.getString(R.string.spike_discount) == title) {
                    180087
                } else {
                    60087
                },
                dataInfo.jumpId, dataInfo.isPresell, this, dataInfo.field02, dataInfo.field03, dataInfo.columnName, index + 1, dataInfo.type)
    }

    /**
     * Splits total seconds into fields. For t = 90061: 90061 % 60 gives 1 second, s = 1501 and
     * 1501 % 60 gives 1 minute, minute = 25 whole hours and 25 % 24 gives 1 hour, and since 25 >=
     * 24 the day field shows 01. Zero hides the day fields and shows 00 in the other three.
     */
    private fun showRemainingTime(t: Long) {
        if (t == 0L) {
            findViewById<RoundTextView>(R.id.day_tv)?.visibility = View.GONE
            findViewById<TextView>(R.id.day_tv2)?.visibility = View.GONE
            findViewById<RoundTextView>(R.id.tv_time4)?.text = "00"
            findViewById<RoundTextView>(R.id.tv_time2)?.text = "00"
            findViewById<RoundTextView>(R.id.tv_time0)?.text = "00"
            return
        }

        findViewById<RoundTextView>(R.id.tv_time4)?.text = formatTwoDigits(t % 60)
        val s = t / 60
        findViewById<RoundTextView>(R.id.tv_time2)?.text = formatTwoDigits(s % 60)
        val minute = s / 60
        findViewById<RoundTextView>(R.id.tv_time0)?.text = formatTwoDigits(minute % 24)
        // Under a day the day fields are hidden, so only the three two-digit fields show.
        if (minute < 24) {
            findViewById<RoundTextView>(R.id.day_tv)?.visibility = View.GONE
            findViewById<TextView>(R.id.day_tv2)?.visibility = View.GONE
        } else {
            findViewById<RoundTextView>(R.id.day_tv)?.text = formatTwoDigits(minute / 24)
            findViewById<RoundTextView>(R.id.day_tv)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.day_tv2)?.visibility = View.VISIBLE
        }
    }
}
