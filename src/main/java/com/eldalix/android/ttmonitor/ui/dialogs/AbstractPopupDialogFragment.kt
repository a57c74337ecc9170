package com.eldalix.android.ttmonitor.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment

/**
 * Popup with a title, a message and up to two buttons. A button press is reported to the hosting
 * fragment (when it is a [FinishDialogListener]) as the button's id and this popup's tag, then the
 * popup closes.
 */
abstract class AbstractPopupDialogFragment : BaseDialogFragment() {

    interface FinishDialogListener {
        fun onDialogResult(requestCode: Int, result: String)
    }

    abstract fun getTitle(): String
    abstract fun getMessage(): String?
    abstract fun getPrimaryButtonText(): String?
    open fun getSecondaryButtonText(): String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.popup_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.requireViewById<TextView>(view, R.id.tvTitle).text = getTitle()
        ViewCompat.requireViewById<TextView>(view, R.id.tvMessage).apply {
            text = getMessage()
            visibility = if (getMessage() == null) View.GONE else View.VISIBLE
        }
        setUpButton(ViewCompat.requireViewById(view, R.id.dialogPrimaryButton), getPrimaryButtonText())
        setUpButton(ViewCompat.requireViewById(view, R.id.dialogSecondaryButton), getSecondaryButtonText())
    }

    private fun setUpButton(button: Button, text: String?) {
        if (text == null) {
            button.visibility = View.GONE
            return
        }
        button.text = text
        button.setOnClickListener { handleButtonClick(button.id) }
    }

    open fun handleButtonClick(buttonId: Int) {
        (parentFragment as? FinishDialogListener)?.onDialogResult(buttonId, tag ?: javaClass.simpleName)
        dismissAllowingStateLoss()
    }
}
