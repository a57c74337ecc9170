package com.eldalix.ttm.backend.common.core.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out the java.util.logging logger of a class, set to the level the class asks for.
 */
public final class TMLog {

    private TMLog() {
    }

    public static Logger getLogger(Class<?> owner, Level level) {
        Logger logger = Logger.getLogger(owner.getName());
        logger.setLevel(level);
        return logger;
    }
}
