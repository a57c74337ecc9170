// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.List;

/** SELECT of the given columns; the table comes from the model class it is run for. */
public class Query {
    private final Property<?>[] fields;
    private Criterion criterion;
    private int limit = -1;
    private int offset = 0;
    private final List<Order> orders = new ArrayList<>();

    public Query(Property<?>... fields) {
        this.fields = fields;
    }

    /** A second call adds its criterion to the first (AND). */
    public Query where(Criterion criterion) {
        this.criterion = this.criterion == null ? criterion : this.criterion.and(criterion);
        return this;
    }

    public Query orderBy(Order... orders) {
        java.util.Collections.addAll(this.orders, orders);
        return this;
    }

    public Query limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** At most limit rows, after skipping offset rows. */
    public Query limit(int limit, int offset) {
        this.limit = limit;
        this.offset = offset;
        return this;
    }

    public Property<?>[] getFields() {
        return fields;
    }

    /** The SQL text; the bound arguments are appended to args. */
    public String toSql(Table table, List<Object> args) {
        List<String> names = new ArrayList<>();
        for (Property<?> field : fields) {
            names.add(field.getName());
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", names))
                .append(" FROM ").append(table.getName());
        if (criterion != null) {
            sql.append(" WHERE ").append(criterion.toSql(args));
        }
        if (!orders.isEmpty()) {
            List<String> terms = new ArrayList<>();
            for (Order order : orders) {
                terms.add(order.sql);
            }
            sql.append(" ORDER BY ").append(String.join(", ", terms));
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
            if (offset > 0) {
                sql.append(" OFFSET ").append(offset);
            }
        }
        return sql.toString();
    }
}
