/*
 * Preference shown with the preference_warning layout instead of the default one; all other
 * behaviour comes from Preference itself.
 */
package com.eldalix.android.ttmonitor.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import com.eldalix.android.ttmonitor.R

class WarningPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    init {
        layoutResource = R.layout.preference_warning
    }
}
