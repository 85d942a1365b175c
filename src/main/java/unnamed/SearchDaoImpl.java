/*
 * Implements SearchDao against a RoomDatabase: the write statements are built once in the
 * constructor and reused, each write runs in its own transaction, and both reads go through query,
 * which copies cursor rows into SearchHistoryItem objects before the cursor closes.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/** SearchDao as Room 2.1's compiler generates it (the build has no room-compiler). */
public final class SearchDaoImpl implements SearchDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<SearchHistoryItem> __insertionAdapterOfSearchHistoryItem;

    private final EntityDeletionOrUpdateAdapter<SearchHistoryItem> __deletionAdapterOfSearchHistoryItem;

    /**
     * One compiled DELETE shared across calls; deleteAll must acquire it before use and release it
     * afterwards.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public SearchDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSearchHistoryItem = new EntityInsertionAdapter<SearchHistoryItem>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends a uid of 0 as NULL, so SQLite assigns the next id; a new
                // SearchHistoryItem has uid 0 and gets a fresh id, while a nonzero uid that
                // already exists aborts the insert.
                return "INSERT OR ABORT INTO `HistoricalModel` (`uid`,`keyword`,`date`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchHistoryItem value) {
                stmt.bindLong(1, value.uid);
                // bindString can't take null, so a missing keyword or date is bound as NULL.
                if (value.keyword == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.keyword);
                }
                if (value.date == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.date);
                }
            }
        };
        this.__deletionAdapterOfSearchHistoryItem = new EntityDeletionOrUpdateAdapter<SearchHistoryItem>(__db) {
            @Override
            public String createQuery() {
                // Rows match by uid only, so the item must carry the uid that query read back; a
                // freshly built item with uid 0 matches no row.
                return "DELETE FROM `HistoricalModel` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchHistoryItem value) {
                stmt.bindLong(1, value.uid);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM HistoricalModel";
            }
        };
    }

    @Override
    public void insert(final SearchHistoryItem item) {
        __db.assertNotSuspendingTransaction();
        // endTransaction in finally rolls the insert back unless setTransactionSuccessful was
        // reached; nothing here writes the new id back into item.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSearchHistoryItem.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final List<SearchHistoryItem> items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All items are deleted inside one transaction, so a failure partway undoes every
            // delete; an empty list changes nothing.
            __deletionAdapterOfSearchHistoryItem.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally, so it goes
        // back to be reused even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<SearchHistoryItem> getAll() {
        final String _sql = "SELECT * FROM HistoricalModel ORDER BY uid DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return query(_statement);
    }

    @Override
    public List<SearchHistoryItem> queryList(final String keyword, final String date) {
        final String _sql = "SELECT * FROM HistoricalModel WHERE keyword = ? AND date = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null argument binds NULL, and = NULL is never true in SQL, so the query then returns
        // an empty list.
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        _argIndex = 2;
        if (date == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, date);
        }
        return query(_statement);
    }

    private List<SearchHistoryItem> query(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Columns are found by name, and a missing one throws rather than reading a wrong
            // field.
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final List<SearchHistoryItem> _result = new ArrayList<SearchHistoryItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SearchHistoryItem _item;
                final String _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
                final String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                // The constructor takes only keyword and date, so uid is filled in afterwards from
                // its own column.
                _item = new SearchHistoryItem(_tmpKeyword, _tmpDate);
                _item.uid = _cursor.getInt(_cursorIndexOfUid);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both calls run in finally, so the cursor closes and the statement is released even
            // when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
