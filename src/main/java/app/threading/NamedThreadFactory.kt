/*
 * Gives every thread it creates the same fixed name and the configured daemon flag.
 */
package app.threading

import java.util.concurrent.ThreadFactory

class NamedThreadFactory(val name: String, val daemon: Boolean) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, name).apply {
            isDaemon = daemon
        }

}
