/*
 * Handles an incoming app link by taking the text of the intent's data URI after the
 * "shop.example/hatata/" marker, reading query parameters from it and choosing a destination by
 * the jNo parameter. For jNo "2" it opens the commodity detail route directly. Any other value is
 * posted through HomeApi, and JumpCallback then picks a route from the response's dataInfo flag.
 * Every route opening first goes to /main/index, then starts FragmentWrapperActivity with a
 * RouteInfo and finishes this activity, and onNewIntent reruns the same handling for a later link.
 */
package com.bravovel.freshstore

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import androidx.annotation.NonNull
import com.bravovel.freshstore.base.BaseActivity
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.lib.base.RouteInfo
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.HomeApi
import unnamed.MainModuleRouter
import unnamed.NoValue
import unnamed.NumberUtils
import unnamed.NumberUtils.parseLongSafe
import unnamed.Some
import unnamed.subscribeStringResult

class AppLinkFilterActivity : BaseActivity() {

    /**
     * Views keyed by id, filled lazily by findViewCached and emptied by clearViews.
     */
    @NonNull
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun getLayoutId(): Int = R.layout.activity_applink_view

    override fun initViews() {
        // The first link is handled here during view setup, and onNewIntent repeats the same
        // handling for later links.
        handleIntentData()
    }

    private fun handleIntentData() {
        try {
            val appLinkData: Uri? = intent.data
            val data = appLinkData?.toString() ?: ""
            NumberUtils.trackOpenAppClick(data)
            // Keeps only the text after the marker, so ".../hatata/abc-12-0" gives "abc-12-0".
            val items = data.substring(
                data.indexOf("shop.example/hatata/") + "shop.example/hatata/".length
            )
            // "-" takes priority over "&", which takes priority over "?". The resulting list is
            // only used to find a fallback id in the jNo "5" branch.
            val list = when {
                items.contains("-") -> items.split("-")
                items.contains("&") -> items.split("&")
                else -> items.split("?")
            }
            // Parameters are read from the trimmed text, not from the whole URI.
            val munberUtilData = NumberUtils.getQueryParams(items)
            when (munberUtilData["jNo"]) {
                "2" -> {
                    val bundle = Bundle()
                    bundle.putString("source", munberUtilData["soc"])
                    bundle.putString("productId", munberUtilData["jId"])
                    bundle.putString("shId", munberUtilData["shId"])
                    navigateToRoute("/commodity/detail", bundle)
                }
                "5" -> {
                    val map = ArrayMap<String?, String?>()
                    map["jumpNo"] = munberUtilData["jNo"]
                    val jId = munberUtilData["jId"]
                    // A missing, empty or "0" jId falls back to the first non-zero numeric segment
                    // of list.
                    map["jumpId"] = if (jId.isNullOrEmpty() || jId == "0") {
                        findNonZeroIdAt(list)
                    } else {
                        jId
                    }
                    requestJump(map)
                }
                "6" -> {
                    val map = ArrayMap<String?, String?>()
                    map["jumpNo"] = munberUtilData["jNo"]
                    map["jumpId"] = munberUtilData["jId"]
                    requestJump(map)
                }
                else -> {
                    val map = ArrayMap<String?, String?>()
                    map["jumpNo"] = munberUtilData["jNo"]
                    map["jumpId"] = munberUtilData["jId"]
                    map["channel"] = munberUtilData["channel"]
                    requestJump(map)
                }
            }
        } catch (ex:Exception){
            // Any exception while parsing or routing is only printed, so no navigation happens and
            // the activity is not finished here.
            ex.printStackTrace()
        }
    }

    /**
     * Counts only the segments that isDigits accepts and that parse to a non-zero value, and
     * returns the targetIndex-th of them as a string, or "0" if there is none or on an exception.
     * For ["x","0","7","9"] with targetIndex 1, "x" and "0" are skipped, "7" is count 0 and "9" is
     * count 1, so "9" is returned.
     */
    private fun findNonZeroIdAt(searchList: List<String>, targetIndex: Int = 0): String {
        try{
            var paramIndex = 0

            for (item in searchList) {
                val candidateNumber = if (NumberUtils.isDigits(item)) {
                    Some(item.parseLongSafe())
                } else NoValue

                val validNumericValue = when (candidateNumber) {
                    is Some -> candidateNumber.data
                    // A non-digit segment becomes 0L, so it is skipped the same way as a literal
                    // zero.
                    NoValue -> 0L
                }

                if (validNumericValue != 0L) {
                    if (paramIndex == targetIndex) {
                        return validNumericValue.toString()
                    }
                    paramIndex++
                }
            }
        } catch (ex:Exception) {
          ex.printStackTrace()
        }

        return "0"
    }

    /**
     * Posts the map through HomeApi. A success result goes to JumpCallback, while an error opens
     * the main index and finishes. The subscription is tied to this activity's disposables.
     */
    private fun requestJump(map: ArrayMap<String?, String?>) {
        val httpUtil = ApiClient.getInstance().create(HomeApi::class.java)

        val observable = httpUtil.postParams(map)
        val dataCallback = JumpCallback(map, this)
        val errorCallback: (String?) -> Unit = {
            navigateToMainIndex()
            finish()
        }

        observable.subscribeStringResult(dataCallback, errorCallback, this.disposables)
    }

    /**
     * 处理跳转数据的回调类
     */
    class JumpCallback(
        private val map: ArrayMap<String?, String?>,
        private val activity: AppLinkFilterActivity
    ) : (String?) -> Unit {
        /**
         * A null result does nothing and leaves this activity open. Only dataInfo is read from the
         * JSON, and the branch is chosen by the jumpNo that was sent, not by the response.
         */
        override fun invoke(result: String?) {
            result?.let {
                val jsonObject = JSONObject(it)
                if (jsonObject.getBoolean("dataInfo")) {
                    when (map["jumpNo"]) {
                        "5" -> {
                            val bundle = Bundle()
                            bundle.putString("source", "Applinks")
                            activity.navigateToRoute("/commodity/spike", bundle)
                        }

                        "6" -> {
                            val bundle = Bundle()
                            bundle.putString("jumpNo", map["jumpNo"])
                            bundle.putString("jumpId", map["jumpId"])
                            // Both this branch and the default one open /main/h5 and differ only
                            // in source_type, which is 8 here and 9 below.
                            bundle.putInt("source_type", 8)
                            activity.navigateToRoute("/main/h5", bundle)
                        }

                        else -> {
                            val bundle = Bundle()
                            bundle.putString("jumpNo", map["jumpNo"])
                            bundle.putString("jumpId", map["jumpId"])
                            bundle.putInt("source_type", 9)
                            activity.navigateToRoute("/main/h5", bundle)
                        }
                    }
                } else {
                    activity.navigateToMainIndex()
                    activity.finish()
                }
            }
        }
    }

    /**
     * Starts /main/index before the wrapper, and startWrapperActivity then finishes this activity.
     */
    private fun navigateToRoute(path: String, bundle: Bundle? = null) {
        navigateToMainIndex()
        startWrapperActivity(path, bundle)
    }

    private fun startWrapperActivity(path: String, bundle: Bundle? = null) {
        val intent = Intent(this, FragmentWrapperActivity::class.java)
        intent.putExtra("route", RouteInfo(path, bundle))
        startActivity(intent)
        finish()
    }

    /**
     * Router failures are printed and ignored, so callers still go on to open the wrapper or
     * finish.
     */
    private fun navigateToMainIndex() {
        try {
            MainModuleRouter.getInstance().build("/main/index")
                .navigation(this)
        } catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    override fun onNewIntent(@NonNull intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes handleIntentData read the new link's data instead of
        // the one that first launched the activity.
        setIntent(intent)
        handleIntentData()
    }

    private fun clearViews() {
        viewCache.clear()
    }

    /**
     * Checks the cache first. On a miss it calls findViewById and stores only a non-null result,
     * so an absent view is searched again on every call.
     */
    private fun findViewCached(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    @NonNull
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        // Fragment transitions use the library's horizontal animator.
        return DefaultHorizontalAnimator()
    }
}
