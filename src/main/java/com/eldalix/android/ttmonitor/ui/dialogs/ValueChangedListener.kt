/*
 * Forwards each number picker change to the callback, without the old or new value; every mode
 * does the same.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.widget.NumberPicker

class ValueChangedListener(private val onValueChanged: () -> Unit, private val mode: Int) :
    NumberPicker.OnValueChangeListener {
    override fun onValueChange(numberPicker: NumberPicker?, oldVal: Int, newVal: Int) {
        when (mode) {
            0 -> {
                onValueChanged()
            }
            else -> {
                onValueChanged()
            }
        }
        
    }
    
}
