package com.eldalix.android.ttmonitor.core.exceptions

/**
 * The uncaught-exception handler the app found at its start (the runtime's, as Crashlytics wraps
 * it): AppCrashHandler hands each crash on to it once recorded. Written from that caller.
 */
object AppLevelExceptionHandler {
    lateinit var androidUncaughtExceptionHandler: Thread.UncaughtExceptionHandler
}
