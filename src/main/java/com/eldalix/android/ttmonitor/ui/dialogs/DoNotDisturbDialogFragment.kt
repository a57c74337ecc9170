package com.eldalix.android.ttmonitor.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentDoNotDisturbDialogBinding
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment

/**
 * The do-not-disturb dialog, written from its click handler DoNotDisturbClickListener (it stood
 * nowhere): the alarm sound's check box, and the Listener its parent fragment implements. Nothing
 * opens it.
 */
class DoNotDisturbDialogFragment : BaseDialogFragment() {

    val binding: FragmentDoNotDisturbDialogBinding by viewBinding(CreateMethod.BIND)

    interface Listener {
        fun onDismissClicked()

        fun onConfirmClicked()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_do_not_disturb_dialog, container, false)
}
