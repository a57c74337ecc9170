package com.eldalix.android.ttmonitor.ui.base_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView

/**
 * Full-screen dialog with a toolbar above the screen's layout, which scrolls when
 * [isScrollEnabled]. Written from its callers.
 */
abstract class ScrollableBaseFragment(@LayoutRes private val layoutId: Int) : BaseDialogFragment() {

    open val isScrollEnabled: Boolean = false

    lateinit var toolbar: Toolbar
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        toolbar = Toolbar(requireContext())
        // The toolbar's navigation button closes the screen unless the screen sets its own.
        toolbar.setNavigationOnClickListener { closeWizard() }
        root.addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val content = if (isScrollEnabled) {
            NestedScrollView(requireContext()).also { inflater.inflate(layoutId, it, true) }
        } else {
            inflater.inflate(layoutId, root, false)
        }
        root.addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    /** Closes this screen. */
    fun closeWizard() {
        dismissAllowingStateLoss()
    }
}
