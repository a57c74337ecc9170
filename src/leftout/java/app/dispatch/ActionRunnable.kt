/*
 * Packs several unrelated one-shot actions into one Runnable, choosing the action by the integer
 * kind and running it against target, with the boolean action as its single input. Kind 0 switches
 * a Camera2 camera control between active and inactive. Kinds 1 and 2 pass the flag to members of
 * an audio event dispatcher or a barcode camera instance. Kind 3 handles the account screen's
 * purchase result, and every other kind drains an audio encoding buffer. Each branch casts target
 * without checking it, so a kind paired with the wrong target throws ClassCastException only when
 * run() executes.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.camera.camera2.internal.Camera2CameraControlImpl
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.media3.exoplayer.audio.AudioRendererEventListener

import com.google.common.base.Preconditions
import com.journeyapps.barcodescanner.camera.CameraInstance
import com.eldalix.android.bibino.R
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.settings.account.MyAccountFragment
import com.eldalix.ttm.backend.common.audio.AudioInputEncodingBuffer
import com.eldalix.ttm.backend.common.audio.EncodedDataProcessor
import com.eldalix.ttm.backend.common.audio.speexdsp.SpeexPreprocessor
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer

/** Runs one of several small actions, chosen by [kind], on [target] with the flag [action]. */
class ActionRunnable(
    val kind: Int,
    val target: Any?,
    val action: Boolean
  ) : Runnable {

  /**
   * Builds the kind 3 action, storing the fragment as target and the purchase flag as action.
   */
  constructor(
      isQuickPurchased: Boolean,
      target: MyAccountFragment
    ) : this(3, target,  isQuickPurchased)

  /**
   * Reads the target's state afresh on every call and caches nothing, so the same instance can be
   * posted more than once.
   */
  override fun run() {
    when (kind) {
      0 -> {
        val control = target as Camera2CameraControl
        // When control.a already equals action the branch does nothing, so posting the same flag
        // again causes no further work.
        if (control.a != action) {
          control.a = action
          if (action) {
            // On activation, if control.b is set, a task built from controlImpl goes to
            // controlImpl.c's executor and b is then cleared, so that task is submitted at most
            // once until b is set again.
            if (control.b) {
              val controlImpl: Camera2CameraControlImpl = control.c
              controlImpl.c.execute(androidx.camera.camera2.internal.b_2(controlImpl, 0))
              control.b = false
            }
          } else {
            // On deactivation, any completer held in control.g is passed to a helper along with a
            // message and then cleared, so it is never handed over twice.
            val completer: CallbackToFutureAdapter.Completer<Void>? = control.g
            if (completer != null) {
              android.support.v4.media.a_2.B("The camera control has became inactive.", completer)
              control.g = null
            }
          }
        }
      }
      1 -> {
        val dispatcher = target as AudioRendererEventListener.EventDispatcher
        dispatcher.b.a(action)
      }
      2 -> (target as CameraInstance).c.d(action)
      3 -> {
        val fragment: Fragment = target as MyAccountFragment
        // A true flag leads to the store page. A false flag shows a non-cancelable dialog with the
        // purchased-on-different-account message.
        if (action) {
          // Opens the store's subscription management for this app
          val context: Context? = fragment.A1()
          // If A1() returns null, no activity is started.
          if (context != null) {
            context.startActivity(Intent("android.intent.action.VIEW",
                Uri.parse("https://play.google.com/store/account/subscriptions?sku=subscription_premium&package="
                    + context.packageName)))
          }
        } else {
          val activity: FragmentActivity = fragment.q2()
          val message = fragment.getString(R.string.purchased_on_different_account_message)
          CommonDialog.show(activity, message = message, cancelable = false)
        }
      }
      else -> {
        // action is passed along as isLast, which tells the processor whether the final frame of
        // this pass ends the input.
        val buffer = target as AudioInputEncodingBuffer
        val isLast = action
        // Holding buffer.lock through the whole drain keeps reads from inputBuffer and reuse of
        // the shared frame and encodedBuffer arrays from interleaving with other code that holds
        // the lock.
        synchronized(buffer.lock) {
          // After the executor has shut down, any input still buffered stays unread.
          if (!buffer.executor.isShutdown) {
            // Encodes every complete frame currently held in the input buffer
            while (buffer.inputBuffer.size() >= buffer.frameSize) {
              val wrapper = RangeContainer.DataTypeWrapper()
              buffer.inputBuffer.read(buffer.frame, buffer.frameSize, wrapper)
              val remaining = buffer.inputBuffer.size()
              val frameSize = buffer.frameSize
              // With frameSize 320 and 700 units held, the first read leaves 380 and drained is
              // false. The second read leaves 60 and drained is true, and the loop then ends, so
              // drained is true only on the last iteration.
              val drained = remaining < frameSize
              if (buffer.preprocessingEnabled) {
                val preprocessor: SpeexPreprocessor = buffer.preprocessor
                val frame = buffer.frame
                // Compares the frame sizes and passes the result to Preconditions.q before the DSP
                // runs on frame, which is encoded next.
                Preconditions.q(frameSize == preprocessor.frameSize)
                preprocessor.dsp.process(frame)
              }
              val encoder = buffer.encoder
              val frame = buffer.frame
              val length = encoder.encode(buffer.encodedBuffer, frame)
              // Copies only the length bytes the encoder wrote, because encodedBuffer is reused on
              // every pass and will be overwritten by the next frame.
              val encoded = ByteArray(length)
              System.arraycopy(buffer.encodedBuffer, 0, encoded, 0, length)
              val processor: EncodedDataProcessor? = buffer.processor
              if (processor != null) {
                // Only the final frame of a pass is flagged, and only when isLast is true. When no
                // processor is set, the encoded bytes are dropped.
                processor.onEncodedData(encoded, buffer.frameSize, isLast && drained, wrapper.dataType)
              }
            }
          }
        }
      }
    }
  }
}
