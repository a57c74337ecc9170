// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.data;

import android.content.ContentValues;
import android.database.Cursor;

/** The open SQLite database. */
public interface ISQLiteDatabase {
    Cursor rawQuery(String sql, Object[] args);

    void execSQL(String sql, Object[] args);

    long insertOrThrow(String table, ContentValues values);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    int delete(String table, String whereClause, String[] whereArgs);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}
