/*
 * Checks three home-page rules against a ShopServer that is started for each test and stopped
 * after it: the adapter's view type per block, where HomeLayoutJumper sends a jump, and how
 * HomePresenter.loadHome chooses between HomeCache and the server. The cache test makes three
 * loads in a row on one presenter and one key, so each step relies on the cache the step before it
 * left behind. The private Recorder implements ClickableHost and collects every delivered page and
 * every onPaymentResult string. The asynchronous loads can then be awaited by counting them.
 */
package com.bravovel.freshstore

import com.bravovel.freshstore.adapter.HomeXAdapter
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.bean.AddressListDataInfo
import com.bravovel.freshstore.bean.HomeBean
import com.bravovel.freshstore.bean.HomeXBean
import com.bravovel.freshstore.lib.base.RouteInfo
import com.bravovel.freshstore.login.LoginActivity
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import shopserver.ShopServer
import unnamed.ClickableHost
import unnamed.HomeCache
import unnamed.HomeLayoutJumper
import unnamed.HomePresenter

/** The home page's rules: each block's view type, where a jump goes, and when the cached layout is used. */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {
    /**
     * Started in setUp and stopped in tearDown; the cache test also stops it partway through to
     * make a fetch fail.
     */
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppHost.startServer()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun eachBlockIsShownWithTheViewTypeOfItsTypeNo() {
        val adapter = HomeXAdapter()
        // The third block has a null typeNo, so the expected view types in list order are 9, 24
        // and 0.
        adapter.setList(listOf(HomeXBean(9, null), HomeXBean(24, null), HomeXBean(null, null)))
        assertEquals(listOf(9, 24, 0), (0..2).map { adapter.getItemViewType(it) })
        // The multi-type delegate maps the same typeNo values to their row layouts.
        assertEquals(R.layout.homexadapterdailynew, adapter.getMultiTypeDelegate().getLayoutId(9))
        assertEquals(R.layout.homexadapteradvertisement, adapter.getMultiTypeDelegate().getLayoutId(24))
    }

    @Test
    fun aJumpOpensTheH5PageOfItsJumpNoAndIdOrTheLoginWhenItNeedsOne() {
        // Robolectric's shadow application records each started activity, and nextStartedActivity
        // returns them one at a time, or null when none is left.
        val app = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
        // jumpNo 0 starts nothing, so nothing is queued.
        HomeLayoutJumper.jumpToH5(0, "21", 2, isNeedLogin = false)
        assertNull(app.nextStartedActivity)

        // With no login needed, jumpNo 6 opens FragmentWrapperActivity, whose "route" extra
        // carries /main/h5 and a bundle with jumpNo as a string and a URL whose query has jumpNo,
        // then jumpId, then shopId.
        HomeLayoutJumper.jumpToH5(6, "21", 2, isNeedLogin = false)
        val page = app.nextStartedActivity
        assertEquals(FragmentWrapperActivity::class.java.name, page.component!!.className)
        val route = page.getParcelableExtra<RouteInfo>("route")!!
        assertEquals("/main/h5", route.path)
        assertEquals("6", route.bundle.getString("jumpNo"))
        assertTrue(route.bundle.getString("URL")!!.contains("?jumpNo=6&jumpId=21&shopId="))

        // With isNeedLogin left at its default, and no login made in this test, the same jump
        // opens LoginActivity instead.
        HomeLayoutJumper.jumpToH5(6, "21", 2)
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun aFreshCacheIsUsedAStaleOneRefetchedAndAFailureFallsBackToTheCache() {
        val key = "rulesHome"
        // The cached page has one block whose type is "cached", so a page that came from the cache
        // can be told apart from one the server sent.
        val cached = """{"returnCode":"200000","dataInfo":[{"id":99,"typeNo":8,"type":"cached"}]}"""
        HomeCache.getInstance().put(key, cached)
        val view = Recorder()
        val presenter = HomePresenter(view, CompositeDisposable())
        // Counts the recorded server requests that end in queryHomeLayout, which are the real
        // layout fetches.
        val fetches = { server.requests().count { it.endsWith("queryHomeLayout") } }

        // The cache was written just now, so it is within the 300-second limit: the cached page is
        // delivered and no fetch is made.
        presenter.loadHome(key, 300)
        assertTrue(AppHost.waitFor(5_000) { view.loaded.size == 1 })
        assertEquals("cached", view.loaded[0].dataInfo!![0].type)
        assertEquals(0, fetches())

        // Setting the cache file's time back 301,000 ms makes it one second older than the
        // 300-second limit, so the next load has to fetch.
        HomeCache.getInstance().diskCache.get(HomeCache.fileName(key)).getFile(0).setLastModified(System.currentTimeMillis() - 301_000)
        presenter.loadHome(key, 300)
        assertTrue(AppHost.waitFor(5_000) { view.loaded.size == 2 })
        assertEquals(1, fetches())
        // The fetched page has as many blocks as the server's homeLayout array, and it replaces
        // the cache entry, which now contains "Flash Sale".
        assertEquals(server.state().getAsJsonArray("homeLayout").size(), view.loaded[1].dataInfo!!.size)
        assertTrue(HomeCache.getInstance().get(key).contains("Flash Sale"))

        server.stop()
        // A limit of 0 makes any cache stale, and with the server stopped the fetch fails; the
        // presenter then delivers the page cached in step two (same block count) and reports
        // exactly one message.
        presenter.loadHome(key, 0)
        assertTrue(AppHost.waitFor(10_000) { view.loaded.size == 3 })
        assertEquals(view.loaded[1].dataInfo!!.size, view.loaded[2].dataInfo!!.size)
        assertEquals(1, view.messages.size)
    }

    /**
     * Records callbacks in the order they arrive; onHomeDataLoaded throws on a null page, so a
     * null delivery fails the wait instead of being counted.
     */
    private class Recorder : ClickableHost {
        val loaded = mutableListOf<HomeBean>()
        val messages = mutableListOf<String?>()
        override fun onPaymentResult(result: String?) { messages += result }
        override fun onHomeDataLoaded(data: HomeBean?) { loaded += data!! }
        override fun onEmptyState() {}
        override fun onFailure(message: String?) {}
        override fun onRetry() {}
        override fun onAddressSelected(data: AddressListDataInfo?) {}
    }
}
