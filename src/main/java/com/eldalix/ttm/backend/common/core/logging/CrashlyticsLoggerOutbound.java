package com.eldalix.ttm.backend.common.core.logging;

@SuppressWarnings("UnnecessaryInterfaceModifier")
public interface CrashlyticsLoggerOutbound {
	void refreshState();
}
