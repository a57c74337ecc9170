/*
 * Renders a java.util.logging record as a single line. The line starts with a fixed prefix and a
 * marker for SEVERE, WARNING or INFO. A minutes:seconds.millis timestamp follows, then the short
 * source class and method in brackets. The formatted message and a trailing newline end it.
 */
package com.eldalix.ttm.backend.common.core.logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Formatter for java.util.logging.Logger
 */
public class NiceLogFormatter extends Formatter {

    /**
     * The pattern drops hours, so times repeat every hour.
     */
    public static final DateFormat timeFormat = new SimpleDateFormat("mm:ss.SSS");

    @Override
    public String format(LogRecord record) {
        StringBuilder sb = new StringBuilder(1000);

        sb.append("\u2615\uFE0F");

        // Levels other than SEVERE, WARNING and INFO add no marker after the prefix.
        if (record.getLevel() == Level.WARNING || record.getLevel() == Level.INFO || record.getLevel() == Level.SEVERE) {
            if (record.getLevel() == Level.SEVERE) {
                sb.append("\u203c\uFE0F\u203c\uFE0F");
            } else if (record.getLevel() == Level.WARNING) {
                sb.append("\u26A0\uFE0F\u26A0\uFE0F\uFE0F");
            } else if (record.getLevel() == Level.INFO) {
                sb.append("\u2139\uFE0F");
            }
        }

        sb.append(" ");

        String sourceClassName = record.getSourceClassName();
        // When the record has no source class, neither the timestamp nor the opening bracket is
        // written, so only method name and "] " remain.
        if (sourceClassName != null) {
            String[] splitted = sourceClassName.split("\\.");

            sb.append(timeFormat.format(new Date(record.getMillis())));
            sb.append(" - ");

            // "x.y.Bar" splits into three parts and writes "[Bar."; a dotless class name writes
            // only "[".
            if (splitted.length > 1) {
                sb.append("[");
                sb.append(splitted[splitted.length-1]);
                sb.append(".");
            } else {
                sb.append("[");
            }
        }
        // A null method name appears as null.
        sb.append(record.getSourceMethodName());
        sb.append("] ");
        sb.append(formatMessage(record));
        sb.append("\n");
        return sb.toString();
    }
}
