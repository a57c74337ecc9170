/*
 * Base class for dialog screens that adds shared behaviour on top of DialogFragment. It sends a
 * released back key to onBackPressed(), picks window animations for night-light dialogs so the
 * enter animation plays only before the first resume, and logs a screen view to Firebase Analytics
 * when the view is created. When the debug setting consoleEnabled is true, onStart() saves the
 * window callback and installs a debug-console touch hook, and onStop() puts the callback back, so
 * the two must stay paired. postAction() and postDelayedAction() queue a DialogActionRunnable on
 * the main thread.
 */
package com.eldalix.android.ttmonitor.ui.base_fragment

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.Window
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.logScreenView
import com.eldalix.android.ttmonitor.extensions.setOnDispatchTouchEvent
import com.eldalix.android.ttmonitor.ui.debug_console.DebugConsoleTouchEventHandler
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings

abstract class BaseDialogFragment : DialogFragment() {
    val debugSettings: DebugSettings = DebugSettings.getInstance()
    /**
     * Set in onStart() and cleared in onStop(), and only while the console setting is on.
     */
    var savedWindowCallback: Window.Callback? = null

    /**
     * When true, onStart() applies the dialog animation styles; otherwise the window keeps its
     * default animations.
     */
    open fun isNightLight(): Boolean = false

    /** True when the screen handled the back key itself; the dialog then stays open. */
    open fun onBackPressed(): Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            // Only ACTION_UP of the back key reaches onBackPressed(), so one press calls it once;
            // true consumes the key, and any other key returns false and goes to default handling.
            setOnKeyListener { _, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && this@BaseDialogFragment.onBackPressed() }
        }

    fun postDelayedAction() {
        // Runs on the main looper after 300 ms, whichever thread calls this.
        Handler(Looper.getMainLooper()).postDelayed(DialogActionRunnable(this, 0), 300)
    }

    fun postAction() {
        Handler(Looper.getMainLooper()).post(DialogActionRunnable(this, 1))
    }

    override fun onDestroyView() {
        dialog?.apply {
            // For a retained instance the dismiss message is removed before super tears down the
            // view.
            if (retainInstance) setDismissMessage(null)
        }
        super.onDestroyView()
    }

    var animateEnter = true
        private set

    override fun onResume() {
        super.onResume()
        // Once onResume() has run, later onStart() calls pick the exit-only animation, so the enter animation
        // plays only the first time.
        animateEnter = false
    }

    override fun onStart() {
        super.onStart()
        if (isNightLight()) {
            val animationStyle = when (animateEnter) {
                true -> R.style.DialogAnimation
                false -> R.style.DialogAnimation_ExitOnly
            }
            dialog?.window?.setWindowAnimations(animationStyle)
        }
        if (debugSettings.getBoolean("consoleEnabled")) {
            // The window's own callback is kept so onStop() can put it back when the console hook is
            // removed.
            savedWindowCallback = dialog?.window?.callback
            if (savedWindowCallback != null) {
                // The hook falls back to false when there is no host activity or it is not an
                // AppCompatActivity.
                dialog?.window?.setOnDispatchTouchEvent { event ->
                    (activity as? AppCompatActivity)?.let { activity ->
                        DebugConsoleTouchEventHandler.handleMultiTouch(activity, event)
                    } ?: false
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (debugSettings.getBoolean("consoleEnabled")) {
            dialog?.window?.callback = savedWindowCallback
            savedWindowCallback = null
        }
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Logged under the concrete subclass's simple name, so each dialog type is logged under
        // its own name; @CallSuper makes overriding subclasses call this.
        FirebaseAnalytics.getInstance(requireContext())
            .logScreenView(this::class.java.simpleName)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
