/*
 * Checks the search history DAO against a real Room database on Robolectric's SQLite. Every DAO
 * call runs on one background thread, because Room refuses main-thread queries. The snapshots come
 * back as one list, so the main thread asserts once.
 */
package com.bravovel.freshstore

import com.bravovel.freshstore.db.AppDataBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.SearchHistoryItem
import java.util.concurrent.Executors

/** The search history store: the Room database of the first commit, on a real SQLite file. */
@RunWith(RobolectricTestRunner::class)
class SearchHistoryTest {
    @Test
    fun historyListsNewestFirstFindsAnEntryAndClears() {
        val dao = AppDataBase.buildDatabase(RuntimeEnvironment.getApplication()).historicalDao()
        // Room refuses queries on the main thread, as on a device.
        val steps = Executors.newSingleThreadExecutor().submit<List<List<String>>> {
            // Both entries share a date, so the order of getAll comes from insertion: "beras",
            // added last, is listed first.
            dao.insert(SearchHistoryItem("apel", "2026-12-14"))
            dao.insert(SearchHistoryItem("beras", "2026-12-14"))
            val all = dao.getAll().map { it.keyword }
            // Matches on both the keyword and the date, so only the "apel" row returns. That same
            // list is then passed to delete.
            val found = dao.queryList("apel", "2026-12-14")
            dao.delete(found)
            val afterDelete = dao.getAll().map { it.keyword }
            dao.deleteAll()
            listOf(all, found.map { it.keyword }, afterDelete, dao.getAll().map { it.keyword })
        }.get()
        assertEquals(listOf(listOf("beras", "apel"), listOf("apel"), listOf("beras"), emptyList<String>()), steps)
    }
}
