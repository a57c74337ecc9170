/*
 * Voice activity, with SILENT and NOISY set by the audio monitor.
 */
package com.eldalix.ttm.backend.common.tasks.stations;

public enum VoiceState {
	UNDEFINED,
	SILENT,
	NOISY
}
