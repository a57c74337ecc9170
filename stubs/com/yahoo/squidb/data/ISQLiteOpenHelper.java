// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.data;

/** Opens (creating or migrating first) the database file. */
public interface ISQLiteOpenHelper {
    ISQLiteDatabase openForWriting();
}
