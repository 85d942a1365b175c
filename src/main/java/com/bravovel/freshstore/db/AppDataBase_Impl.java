/*
 * Concrete Room database over one table, HistoricalModel, which has an autoincrement uid and
 * nullable keyword and date text columns. createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops and validates that table and forwards onCreate and onOpen to the registered
 * callbacks. It then asks the configured factory for the SQLite helper. The invalidation tracker
 * watches the same table, clearAllTables empties it, and historicalDao lazily builds one
 * SearchDaoImpl that every caller shares.
 */
package com.bravovel.freshstore.db;

import java.util.HashMap;
import java.util.HashSet;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import unnamed.SearchDao;
import unnamed.SearchDaoImpl;

public final class AppDataBase_Impl extends AppDataBase {
    public volatile SearchDao _historicalDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _db) {
        // Delegate version 1 matches the @Database version. The two hash strings are what
        // RoomOpenHelper compares against the identity stored in room_master_table when it opens
        // the database.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(_db, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `HistoricalModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyword` TEXT, `date` TEXT)");
                // room_master_table keeps the schema identity hash in a single fixed row, and
                // INSERT OR REPLACE rewrites that row on every create.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c765d882346dcdd590e4c001eee62a87\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the entity table is dropped; room_master_table stays, and createAllTables
                // overwrites its row.
                _db.execSQL("DROP TABLE IF EXISTS `HistoricalModel`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Guarded because mCallbacks can be null, in which case there is nothing to
                // forward.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored before internalInitInvalidationTracker and the open callbacks run.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void validateMigration(SupportSQLiteDatabase _db) {
                // Expected shape: uid is a non-null INTEGER at primary-key position 1, keyword and
                // date are nullable TEXT outside the key, and there are no foreign keys or
                // indices.
                final HashMap<String, TableInfo.Column> _columnsHistoricalModel = new HashMap<String, TableInfo.Column>(3);
                _columnsHistoricalModel.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
                _columnsHistoricalModel.put("keyword", new TableInfo.Column("keyword", "TEXT", false, 0));
                _columnsHistoricalModel.put("date", new TableInfo.Column("date", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysHistoricalModel = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesHistoricalModel = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoHistoricalModel = new TableInfo("HistoricalModel", _columnsHistoricalModel, _foreignKeysHistoricalModel, _indicesHistoricalModel);
                final TableInfo _existingHistoricalModel = TableInfo.read(_db, "HistoricalModel");
                // Any difference between the expected table and the one read from disk aborts the
                // open, and the message includes both descriptions.
                if (!_infoHistoricalModel.equals(_existingHistoricalModel)) {
                    throw new IllegalStateException("Migration didn't properly handle HistoricalModel(com.bravovel.freshstore.db.HistoricalModel).\n"
                            + " Expected:\n" + _infoHistoricalModel + "\n"
                            + " Found:\n" + _existingHistoricalModel);
                }
            }
        }, "c765d882346dcdd590e4c001eee62a87", "084f912bf2af22111b61caab2ab753a7");
        // The helper receives the configured database name and this callback, so opening the
        // database is what drives the delegate methods above.
        final SupportSQLiteOpenHelper.Configuration _sqliteBuilder = SupportSQLiteOpenHelper.Configuration.builder(_db.context).name(_db.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = _db.sqliteOpenHelperFactory.create(_sqliteBuilder);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "HistoricalModel");
    }

    @Override
    public void clearAllTables() {
        // Checked before any work because the delete, the checkpoint and VACUUM all block the
        // calling thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `HistoricalModel`");
            super.setTransactionSuccessful();
        } finally {
            // The checkpoint and VACUUM run in finally, after the transaction ends, so they happen
            // even if the delete throws. VACUUM is skipped while an outer transaction is still
            // open, because SQLite rejects VACUUM inside one.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SearchDao historicalDao() {
        // Double-checked lazy initialisation: the volatile field gives a lock-free fast path, and
        // the second check under the lock stops two threads from creating separate DAOs.
        if (_historicalDao != null) {
            return _historicalDao;
        } else {
            synchronized(this) {
                if(_historicalDao == null) {
                    _historicalDao = new SearchDaoImpl(this);
                }
                return _historicalDao;
            }
        }
    }
}
