/*
 * Persistent string key-value settings, stored as DbUserDefaults rows with an in-memory cache in
 * front. Each store goes to both the cache and the database, and reads try the cache first before
 * falling back to a row lookup. The typed getters and setters only convert to and from the stored
 * string, so an integer is kept as decimal text and read back by parsing. getInstance lazily
 * creates one shared instance over the common database.
 */
package com.eldalix.ttm.backend.common.core;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Longs;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.database.model.BaseDbUserDefaults;
import com.eldalix.ttm.backend.common.database.model.DbUserDefaults;

import java.util.HashMap;

import javax.annotation.Nonnull;

public class UserDefaults {
    public final CommonDatabase database;
    /**
     * Holds only keys known to have a non-null value, so a missing key is looked up in the
     * database on every read.
     */
    public final HashMap<String, String> cache = new HashMap<>();

    public UserDefaults(CommonDatabase database) {
        this.database = database;
    }

    /**
     * It is volatile so that the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    public static volatile UserDefaults instance;

    /**
     * The settings of the app's database.
     */
    public static UserDefaults getInstance() {
        if (instance == null) {
            synchronized (UserDefaults.class) {
                if (instance == null) {
                    instance = new UserDefaults(CommonDatabase.getDatabase());
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(@Nonnull String key) {
        // A missing key counts as false; parseBoolean accepts "true" in any case and treats
        // anything else as false.
        return Boolean.parseBoolean(MoreObjects.firstNonNull(getString(key), "false"));
    }

    public boolean getBooleanOrDefault(@Nonnull String key, boolean defaultValue) {
        final String value = getString(key);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public Float getFloat(@Nonnull String key) {
        // A missing key becomes the empty string, which fails to parse and gives null.
        final String trimmed = Strings.nullToEmpty(getString(key));
        // Doubles.tryParse screens the text first, so Float.parseFloat only sees numeric input,
        // and text such as "abc" gives null.
        if (Doubles.tryParse(trimmed) != null) {
            try {
                return Float.parseFloat(trimmed);
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public int getIntOrDefault(@Nonnull String key, int defaultValue) {
        // Falls back to the default when the key is missing, the value is not numeric, or it is
        // outside int range.
        return MoreObjects.firstNonNull(getInteger(key), defaultValue);
    }

    /**
     * Second form of getIntOrDefault, default first (night mode reads its delay this way).
     */
    public int getInt(int defaultValue, @Nonnull String key) {
        return getIntOrDefault(key, defaultValue);
    }

    public Integer getInteger(@Nonnull String key) {
        // Parses as a base-10 long first so that out-of-range values can be detected.
        final Long longValue = Longs.tryParse(Strings.nullToEmpty(getString(key)), 10);
        if (longValue == null) {
            return null;
        }
        // Narrowing check: "3000000000" fits a long, but its intValue differs, so null is returned
        // instead of a wrapped number.
        if (longValue == longValue.intValue()) {
            return longValue.intValue();
        } else {
            return null;
        }
    }

    @Nonnull
    public final DbUserDefaults loadDefaults(@Nonnull String key) {
        final DbUserDefaults dbItem = database.fetchByCriterion(DbUserDefaults.class, BaseDbUserDefaults.keyName.eq(key));
        // For a missing key, returns a new unsaved row with both values null; storeValue persists
        // it, while readers just see a null string.
        if (dbItem == null) {
            final DbUserDefaults newDbItem = new DbUserDefaults();
            newDbItem.set(BaseDbUserDefaults.keyName, key);
            newDbItem.set(BaseDbUserDefaults.byteValue, (byte[]) null);
            newDbItem.set(BaseDbUserDefaults.stringValue, (String) null);
            return newDbItem;
        } else {
            return dbItem;
        }
    }

    public long getLongOrDefault(@Nonnull String key, long defaultValue) {
        return MoreObjects.firstNonNull(Longs.tryParse(Strings.nullToEmpty(getString(key)), 10), defaultValue);
    }

    public final String getString(@Nonnull String key) {
        String value = cache.get(key);
        // On a cache miss, loads from the database and caches the value only if it is non-null.
        if (value == null) {
            BaseDbUserDefaults userDefaults = loadDefaults(key);
            if (userDefaults.getStringValue() != null) {
                cache.put(key, userDefaults.getStringValue());
            }
            return userDefaults.getStringValue();
        } else {
            return value;
        }
    }

    public boolean contains(@Nonnull String key) {
        // Queries the database directly, bypassing the cache, so it reports whether a row exists
        // at all.
        BaseDbUserDefaults defaults = database.fetchByCriterion(DbUserDefaults.class, BaseDbUserDefaults.keyName.eq(key));
        return defaults != null;
    }

    public void remove(@Nonnull String key) {
        // Clears the cache first so that later reads go to the database and find nothing once the
        // row is deleted.
        cache.remove(key);
        BaseDbUserDefaults defaults = database.fetchByCriterion(DbUserDefaults.class, BaseDbUserDefaults.keyName.eq(key));
        if (defaults != null) {
            database.delete(DbUserDefaults.class, defaults.getRowId());
        }
    }

    public void setBoolean(@Nonnull String key, @Nonnull Boolean value) {
        storeValue(key, value.toString(), false);
    }

    public void setInteger(@Nonnull String key, @Nonnull Integer value) {
        storeValue(key, value.toString(), false);
    }

    /** Stores a string (storeValue under the name the "What's new" dialog calls). */
    public void putString(@Nonnull String key, @Nonnull String value, boolean userSpecific) {
        storeValue(key, value, userSpecific);
    }

    public final void storeValue(@Nonnull String key, @Nonnull String value, boolean userSpecific) {
        // Updates the cache first. loadDefaults then yields either the existing row to update or a
        // fresh one to insert, and persist saves it with the userSpecific flag.
        cache.put(key, value);
        DbUserDefaults defaults = loadDefaults(key);
        defaults.set(BaseDbUserDefaults.stringValue, value);
        defaults.set(BaseDbUserDefaults.userSpecific, (userSpecific));
        database.persist(defaults);
    }
}
