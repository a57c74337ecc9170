/*
 * Shows a read-only legend of three motion states (no motion, motion, disabled) as rows in a
 * scrollable Material alert dialog. onCreateDialog builds the dialog itself, so the base popup
 * view is suppressed. createItemView inflates one row per ItemViewType and sets its title, icon
 * tint and disabled indicator from the type. When BuildConfig.isBarkio is set, it also sets the
 * icon image. Both buttons share one PopupButtonClickListener instance.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewMotionDetectionInfoItemBinding
import com.eldalix.android.ttmonitor.utils.AndroidUtils

class MotionDetectionInfoPopupDialogFragment : AbstractPopupDialogFragment() {
    /**
     * Runs at construction, before attachment, so strings come from the application context; the
     * negative button is labelled with the adjust-sensitivity title.
     */
    init {
        val ctx = MyApp.appContext
        titleText = ctx.getString(R.string.motion_detection_info_popup_title)
        positiveButtonText = ctx.getString(R.string.button_ok)
        negativeButtonText = ctx.getString(R.string.adjust_sensitivity_dialog_title)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The same listener instance is passed to both dialog buttons below.
        val actionListener = PopupButtonClickListener(this, 2)

        // The rows appear top to bottom in the order they are added: NO_MOTION, MOTION, DISABLED.
        val container = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL

            addView(createItemView(ItemViewType.NO_MOTION))
            addView(createItemView(ItemViewType.MOTION))
            addView(createItemView(ItemViewType.DISABLED))
        }

        // The ScrollView keeps all rows reachable when the dialog is shorter than the content; 16
        // dp is converted to pixels for the top padding.
        val containerScrollView = ScrollView(requireContext()).apply {
            setPadding(0, AndroidUtils.dpToPx(16f), 0, 0)

            addView(container)
        }

        val dialogBuilder = MaterialAlertDialogBuilder(requireActivity())
            .setTitle(titleText)
            .setView(containerScrollView)
        dialogBuilder.setPositiveButton(positiveButtonText, actionListener)
        dialogBuilder.setNegativeButton(negativeButtonText, actionListener)

        return dialogBuilder.create()
    }

    /** The alert dialog of onCreateDialog shows the rows; the popup layout is not used. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null

    /**
     * The row is inflated with a null parent, so it returns the layout's own root view, which the
     * caller adds to the vertical container.
     */
    fun createItemView(type: ItemViewType): View {
        val layout = requireActivity().layoutInflater
            .inflate(R.layout.view_motion_detection_info_item, null)
        val itemBinding = ViewMotionDetectionInfoItemBinding.bind(layout)
        // Only in this build flag is the icon replaced; NO_MOTION and DISABLED then share the low
        // icon, otherwise the layout's default image stays.
        if (BuildConfig.isBarkio) {
            itemBinding.imgIcon.setImageResource(
                when (type) {
                    ItemViewType.NO_MOTION -> R.drawable.ic_settings_motion_detection_low
                    ItemViewType.MOTION -> R.drawable.ic_settings_motion_detection
                    ItemViewType.DISABLED -> R.drawable.ic_settings_motion_detection_low
                }
            )
        }

        // Titles are resolved through the application context held by the enum constant.
        with(type.context) {
            itemBinding.txtTitle.text = when (type) {
                ItemViewType.NO_MOTION -> getString(R.string.no_motion_title)
                ItemViewType.MOTION -> getString(R.string.motion_detected_title)
                ItemViewType.DISABLED -> getString(R.string.motion_detection_error_title)
            }
        }

        // NO_MOTION is tinted white_32 to look dimmed; MOTION and DISABLED use full white.
        itemBinding.imgIcon.imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                requireContext(),
                when (type) {
                    ItemViewType.NO_MOTION -> R.color.white_32
                    ItemViewType.MOTION, ItemViewType.DISABLED -> R.color.white
                }
            )
        )
        // Only the DISABLED row shows the disabled indicator over its icon.
        itemBinding.disabledIndicator.isVisible = when (type) {
            ItemViewType.NO_MOTION,
            ItemViewType.MOTION -> false
            ItemViewType.DISABLED -> true
        }

        return layout
    }

    enum class ItemViewType {
        NO_MOTION,
        MOTION,
        DISABLED;

        /**
         * Each constant holds the application context, read when the enum class is initialized.
         */
        val context = MyApp.appContext
    }

    companion object {
    }
}
