package com.eldalix.ttm.backend.common.core.cache;

import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Process-wide cache of cloud answers kept in memory. Each entry may expire (then it is gone) and
 * may ask for a refresh (then it is still returned, and shouldRefresh() tells the reader to fetch
 * a new one). A time of -1 means never.
 */
public class MemoryCache {

    public static class Entry {
        public final JSONObject value;
        public final long expiresAt;
        public final long refreshAt;

        public Entry(JSONObject value, long expiresAt, long refreshAt) {
            this.value = value;
            this.expiresAt = expiresAt;
            this.refreshAt = refreshAt;
        }
    }

    public static volatile MemoryCache instance;

    public static MemoryCache getInstance() {
        if (instance == null) {
            synchronized (MemoryCache.class) {
                if (instance == null) {
                    instance = new MemoryCache();
                }
            }
        }
        return instance;
    }

    public final ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<>();

    /**
     * Whether the entry read last by getJson is due for a refresh.
     */
    public volatile boolean refreshDue = false;

    /**
     * Whether the entry read last by getJson on the calling thread is due for a refresh.
     */
    private final ThreadLocal<Boolean> refreshDueOnThread = new ThreadLocal<>();

    /**
     * @param expireAfterMillis  time after which the entry is dropped, -1 for never
     * @param refreshAfterMillis time after which readers should fetch a new value, -1 for never
     */
    public void put(@Nonnull String key, @Nullable JSONObject value, long expireAfterMillis, long refreshAfterMillis) {
        if (value == null) {
            entries.remove(key);
            return;
        }
        long now = System.currentTimeMillis();
        entries.put(key, new Entry(value,
                expireAfterMillis < 0 ? -1 : now + expireAfterMillis,
                refreshAfterMillis < 0 ? -1 : now + refreshAfterMillis));
    }

    @Nullable
    public JSONObject getJson(@Nonnull String key) {
        Entry entry = entries.get(key);
        long now = System.currentTimeMillis();
        if (entry != null && entry.expiresAt >= 0 && now >= entry.expiresAt) {
            entries.remove(key, entry);
            entry = null;
        }
        boolean due = entry != null && entry.refreshAt >= 0 && now >= entry.refreshAt;
        refreshDue = due;
        refreshDueOnThread.set(due);
        return entry == null ? null : entry.value;
    }

    @Nullable
    public JSONObject get(@Nonnull String key) {
        return getJson(key);
    }

    public boolean shouldRefresh() {
        return Boolean.TRUE.equals(refreshDueOnThread.get());
    }
}
