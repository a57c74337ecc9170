/*
 * Routes java.util.logging records to Android's Log. publish first applies the handler's own level
 * and filter, then turns the record's level into an Android priority and tags the line with the
 * last dotted segment of the logger name. It writes the message and, if there is one, the stack
 * trace, and drops any runtime error raised while writing.
 */
package com.eldalix.android.ttmonitor.core.logging;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class AndroidLoggingHandler extends Handler {

    @Override
    public void close() {

    }

    @Override
    public void flush() {
    }

    @Override
    public void publish(LogRecord record) {
        if (!super.isLoggable(record)) {
            return;
        }
        String name = record.getLoggerName();
        // A name without dots is used whole, because lastIndexOf returns -1 and the substring
        // starts at 0.
        String tag = name.substring(name.lastIndexOf(".") + 1);
        try {
            int level = record.getLevel().intValue();
            int androidLevel = Log.DEBUG;
            if (level >= Level.SEVERE.intValue()) {
                androidLevel = Log.ERROR;
            } else if (level >= Level.WARNING.intValue()) {
                androidLevel = Log.WARN;
            } else if (level >= Level.INFO.intValue()) {
                androidLevel = Log.INFO;
            }

            Log.println(androidLevel, tag, "[BACKEND, " + record.getSourceMethodName() + "] " + new SimpleFormatter().formatMessage(record));
            if (record.getThrown() != null)
                Log.println(androidLevel, tag, Log.getStackTraceString(record.getThrown()));
        } catch (RuntimeException ex) {
            // Do nothing.
        }
    }
}
