// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.List;

/** A table index; the database's index list names these. */
public class Index {
    private final String name;
    private final Table table;
    private final boolean unique;
    private final Property<?>[] properties;

    public Index(String name, Table table, boolean unique, Property<?>... properties) {
        this.name = name;
        this.table = table;
        this.unique = unique;
        this.properties = properties;
    }

    /** CREATE [UNIQUE] INDEX on the named columns. */
    public String createIndexSql() {
        List<String> columns = new ArrayList<>();
        for (Property<?> property : properties) {
            columns.add(property.getName());
        }
        return "CREATE " + (unique ? "UNIQUE " : "") + "INDEX IF NOT EXISTS " + name + " ON " + table.getName()
                + " (" + String.join(", ", columns) + ")";
    }
}
