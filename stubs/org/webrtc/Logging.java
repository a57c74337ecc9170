// Stand-in for WebRTC's Logging (io.getstream:stream-webrtc-android is served, but its native engine loads on no JVM):
// the members of the library class, without the native log; messages go to java.util.logging.
package org.webrtc;

import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Logging {
    private static final Logger fallbackLogger = Logger.getLogger("org.webrtc.Logging");
    private static Loggable loggable;
    private static Severity loggableSeverity = Severity.LS_NONE;
    private static Severity minimumSeverity = Severity.LS_INFO;

    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    public enum TraceLevel { TRACE_NONE, TRACE_STATEINFO, TRACE_WARNING, TRACE_ERROR, TRACE_CRITICAL, TRACE_APICALL,
        TRACE_DEFAULT, TRACE_MODULECALL, TRACE_MEMORY, TRACE_TIMER, TRACE_STREAM, TRACE_DEBUG, TRACE_INFO,
        TRACE_TERSEINFO, TRACE_ALL }

    static void injectLoggable(Loggable injected, Severity severity) {
        loggable = injected;
        loggableSeverity = severity;
    }

    static void deleteInjectedLoggable() {
        loggable = null;
    }

    public static void enableLogThreads() {
    }

    public static void enableLogTimeStamps() {
    }

    public static void enableTracing(String path, EnumSet<TraceLevel> levels) {
    }

    /** Messages below this severity are dropped (LS_NONE: all). */
    public static synchronized void enableLogToDebugOutput(Severity severity) {
        minimumSeverity = severity;
    }

    public static void log(Severity severity, String tag, String message) {
        if (loggable != null && severity.ordinal() >= loggableSeverity.ordinal()) {
            loggable.onLogMessage(message, severity, tag);
            return;
        }
        if (severity.ordinal() < minimumSeverity.ordinal() || minimumSeverity == Severity.LS_NONE) {
            return;
        }
        Level level = severity == Severity.LS_ERROR ? Level.SEVERE : severity == Severity.LS_WARNING ? Level.WARNING
                : severity == Severity.LS_INFO ? Level.INFO : Level.FINE;
        fallbackLogger.log(level, tag + ": " + message);
    }

    public static void d(String tag, String message) {
        log(Severity.LS_INFO, tag, message);
    }

    public static void e(String tag, String message) {
        log(Severity.LS_ERROR, tag, message);
    }

    public static void w(String tag, String message) {
        log(Severity.LS_WARNING, tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        log(Severity.LS_ERROR, tag, message + ": " + e);
    }

    public static void w(String tag, String message, Throwable e) {
        log(Severity.LS_WARNING, tag, message + ": " + e);
    }

    public static void v(String tag, String message) {
        log(Severity.LS_VERBOSE, tag, message);
    }
}
