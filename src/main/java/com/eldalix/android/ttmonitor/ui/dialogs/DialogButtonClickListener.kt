/*
 * Handles a dialog button click in one of two ways, chosen by mode. Mode 0, from the binding
 * constructor, validates the text field and either shows an error or dismisses and passes the text
 * on. Mode 1, from the list constructor, dismisses and hands the data items whose checkboxes are
 * ticked to the callback.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.common.collect.ImmutableList
import com.eldalix.android.ttmonitor.databinding.ViewEditTextDialogBinding

/**
 * values, function and data hold different types per mode and are cast back in onClick, so each
 * constructor fixes the pairing that its mode expects.
 */
class DialogButtonClickListener private constructor(
    private val dialog: AlertDialog,
    private val values: Any,
    private val function: ((Any?) -> Any?)?,
    private val data: Any,
    private val mode: Int
) : View.OnClickListener {
    
    constructor(
        dialog: AlertDialog,
        values: ArrayList<*>,
        function: ((Any?) -> Any?)?,
        data: ImmutableList<*>
    ) : this(dialog, values, function, data, 1)
    
    constructor(
        function: ((Any?) -> Any?)?,
        binding: ViewEditTextDialogBinding,
        dialog: AlertDialog,
        values: Any
    ) : this(dialog, values, function, binding, 0)
    
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val binding = data as ViewEditTextDialogBinding
                val values = values as ((Any?) -> Any?)
                val editText: TextInputEditText = binding.editText
                // function is the validator: a non-null string becomes the field error and keeps
                // the dialog open, and null accepts the text; with no validator every text is
                // accepted.
                val error: String? = function?.invoke(editText.text.toString()) as String?
                error?.let {
                    binding.textInputLayout.error = it
                    editText.requestFocus()
                } ?: run {
                    dialog.dismiss()
                    values(editText.text.toString())
                }
            }
            else -> {
                val values = values as ArrayList<*>
                val data = data as List<*>
                
                dialog.dismiss()
                
                val selectedValues: ArrayList<Any?> = arrayListOf()
                // Checkbox i selects data item i, so both lists must line up by index; ticked
                // boxes 0 and 2 give data[0] and data[2] in that order.
                for (i in values.indices) {
                    if ((values[i] as CheckBox).isChecked) {
                        selectedValues.add(data[i])
                    }
                }
                function!!.invoke(selectedValues)
                
            }
        }
        
    }
    
}
