// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.data;

import android.content.ContentValues;

import com.yahoo.squidb.sql.Property;

/** A row: the values read from the database or set since. */
public abstract class AbstractModel implements Cloneable {
    protected ContentValues values = new ContentValues();

    /** Values a new row takes for columns never set. */
    public abstract ValuesStorage getDefaultValues();

    /** The set or read value, else the default, else null. */
    @SuppressWarnings("unchecked")
    public <T> T get(Property<T> property) {
        String key = property.getName();
        if (values.containsKey(key)) {
            return (T) values.get(key);
        }
        ValuesStorage defaults = getDefaultValues();
        return defaults != null && defaults.containsKey(key) ? (T) defaults.get(key) : null;
    }

    /** As get; with throwOnFail, a column never set or read and without a default throws. */
    public <T> T get(Property<T> property, boolean throwOnFail) {
        String key = property.getName();
        ValuesStorage defaults = getDefaultValues();
        if (throwOnFail && !values.containsKey(key) && (defaults == null || !defaults.containsKey(key))) {
            throw new UnsupportedOperationException(key + " not found in model");
        }
        return get(property);
    }

    public <T> void set(Property<T> property, T value) {
        values.putObject(property.getName(), value);
    }

    public void readPropertiesFromCursor(SquidCursor<?> cursor) {
        values.clear();
        for (Property<?> field : cursor.getFields()) {
            int column = cursor.getColumnIndexOrThrow(field.getName());
            values.putObject(field.getName(), cursor.isNull(column) ? null : field.readFrom(cursor, column));
        }
    }

    /** The values to write: defaults first, then what was read or set. */
    public ContentValues getMergedValues() {
        ContentValues merged = new ContentValues();
        ValuesStorage defaults = getDefaultValues();
        if (defaults != null) {
            for (String key : defaults.keySet()) {
                merged.putObject(key, defaults.get(key));
            }
        }
        merged.putAll(values);
        return merged;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AbstractModel copy = (AbstractModel) super.clone();
        copy.values = new ContentValues(values);
        return copy;
    }
}
