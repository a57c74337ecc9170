package com.eldalix.ttm.backend.core.logging;

/**
 * Outbound hook that records the current app state again whenever refreshState is called.
 */
public class CrashlyticsLogger$1 implements CrashlyticsLogger.CrashlyticsLoggerOutbound {
    @Override
    public void refreshState() {
        CrashlyticsLogger.recordAppState();
    }
}
