package com.eldalix.ttm.backend.common.core.logging;

import com.google.common.base.Preconditions;
import java.util.Iterator;

import javax.annotation.Nonnull;

@SuppressWarnings("unused")
public class CrashlyticsLogger {

	/**
	 * backend is used without a null check, so it must be assigned before any logging method runs.
	 */
	public static boolean enabled = false;
	public static CrashlyticsLoggerInbound backend;

	public static final CrashlyticsLogger instance = new CrashlyticsLogger();

	public void setXmppUser(@Nonnull String bareJid) {
		backend.setUserId(bareJid);
	}

	public void setUsername(@Nonnull String username) {
		backend.setUsername(username);
	}

	public static void log(@Nonnull String message) {
		Preconditions.checkState(enabled);
		backend.log(message);
	}

	public static void logWithParams(@Nonnull CrashlyticsException ex) {
		Preconditions.checkState(enabled);
		if (ex.getParams() != null) {
			// Each param becomes a custom key holding its value's toString(); ImmutableMap holds
			// no null values.
			Iterator iterator = ex.getParams().keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				backend.setCustomKey(key, ex.getParams().get(key).toString());
			}
		}
		// Param keys are set first so they are already present when the exception is recorded.
		CrashlyticsLogger.logException(ex);
	}

	public static void logException(@Nonnull Exception ex) {
		Preconditions.checkState(enabled);
		// Device state keys are written before the exception is recorded, so the report carries
		// them.
		backend.reportDeviceState();
		backend.recordException(ex);
	}

	public static void recordException(@Nonnull Exception ex) {
		logException(ex);
	}

	public static void logError(@Nonnull CrashlyticsException ex) {
		logWithParams(ex);
	}

	public static void dLog(@Nonnull Exception ex) {
		logException(ex);
	}

	public static void logMessage(@Nonnull String message) {
		log(message);
	}

}
