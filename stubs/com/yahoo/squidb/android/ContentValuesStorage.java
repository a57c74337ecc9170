// Stand-in for the SquiDB library, which no registry serves; written from the app's calls, doing the work on Android's SQLite.
package com.yahoo.squidb.android;

import android.content.ContentValues;

import com.yahoo.squidb.data.ValuesStorage;

import java.util.Set;

/** Column values held in Android's ContentValues. */
public class ContentValuesStorage extends ValuesStorage {
    private final ContentValues values = new ContentValues();

    @Override
    public void put(String key, Object value) {
        values.putObject(key, value);
    }

    @Override
    public void putNull(String key) {
        values.putNull(key);
    }

    @Override
    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public Set<String> keySet() {
        return values.keySet();
    }
}
