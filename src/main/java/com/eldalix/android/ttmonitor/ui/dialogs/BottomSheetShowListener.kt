/*
 * Adjusts a bottom sheet dialog once it is shown: it takes the sheet's container from the Material
 * dialog, stretches it to full width, clears its background and opens it fully expanded. It must
 * be set as the dialog's show listener, because the container and its layout params are only in
 * place once the dialog is shown. Every mode value gets the same treatment.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.eldalix.android.ttmonitor.R

class BottomSheetShowListener(private val mode: Int) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        when (mode) {
            0 -> {
                // The cast throws if the listener is attached to a dialog that is not a
                // BottomSheetDialog, and the FrameLayout cast throws if no design_bottom_sheet
                // view is found.
                val bottomSheetDialog: BottomSheetDialog = dialog as BottomSheetDialog
                val parentFrameLayout = bottomSheetDialog
                    .findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
                
                parentFrameLayout.let {
                    val layoutParams = it.layoutParams
                    
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    // The params are assigned back so the view takes a new layout with the full
                    // width.
                    it.layoutParams = layoutParams
                    
                    it.setBackgroundColor(Color.TRANSPARENT)
                    
                    BottomSheetBehavior.from(it).run {
                        state = BottomSheetBehavior.STATE_EXPANDED
                        // With skipCollapsed, dragging the sheet down hides it instead of stopping
                        // at the collapsed peek height.
                        skipCollapsed = true
                    }
                }
            }
            else -> {
                val bottomSheetDialog: BottomSheetDialog = dialog as BottomSheetDialog
                val parentFrameLayout = bottomSheetDialog
                    .findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
                
                parentFrameLayout.let {
                    val layoutParams = it.layoutParams
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    it.layoutParams = layoutParams
                    
                    it.setBackgroundColor(Color.TRANSPARENT)
                    
                    BottomSheetBehavior.from(it).run {
                        state = BottomSheetBehavior.STATE_EXPANDED
                        skipCollapsed = true
                    }
                }
            }
        }
    }
}
