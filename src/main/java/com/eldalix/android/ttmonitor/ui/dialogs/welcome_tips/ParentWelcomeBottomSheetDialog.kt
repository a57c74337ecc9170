/*
 * Shows a welcome bottom sheet for the parent side whose text has tinted icons inline.
 * onCreateDialog sets up the dialog itself: it installs a show listener and stops outside touches
 * from closing it. onCreateView inflates the layout. onViewCreated loads three drawables and tints
 * them with one color. It then passes them to setFormattedText, which places them in the message
 * and tip strings against their placeholders. Both buttons simply dismiss the sheet.
 */
package com.eldalix.android.ttmonitor.ui.dialogs.welcome_tips

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.BottomSheetParentWelcomeBinding
import com.eldalix.android.ttmonitor.extensions.setFormattedText
import com.eldalix.android.ttmonitor.ui.dialogs.BottomSheetShowListener

class ParentWelcomeBottomSheetDialog : BottomSheetDialogFragment() {

    private val binding by viewBinding<BottomSheetParentWelcomeBinding>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setOnShowListener(
                BottomSheetShowListener(1)
            )
            // This blocks only outside touches. The sheet itself is left cancelable, so Back is
            // not affected by this call.
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_parent_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The color is resolved once and applied to all three icons, so they share the same tint.
        val iconTintColor = ContextCompat.getColor(requireContext(), R.color.icon_tint)

        // The `!!` throws a NullPointerException if the drawable cannot be loaded, and the same
        // applies to the two icons below.
        val drawableCamera =
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_camera)!!
        drawableCamera.setTint(iconTintColor)

        val drawableSpeaker =
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_talk)!!
        drawableSpeaker.setTint(iconTintColor)

        val drawableLocalMenu =
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_menu_default)!!
        drawableLocalMenu.setTint(iconTintColor)

        // Each pair links a placeholder in the string resource to the drawable shown in its place.
        // The message uses the two positional placeholders %1$s and %2$s.
        binding.dialogMessage.setFormattedText(
            requireContext(),
            R.string.parent_welcome_message,
            "%1\$s" to drawableCamera,
            "%2\$s" to drawableSpeaker
        )
        // The tip string uses a single plain %s placeholder, and null fills the second pair slot.
        binding.tvTip.setFormattedText(
            requireContext(),
            R.string.parent_welcome_tip,
            "%s" to drawableLocalMenu,
            null
        )

        // Close and next behave the same and change no other state here.
        binding.close.setOnClickListener {
            dismiss()
        }
        binding.next.setOnClickListener {
            dismiss()
        }
    }


    companion object {
        const val TAG = "ViewerTipsBottomSheetDialog"
    }
}
