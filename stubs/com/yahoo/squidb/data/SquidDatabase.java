// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.yahoo.squidb.sql.Criterion;
import com.yahoo.squidb.sql.Index;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.Table;

import java.util.ArrayList;
import java.util.List;

/** A database of model tables, opened on first use through the subclass's open helper. */
public abstract class SquidDatabase {
    private ISQLiteDatabase database;
    /** The database being created or migrated while the open helper calls back. */
    private ISQLiteDatabase migrating;

    public abstract String getName();

    public abstract int getVersion();

    public abstract Table[] getTables();

    public abstract Index[] getIndexes();

    public abstract boolean onUpgrade(ISQLiteDatabase database, int oldVersion, int newVersion);

    public abstract boolean onDowngrade(ISQLiteDatabase database, int oldVersion, int newVersion);

    public abstract ISQLiteOpenHelper createOpenHelper(String databaseName, OpenHelperDelegate delegate, int version);

    /** Called by the open helper while it opens the file. */
    public class OpenHelperDelegate {
        public void onCreate(ISQLiteDatabase db) {
            migrating = db;
            try {
                createTables(db);
            } finally {
                migrating = null;
            }
        }

        public void onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
            migrating = db;
            try {
                SquidDatabase.this.onUpgrade(db, oldVersion, newVersion);
            } finally {
                migrating = null;
            }
        }

        public void onDowngrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
            migrating = db;
            try {
                SquidDatabase.this.onDowngrade(db, oldVersion, newVersion);
            } finally {
                migrating = null;
            }
        }
    }

    private final java.util.concurrent.locks.ReentrantReadWriteLock lock = new java.util.concurrent.locks.ReentrantReadWriteLock();

    private synchronized ISQLiteDatabase db() {
        if (migrating != null) {
            return migrating;
        }
        if (database == null) {
            database = createOpenHelper(getName(), new OpenHelperDelegate(), getVersion()).openForWriting();
        }
        return database;
    }

    private void createTables(ISQLiteDatabase db) {
        Table[] tables = getTables();
        if (tables != null) {
            for (Table table : tables) {
                db.execSQL(table.createTableSql(), new Object[0]);
            }
        }
        Index[] indexes = getIndexes();
        if (indexes != null) {
            for (Index index : indexes) {
                db.execSQL(index.createIndexSql(), new Object[0]);
            }
        }
    }

    /** Runs one schema statement during a migration; false (and nothing changed) when SQLite refuses it. */
    private boolean tryExecSql(String sql) {
        try {
            db().execSQL(sql, new Object[0]);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /** Adds the property's column to its table; false when it cannot (e.g. it is there already). */
    protected boolean tryAddColumn(Property<?> property) {
        return tryExecSql("ALTER TABLE " + property.getTableName() + " ADD COLUMN " + property.columnSql());
    }

    /** Creates the table unless it exists. */
    protected boolean tryCreateTable(Table table) {
        return tryExecSql(table.createTableSql());
    }

    /** Creates the index on the table's columns unless it exists. */
    protected boolean tryCreateIndex(String indexName, Table table, boolean unique, Property<?>... properties) {
        return tryExecSql(new Index(indexName, table, unique, properties).createIndexSql());
    }

    /** Drops every table and creates the schema anew. */
    public void recreate() {
        ISQLiteDatabase db = db();
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", new Object[0])) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        for (String name : names) {
            db.execSQL("DROP TABLE IF EXISTS \"" + name + "\"", new Object[0]);
        }
        createTables(db);
    }

    private Table tableFor(Class<?> modelClass) {
        for (Table table : getTables()) {
            if (table.getModelClass().isAssignableFrom(modelClass)) {
                return table;
            }
        }
        throw new IllegalArgumentException("No table for " + modelClass.getName());
    }

    public <T extends AbstractModel> SquidCursor<T> query(Class<T> modelClass, Query query) {
        List<Object> args = new ArrayList<>();
        String sql = query.toSql(tableFor(modelClass), args);
        return new SquidCursor<>(db().rawQuery(sql, args.toArray()), modelClass, query.getFields());
    }

    /** Inserts a model without a row id, else updates its row with the values set on it. */
    public boolean persist(TableModel model) {
        Table table = tableFor(model.getClass());
        String rowIdName = model.getRowIdProperty().getName();
        ContentValues values = model.getMergedValues();
        values.remove(rowIdName);
        long rowId = model.getRowId();
        if (rowId == 0) {
            model.setRowId(db().insertOrThrow(table.getName(), values));
            return true;
        }
        return db().update(table.getName(), values, rowIdName + " = ?", new String[]{String.valueOf(rowId)}) > 0;
    }

    /** Deletes the rows matching the criterion; a null criterion deletes every row (as the library does). */
    public int deleteWhere(Class<? extends TableModel> modelClass, Criterion where) {
        List<Object> args = new ArrayList<>();
        String whereSql = where == null ? null : where.toSql(args);
        String[] whereArgs = new String[args.size()];
        for (int i = 0; i < whereArgs.length; i++) {
            whereArgs[i] = String.valueOf(args.get(i));
        }
        return db().delete(tableFor(modelClass).getName(), whereSql, whereArgs);
    }

    /** The first row matching the criterion (all columns unless some are named), or null. */
    public <T extends TableModel> T fetchByCriterion(Class<T> modelClass, Criterion criterion, Property<?>... properties) {
        Property<?>[] fields = properties.length > 0 ? properties : tableFor(modelClass).getProperties();
        try (SquidCursor<T> cursor = query(modelClass, new Query(fields).where(criterion).limit(1))) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T model = modelClass.newInstance();
            model.readPropertiesFromCursor(cursor);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rows of the model's table matching the criterion (every row when it is null). */
    public int count(Class<? extends AbstractModel> modelClass, Criterion criterion) {
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(tableFor(modelClass).getName());
        if (criterion != null) {
            sql.append(" WHERE ").append(criterion.toSql(args));
        }
        try (Cursor cursor = db().rawQuery(sql.toString(), args.toArray())) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        db().endTransaction();
    }

    /** The library's shared lock around a raw statement (nothing here takes it exclusively). */
    public void acquireNonExclusiveLock() {
        lock.readLock().lock();
    }

    public void releaseNonExclusiveLock() {
        lock.readLock().unlock();
    }

    /** Runs one SQL statement; SQLite's refusal is thrown. */
    public void execSqlOrThrow(String sql) {
        db().execSQL(sql, new Object[0]);
    }

    /** Deletes the row with this row id. */
    public boolean delete(Class<? extends TableModel> modelClass, long id) {
        return db().delete(tableFor(modelClass).getName(), "rowid = ?", new String[]{String.valueOf(id)}) > 0;
    }
}
