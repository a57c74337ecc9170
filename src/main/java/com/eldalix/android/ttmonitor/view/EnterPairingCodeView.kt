package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged
import pairing.PairingTouchListener

/**
 * The field a pairing code is typed into: digits only, [CODE_LENGTH] of them; once all are in,
 * [onCodeEntered] gets the code. Written from its callers (WizardEnterCodeFragment,
 * PairingTouchListener).
 */
class EnterPairingCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatEditText(context, attrs) {

    var onCodeEntered: ((String) -> Unit)? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        gravity = Gravity.CENTER
        // Touches reach the field as usual (they focus it and bring up the keyboard).
        setOnTouchListener(PairingTouchListener(0))
        // A code restored on the way back to this screen (a refused or failed request) is not
        // sent again.
        isSaveEnabled = false
        doAfterTextChanged { text ->
            val code = text?.toString().orEmpty()
            if (code.length == CODE_LENGTH) onCodeEntered?.invoke(code)
        }
    }

    companion object {
        const val CODE_LENGTH = 9

        /** Read by PairingTouchListener, which makes sure this class is loaded. */
        @JvmField
        val initMarker = 0
    }
}
