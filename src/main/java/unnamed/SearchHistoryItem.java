/*
 * Room entity whose uid the database assigns; a new item keeps uid 0 until it is read back.
 */
package unnamed;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One stored search: a row of the HistoricalModel table (see AppDataBase_Impl). */
@Entity(tableName = "HistoricalModel")
public class SearchHistoryItem {

    @PrimaryKey(autoGenerate = true)
    public int uid;

    public String keyword;

    public String date;

    public SearchHistoryItem(String keyword, String date) {
        this.keyword = keyword;
        this.date = date;
    }
}
