/*
 * Background check that deletes the stored app set ID once it has gone unused for too long. It
 * reads the last-used time from the app_set_id_storage preferences of zzl's context. If the expiry
 * has passed, it removes the ID and then the timestamp in two separate commits.
 */
package com.google.android.gms.internal.appset;

import android.content.Context;

import com.google.android.gms.common.util.DefaultClock;

final class zzj implements Runnable {
    public final zzl B;

    public zzj(zzl storage) {
        this.B = storage;
    }

    @Override // java.lang.Runnable
    public final void run() {
        zzl storage = this.B;
        // A missing timestamp reads as -1, so no expiry is computed and nothing is removed.
        long lastUsedTime = storage.a.getSharedPreferences("app_set_id_storage", 0).getLong("app_set_id_last_used_time", -1L);
        // The stored ID expires 390 days after it was last used.
        long expiryTime = lastUsedTime != -1 ? lastUsedTime + 33696000000L : -1L;
        if (expiryTime != -1) {
            DefaultClock.a.getClass();
            // Example: a last use at 1,000,000,000,000 ms gives an expiry of 1,033,696,000,000.
            // Only a current time strictly above that clears the entries, so an equal time keeps
            // them.
            if (System.currentTimeMillis() > expiryTime) {
                Context context = storage.a;
                // A failed commit here does not stop the timestamp removal below.
                if (!context.getSharedPreferences("app_set_id_storage", 0).edit().remove("app_set_id").commit()) {
                    String packageName = String.valueOf(context.getPackageName());
                    if (packageName.length() != 0) {
                        "Failed to clear app set ID generated for App ".concat(packageName);
                    }
                }
                if (!context.getSharedPreferences("app_set_id_storage", 0).edit().remove("app_set_id_last_used_time").commit()) {
                    String packageName2 = String.valueOf(context.getPackageName());
                    if (packageName2.length() != 0) {
                        "Failed to clear app set ID last used time for App ".concat(packageName2);
                    }
                }
            }
        }
    }
}
