/*
 * Runs code at most once per id by keeping a "runOnce_" plus id boolean in the app's user
 * defaults.
 */
package com.eldalix.ttm.backend.common.core.utils;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.app.CommonApp;

import javax.annotation.Nonnull;

public class RunOnce {
    @ObjectiveCName("runOnce:code:")
    public static void runOnce(@Nonnull String id, @Nonnull Runnable runnable) {
        if (!CommonApp.getInstance().userDefaults.getBooleanOrDefault("runOnce_" + id, false)) {
            runnable.run();
            // The flag is written only after run returns, so code that throws will run again on
            // the next call.
            CommonApp.getInstance().userDefaults.setBoolean("runOnce_" + id, Boolean.TRUE);
        }
    }
}
