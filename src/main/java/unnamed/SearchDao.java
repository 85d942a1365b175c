/*
 * Room DAO for the HistoricalModel table; reads return whole rows as SearchHistoryItem objects,
 * and deletes match rows by their primary key.
 */
package unnamed;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/** Search history rows; AppDataBase.historicalDao() returns SearchDaoImpl. */
@Dao
public interface SearchDao {

    /** Newest first. */
    @Query("SELECT * FROM HistoricalModel ORDER BY uid DESC")
    List<SearchHistoryItem> getAll();

    /**
     * Several rows can match, since only uid is a key; when none match the result is an empty
     * list.
     */
    @Query("SELECT * FROM HistoricalModel WHERE keyword = :keyword AND date = :date")
    List<SearchHistoryItem> queryList(String keyword, String date);

    @Insert
    void insert(SearchHistoryItem item);

    @Delete
    void delete(List<SearchHistoryItem> items);

    @Query("DELETE FROM HistoricalModel")
    void deleteAll();
}
