/*
 * Abstract Room database exposing two DAO accessors, one returning a PrintDao and one a VideoDao.
 */
package com.elsadex.instaxbod.db;

import androidx.room.RoomDatabase;

import app.history.dao.PrintDao;
import app.history.dao.VideoDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract PrintDao printHistoryDao();
    public abstract VideoDao iconDao();

}
