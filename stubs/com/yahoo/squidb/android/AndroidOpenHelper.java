// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yahoo.squidb.data.ISQLiteDatabase;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

/** Opens the database file with Android's SQLiteOpenHelper and hands its callbacks to the delegate. */
public class AndroidOpenHelper extends SQLiteOpenHelper implements ISQLiteOpenHelper {
    private final SquidDatabase.OpenHelperDelegate delegate;

    public AndroidOpenHelper(Context context, String name, SquidDatabase.OpenHelperDelegate delegate, int version) {
        super(context, name, null, version);
        this.delegate = delegate;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        delegate.onCreate(new SQLiteDatabaseAdapter(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        delegate.onUpgrade(new SQLiteDatabaseAdapter(db), oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        delegate.onDowngrade(new SQLiteDatabaseAdapter(db), oldVersion, newVersion);
    }

    @Override
    public ISQLiteDatabase openForWriting() {
        return new SQLiteDatabaseAdapter(getWritableDatabase());
    }
}
