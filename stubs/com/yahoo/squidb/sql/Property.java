// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.sql;

import android.database.Cursor;

/** A column of a table; T is the Java type of its values. */
public abstract class Property<T> {
    private final String name;
    private final String columnDefinition;
    private final String tableName;

    Property(TableModelName tableModelName, String name, String columnDefinition) {
        this.tableName = tableModelName.tableName;
        this.name = name;
        this.columnDefinition = columnDefinition;
    }

    public String getName() {
        return name;
    }

    public Criterion eq(Object value) {
        return value == null ? new Criterion(name + " IS NULL") : new Criterion(name + " = ?", value);
    }

    public Criterion isNotNull() {
        return new Criterion(name + " IS NOT NULL");
    }

    public Criterion notIn(java.util.Collection<?> values) {
        if (values.isEmpty()) {
            return new Criterion("1 = 1");
        }
        return new Criterion(name + " NOT IN (" + String.join(", ", java.util.Collections.nCopies(values.size(), "?")) + ")",
                values.toArray());
    }

    abstract String sqlType();

    /** The value of this column in the cursor's current row. */
    public abstract T readFrom(Cursor cursor, int column);

    /** The name of the table this column belongs to. */
    public String getTableName() {
        return tableName;
    }

    public String columnSql() {
        return name + " " + sqlType() + (columnDefinition == null ? "" : " " + columnDefinition);
    }

    public static class StringProperty extends Property<String> {
        public StringProperty(TableModelName tableModelName, String name) {
            this(tableModelName, name, null);
        }

        public StringProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        String sqlType() {
            return "TEXT";
        }

        public String readFrom(Cursor cursor, int column) {
            return cursor.getString(column);
        }
    }

    /** Holds the constant's name. */
    public static class EnumProperty<E extends Enum<E>> extends StringProperty {
        public EnumProperty(TableModelName tableModelName, String name) {
            super(tableModelName, name);
        }
    }

    public static class LongProperty extends Property<Long> {
        public LongProperty(TableModelName tableModelName, String name) {
            this(tableModelName, name, null);
        }

        public LongProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        String sqlType() {
            return "INTEGER";
        }

        public Long readFrom(Cursor cursor, int column) {
            return cursor.getLong(column);
        }
    }

    public static class IntegerProperty extends Property<Integer> {
        public IntegerProperty(TableModelName tableModelName, String name) {
            this(tableModelName, name, null);
        }

        public IntegerProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        String sqlType() {
            return "INTEGER";
        }

        public Integer readFrom(Cursor cursor, int column) {
            return cursor.getInt(column);
        }
    }

    public static class BooleanProperty extends Property<Boolean> {
        public BooleanProperty(TableModelName tableModelName, String name) {
            this(tableModelName, name, null);
        }

        public BooleanProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        String sqlType() {
            return "INTEGER";
        }

        public Criterion eq(Object value) {
            return value instanceof Boolean ? super.eq((Boolean) value ? 1 : 0) : super.eq(value);
        }

        public Criterion isFalse() {
            return eq(false);
        }

        public Criterion isTrue() {
            return eq(true);
        }

        public Boolean readFrom(Cursor cursor, int column) {
            return cursor.getInt(column) != 0;
        }
    }

    public static class BlobProperty extends Property<byte[]> {
        public BlobProperty(TableModelName tableModelName, String name) {
            super(tableModelName, name, null);
        }

        String sqlType() {
            return "BLOB";
        }

        public byte[] readFrom(Cursor cursor, int column) {
            return cursor.getBlob(column);
        }
    }
}
