package com.eldalix.ttm.backend.core.logging;

import java.util.logging.Level;

public class LogLevel {

	public static LogLevel info = new LogLevel(Level.INFO);
	public static LogLevel fine = new LogLevel(Level.FINE);
	public static LogLevel warning = new LogLevel(Level.WARNING);

	public final Level level;

	public LogLevel(Level level) {
		this.level = level;
	}

	/**
	 * True for FINE and finer, e.g. FINE (500) or FINEST (300); false for INFO (800).
	 */
	public boolean isVerbose() {
		return level.intValue() <= Level.FINE.intValue();
	}
}
