/*
 * A fragment that shows one order's id and payment time and submits three star ratings for that
 * order. newInstance puts orderId, orderNo and payTime into the argument bundle, and initView
 * reads them back to fill two label views. When the commit button is tapped, initView builds a
 * string map from those arguments and the three RatingBars, then posts it through
 * OrderService.addComment on an IO thread. The reply is handled on the main thread: returnCode
 * "200000" shows a toast and goes back, any other code shows the server message, and a request
 * error shows the error text.
 */
package unnamed

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.RatingBar
import com.google.android.material.button.MaterialButton
import com.bravovel.freshstore.R
import com.bravovel.freshstore.cview.LeftRightView
import org.json.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody as ApiResponse
import unnamed.ToastHelper as ToastUtils2

class CommentRouter : BaseFragment() {
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<LeftRightView>(R.id.lfv1).setRightTextValue(
            arguments?.getString("orderId")
        )
        // payTime is parsed as a Long and divided by 1000 before formatting, so it is read as
        // milliseconds; for example, "1700000000000" is passed on as "1700000000".
        requireView().findViewById<LeftRightView>(R.id.lrv_time).setRightTextValue(
            DateFormatter.formatUnixSeconds(
                arguments?.getString("payTime")?.toLong()?.div(1000).toString()
            )
        )
        this.view?.findViewById<MaterialButton>(R.id.mb_commit)?.setOnClickListener {
            val map = ArrayMap<String,String>()
            map["orderId"] = arguments?.getString("orderId")
            map["orderNo"] = arguments?.getString("orderNo")
            map["userId"] = AppConfig.deviceIdFallback
            // RatingBar.rating is a Float and toInt truncates it, so a rating of 3.5 is sent as
            // "3"; the same applies to the next two ratings.
            map["deliveryStar"] = requireView().findViewById<RatingBar>(R.id.rb1).rating.toInt().toString()
            map["qualityStar"] = requireView().findViewById<RatingBar>(R.id.rb2).rating.toInt().toString()
            map["descriptionStar"] = requireView().findViewById<RatingBar>(R.id.rb3).rating.toInt().toString()
            // No text message is collected, so this field is always sent empty.
            map["message"] = ""
            ApiClient.getInstance().create(OrderService::class.java).addComment(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : JsonObserver<ApiResponse>(compositeDisposable) {

                        override fun onSuccess(result: String?) {
                            // Only this exact returnCode string counts as success; any other
                            // value, including a missing one, falls to the else branch.
                            if (JSONObject(result).optString("returnCode") == "200000") {
                                ToastUtils2.show(supportActivity,"评论成功")
                                supportActivity.onBackPressed()
                            }else ToastUtils2.show(supportActivity,JSONObject(result).optString("message"))

                        }

                        override fun onError(e: Throwable?, errorMsg: String?) {
                            ToastUtils2.show(supportActivity,errorMsg)
                        }

                    },
                )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.evaluateorderfragment
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        /**
         * Values are stored under the same keys that initView and the click handler read back, so
         * a null argument simply reaches them as null.
         */
        fun newInstance(orderId: String?, orderNo: String?, payTime: String?): CommentRouter {

            val cashPickingFragment = CommentRouter()
            val bundle = Bundle()
            bundle.putString("orderNo", orderNo)
            bundle.putString("orderId", orderId)
            bundle.putString("payTime", payTime)
            cashPickingFragment.arguments = bundle
            return cashPickingFragment
        }
    }
}
