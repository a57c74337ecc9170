package com.eldalix.ttm.backend.common.core.logging;

import java.util.logging.Level;

public class LogLevel {

	public static LogLevel info = new LogLevel(Level.INFO);
	public static LogLevel fine = new LogLevel(Level.FINE);
	public static LogLevel warning = new LogLevel(Level.WARNING);
	public static LogLevel verbose = new LogLevel(Level.FINEST);

	public static final LogLevel DEBUG = new LogLevel(Level.FINE);
	public static final LogLevel INFO = new LogLevel(Level.INFO);
	public static final LogLevel NORMAL = INFO;
	public static final LogLevel DEFAULT = INFO;
	public static final LogLevel ERROR = new LogLevel(Level.SEVERE);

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

	/**
	 * Whether fine (debug) messages of this level are logged; same test as isVerbose.
	 */
	public boolean isEnabled() {
		return isVerbose();
	}

	/** The names the activity log's callers use for the same test. */
	public boolean isDebugEnabled() {
		return isVerbose();
	}

	public boolean isFineEnabled() {
		return isVerbose();
	}

	public boolean isLoggable() {
		return isVerbose();
	}
}
