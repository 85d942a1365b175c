/*
 * Registers the app's route table with ARouter and hands out one shared router for opening pages
 * and finding services by path. The first getInstance call runs the lazy block, which adds every
 * route to ARouter grouped by the path's first segment and only then creates the router, so every
 * build or getModule call comes after registration. build returns a green-channel Postcard.
 * getModule first asks ARouter for a service by type; when ARouter has none, it searches the table
 * for a PROVIDER route whose class is that type or a subtype and navigates to that route's path.
 */
package unnamed

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.bravovel.freshstore.MainActivity
import com.bravovel.freshstore.SplashAdFragment
import com.bravovel.freshstore.lib.base.MainModuleProvider
import com.bravovel.freshstore.main.shopcart.ShopCartFragment
import com.bravovel.freshstore.module.cookbook.ui.search.CookbookSearchFragment
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.module.order.ui.refund.RefundActivity
import com.bravovel.freshstore.module.cookbook.ui.detail.CookBookActivity
import com.bravovel.freshstore.ui.h5webview.H5Activity

/**
 * The app's router: opens pages by route path through ARouter, with the app's route table (the
 * @Route paths of the app's pages, as ARouter's annotation processor would list them).
 */
class MainModuleRouter private constructor() {

    /** The app registers no interceptors, so navigation skips ARouter's interceptor chain. */
    fun build(path: String): Postcard = ARouter.getInstance().build(path).greenChannel()

    /**
     * The app's service of this type (an ARouter IProvider): the one ARouter knows, else the one
     * the route table holds for the type; null when none is registered.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getModule(clazz: Class<out T>): T? = ARouter.getInstance().navigation(clazz)
        ?: routes.entries.firstOrNull { it.value.first == RouteType.PROVIDER && clazz.isAssignableFrom(it.value.second) }
            ?.let { build(it.key).navigation() as T? }

    /** [getModule] for callers that take the service as present. */
    fun <T> navigation(clazz: Class<out T>): T = getModule(clazz) as T

    companion object {
        /**
         * Maps each route path to its route type and target class. getModule's fallback reads only
         * the PROVIDER entries, and the lazy block registers all of them.
         */
        private val routes = mapOf(
            "/main/index" to (RouteType.ACTIVITY to MainActivity::class.java),
            "/main/login" to (RouteType.ACTIVITY to LoginActivity::class.java),
            "/cookbook/detail" to (RouteType.ACTIVITY to CookBookActivity::class.java),
            "/commodity/spike" to (RouteType.FRAGMENT to SpikeFragment::class.java),
            "/main/ad" to (RouteType.FRAGMENT to SplashAdFragment::class.java),
            "/commodity/detail" to (RouteType.FRAGMENT to CommodityDetailFragment::class.java),
            "/cookbook/search" to (RouteType.FRAGMENT to CookbookSearchFragment::class.java),
            "/main/shopcart" to (RouteType.FRAGMENT to ShopCartFragment::class.java),
            "/main/module" to (RouteType.PROVIDER to MainModuleProvider::class.java),
            "/main/order/payResult" to (RouteType.FRAGMENT to PayResultFragment::class.java),
            "/order/refund" to (RouteType.ACTIVITY to RefundActivity::class.java),
            "/main/h5" to (RouteType.FRAGMENT to H5Fragment::class.java),
            "/main/h5Activity" to (RouteType.ACTIVITY to H5Activity::class.java),
            "/main/duiba" to (RouteType.FRAGMENT to WebViewFragment::class.java),
            "/main/sign" to (RouteType.FRAGMENT to SignFragment::class.java),
        )

        /** ARouter takes the routes one group (the path's first part) at a time. */
        private val router by lazy {
            // split("/") on a path with a leading slash gives an empty first part, so index 1 is
            // the group. "/main/order/payResult" gives ["", "main", "order", "payResult"] and
            // joins group "main" with nine other paths, while "/order/refund" forms group "order"
            // on its own. Each group becomes one IRouteGroup, which puts a RouteMeta for each of
            // its paths into ARouter's atlas.
            routes.entries.groupBy { it.key.split("/")[1] }.forEach { (group, entries) ->
                ARouter.getInstance().addRouteGroup(IRouteGroup { atlas ->
                    entries.forEach { (path, route) ->
                        atlas[path] = RouteMeta.build(route.first, route.second, path, group, null, -1, Int.MIN_VALUE)
                    }
                })
            }
            // The router is created after the loop, so it exists only once its routes are added.
            // Kotlin's default lazy runs this block once, even when several threads call it.
            MainModuleRouter()
        }

        /**
         * Static for Java callers; every call returns the same instance.
         */
        @JvmStatic
        fun getInstance(): MainModuleRouter = router
    }
}
