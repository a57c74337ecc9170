// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.sql;

/** An ORDER BY term: a column and its direction. */
public class Order {
    final String sql;

    private Order(String sql) {
        this.sql = sql;
    }

    public static Order asc(Property<?> property) {
        return new Order(property.getName() + " ASC");
    }
}
