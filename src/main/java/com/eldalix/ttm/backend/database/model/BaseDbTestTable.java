/*
 * Maps rows of the "testtable" table, a rowid plus one name text column, to a model class. The
 * static block makes the columns array and table, derives a TableModelName from table, builds both
 * properties, fills the two slots and registers rowId; no defaults are set.
 */
package com.eldalix.ttm.backend.database.model;

import android.os.Parcelable;

import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class BaseDbTestTable extends AndroidTableModel {

    public static final Property.LongProperty rowId;

    public static final Table table;

    static {
        // Two slots, for rowId and name. Because the array is local, name cannot be reached as a
        // field of this class.
        Property<?>[] columns = new Property<?>[2];
        table = new Table(BaseDbTestTable.class, columns, "testtable", null, null);
        // Created after table because it reads table.getName().
        TableModelName tableModelName = new TableModelName(BaseDbTestTable.class, table.getName());

        rowId = new Property.LongProperty(tableModelName, "rowid");
        Property.StringProperty name = new Property.StringProperty(tableModelName, "name");

        // Left empty, so name has no default.
        defaultValues = new ContentValuesStorage();

        CREATOR = new ModelCreator<BaseDbTestTable>(BaseDbTestTable.class);

        columns[0] = rowId;
        columns[1] = name;

        // Comes after both slots are assigned.
        table.setRowIdProperty(rowId);
    }

    public static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<BaseDbTestTable> CREATOR;

    @Override
    public ValuesStorage getDefaultValues() {
        return defaultValues;
    }

    @Override
    public Property.LongProperty getRowIdProperty() {
        return rowId;
    }

    @Override
    public long getRowId() {
        return super.getRowId();
    }

    @Override
    public TableModel setRowId(long l) {
        super.setRowId(l);
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Propagates CloneNotSupportedException; the cast throws ClassCastException if the copy is
        // not a BaseDbTestTable.
        return (BaseDbTestTable) super.clone();
    }

}
