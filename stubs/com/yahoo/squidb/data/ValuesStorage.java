// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.data;

import java.util.Set;

/** Column values by column name. */
public abstract class ValuesStorage {
    public abstract void put(String key, Object value);

    public abstract void putNull(String key);

    public abstract boolean containsKey(String key);

    public abstract Object get(String key);

    public abstract Set<String> keySet();
}
