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
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment

/**
 * Popup with a title, a message and up to two buttons. A button press is reported to the hosting
 * fragment (when it is a [FinishDialogListener]) as the button's id and this popup's tag, then the
 * popup closes.
 */
abstract class AbstractPopupDialogFragment : BaseDialogFragment() {

    interface FinishDialogListener {
        fun onDialogResult(requestCode: Int, result: String)
    }

    /** The texts and the icon as the popups set them in their constructors. */
    var titleText: String? = null
    var messageText: String? = null
    var positiveButtonText: String? = null
    var negativeButtonText: String? = null
    var iconRes: Int? = null

    /** negativeButtonText under the name some popups set. */
    var negativeText: String?
        get() = negativeButtonText
        set(value) { negativeButtonText = value }

    /** positiveButtonText under the name some popups set. */
    var positiveText: String?
        get() = positiveButtonText
        set(value) { positiveButtonText = value }

    /** The popups may ask for the negative button highlighted (the popup's layout draws both alike). */
    var highlightNegativeButton = false

    /** The popups ask for no close button (the popup's layout has none). */
    var showCloseButton = false

    /** Without buttons the popup closes by back or a tap beside it. */
    var showButtons = true

    /** Handles a press of either button instead of reporting it to the hosting fragment. */
    var actionListener: View.OnClickListener? = null

    open fun getTitle(): String = titleText.orEmpty()
    open fun getMessage(): String? = messageText
    open fun getPrimaryButtonText(): String? = if (showButtons) positiveButtonText else null
    open fun getSecondaryButtonText(): String? = if (showButtons) negativeButtonText else null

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
        button.setOnClickListener { actionListener?.onClick(it) ?: handleButtonClick(button.id) }
    }

    open fun handleButtonClick(buttonId: Int) {
        (parentFragment as? FinishDialogListener)?.onDialogResult(buttonId, tag ?: javaClass.simpleName)
        dismissAllowingStateLoss()
    }

    /**
     * A button of a popup built as an alert dialog (which is DialogInterface.BUTTON_POSITIVE, ...)
     * reaches the hosting fragment's onDialogButtonClicked with the popup's tag.
     */
    open fun handleButtonClick(which: Int, dialogTag: String) {
        (parentFragment as? BaseFragment)?.onDialogButtonClicked(which, dialogTag)
        dismissAllowingStateLoss()
    }

    /** Hands the chosen [result] (an index) to the hosting fragment, then closes. */
    fun sendResult(result: Int, dialogTag: String) {
        (parentFragment as? FinishDialogListener)?.onDialogResult(result, dialogTag)
        dismissAllowingStateLoss()
    }

    /** Closes the popup (no ad is shown after the baby station's popups). */
    fun dismissPopup(delayShowingAd: Boolean, forceCancel: Boolean) {
        dismissAllowingStateLoss()
    }
}
