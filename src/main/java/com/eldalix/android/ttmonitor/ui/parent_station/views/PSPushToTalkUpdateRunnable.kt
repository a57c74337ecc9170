/*
 * Applies a posted update to the push-to-talk fragment, chosen by variant. Variant 0 marks the
 * flashlight unavailable while the view exists. Variants 1 and 2 give the button's start icon a
 * dark or a light look while the fragment is visible. Any other variant removes the layout
 * transition from the fragment's root view group.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.content.res.ColorStateList
import android.os.Build
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import com.eldalix.android.ttmonitor.R

class PSPushToTalkUpdateRunnable(val fragment: PSPushToTalkFragment, val variant: Int) : Runnable {
    public override fun run() {
        when (variant) {
            0 -> {
                // Without a view there is nothing to update, so the call is dropped.
                if (fragment.view == null) return

                fragment.setFlashlightAvailable(false)
            }
            1 -> {
                // The button is changed only while the fragment is visible (its view may be gone by
                // the time this posted update runs), and otherwise the update is dropped.
                if (!(fragment.isVisible)) return

                // Apply new state
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 the existing compound drawable is tinted black_54. Older
                    // versions instead replace the start drawable with ic_action_face_dark at its
                    // intrinsic size.
                    TextViewCompat.setCompoundDrawableTintList(
                        fragment.binding
                            .button,
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                fragment.requireContext(),
                                R.color.black_54
                            )
                        )
                    )
                } else {
                    fragment.binding.button
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                fragment.requireContext(),
                                R.drawable.ic_action_face_dark
                            ), null, null, null
                        )
                }
            }
            2 -> {
                // As in variant 1, a fragment that is not visible gets no change.
                if (!(fragment.isVisible)) return

                // Apply new state
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The light state tints with white on API 23 and later. Older versions set the
                    // ic_action_face start drawable instead.
                    TextViewCompat.setCompoundDrawableTintList(
                        fragment.binding
                            .button, ColorStateList.valueOf(
                            ContextCompat.getColor(fragment.requireContext(), R.color.white)
                        )
                    )
                } else {
                    fragment.binding.button
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                fragment.requireContext(),
                                R.drawable.ic_action_face
                            ), null, null, null
                        )
                }
            }
            else -> {
                // Disable layout transition
                val fragmentView: ViewGroup? = fragment.view as? ViewGroup
                // Nothing happens when view is null or not a ViewGroup.
                if (fragmentView != null) {
                    // Passing null turns off automatic animation of child changes in this view
                    // group.
                    fragmentView.setLayoutTransition(null)
                }
            }
        }
    }
}
