// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.data;

import com.yahoo.squidb.sql.Property;

/** A row of a table, known by its row id (0 until saved). */
public abstract class TableModel extends AbstractModel {
    public abstract Property.LongProperty getRowIdProperty();

    public long getRowId() {
        Long rowId = get(getRowIdProperty());
        return rowId == null ? 0 : rowId;
    }

    public TableModel setRowId(long rowId) {
        set(getRowIdProperty(), rowId);
        return this;
    }

    /** The row id under its older name. */
    public long getId() {
        return getRowId();
    }
}
