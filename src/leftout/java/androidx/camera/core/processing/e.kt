/*
 * Runs one of five unrelated deferred jobs as a Runnable, with four captured values and kind
 * choosing which job run performs; each branch casts the values to the types its job needs. Kind 0
 * sets up a surface processor's renderer and completes a future, 1 forwards a media event to a
 * listener, 2 looks up a transport backend and queues the event, and 3 finishes adding a library
 * lullaby in the UI. Any other kind forwards a low-light video frame.
 */
package androidx.camera.core.processing

import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.camera.core.DynamicRange
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener

import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.backends.TransportBackend
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.bibino.R
import com.eldalix.android.ttmonitor.ui.settings.lullaby.LullabyLibraryFragment
import com.eldalix.android.ttmonitor.ui.settings.lullaby.items.LibraryCategoryItem
import com.eldalix.android.ttmonitor.ui.settings.lullaby.items.LibraryLullabyItem
import com.eldalix.ttm.backend.monitors.tasks.lullabies.ParseLibraryLullaby

import java.util.logging.Logger

import org.webrtc.AutomaticLowLightProcessor
import org.webrtc.`AutomaticLowLightProcessor$processFrame$1`
import org.webrtc.VideoFrame

class e(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val processor = first as DefaultSurfaceProcessor
                val range = second as DynamicRange
                val provider = third as ShaderProvider
                @Suppress("UNCHECKED_CAST")
                val completer = fourth as CallbackToFutureAdapter.Completer<Any?>
                // A RuntimeException from renderer setup fails the future instead of escaping the
                // task; on success, the future completes with null.
                try {
                    processor.B.l(range, provider)
                    completer.set(null)
                } catch (e1: RuntimeException) {
                    completer.setException(e1)
                }
            }
            1 -> {
                val dispatcher = first as MediaSourceEventListener.EventDispatcher
                (second as MediaSourceEventListener).f(dispatcher.a, (third as MediaSource.MediaPeriodId), fourth as MediaLoadData)
            }
            2 -> {
                val scheduler = first as DefaultScheduler
                val context = second as TransportContext
                val callback = third as TransportScheduleCallback
                val event = fourth as EventInternal
                val logger: Logger = DefaultScheduler.f
                try {
                    // A null lookup means no backend is registered under the context's name. That
                    // case is reported to the callback as an IllegalArgumentException rather than
                    // thrown.
                    val backend: TransportBackend? = scheduler.c.b(context.b())
                    if (backend == null) {
                        val message = String.format("Transport backend '%s' is not registered", context.b())
                        logger.warning(message)
                        callback.onSchedule(IllegalArgumentException(message))
                    } else {
                        val decorated = backend.decorate(event)
                        // Hands over a c_2 critical section with selector 1 that stores the
                        // decorated event. The callback is told of success only after this call
                        // returns without throwing.
                        scheduler.e.d(c_2(1, scheduler, context, decorated))
                        callback.onSchedule(null)
                    }
                } catch (e1: Exception) {
                    logger.warning("Error scheduling event " + e1.message)
                    callback.onSchedule(e1)
                }
            }
            3 -> {
                val dialog: AppCompatDialog = first as AlertDialog
                val error = second as Exception?
                val fragment = third as LullabyLibraryFragment
                val lullaby = fourth as ParseLibraryLullaby
                // The dialog is dismissed whatever the outcome.
                dialog.dismiss()
                if (error == null) {
                    Toast.makeText(fragment.s2(), R.string.toast_lullaby_added, Toast.LENGTH_SHORT).show()
                    val adapter = fragment.itemAdapter
                    var found: Any? = null
                    // Matches the entry whose lullaby equals the added one; if none matches, found
                    // stays null.
                    for (candidate in adapter.q.d()) {
                        val item = candidate as AbstractItem<*>
                        val lullabyItem = if (item is LibraryLullabyItem) item else null
                        if (lullabyItem?.lullaby == lullaby) {
                            found = candidate
                            break
                        }
                    }
                    val item = found as AbstractItem<*>?
                    val items: List<*> = adapter.q.d()
                    var indexOf = items.indexOf(item)
                    adapter.C(indexOf)
                    // Drop the category header when the removed lullaby was the last one under it.
                    if (indexOf != adapter.itemCount && adapter.B()[indexOf] !is LibraryCategoryItem) {
                        return
                    }
                    // Example: with entries [Category, Lullaby] and the lullaby at 1, removal
                    // leaves itemCount 1, equal to the index. The index then steps back to 0, and
                    // the category there is removed too.
                    indexOf--
                    if (adapter.B()[indexOf] is LibraryCategoryItem) {
                        adapter.C(indexOf)
                    }
                    return
                }
                // On error, the list is left unchanged and the fragment shows its error.
                fragment.showError()
            }
            else -> {
                `AutomaticLowLightProcessor$processFrame$1`.a((first as AutomaticLowLightProcessor.ProcessorCallback), (second as VideoFrame), (third as AutomaticLowLightProcessor), fourth as VideoFrame.I420Buffer)
            }
        }
    }
}
