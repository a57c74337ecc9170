/*
 * Maps rows of the "requests" table to a model class with eleven columns. They are named for JSON
 * data, a queue, tags, a table name and a dbId, an operation, an error code and text, a last-try
 * time, and a file blob. The static block creates the columns array and table, derives a
 * TableModelName from table, builds the properties, fills the array in order, and registers rowId.
 * Only rowId is a public property field; the ten others live only in the local array passed to
 * table.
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

public class BaseDbRequest extends AndroidTableModel {

    public static final Property.LongProperty rowId;

    public static final Table table;

    static {
        // Eleven slots, with rowId at index 0 and ten data columns at 1 through 10; a new column
        // needs this count raised.
        Property<?>[] columns = new Property<?>[11];
        table = new Table(BaseDbRequest.class, columns, "requests", null, null);
        // Must come after table, since it reads table.getName(), and before the properties, which all
        // take it.
        TableModelName tableModelName = new TableModelName(BaseDbRequest.class, table.getName());

        rowId = new Property.LongProperty(tableModelName, "rowid");
        // Like every property after it, this is a local variable, so code outside the block cannot
        // refer to it by name.
        Property.StringProperty jsonData = new Property.StringProperty(tableModelName, "jsonData");
        Property.StringProperty queue = new Property.StringProperty(tableModelName, "queue");
        Property.StringProperty tags = new Property.StringProperty(tableModelName, "tags");
        Property.StringProperty tableName = new Property.StringProperty(tableModelName, "tableName");
        Property.LongProperty dbId = new Property.LongProperty(tableModelName, "dbId");
        Property.IntegerProperty operation = new Property.IntegerProperty(tableModelName, "operation");
        Property.IntegerProperty errorCode = new Property.IntegerProperty(tableModelName, "errorCode");
        Property.StringProperty errorText = new Property.StringProperty(tableModelName, "errorText");
        Property.LongProperty lastTry = new Property.LongProperty(tableModelName, "lastTry");
        Property.BlobProperty fileContent = new Property.BlobProperty(tableModelName, "fileContent");

        // No entries, so none of the eleven columns starts with a default.
        defaultValues = new ContentValuesStorage();

        CREATOR = new ModelCreator<BaseDbRequest>(BaseDbRequest.class);

        columns[0] = rowId;
        columns[1] = jsonData;
        columns[2] = queue;
        columns[3] = tags;
        columns[4] = tableName;
        columns[5] = dbId;
        columns[6] = operation;
        columns[7] = errorCode;
        columns[8] = errorText;
        columns[9] = lastTry;
        columns[10] = fileContent;

        // Called last, after index 10 is filled.
        table.setRowIdProperty(rowId);
    }

    public static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<BaseDbRequest> CREATOR;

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
        // Hands the value to the superclass and returns this, so the call can be chained.
        super.setRowId(l);
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Propagates CloneNotSupportedException; the cast throws ClassCastException if the copy is
        // not a BaseDbRequest.
        return (BaseDbRequest) super.clone();
    }

}
