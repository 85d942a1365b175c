/*
 * Shows a web page in a bridged WebView and connects it to the native shop screens. initArguments
 * builds the page URL from the fragment arguments, and initView loads that URL with a custom user
 * agent. Calls from the page arrive through JsBridge as onJsCall and onJsAsyncCall. Those calls
 * fan out into cart actions through CartPresenter, coupon and group requests through ApiClient and
 * RxUtils, sharing, login and navigation to other fragments with start. Cart results come back
 * through onApiResult, which updates the cart badge, reports to the page with callHandler and
 * posts the count on RxBus. loadSuNo, set by initArguments, is the shared switch behind URL
 * parameters, badge visibility, title handling and back behaviour, and needReload makes
 * onSupportVisible rebuild and reload the URL when the page is shown again.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget as ImageTarget
import com.bumptech.glide.request.transition.Transition as ImageTransition
import com.google.gson.reflect.TypeToken
import com.ishumei.smantifraud.SmAntiFraud
import com.bravovel.freshstore.BaseApplication
import com.bravovel.freshstore.MainActivity
import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.bean.CouponEntity
import com.bravovel.freshstore.bean.HomeBeanDataInfo
import com.bravovel.freshstore.bean.PopupAfterOrder
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.ProductReceiveBean
import com.bravovel.freshstore.bean.ShareDataBean
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.lib.base.view.ShopCartPointView
import com.bravovel.freshstore.lib.base.entities.ProductData
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.main.shopcart.ShopCartActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import java.net.URLDecoder
import kotlin.jvm.internal.Ref
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

import wendu.dsbridge.DWebView
import wendu.dsbridge.CompletionHandler as Callback
import io.reactivex.Observable as RxObservable
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.schedulers.Schedulers as IoScheduler
import okhttp3.HttpUrl as HttpLink
import okhttp3.MediaType as HttpMediaType
import okhttp3.Request as HttpRequest
import okhttp3.RequestBody as HttpBody
import unnamed.EventTracker as UtmParams
import unnamed.ShareUtils as ShareHelper2
import unnamed.SpUtil as PrefsHelper

/**
 * The class is registered under a router path, so other screens can open it by that path. The
 * override methods take page calls forwarded by JsBridge and cart callbacks from CartPresenter,
 * and both get this fragment as their host.
 */
@Route(path = "/main/h5")
class H5Fragment : BaseFragment(), WebViewHost, CartView {
    // 按id缓存的控件
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Rebuilt by every initArguments call, either from the "URL" argument or from
     * AppConfig.H5_BASE_URL plus query parameters. When it is null, the WebView loads an empty
     * string.
     */
    var url: String? = ""
    /**
     * Page kind, read from the "jumpNo" argument and "0" when that argument is absent. It is
     * always compared as text: "6" is the page isInvitePage tests for, "19" and "20" get extra URL
     * parameters and analytics, and "1", "11", "12" and "13" show the cart button.
     */
    var loadSuNo: String = "0"
    /**
     * Read from "canJump" and true when that argument is absent. activityHotClick opens nested H5
     * pages only while this is true, and it passes false to the pages it opens, so those pages
     * cannot open further nested pages.
     */
    var canJump: Boolean? = null
    var titleName: String? = null
    /**
     * Set only by fromShareInfo through the "hiringModel" argument. It is null for every other
     * factory.
     */
    var hiringModel: ShareInfo? = null
    /**
     * initArguments sets this to false when the URL carries "jumpNo" and the page is not "20", and
     * to true otherwise. onReceivedTitle reads it to decide whether a page title may replace the
     * toolbar text.
     */
    var canShare: Boolean = false
    /**
     * Stores the page's handler given through setJsHandler.
     */
    var callback: Callback<Any>? = null

    /**
     * Holds the last title the WebView reported. It is passed on to product detail pages opened
     * from here.
     */
    var pageTitle: String? = ""
    /**
     * Read from the "fromAd" argument. In activityHotClick it picks which page_type label is sent
     * with the tracking event.
     */
    var fromAd: Boolean = false

    /**
     * Read from "source_type" and 0 when absent. A positive value is appended to the URL, and the
     * value is sent in analytics for pages "19" and "20".
     */
    var sourceType: Int = 0

    /**
     * A new spec picker is created on every onSkuAction call. onApiResult dismisses it after a
     * successful add to the cart.
     */
    private var skuDialog: SkuSelectDialog? = null

    /**
     * Filled by the "toSaveShareData" page call. While it is null, tapping the share icon does
     * nothing.
     */
    private var shareDataBean: ShareDataBean? = null
    /**
     * Set before the user leaves for login or order confirmation. onSupportVisible consumes it
     * once, rebuilds the URL and reloads the page.
     */
    private var needReload: Boolean = false

    // 分享dialog
    var shareDialog: BottomShareDialog? = null

    /**
     * Loaded only on the invite page when a token exists, and only when the server answers with
     * returnCode 200000. hasExtraReward reads it.
     */
    var popupAfterOrder: PopupAfterOrder? = null

    /**
     * The layout holds the WebView, the full-screen video container, the progress bar, the title,
     * the share icon and the cart badge.
     */
    override fun getLayoutId(): Int = R.layout.activity_main_h5

    /**
     * Set-up order matters here: initArguments must run first, because everything after it reads
     * loadSuNo, url and sourceType. The WebView is configured and loaded only after the
     * invite-page login check, so an invite page without a token never loads.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        // Listens for Intent events on RxBus. A "LOGIN" event reruns the whole initView, which
        // rebuilds the URL with the new login data and loads it again. Any other event sets the
        // badge from "CARTCOUNT", and a missing extra shows 0.
        compositeDisposable.add(RxBus.instance.ofType(Intent::class.java).subscribe {
            if (null != it) {
                if ("LOGIN" == it.getStringExtra("TAGNAME")) {
                    initView(rootView, savedInstanceState)
                } else {
                    val result = it.getStringExtra("CARTCOUNT")
                    (findCachedViewById(R.id.iv_shopCart) as ShopCartPointView?)?.setUnreadCount(if (result != null) result.toInt() else 0)
                }
            }
        })
        //初始化页面数据
        initArguments()
        //沉浸式状态栏
        BarUtils.setStatusBarCustom(findCachedViewById(R.id.stateBarView)!!)

        (findCachedViewById(R.id.iv_share) as ImageView).setOnClickListener {
            shareDataBean?.let { share(it) }
        }
        // Page "19" reports only source_type, while page "20" also reports the stored phone
        // number.
        if ("19" == loadSuNo) {
            SensorsDataAPI.sharedInstance()
                    .track("promotFreePageSourceView", JSONObject().apply {
                        put("source_type", sourceType)
                    })

        } else if ("20" == loadSuNo) {
            val phone = LoginChecker.getPhone()
            SensorsDataAPI.sharedInstance()
                    .track("promotFreePageVisit", JSONObject().apply {
                        put("phone_number", phone)
                        put("source_type", sourceType)
                    })
        }
        LogUtils.d(url)

        val backIcon: ImageButton? = findCachedViewById(R.id.iv_back) as ImageButton?
        backIcon?.setOnClickListener {
            onBack()
        }
        //邀请有礼
        if (isInvitePage()) {
            // The invite page shows a fixed title. onReceivedTitle never overwrites it, because it
            // skips loadSuNo "6".
            val et_search: TextView? = findCachedViewById(R.id.et_search) as TextView?
            et_search?.text = getString(R.string.invite_info_title)
            // Without a token, the user is sent to login and set-up stops here. The WebView is
            // then neither configured nor loaded in this call.
            if (TextUtils.isEmpty(LoginChecker.getToken())) {
                goToLogin()
                return
            }
            // Fetches the reward popup data on an IO thread and stores it on the main thread.
            // Failures are only printed, which leaves popupAfterOrder null, and hasExtraReward
            // then returns false.
            compositeDisposable.add(ApiClient.getInstance().create(CouponService::class.java).getPopupAfterOrder()
                    .subscribeOn(IoScheduler.io())
                    .observeOn(MainScheduler.mainThread())
                    .subscribe({
                        if (200000 == it.returnCode) {
                            popupAfterOrder = it.dataInfo
                        }
                    }, { it.printStackTrace() }
                    ))
        }

        //购物车的显示与隐藏
        when (loadSuNo) {
            "1", "11", "12", "13" -> {
                (findCachedViewById(R.id.iv_shopCart) as ShopCartPointView?)?.visibility = View.VISIBLE
                // Asks for the cart count. The answer comes back through onApiResult, which sets
                // the badge.
                CartPresenter(this, compositeDisposable).getCartProductNum()
            }
            else -> {
                (findCachedViewById(R.id.iv_shopCart) as ShopCartPointView?)?.visibility = View.GONE
            }
        }
        (findCachedViewById(R.id.iv_shopCart) as ShopCartPointView?)?.setOnClickListener {
            startActivity(Intent(_mActivity, ShopCartActivity::class.java))
        }

        // Updates the badge from every Intent posted on RxBus, including the login event. When
        // "CARTCOUNT" is absent, the badge shows 0.
        compositeDisposable.add(RxBus.instance.ofType(Intent::class.java).subscribe {
            if (null != it) {
                val result = it.getStringExtra("CARTCOUNT")
                (findCachedViewById(R.id.iv_shopCart) as ShopCartPointView?)?.setUnreadCount(if (result != null) result.toInt() else 0)
            }
        })

        val webView: DWebView = findCachedViewById(R.id.mWebView) as DWebView
        // Switches off the bridge's blocking of JavaScript dialogs.
        webView.disableJavascriptDialogBlock(true)
        // Rendering falls back to a software layer on one device brand, matched through
        // Build.BRAND, unless AppConfig.forceHardwareLayer is set.
        if (!AppConfig.forceHardwareLayer && "SMARTISAN" == Build.BRAND) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        val webSettings = webView.settings
        webSettings.apply {
            // The page sees the default user agent with a fixed suffix added. headerInfo, by
            // contrast, sends the plain default user agent as a request header on loadUrl.
            userAgentString = WebSettings.getDefaultUserAgent(BaseApplication.appContext) + "/SAMPLEAPP"
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            allowContentAccess = true
            allowFileAccess = true
            setSupportZoom(false)
            builtInZoomControls = false
            domStorageEnabled = true
            loadWithOverviewMode = true
        }

        /**
         * 调试模式
         */
        DWebView.setWebContentsDebuggingEnabled(false)
        // Registers the bridge object in the default namespace, with this fragment as its host, so
        // page calls reach onJsCall and onJsAsyncCall.
        webView.addJavascriptObject(JsBridge(this), null)
        // Clears the cache, including disk files because of the true flag, before every load made
        // here.
        webView.clearCache(true)
        webView.loadUrl(url ?: "", headerInfo)
        // This client handles full-screen video, the loading progress bar and page titles.
        webView.setWebChromeClient(object : WebChromeClient() {
            // 全屏时视频加载view
            var customView: View? = null

            // 全屏回调
            var customViewCallback: CustomViewCallback? = null
            // Only one custom view is kept at a time. When one is already showing, a new request
            // is turned down at once through its own callback. Otherwise the WebView is swapped
            // for the full-screen container and the window goes full screen.
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                super.onShowCustomView(view, callback)
                if (customView != null) {
                    callback.onCustomViewHidden()
                    return
                }
                (findCachedViewById(R.id.rl_full_screen) as RelativeLayout).visibility = View.VISIBLE
                (findCachedViewById(R.id.mWebView) as DWebView).visibility = View.GONE
                customView = view
                customViewCallback = callback
                (findCachedViewById(R.id.rl_full_screen) as RelativeLayout).addView(customView)
                enterFullScreen()
            }

            // Reverses onShowCustomView in this order: it removes the view, restores the WebView,
            // tells the player the view is hidden and leaves full screen. An exception from the
            // callback is only printed.
            override fun onHideCustomView() {
                if (customView == null) return
                (findCachedViewById(R.id.rl_full_screen) as RelativeLayout).removeView(customView)
                customView = null
                (findCachedViewById(R.id.rl_full_screen) as RelativeLayout).visibility = View.GONE
                (findCachedViewById(R.id.mWebView) as DWebView).visibility = View.VISIBLE
                try {
                    customViewCallback?.onCustomViewHidden()
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                }
                exitFullScreen()
            }

            // A value of 100 hides the bar; any other value shows it at that progress, for example
            // 40.
            override fun onProgressChanged(view: WebView, i: Int) {
                super.onProgressChanged(view, i)
                if (i == 100) {
                    (findCachedViewById(R.id.progressBar1) as ProgressBar?)?.visibility = View.GONE
                } else {
                    (findCachedViewById(R.id.progressBar1) as ProgressBar?)?.visibility = View.VISIBLE
                    (findCachedViewById(R.id.progressBar1) as ProgressBar?)?.progress = i
                }
            }

            // When canShare is false and the toolbar already has text, the page title is ignored.
            // For example, a page opened with a jumpNo URL gets its first title only when the
            // toolbar is still empty. Otherwise the title is written, except on page "6".
            override fun onReceivedTitle(view: WebView?, s: String?) {
                pageTitle = s
                if (!canShare && !(findCachedViewById(R.id.et_search) as TextView?)?.text.isNullOrEmpty()) {
                    super.onReceivedTitle(view, s)
                    return
                }
                //邀请有礼页面保留固定标题
                if (("6" != loadSuNo)) {
                    (findCachedViewById(R.id.et_search) as TextView?)?.text = s
                }
                super.onReceivedTitle(view, s)
            }
        })

        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            // After every load, this defines and runs a script that hides the 'uni-page-head'
            // element, then pushes device data to the page through sendH5Data.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val jsCode = "javascript:function hideOther() {document.querySelector('uni-page-head').style.display = 'none';}"
                view.loadUrl(jsCode)
                view.loadUrl("javascript:hideOther();")
                //向H5传递设备信息
                this@H5Fragment.sendH5Data()
            }

            // Shows a dialog for certificate errors. "continue" calls proceed on the handler, and
            // "cancel" calls cancel.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                try {
                    val builder = AlertDialog.Builder(_mActivity)
                    var message = "SSL Certificate error."
                    // Maps the four known primary errors to specific messages; any other code
                    // keeps the generic text.
                    when (error!!.primaryError) {
                        SslError.SSL_UNTRUSTED -> message = "The certificate authority is not trusted."
                        SslError.SSL_EXPIRED -> message = "The certificate has expired."
                        SslError.SSL_IDMISMATCH -> message = "The certificate Hostname mismatch."
                        SslError.SSL_NOTYETVALID -> message = "The certificate is not yet valid."
                    }
                    message += " Do you want to continue anyway?"

                    builder.setTitle("SSL Certificate Error")
                    builder.setMessage(message)
                    builder.setPositiveButton("continue") { _, _ -> handler?.proceed() }
                    builder.setNegativeButton("cancel") { _, _ -> handler?.cancel() }
                    val dialog = builder.create()
                    dialog.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

    }

    /**
     * 读取参数，拼接H5链接
     */
    fun initArguments() {
        // Example with jumpNo "1", jumpId "88" and no "URL": the base becomes
        // H5_BASE_URL?jumpNo=1&jumpId=88&shopId=<shop>. It then gets "&plat=1", then userId,
        // timestamp and language (canShare false), then deviceId, and finally "&ver=2.6.0".
        url = arguments?.getString("URL")
        loadSuNo = arguments?.getString("jumpNo") ?: "0"
        val loadId = arguments?.getString("jumpId")
        // Each read falls back to the same default when arguments are null: 0, true and false.
        sourceType = arguments?.getInt("source_type", 0) ?: 0
        canJump = arguments?.getBoolean("canJump", true) ?: true
        fromAd = arguments?.getBoolean("fromAd", false) ?: false
        hiringModel = arguments?.getSerializable("hiringModel") as ShareInfo?
        if (url == null) {
            // Both branches give the same base address. A missing jumpId is written as the text
            // null.
            url = when (loadSuNo) {
                "1", "11", "12", "13" -> {
                    AppConfig.H5_BASE_URL
                }
                else -> {
                    AppConfig.H5_BASE_URL
                }
            } + "?jumpNo=$loadSuNo&jumpId=$loadId&shopId=" + AppConfig.getShopId()
        }

        // "-1" is used when DeviceInfo has no user id.
        val userId = DeviceInfo(_mActivity).getUserId() ?: "-1"
        val phone = LoginChecker.getPhone()
        if ("1" == loadSuNo) {
            url = "$url&plat=1"
        }
        // The phone number is added for page "6" only when logged in, and for page "19" always.
        if ((LoginChecker.isLoggedIn() && "6" == loadSuNo) || "19" == loadSuNo) {
            url = "$url&phoneNumber=$phone"
        }
        //砍价页面追加发起人信息：initiateCutPriceUserId（发起砍价的用户id）,initiateCutPricePhoneNumber（发起砍价的手机号码）
        if ("20" == loadSuNo) {
            // On page "20", userId and phoneNumber come from the stored utm values, while the
            // initiate fields carry the current user's id and phone.
            val utmParams = UtmParams.getInstance()
            val utmUserId: String? = utmParams.getString("utm_user_id")
            val phoneNumber: String? = utmParams.getString("utm_phone_number")
            val activeId: String? = utmParams.getString("utm_active_id")
            url = "$url&userId=$utmUserId&phoneNumber=$phoneNumber&initiateCutPriceUserId=$userId&initiateCutPricePhoneNumber=$phone&activeId=$activeId"
        }
        // Only a positive sourceType is appended, so the default of 0 adds nothing.
        if (sourceType > 0) {
            url = "$url&source_type=$sourceType"
        }
        //H5增加userId,time,language参数
        val versionCode = "2.6.0"
        // Any URL containing "jumpNo" gets userId, a fresh timestamp and the language, except page
        // "20", whose userId was added above. A URL given from outside without "jumpNo" leaves
        // canShare true.
        if (url?.contains("jumpNo") == true && "20" != loadSuNo) {
            canShare = false
            val language = LanguageUtil.getLanguage()
            url = "$url&userId=$userId&timestamp=${System.currentTimeMillis()}&language=$language"
        } else {
            canShare = true
        }
        // Only page "1" carries the device id.
        if ("1" == loadSuNo) {
            val deviceId = DeviceIdHelper.getDeviceId()
            url = "$url&deviceId=$deviceId"
        }

        //H5增加版本号
        url?.let {
            // The check matches any "ver" substring. A URL that already contains, for example,
            // "version" or "server" does not get "&ver=2.6.0".
            if (!it.contains("ver")) {
                url = "$url&ver=$versionCode"
            }
        }

    }

    /**
     * Builds a new map on every read. It holds only the default User-Agent and goes as extra
     * headers with loadUrl.
     */
    val headerInfo: HashMap<String, String>
        get() {
            val map = HashMap<String, String>()
            map["User-Agent"] = WebSettings.getDefaultUserAgent(BaseApplication.appContext)
            return map
        }

    // 返回按钮处理
    override fun onBackPressedSupport(): Boolean {
        // Returning true means the back event is handled here, whether or not the page actually
        // closes.
        onBack()
        return true
    }

    //返回按钮或者返回手势
    fun onBack() {
        //邀请有礼页面返回时先通知H5
        if (isInvitePage()) {
            // On the invite page, the page is asked first through "endInvitePageViewClick", and
            // temp starts at "error". If the page answers "error", or gives no answer within one
            // second so temp stays "error", the page closes. Any other answer leaves the page
            // open.
            var temp: String? = "error"
            (findCachedViewById(R.id.mWebView) as DWebView?)?.callHandler("endInvitePageViewClick", arrayOf<Any>("app")) { result: String? ->
                temp = result
                if ("error" == result)
                    closePage()

            }
            // The one-second timer is a fallback for a page that does not answer. It is added to
            // compositeDisposable, so it stops with the fragment.
            val cu = RxObservable.timer(1L, TimeUnit.SECONDS).observeOn(MainScheduler.mainThread())
            compositeDisposable.add(cu.subscribe {
                if (temp == "error")
                    closePage()
            })
        } else
            closePage()
    }

    /**
     * With more than one back stack entry, only this fragment is popped. Otherwise the whole
     * activity finishes with its transition.
     */
    fun closePage() {
        if (_mActivity.supportFragmentManager.backStackEntryCount > 1) {
            pop()
        } else {
            ActivityCompat.finishAfterTransition(_mActivity)
        }
    }

    /**
     * True for pages "19" and "20".
     */
    fun isFreePromotPage(): Boolean = "19" == loadSuNo || "20" == loadSuNo

    fun isInvitePage(): Boolean = "6" == loadSuNo

    /**
     * Counts only rewards that carry a product. It is false when popupAfterOrder was never loaded
     * or has no such entries.
     */
    fun hasExtraReward(): Boolean {
        val list = ArrayList<ProductData>()
        popupAfterOrder?.extraRewardList?.forEach { item ->
            val product = item.product
            if (product != null) {
                list.add(product)
            }
        }
        return list.isNotEmpty()
    }

    /**
     * A new dialog is built on every call. When the spec has no name, one unit is added directly
     * with the given resourceId. Otherwise the dialog opens, and its add path sends the quantity
     * the user picked with an empty resourceId.
     */
    override fun onSkuAction(sku: SkuSpecifications, skuId: String?, sellPriceStr: String?,
                               actionType: String, resourceId: String, purchaseCase: String?, purchaseType: String?) {
        skuDialog = SkuSelectDialog(sku, skuId, source = H5Fragment::class.java.simpleName).apply {
            setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
                // Buying now opens order confirmation with the picked products and the dialog's
                // delivery end time.
                override fun onBuyNow(list: ArrayList<ProductCanBuyBean>, deliveryEndTime: String) {
                    this@H5Fragment.start(ConfirmOrderFragment.newInstance("AdvanceSaleFragment", list, deliveryEndTime))
                }

                // Adds the SKU the user chose; the result comes back through onApiResult.
                override fun onAddToCart(skus: Skus, quantity: Int) {
                    CartPresenter(this@H5Fragment, this@H5Fragment.compositeDisposable).addSkuToCart(
                            skus.skuId, sellPriceStr, quantity, actionType, "",
                            purchaseCase, purchaseType, this@H5Fragment._mActivity
                    )
                }
            })
        }
        if (TextUtils.isEmpty(sku.name)) {
            // 没有规格直接加入购物车
            CartPresenter(this, compositeDisposable).addSkuToCart(
                    skuId, sellPriceStr, 1, actionType, resourceId,
                    purchaseCase, purchaseType, _mActivity
            )
        } else {
            //有规格就弹出规格选择框
            skuDialog?.showDialog(childFragmentManager)
        }

    }

    override fun onApiError(apiName: String, message: String?) {
    }

    /**
     * Maps the page kind to the share source: "6" gives "2", "19" gives "4" and anything else
     * gives "0". "toSaveShareData" overrides this with "3".
     */
    fun getShareSourceType(): String = when (loadSuNo) {
        "6" -> {
            "2"
        }
        "19" -> {
            "4"
        }
        else -> "0"
    }

    /**
     * 分享
     */
    fun share(shareData: ShareDataBean) {
        // With an image URL, an id is taken from the MD5 hex of that URL, cut to its first 6
        // characters; for example, a 32-character digest keeps only its first 6. The loaded bitmap
        // then goes to ShareBitmapSaveCallback. Without an image, the share dialog opens directly.
        val result = if (shareData.shareImageUrl.isNotEmpty()) {
            var id = EncryptUtils.encryptMD5ToString(shareData.shareImageUrl)
            if (id.length > 6) {
                id = id.substring(0, 6)
            }
            ImageHelper.load(_mActivity, shareData.shareImageUrl) {
                ShareBitmapSaveCallback(Ref.ObjectRef<String>().apply { element = id }, shareData).onBitmapLoaded(it)
            }
            Some(Unit)
        } else NoValue

        // Some means the image load has already started and nothing more is done here; NoValue
        // opens the dialog.
        when (result) {
            is Some -> result.data
            NoValue -> ShareHelper.showShareBeanDialog(shareData)
        }
    }

    /**
     * 登录来源
     */
    fun getLoginSource(): String {
        // Maps the page kind to the login source: "1" gives "6", "2" gives "5", "6" gives "7", and
        // anything else gives an empty string.
        return when (loadSuNo) {
            "1" -> "6"
            "2" -> "5"
            "6" -> "7"
            else -> ""
        }
    }

    /**
     * app和h5交互
     */
    @SuppressLint("CheckResult")
    override fun onJsCall(json: String, type: String) {
        // Dispatches on the call type, and unknown types are ignored. Branches without a try let a
        // JSON parse error leave this method.
        when (type) {
            "backPage", "laterInvitePageViewAlertClick" -> {
                // "1" finishes the activity only when it is a FragmentWrapperActivity. Any other
                // value closes the page through closePage. Both paths clear canShare.
                if (json == "1") {
                    canShare = false
                    val activity = _mActivity
                    if (activity is FragmentWrapperActivity) {
                        activity.finish()
                    }
                } else {
                    canShare = false
                    closePage()
                }
            }
            /**
             * H5加入购物车
             */
            "addToCart", "addCompose" -> {
                // The quantity goes through parseIntSafe. The call uses the same action name that
                // onApiResult checks for cart adds.
                val jsonObject = JSONObject(json)
                CartPresenter(this, compositeDisposable).addToCart(
                        AppConfig.userId,
                        jsonObject.optString("productId"),
                        AppConfig.getShopId(),
                        NumberUtils.parseIntSafe(jsonObject.optString("num")),
                        "shopCartASActionJoinSKU",
                        jsonObject.optString("resourceId"),
                        jsonObject.optString("purchaseCase"),
                        jsonObject.optString("purchaseType"),
                        _mActivity
                )
                // Tracking is parsed separately, after the cart request has already been sent. A
                // model that does not fit only skips the analytics event.
                try {
                    val productListDTOs = JsonUtils.fromJson(json, ProductListDTOs::class.java)
                    trackAddToCart(productListDTOs)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "shareWhatsapp" -> {
                try {
                    // Stamps the share with the source for this page kind before sharing.
                    val data = JsonUtils.fromJson(json, ShareDataBean::class.java)
                    data.setSourceType(getShareSourceType())
                    share(data)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            "toSaveShareData" -> {
                try {
                    // Saved with source "3". The share icon is shown on the UI thread, and tapping
                    // it later calls share with this bean.
                    val bean = JsonUtils.fromJson(json, ShareDataBean::class.java)
                    bean.setSourceType("3")
                    shareDataBean = bean
                    UiExecutor.run {
                        (findCachedViewById(R.id.iv_share) as ImageView?)?.visibility = View.VISIBLE
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            "chatInWhatsApp" -> {
                // Both keys are read with getString, so a missing key throws here.
                val jsonObj = JSONObject(json)
                chatInWhatsApp(jsonObj.getString("chatPhone"), jsonObj.getString("chatTxt"))
            }
            "onAppShare" -> {
                // Runs on the main thread. The shared link is the page url, then the stored mobile
                // ("-1" when absent), then "&source_type=2"; for example, a url ending in "m="
                // becomes "m=<mobile>&source_type=2".
                MainScheduler.mainThread().scheduleDirect {
                    val shareUrl = JSONObject(json).optString("url")
                    ShareHelper2.sharePoster(_mActivity, 0, JSONObject(json).optString("title"),
                            shareUrl + PrefsHelper.getString(_mActivity, "mobile", "-1") + "&source_type=2",
                            JSONObject(json).optString("desc"), JSONObject(json).optString("img"),
                            floatArrayOf(0.2f, 0.782f, 0.1f))
                    val trackJson = JSONObject()
                    trackJson.put("share_type", "生成海报")
                    trackJson.put("current_url", shareUrl)
                    SensorsDataAPI.sharedInstance().track("inviteClick", trackJson)
                }
            }
            "checkCoupon" -> {
                // Claims one coupon by alias for the current user and shop. Success means
                // returnCode "200000", 401 leads to login, and any other code shows the server
                // message.
                val map = ArrayMap<String, String>()
                map["alias"] = JSONObject(json).optString("alias")
                map["userId"] = AppConfig.userId
                map["shopId"] = AppConfig.getShopId()
                val observable = ApiClient.getInstance().create(CouponService::class.java).receiveCoupon(map)
                RxUtils.request(observable, { result: String? ->
                    val entity = JsonUtils.fromJson(result ?: "", CouponEntity::class.java)
                    val returnCode = entity.returnCode
                    if (returnCode == "200000") {
                        // When thisShopUse is "2" and popup words exist, the words are joined and
                        // colored from the end of the first word. For example, the words "A" and
                        // "BC" give "ABC", colored from 1 to 3.
                        if ("2" == entity.dataInfo?.thisShopUse && entity.dataInfo?.shopNotUsePopUp?.isNotEmpty() == true) {
                            // 本店不可用时弹窗提示
                            val builder = StringBuilder()
                            entity.dataInfo?.shopNotUsePopUp?.forEach { builder.append(it.word) }
                            val content = builder.toString()
                            val spanStart = entity.dataInfo.shopNotUsePopUp?.get(0)?.word?.length ?: 0
                            val span = SpannableHelper.color(content, spanStart, builder.length,
                                    ContextCompat.getColor(_mActivity, R.color.colorAccent))
                            DialogHelper.with(_mActivity).show(
                                    getString(R.string.sailors_shop_common_kindly_remind),
                                    ContextCompat.getColor(_mActivity, R.color.black),
                                    span,
                                    getString(R.string.message_continue),
                                    ContextCompat.getColor(_mActivity, R.color.colorPrimary),
                                    getString(R.string.message_look),
                                    ContextCompat.getColor(_mActivity, R.color.all8),
                                    { _, _ -> },
                                    { _, _ -> start(FragmentSelector()) })
                        } else {
                            // A plain success toast is shown when the coupon can be used in this
                            // shop.
                            ToastHelper.show(activity, getString(R.string.coupon_get_success))
                        }
                    } else if (returnCode == "401") {
                        goToLogin()
                    } else {
                        ToastHelper.show(_mActivity, JSONObject(result).optString("message"))
                    }
                }, { error: String? ->
                    if (error.toString().contains("401")) {
                        goToLogin()
                    }
                }, compositeDisposable)
            }

            "checkCoupons" -> {
                // Claims several coupons at once. Success is found by the substring "200000"
                // anywhere in the response, and 401 in returnCode leads to login.
                val array = JSONObject(json).optJSONArray("aliases")
                val list = ArrayList<String>()
                for (i in 0 until array.length()) {
                    list.add(array.get(i).toString())
                }
                val map = ArrayMap<String, Any>()
                map["aliases"] = list
                val observable = ApiClient.getInstance().create(CouponService::class.java).receiveCoupons(map)
                RxUtils.request(observable, { result: String? ->
                    if (result != null && result.contains("200000")) {
                        ToastHelper.show(_mActivity, getString(R.string.sailors_shop_coupon_get_success))
                    } else if (JSONObject(result).optString("returnCode") == "401") {
                        goToLogin()
                    } else {
                        ToastHelper.show(_mActivity, JSONObject(result).optString("message"))
                    }
                }, { error: String? ->
                    if (error.toString().contains("401")) {
                        goToLogin()
                    }
                }, compositeDisposable)
            }

            /**
             *查看商品details
             */
            "goodsDetail" -> {
                // When sellPrice is empty, both prices are passed as empty strings. The detail
                // page is started with request code 2.
                val jsonObject = JSONObject(json)
                val sellPrice = jsonObject.optString("sellPrice")
                val marketPrice = jsonObject.optString("marketPrice")
                val productId = jsonObject.optString("productId")
                val operationName = jsonObject.optString("operation_name")
                val belongArea = jsonObject.optString("operation_belong_area")
                val rank = jsonObject.optString("operation_rank")
                val columnName = jsonObject.optString("columnName")
                if (sellPrice.isNotEmpty()) {
                    start(CommodityDetailFragment.newInstanceFull(productId, "13", sellPrice, marketPrice,
                            operationName, belongArea, rank, pageTitle, columnName), 2)
                } else {
                    start(CommodityDetailFragment.newInstanceFull(productId, "13", "", "",
                            operationName, belongArea, rank, pageTitle, columnName), 2)
                }
            }

            "activityHotClick" -> {
                // Sends a tracking event and then navigates. A failure while parsing the tracking
                // data is printed but still leads to navigation, with operationName and belongArea
                // left empty.
                val jsonObject = JSONObject(json)
                val jumpNo = jsonObject.optString("jumpNo")
                val jumpId = jsonObject.optString("jumpId")
                val pageType = if (fromAd) "启动页" else "营销页"
                var operationName: String? = ""
                var belongArea: String? = ""
                var currentUrl = ""
                try {
                    val operationJson = jsonObject.optString("operation")
                    val info = JsonUtils.fromJson(operationJson, HomeBeanDataInfo::class.java)
                    val detailBeans = info.layoutDetailBeans
                    // The operation name comes from the first layout detail when there is one, and
                    // from the info object otherwise.
                    operationName = if (detailBeans != null && detailBeans.isNotEmpty()) {
                        detailBeans[0]?.field03
                    } else {
                        info.field03
                    }
                    belongArea = info.columnName
                    // Both listed groups build the same URL. Any other jumpNo leaves currentUrl
                    // empty.
                    currentUrl = when (jumpNo) {
                        "4", "6" -> AppConfig.H5_BASE_URL + "?jumpNo=$jumpNo&jumpId=$jumpId&shopId=" +
                                AppConfig.getShopId() + "&ref_operation_name=$pageType&operation_name=$operationName"
                        "1", "11", "12", "13" -> AppConfig.H5_BASE_URL + "?jumpNo=$jumpNo&jumpId=$jumpId&shopId=" +
                                AppConfig.getShopId() + "&ref_operation_name=$pageType&operation_name=$operationName"
                        else -> ""
                    }
                    val map = ArrayMap<String, Any?>()
                    map["page_type"] = pageType
                    map["operation_belong_area"] = belongArea
                    map["operation_name"] = operationName
                    map["operation_id"] = info.jumpId
                    map["operation_rank"] = 1
                    map["column_name"] = info.columnName
                    map["current_url"] = currentUrl
                    TrackHelper.track(map)
                    // jumpNo "15" also tracks an add to the cart, using the same operation JSON.
                    if (jumpNo == "15") {
                        try {
                            trackAddToCart(JsonUtils.fromJson(operationJson, ProductListDTOs::class.java))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The H5 kinds open a nested page with canJump false, and only while this page's
                // canJump is true. "2" opens product detail, and everything else goes to jumpTo.
                when (jumpNo) {
                    "1", "4", "6", "11", "12", "13" -> {
                        if (canJump == true) {
                            start(newInstance(currentUrl, jumpNo, jumpId, 0, false))
                        }
                    }
                    "2" -> {
                        start(CommodityDetailFragment.newInstanceFull(jumpId, "13", "", "", operationName, belongArea, "0", pageTitle, ""))
                    }
                    else -> jumpTo(jumpNo.toIntOrNull(), jumpId)
                }
            }

            "launchH5Page" -> {
                // Opens a new H5 page built from "url" on the UI thread.
                UiExecutor.run {
                    start(fromUrl(JSONObject(json).optString("url")))
                }
            }

            /**
             * 分享
             */
            "onShare" -> {
                // Loads the image as a bitmap and shares it with the page's title. A failed load
                // does nothing.
                Glide.with(_mActivity).asBitmap().load(JSONObject(json).optString("img")).into(object : ImageTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: ImageTransition<in Bitmap>?) {
                        ShareHelper2.shareBitmap(
                                _mActivity, resource,
                                JSONObject(json).optString("title"),
                                "",
                                "邀请有礼"
                        )
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })

            }
            "toLogin" -> {
                // Marks the page for reload, so it loads again with login data when it becomes
                // visible.
                needReload = true
                goToLogin()
            }
            /**
             * 看活动
             */
            "moreActivity" -> {
                // An empty payload is ignored. Any payload containing "kill" opens the spike page;
                // any other opens limit discounts with its "id".
                if (TextUtils.isEmpty(json)) return
                when {
                    json.contains("kill") -> {
                        start(SpikeFragment())
                    }
                    else -> {
                        start(LimitDiscountsFragment.newInstance(1, JSONObject(json).optString("id"), ""))
                    }
                }
            }
            /**
             * 面对面邀请
             */
            "onCode" -> {
                // Falls back to a fixed default URL when "url" is missing. The stored mobile, or
                // an empty string, and "&source_type=3" are appended.
                MainScheduler.mainThread().scheduleDirect {
                    try {
                        val shareUrl = JSONObject(json).optString("url", "jjx://app.example") +
                                PrefsHelper.getString(_mActivity, "mobile", "") + "&source_type=3"
                        val trackJson = JSONObject()
                        trackJson.put("share_type", "面对面")
                        trackJson.put("current_url", shareUrl)
                        SensorsDataAPI.sharedInstance().track("inviteClick", trackJson)
                        InviteCodeDialog(_mActivity, PrefsHelper.getString(_mActivity, "protrait", ""),
                                PrefsHelper.getString(_mActivity, "nickName", ""), shareUrl).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            "newpage" -> {
                // Opens a page from a ShareInfo, which carries both the URL and the share model.
                val shareInfo = JsonUtils.fromJson(json, ShareInfo::class.java)
                start(fromShareInfo(shareInfo))
            }
            "enterOrderDetails" -> UiExecutor.run {
                start(fromUrl(JSONObject(json).optString("url")))
            }
            /**
             * 同时下单
             */
            "simultaneousOrder" -> {
                // The popup hands back the chosen products. Only a non-empty list marks the page
                // for reload and opens confirmation, with the current time as the time argument.
                try {
                    val productRecBean = JsonUtils.fromJson(json, ProductReceiveBean::class.java)
                    ReceivePopupController(childFragmentManager).showReceivePopup(productRecBean) {
                        val canStartActivity = it.isNotEmpty()
                        if (canStartActivity) {
                            needReload = true
                            start(ConfirmOrderFragment.newInstance("AdvanceSaleFragment", it, System.currentTimeMillis()
                                    .toString()))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "confirmOrderDetails" -> {
                try {
                    // The whole payload is parsed as a product list. A parse failure is printed
                    // and no screen opens.
                    val confirmOrderList = JsonUtils.fromJsonType(json, object : TypeToken<ArrayList<ProductCanBuyBean>>() {}.type
                    ) as ArrayList<ProductCanBuyBean>
                    needReload = true
                    start(ConfirmOrderFragment.newInstance("AdvanceSaleFragment", confirmOrderList, System.currentTimeMillis().toString()))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "setTitle" -> {
                // The emitted value is unused; the chain only moves the title update onto the main
                // thread.
                val disposable = RxObservable.just("1212")
                        ?.subscribeOn(IoScheduler.io())
                        ?.observeOn(MainScheduler.mainThread())
                        ?.subscribe({
                            (findCachedViewById(R.id.et_search) as TextView?)?.text = JSONObject(json).optString("title")
                        }, { it.printStackTrace() })
                if (disposable != null) {
                    compositeDisposable.add(disposable)
                }
            }
        }
    }

    /**
     * A null or unlisted jumpNo does nothing. For "3", a non-numeric jumpId is passed as null.
     */
    fun jumpTo(jumpNo: Int?, jumpId: String?) {
        when (jumpNo) {
            3 -> {
                val disposable = RxObservable.just("1212")
                        ?.subscribeOn(IoScheduler.io())
                        ?.observeOn(MainScheduler.mainThread())
                        ?.subscribe({
                            start(CategoryFragment.newInstance(jumpId?.toIntOrNull()))
                        }, { it.printStackTrace() })
                if (disposable != null) {
                    compositeDisposable.add(disposable)
                }
            }
            5 -> {
                val fragment = SpikeFragment()
                val bundle = Bundle()
                bundle.putString("jumpId", jumpId)
                fragment.arguments = bundle
                start(fragment)
            }
            7 -> start(PromotionActivityFragment())
            2 -> start(CommodityDetailFragment.newInstance(jumpId, "1"))
            // Adds one unit of the product jumpId, or of an empty id when jumpId is null, for the
            // current shop.
            15 -> CartPresenter(this, compositeDisposable).joinSku(jumpId ?: "", AppConfig.getShopId(), 1, "shopCartASActionJoinSKU", "", null, null, _mActivity)
            // Needs a token, otherwise it goes to login. groupParams is URL-decoded before the
            // request. Success, read from "code" or "returnCode", opens the returned "data" as a
            // new H5 page with empty jumpNo and jumpId.
            16 -> {
                if (!TextUtils.isEmpty(LoginChecker.getToken())) {
                    var params: String? = null
                    if (ConditionUtils.isNotEmpty(AppConfig.groupParams)) {
                        params = URLDecoder.decode(AppConfig.groupParams, StandardCharsets.UTF_8.toString())
                    }
                    val observable = ApiClient.getInstance().create(ConfigApi::class.java).createGroup(params ?: "")
                    RxUtils.request(observable, { result: String? ->
                        val jsonObject = JSONObject(result)
                        when {
                            jsonObject.optString("code") == "200000"
                                    || jsonObject.optString("returnCode") == "200000" -> {
                                start(newInstance(jsonObject.optString("data"), "", ""))
                            }
                            jsonObject.optString("code") == "401"
                                    || jsonObject.optString("returnCode") == "401" -> {
                                goToLogin()
                            }
                            else -> {
                                ToastHelper.show(_mActivity, getString(R.string.message_hint_one))
                            }
                        }
                    }, {
                        ToastHelper.show(_mActivity, getString(R.string.message_hint_one))
                    }, compositeDisposable)
                } else {
                    goToLogin()
                }
            }
        }
    }

    /**
     * Hands the phone number and text to ShareHelper2.openWhatsApp.
     */
    fun chatInWhatsApp(phoneNum: String, text: String) {
        ShareHelper2.openWhatsApp(_mActivity, phoneNum, text)
    }

    /**
     * 加入购物车埋点
     */
    fun trackAddToCart(productListDTOs: ProductListDTOs) {
        // Quantity is always 1, and the store and operation fields are sent empty. A null
        // productId becomes an empty string.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("commodity_id", if (productListDTOs.productId != null) productListDTOs.productId else "")
            jsonObject.put("commodity_name", productListDTOs.name) // 商品名称
            jsonObject.put("first_commodity", productListDTOs.firstAppCategoryName) // 商品一级分类名称
            jsonObject.put("second_commodity", productListDTOs.secondAppCategoryName) // 商品二级分类名称
            jsonObject.put("third_commodity", productListDTOs.appCategoryName) // 商品三级分类名称
            jsonObject.put("original_price", productListDTOs.marketPrice) // 商品原价
            jsonObject.put("present_price", productListDTOs.sellPrice) // 商品售卖价格
            jsonObject.put("commodity_quantity", 1) // 商品数量
            jsonObject.put("store_id", AppConfig.getShopId()) // 商店id
            jsonObject.put("store_name", "") // 商店名称
            jsonObject.put("shoppingcart_entrance", "营销页") // 购物车入口
            jsonObject.put("operation_name", "")  // 运营名称
            jsonObject.put("operation_belong_area", "")  //运营位所属区域
            SensorsDataAPI.sharedInstance().track("addToShoppingcart", jsonObject)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reloading runs initArguments again, so the URL gets a new timestamp and the current login
     * data before loading.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (needReload) {
            needReload = false
            initArguments()
            (findCachedViewById(R.id.mWebView) as DWebView).loadUrl(url ?: "", headerInfo)
        }
    }

    /**
     * Handles page calls that expect an answer through handler.
     */
    override fun onJsAsyncCall(json: String, type: String, handler: Callback<Any>) {
        when (type) {
            "sendReq" -> {
                // When "needLogin" is set and no token exists, the user goes to login and the
                // handler is never answered.
                val obj = JSONObject(json)
                //是否需要登录
                if (obj.optBoolean("needLogin", false) && TextUtils.isEmpty(
                                LoginChecker.getToken())) {
                    MainScheduler.mainThread().scheduleDirect {
                        goToLogin()
                    }
                    return
                }
                // The page's path is appended to AppConfig.baseUrl. For example,
                // {"url":"/a","method":"GET","params":{"id":"5"}} requests baseUrl/a?id=5.
                val url = AppConfig.baseUrl + obj.optString("url", "")
                val method = obj.optString("method")
                val params = obj.optJSONObject("params")
                val request =
                        if ("GET" == method) {//get方法
                            if ((params?.length() ?: 0) > 0) {
                                // A URL that HttpLink cannot parse throws here.
                                val httpUrl = HttpLink.parse(url)!!.newBuilder()
                                val keys = params!!.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    httpUrl.addQueryParameter(key, params.optString(key))
                                }
                                HttpRequest.Builder().url(httpUrl.build()).build()
                            } else {
                                HttpRequest.Builder().url(url).build()
                            }
                        } else {
                            val body = if (params != null) {
                                HttpBody.create(HttpMediaType.parse("application/json; charset=UTF-8"), params.toString())
                            } else {
                                null
                            }
                            // Other methods send params as a JSON body, or no body when params is
                            // absent. OkHttp rejects POST or PUT without a body, so such a call
                            // throws before it is queued.
                            HttpRequest.Builder().url(url).method(method, body).build()
                        }
                val call = ApiClient.getInstance().client.newCall(request)
                // Runs asynchronously, and JsonResponseCallback passes the response to the page's
                // handler.
                call.enqueue(JsonResponseCallback(handler))
            }
            "onShare_async" -> {
                // Builds the share link from "url" plus the stored mobile ("-1" when absent). The
                // link and the handler go to ShareHelper2.share for the option the user picks.
                MainScheduler.mainThread().scheduleDirect {
                    val jsonObject = JSONObject(json)
                    val title = jsonObject.optString("title", "")
                    val desc = jsonObject.optString("desc", "")
                    val shareUrl = jsonObject.optString("url", "") + PrefsHelper.getString(_mActivity, "mobile", "-1")
                    val img = jsonObject.optString("img", "")
                    val codeImg = jsonObject.optString("codeImg", "")
                    val dialog = BottomShareDialog(_mActivity)
                    dialog.addOnClickListener {
                        ShareHelper2.share(_mActivity, it, title, shareUrl, desc, img, codeImg, handler)
                    }
                    dialog.show()
                }
            }
            "redemptionToCart" -> {
                // Opens the shopping cart activity.
                startActivity(Intent(_mActivity, ShopCartActivity::class.java))
            }
        }
    }

    /**
     * A null result is ignored. Results are JSON with returnCode "200000" for success and "401"
     * for login needed, and JSON errors are only printed.
     */
    override fun onApiResult(result: String?, actionType: String) {
        if (result == null) return
        try {
            // A successful cart add dismisses the spec dialog, shows any message and tells the
            // page with "addToCartStatus" and the promotionId. When dataInfo holds a count, it
            // sets the badge and posts it on RxBus.
            if (actionType == "shopCartASActionJoinSKU") {
                if (JSONObject(result).optString("returnCode") == "200000") {
                    skuDialog?.dismiss()
                    if (!TextUtils.isEmpty(JSONObject(result).optString("message"))) {
                        ToastHelper.show(_mActivity, JSONObject(result).optString("message"))
                    }
                    val jsonObject = JSONObject()
                    jsonObject.put("promotionId", JSONObject(result).optString("promotionId"))
                    (findCachedViewById(R.id.mWebView) as DWebView?)?.callHandler("addToCartStatus", arrayOf<Any>(jsonObject)) { _: String? -> }
                    // The check skips both a missing dataInfo and the text "null".
                    if (!TextUtils.isEmpty(JSONObject(result).optString("dataInfo"))
                            && "null" != JSONObject(result).optString("dataInfo")) {
                        val intent = Intent()
                        intent.putExtra("CARTCOUNT", JSONObject(result).optString("dataInfo", "0"))
                        (findCachedViewById(R.id.iv_shopCart) as ShopCartPointView?)?.setUnreadCount(JSONObject(result).optInt("dataInfo"))
                        RxBus.instance.post(intent)
                    }
                } else if (JSONObject(result).optString("returnCode") == "401") {
                    goToLogin()
                } else {
                    ToastHelper.show(_mActivity, JSONObject(result).optString("message"))
                }
            } else if ("200000" == JSONObject(result).optString("returnCode")) {
                if (!TextUtils.isEmpty(JSONObject(result).optString("message"))
                        && "查询购物车商品数量成功" != JSONObject(result).optString("message")) {
                    ToastHelper.show(_mActivity, JSONObject(result).optString("message"))
                }
                if ((findCachedViewById(R.id.iv_shopCart) as ShopCartPointView?) != null) {
                    (findCachedViewById(R.id.iv_shopCart) as ShopCartPointView?)?.setUnreadCount(JSONObject(result).optInt("dataInfo"))
                }
            } else if (JSONObject(result).optString("returnCode") == "401") {
                goToLogin()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends device and app data to the page's "setH5Data" handler after every page load; the
     * answer is only logged.
     */
    fun sendH5Data() {
        val jsonObject = JSONObject()
        jsonObject.put("deviceId_shum", SmAntiFraud.getDeviceId())
        jsonObject.put("channel", "Android")
        jsonObject.put("storeId", AppConfig.getShopId())
        jsonObject.put("osVersion", Build.VERSION.RELEASE)
        jsonObject.put("deviceId", DeviceIdHelper.getDeviceId())
        jsonObject.put("version", AppUtils.getAppVersionName())
        (findCachedViewById(R.id.mWebView) as DWebView?)?.callHandler("setH5Data", arrayOf<Any>(jsonObject)) { result: String? ->
            LogUtils.d(">>>>>>>setH5Data$result")
        }
    }

    /**
     * Clears only the full-screen bit. For example, flags with FLAG_FULLSCREEN and other bits set
     * keep the other bits.
     */
    private fun exitFullScreen() {
        val attributes = _mActivity.window.attributes
        attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        _mActivity.window.attributes = attributes
        _mActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    private fun enterFullScreen() {
        // Passing the flag as both value and mask sets only that bit.
        _mActivity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /*
    * 跳转登录页
    * */
    private fun goToLogin() {
        // Opens login with the source for this page kind. The host activity finishes unless it is
        // MainActivity.
        val loginIntent = Intent(_mActivity, LoginActivity::class.java)
        loginIntent.putExtra("key_login_source", getLoginSource())
        startActivity(loginIntent)
        if (!(_mActivity is MainActivity)) {
            _mActivity.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache must be emptied here; otherwise it would keep views from the destroyed layout.
        clearFindViewByIdCache()
    }

    fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    /**
     * Views are cached by id after the first lookup. A view that cannot be found, including before
     * the layout exists, is not cached, so a later call looks it up again.
     */
    fun findCachedViewById(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    override fun onDestroy() {
        // Closes any open share dialog and hides the keyboard before destroying.
        shareDialog?.dismiss()
        KeyboardUtils2.hideSoftInput(_mActivity)
        super.onDestroy()
    }

    /** Makes the page reload its URL the next time it is shown again. */
    fun setNeedReload(needReload: Boolean) {
        this.needReload = needReload
    }

    /** The page's handler that a share started from the page answers. */
    fun setJsHandler(handler: Callback<Any>) {
        callback = handler
    }

    /** Which share the page's user picked: "1" the link, "2" the image. */
    var shareType: String? = null

    /**
     * Stores the chosen share kind in shareType.
     */
    fun setShareUrl(type: String) {
        shareType = type
    }

    /**
     * Each factory only fills the argument keys that initArguments reads, and the page builds its
     * URL from those keys.
     */
    companion object {
        /** The activity the page is in. */
        fun getHostActivity(owner: H5Fragment): FragmentActivity = owner.requireActivity()

        /**
         * Passes the model's URL together with the model itself.
         */
        fun fromShareInfo(model: ShareInfo): H5Fragment {
            val bundle = Bundle()
            bundle.putString("URL", model.url)
            bundle.putSerializable("hiringModel", model)
            val fragment = H5Fragment()
            fragment.arguments = bundle
            return fragment
        }

        fun fromArgs(args: Bundle): H5Fragment {
            val fragment = H5Fragment()
            fragment.arguments = args
            return fragment
        }

        fun fromUrl(URL: String): H5Fragment {
            val bundle = Bundle()
            bundle.putString("URL", URL)
            val fragment = H5Fragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Defaults give source_type 0 and canJump true, so nested H5 jumps stay allowed unless the
         * caller passes false.
         */
        fun newInstance(url: String?, jumpNo: String?, jumpId: String?, sourceType: Int = 0, canJump: Boolean = true): H5Fragment {
            val bundle = Bundle()
            bundle.putString("URL", url)
            bundle.putString("jumpNo", jumpNo)
            bundle.putString("jumpId", jumpId)
            bundle.putInt("source_type", sourceType)
            bundle.putBoolean("canJump", canJump)
            val fragment = H5Fragment()
            fragment.arguments = bundle
            return fragment
        }

        /** A page on the given arguments ("URL" and the rest), as [fromArgs]. */
        fun newInstance(args: Bundle): H5Fragment = fromArgs(args)
    }
}
