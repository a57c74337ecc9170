// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.sql;

/** A WHERE clause with its bound arguments. */
public class Criterion {
    final String sql;
    final Object[] args;

    Criterion(String sql, Object... args) {
        this.sql = sql;
        this.args = args;
    }

    /** Both this and the other criterion. */
    public Criterion and(Criterion other) {
        Object[] both = java.util.Arrays.copyOf(args, args.length + other.args.length);
        System.arraycopy(other.args, 0, both, args.length, other.args.length);
        return new Criterion("(" + sql + ") AND (" + other.sql + ")", both);
    }

    /** The SQL text; the bound arguments are appended to args. */
    public String toSql(java.util.List<Object> args) {
        java.util.Collections.addAll(args, this.args);
        return sql;
    }
}
