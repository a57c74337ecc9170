package com.eldalix.android.ttmonitor.ui.common

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.eldalix.android.ttmonitor.R

/**
 * A help text in a dialog. Arguments: "title", "text", and when given "warning_text" (shown after
 * the text) and "icon_resource".
 */
class BasicHelpFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val warning = args.getString("warning_text")
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setMessage(args.getString("text") + if (warning != null) "\n\n$warning" else "")
            .setPositiveButton(R.string.button_ok, null)
        if (args.containsKey("icon_resource")) {
            builder.setIcon(args.getInt("icon_resource"))
        }
        return builder.create()
    }
}
