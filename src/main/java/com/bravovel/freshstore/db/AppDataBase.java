/*
 * Room database with one entity, SearchHistoryItem, at schema version 1, opened once per process
 * through a synchronized lazy getter and exposing a single DAO.
 */
package com.bravovel.freshstore.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import unnamed.SearchDao;
import unnamed.SearchHistoryItem;

@Database(entities = SearchHistoryItem.class, version = 1, exportSchema = false)
public abstract class AppDataBase extends RoomDatabase {

    public static final String DATABASE_NAME = "UserDatabase.db";
    public static volatile AppDataBase instance;

    /**
     * Synchronized so that concurrent first calls build only one database. Later calls ignore
     * their context argument and return the stored instance.
     */
    public static synchronized AppDataBase getInstance(Context context) {
        if (instance == null) {
            instance = buildDatabase(context);
        }
        return instance;
    }

    public static AppDataBase buildDatabase(final Context context) {
        return Room
                .databaseBuilder(context, AppDataBase.class, DATABASE_NAME)
                .build();
    }

    public abstract SearchDao historicalDao();
}
