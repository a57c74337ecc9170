/*
 * Tracks whether the soft keyboard is open on each global layout, keeping the state in the shared
 * isOpened reference. On the change from closed to open, it posts an ActionRunnable 10 ms later.
 * On the change from open to closed, it calls hideButtons directly.
 */
package app.ui.callbacks

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.eldalix.android.ttmonitor.ui.settings.parent_station.ActionRunnable
import com.eldalix.android.ttmonitor.view.OnSoftKeyboardShowListener
import kotlin.jvm.internal.Ref

class KeyboardVisibilityListener(
    val rootView: View,
    val visibleFrame: Rect,
    val isOpened: Ref.BooleanRef,
    val listener: OnSoftKeyboardShowListener
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        this.rootView.getWindowVisibleDisplayFrame(this.visibleFrame)

        // The keyboard is treated as open when it covers more than a third of the root view
        val dy = this.rootView.rootView.height - visibleFrame.height()
        // Integer division: a root height of 2400 gives a threshold of 800, so dy 1000 counts as
        // open and dy 100 as closed.
        if (rootView.rootView.height / 3 < dy) {
            if (!isOpened.element) {
                this.rootView.postDelayed(
                    ActionRunnable(
                        2,
                        this.listener
                    ), 10L
                )
            }
            isOpened.element = true
        } else if (isOpened.element) {
            this.listener.hideButtons()
            isOpened.element = false
        }
    }
}
