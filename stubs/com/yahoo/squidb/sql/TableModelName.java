// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.sql;

import com.yahoo.squidb.data.TableModel;

/** The model class and table a property belongs to. */
public class TableModelName {
    public final Class<? extends TableModel> modelClass;
    public final String tableName;

    public TableModelName(Class<? extends TableModel> modelClass, String tableName) {
        this.modelClass = modelClass;
        this.tableName = tableName;
    }
}
