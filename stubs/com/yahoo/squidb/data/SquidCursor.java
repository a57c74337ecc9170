// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.data;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.yahoo.squidb.sql.Property;

/** Rows of a query, with the model class and columns it was run for. */
public class SquidCursor<T extends AbstractModel> extends CursorWrapper {
    private final Class<T> modelClass;
    private final Property<?>[] fields;

    public SquidCursor(Cursor cursor, Class<T> modelClass, Property<?>[] fields) {
        super(cursor);
        this.modelClass = modelClass;
        this.fields = fields;
    }

    public Class<T> getModelClass() {
        return modelClass;
    }

    public Property<?>[] getFields() {
        return fields;
    }
}
