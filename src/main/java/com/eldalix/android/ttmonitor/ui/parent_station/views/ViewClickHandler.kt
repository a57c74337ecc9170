/*
 * Handles clicks for camera selector items, the warning dot badge and the push-to-talk button. If
 * the target does not match its type, the cast throws ClassCastException when the view is clicked.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.view.View
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.R

/** Click listener shared by several views; [type] selects what [target] is and what happens. */
class ViewClickHandler(
    private val type: Int,
    private val target: Any
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (type) {
            // Finds the key whose item binding root is the clicked view; first() throws if no item
            // matches.
            TYPE_CAMERA_ITEM -> (target as CameraSelectorPopup).onCameraItemClicked?.invoke(
                target.cameraItems.filter { it.value.root == view }.keys.first()
            )
            TYPE_WARNING_DOT_BADGE -> (target as PSBlinkingDotView).clickListener?.onWarningClick()

            TYPE_PUSH_TO_TALK_BUTTON -> {
                when {
                    (target as PSPushToTalkFragment).viewModel.isMonitoring.value == false -> target.requestTalking {
                        target.binding.talkProgress.visibility = View.VISIBLE
                        target.binding.pushToTalkButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(target.requireContext(), R.color.white))
                        target.binding.pushToTalkButton.setTextColor(ContextCompat.getColor(target.requireContext(), R.color.black_54))
                    }
                    else -> target.actionListener?.onTalkEnded()
                }
            }
        }
    }

    companion object {

        const val TYPE_CAMERA_ITEM = 0
        const val TYPE_WARNING_DOT_BADGE = 1
        const val TYPE_PUSH_TO_TALK_BUTTON = 2
    }
}
