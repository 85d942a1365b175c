/*
 * Presenter that turns network and cache results into calls on the view. loadAddress and
 * bindPickPoint fetch an address for the stored location, and loadConfig copies startup settings
 * into AppConfig before a follow-up redirect request. loadHome and loadHomeForUser fetch home
 * data, and both first get a user id from resolveUserId. Subscriptions are handed to the shared
 * compositeDisposable so the owner can cancel them. Both home loaders read the HomeCache entry up
 * front, treat "-1" as "no entry", and fall back to the cached JSON when the request fails.
 */
package unnamed

import android.util.ArrayMap
import com.blankj.utilcode.util.Utils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AddressBean
import com.bravovel.freshstore.bean.HomeBean
import com.bravovel.freshstore.bean.UserInfoBean
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Calendar
import org.json.JSONObject
import io.reactivex.Observable as ApiCall
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers as IoScheduler
import okhttp3.ResponseBody as ApiResponse
import unnamed.JsonUtils as JsonUtil
import unnamed.LoginChecker as TokenUtil

/**
 * Home页 MVP Presenter。
 * 负责数据加载和业务逻辑。
 */
class HomePresenter(
    var view: ClickableHost,
    var compositeDisposable: CompositeDisposable
) {

    /**
     * 根据经纬度加载地址信息。
     * 成功回调 view.onAddressSelected，失败回调 view.onFailure。
     */
    fun loadAddress() {
        val paraMap = ArrayMap<String, Any>()
        paraMap["longitude"] = AppConfig.getLongitude()
        paraMap["latitude"] = AppConfig.getLatitude()

        ApiClient.getInstance().create(ApiService::class.java).queryAddress(paraMap).subscribeStringResult(
            { body: String? ->
                if (body != null) {
                    // A parse failure is only printed, and a null body is ignored, so in both
                    // cases the view gets no callback at all.
                    try {
                        val bean = JsonUtil.fromJson(body, AddressBean::class.java)
                        view.onAddressSelected(bean.dataInfo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            },
            { code: String? ->
                view.onFailure("$code")
            },
            compositeDisposable
        )
    }

    /**
     * 解析用户ID：无token时返回 "123"；本地已有用户ID且已保存手机号时直接返回；
     * 否则请求用户信息并保存到本地，获取失败返回 "-1"。
     * @return 用户ID
     */
    fun resolveUserId(): ApiCall<String> {
        val context = Utils.getApp()
        // With an empty token the id "123" is returned without touching prefs or analytics login.
        if (TokenUtil.getToken() == "") {
            return ApiCall.just("123")
        }
        val userPrefs = UserPrefs(context)
        val userId = userPrefs.getUserId()
        // Both a stored id and a non-empty saved mobile are required; if the mobile is missing,
        // user info is fetched again so the profile fields are rewritten.
        if (userId != null && SpUtil.getString(context, "mobile", "") != "") {
            SensorsDataAPI.sharedInstance().login(userId)
            return ApiCall.just(userId)
        }
        return ApiClient.getInstance()
            .create(UserInfoService.Api::class.java)
            .getUserInfo()
            .map { response ->
                val bean = JsonUtil.fromJson(response.string(), UserInfoBean::class.java)
                // Only returnCode "200000" counts as success; any other code, a missing id, or a
                // thrown network or parse error ends as "-1", so subscribers never receive an
                // error from this stream.
                if (bean.returnCode == "200000") {
                    SpUtil.putString(context, "mobile", bean.dataInfo?.phoneNumber)
                    SpUtil.putString(context, "nickName", bean.dataInfo?.nickName)
                    SpUtil.putString(context, "protrait", bean.dataInfo?.portrait)
                    val id = bean.dataInfo?.id
                    if (id != null) {
                        userPrefs.setUserId(id)
                        // bindPickPoint sends deviceIdFallback as the userId, so it carries the
                        // real id only after this branch has run.
                        AppConfig.deviceIdFallback = id
                        SensorsDataAPI.sharedInstance().login(id)
                        return@map id
                    }
                }
                "-1"
            }
            .onErrorReturnItem("-1")
    }

    /**
     * 拉取应用配置（客服时间、客服电话、重定向地址、默认店铺），
     * 然后请求解码后的重定向地址。
     */
    fun loadConfig() {
        val cus = ApiClient.getInstance()
            .create(HomeApi::class.java)
            .getStartupConfig()
            .flatMap { r ->
                val s = r.string()
                val obj = JSONObject(s)
                val returnCode = obj.optString("returnCode")
                // On any other code AppConfig keeps its previous values, and the redirect below
                // still uses the old lastCity.
                if (returnCode == "200000") {
                    val obj1 = obj.optJSONObject("dataInfo")
                    AppConfig.serviceHours = obj1.optString("customerServiceTime")
                    AppConfig.servicePhone = obj1.optString("customerServicePhone")
                    AppConfig.lastCity = obj1.optString("dbredirect")
                    AppConfig.defaultShopId = obj1.optString("defaultShopId")
                }
                // lastCity is URL-decoded as UTF-8 before it is passed to requestRedirect.
                val redirect = URLDecoder.decode(AppConfig.lastCity, StandardCharsets.UTF_8.toString())
                ApiClient.getInstance().create(ConfigApi::class.java).requestRedirect(redirect ?: "")
            }
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())

        // The redirect response body is read and discarded, and an error is only turned into a
        // string, so neither outcome reaches the view.
        val s = cus.subscribe({ cz -> cz.string() }, { e -> e.toString() })
        compositeDisposable.add(s)
    }


    /**
     * 加载首页数据：缓存未过期时直接使用缓存，否则请求网络并写入缓存。
     * @param tip 缓存键
     * @param cacheExpireSeconds 缓存有效秒数
     */
    fun loadHome(tip: String?,cacheExpireSeconds:Int) {
        val paraMap = ArrayMap<String, String>()
        paraMap["shopId"] = AppConfig.shopId
        paraMap["logisticType"] = "" + LogisticsConfig.getLogisticType()

        // The cache is read once on the calling thread; the same value decides the cache path
        // below and the fallback in the error handler.
        val cacheSave = HomeCache.getInstance().get(tip)
        val cus = ApiCall.just(tip)
            .flatMap { o2 ->
                val final: ApiCall<HomeBean> = if (cacheSave != "-1") {
                    val fileListFiles =
                        HomeCache.getInstance().diskCache.get(HomeCache.fileName(tip)).getFile(0)
                    "最后刷新时间" + fileListFiles.lastModified()
                    // Freshness compares seconds. For example, a file modified at 1,000,000 ms is
                    // at 1000 s, and with cacheExpireSeconds 300 the cache is used while the
                    // current time is below 1300 s.
                    if (fileListFiles.lastModified() / 1000 + cacheExpireSeconds > Calendar.getInstance().timeInMillis / 1000) {
                        val bean = JsonUtil.fromJson(cacheSave, HomeBean::class.java)
                        ApiCall.just(bean)
                    } else {
                        // blockingFirst runs inside flatMap, and subscribeOn(io) puts that work on
                        // an IO thread, so the wait does not block the main thread.
                        val it = resolveUserId().blockingFirst()
                        paraMap["userId"] = it
                        // logisticType is read again right before the request so it reflects the
                        // value at request time, not at the call to loadHome.
                        paraMap["logisticType"] = "" + LogisticsConfig.getLogisticType()
                        ApiClient.getInstance().create(HomeApi::class.java)
                            .getHomeData(paraMap)
                            .map { response ->
                                val body = response.string()
                                val bean = JsonUtil.fromJson(body, HomeBean::class.java)
                                if (bean.returnCode == "200000") {
                                    // Only successful responses replace the cache, so an error
                                    // reply never overwrites good cached data; the bean is still
                                    // passed to the view either way.
                                    HomeCache.getInstance().put(tip, body)
                                }
                                bean
                            }
                    }
                } else {
                    val it = resolveUserId().blockingFirst()
                    paraMap["userId"] = it
                    paraMap["logisticType"] = "" + LogisticsConfig.getLogisticType()
                    ApiClient.getInstance().create(HomeApi::class.java)
                        .getHomeData(paraMap)
                        .map { response ->
                            val body = response.string()
                            val bean = JsonUtil.fromJson(body, HomeBean::class.java)
                            if (bean.returnCode == "200000") {
                                HomeCache.getInstance().put(tip, body)
                            }
                            bean
                        }
                }
                final
            }
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
        val s = cus.subscribe(
            { homeBean ->
                view.onHomeDataLoaded(homeBean)
            },
            { e ->
                // 网络失败，使用缓存数据
                view.onPaymentResult(Utils.getApp().getString(R.string.sailors_shop_common_net_connect_fail))
                // After the failure message, cached data is shown if any exists, even if it has
                // expired.
                if ("-1" != cacheSave) {
                    val bean = JsonUtil.fromJson(cacheSave, HomeBean::class.java)
                    view.onHomeDataLoaded(bean)
                }
            }
        )
        compositeDisposable.add(s)
    }


    /**
     * 获取用户ID后请求首页数据，失败时回退到缓存数据。
     */
    fun loadHomeForUser(tip:String?) {
        val paraMap = ArrayMap<String, String>()
        paraMap["shopId"] = AppConfig.shopId
        val cacheSave = HomeCache.getInstance().get(tip)
        // Unlike loadHome, this path never checks cache age and always goes to the network.
        val cus = resolveUserId()
            .flatMap { o -> paraMap["userId"] = o
                paraMap["logisticType"] = "" + LogisticsConfig.getLogisticType()
                ApiClient.getInstance().create(HomeApi::class.java)
                    .getHomeData(paraMap)
            }
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
        val b1: JsonObserver<ApiResponse> = object : JsonObserver<ApiResponse>(compositeDisposable) {

            // Reached on request failure; onEmptyState is called even when cached data has just
            // been delivered.
            override fun onFailed(e: Throwable?, msg: String?) {
                view.onPaymentResult(Utils.getApp().getString(R.string.sailors_shop_common_net_connect_fail))
                if ("-1" != cacheSave) {
                    val bean = JsonUtil.fromJson(cacheSave, HomeBean::class.java)
                    view.onHomeDataLoaded(bean)
                }
                view.onEmptyState()
            }

            override fun onSuccess(response: String?) {
                // A null response returns before onEmptyState, unlike every other outcome of this
                // observer.
                if (response == null) return
                try {
                    val bean = JsonUtil.fromJson(response, HomeBean::class.java)

                    // As in loadHome, only returnCode "200000" is written to the cache, but the
                    // bean is shown regardless of its code.
                    if (bean.returnCode == "200000")
                        HomeCache.getInstance().put(tip, response)

                    view.onHomeDataLoaded(bean)
                } catch (e: Exception) {
                    // A parse failure shows the network-failure message but does not fall back to
                    // the cache.
                    view.onPaymentResult(Utils.getApp().getString(R.string.sailors_shop_common_net_connect_fail))
                }
                view.onEmptyState()
            }
        }
        cus.subscribe(b1)
    }





    /**
     * Binds a pick point for the id held in AppConfig.deviceIdFallback. On success the address is
     * reloaded through loadAddress so the view shows the new binding, and failures are ignored.
     */
    fun bindPickPoint(pickPointId: String) {

        val paraMap = ArrayMap<String, Any>()
        paraMap["userId"] = AppConfig.deviceIdFallback
        paraMap["pickPointId"] = pickPointId
        ApiClient.getInstance().create(ApiService::class.java).bindPickPoint(paraMap).subscribeStringResult(
            { body: String? -> loadAddress() }
            , { code: String? -> }
            , compositeDisposable);
    }
}
