// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.sql;

import com.yahoo.squidb.data.TableModel;

import java.util.ArrayList;
import java.util.List;

/** A table: its model class, columns and name. */
public class Table {
    private final Class<? extends TableModel> modelClass;
    private final Property<?>[] properties;
    private final String name;
    private Property.LongProperty rowIdProperty;

    public Table(Class<? extends TableModel> modelClass, Property<?>[] properties, String name, String databaseName) {
        this.modelClass = modelClass;
        this.properties = properties;
        this.name = name;
    }

    public Table(Class<? extends TableModel> modelClass, Property<?>[] properties, String name, String databaseName,
                 String tableConstraint) {
        this(modelClass, properties, name, databaseName);
    }

    public String getName() {
        return name;
    }

    public Class<? extends TableModel> getModelClass() {
        return modelClass;
    }

    public Property<?>[] getProperties() {
        return properties;
    }

    public void setRowIdProperty(Property.LongProperty rowIdProperty) {
        this.rowIdProperty = rowIdProperty;
    }

    /** CREATE TABLE with every column but the row id, which SQLite keeps itself. */
    public String createTableSql() {
        List<String> columns = new ArrayList<>();
        for (Property<?> property : properties) {
            if (property != rowIdProperty) {
                columns.add(property.columnSql());
            }
        }
        return "CREATE TABLE IF NOT EXISTS " + name + " (" + String.join(", ", columns) + ")";
    }
}
