// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.sql;

/** A table index; the database's index list names these. */
public class Index {
}
