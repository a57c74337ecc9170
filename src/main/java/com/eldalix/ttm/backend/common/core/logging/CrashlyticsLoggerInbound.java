package com.eldalix.ttm.backend.common.core.logging;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

@SuppressWarnings("UnnecessaryInterfaceModifier")
public interface CrashlyticsLoggerInbound {
	void setUserId(@Nonnull String identifier);
	void setUsername(@Nonnull String username);
	void log(@Nonnull String message);
	void setCustomKey(@Nonnull String key, @Nonnull String value);
	void setBooleanKey(@Nonnull String key, @Nonnull Boolean value);
	void setMonitoringTime(long time);
	void recordException(@Nonnull Exception ex);
	void reportDeviceState();
	@ObjectiveCName("setOutbound:")
	void setOutbound(@Nonnull CrashlyticsLoggerOutbound outbound);
}
