/*
 * Shows a full-screen debug console that displays either the connection log or the monitors' debug
 * state, chosen by a switch whose value is saved in preferences under "debug_console_mode".
 * Starting the fragment, toggling the switch and the Reload menu item all call refreshLog to
 * redraw the text. The toolbar's overflow popup can open the debug settings as a child fragment.
 * It can also share both texts as files written to the external cache and sent through a
 * FileProvider. In connection-log mode it can clear the stored log after the user confirms.
 */
package com.eldalix.android.ttmonitor.ui.debug_console

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentDebugConsoleBinding
import com.eldalix.android.ttmonitor.manager.SettingsManager
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.ui.settings.DebugSettingsFragment
import com.eldalix.android.ttmonitor.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.common.database.model.DbAppLog
import com.eldalix.ttm.backend.monitors.utils.MonitorsDebugInfo
import java.io.File
import java.util.ArrayList

class DebugConsoleFragment : BaseDialogFragment() {

    override fun isNightLight() = true

    /**
     * Bound lazily to the view inflated in onCreateView, so it may only be touched while that view
     * exists.
     */
    private val binding: FragmentDebugConsoleBinding by viewBinding(FragmentDebugConsoleBinding::class.java)

    private val debugInfo = MonitorsDebugInfo()
    private val settingsManager = SettingsManager()

    /**
     * Both files sit in the external cache directory, which the FileProvider's configured paths
     * must cover, or getUriForFile throws when sharing.
     */
    private val debugStateFile: File = File(MyApp.instance.externalCacheDir, "debug_state.txt")
    private val connectionLogFile: File = File(MyApp.instance.externalCacheDir, "connection_log.txt")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME together with the app theme lets the dialog fill the screen without the
        // default dialog frame.
        setStyle(STYLE_NO_FRAME, R.style.MyMaterialTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_debug_console, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Refreshing on every start means a console that is reopened or returned to always shows
        // current data rather than a stale snapshot.
        refreshLog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Toolbar
        binding.toolbar.toolbarWhite.apply {
            title = "Console"
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener { dismiss() }

            // Item id 0 is the only toolbar item, and the click listener below checks for exactly
            // that id.
            menu.add(0, 0, 1, getString(R.string.btn_more)).apply {
                setIcon(R.drawable.ic_more)
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }

            setOnMenuItemClickListener { menuItem ->
                if (menuItem.itemId == 0) {
                    MyDroppyMenuPopup.MyBuilder(requireActivity(), this).apply {
                        addIconItem("Settings", 0, R.drawable.ic_action_settings)
                        addIconItem("Share", 1, R.drawable.ic_settings_share)
                        addIconItem("Reload", 2, R.drawable.ic_refresh)
                        // Clearing is offered only in connection-log mode, since the debug-state
                        // view has nothing stored to delete.
                        if (binding.connectionLogSwitch.isChecked) {
                            addIconItem("Clear log", 3, R.drawable.ic_dialog_delete)
                        }
                        anchorDirection = MyDroppyMenuPopup.AnchorDirection.TOP_RIGHT
                        xOffset = 16
                        yOffset = 16
                        // The popup is attached to the dialog's own window so it appears above the
                        // full-screen dialog.
                        window = dialog?.window!!
                        onItemSelected = { id, _ ->
                            when (id) {
                                0 -> {
                                    // The settings screen replaces mainLayout inside this dialog
                                    // via the child fragment manager, and the back-stack entry
                                    // lets Back return to the console instead of closing it.
                                    val debugSettingsFragment = DebugSettingsFragment()
                                    val arguments = Bundle()
                                    arguments.putBoolean("is_new_instance", true)
                                    debugSettingsFragment.arguments = arguments
                                    val transaction = childFragmentManager.beginTransaction()
                                    transaction.setCustomAnimations(
                                        R.anim.slide_in_bottom,
                                        R.anim.slide_no_move,
                                        R.anim.slide_no_move,
                                        R.anim.slide_out_bottom
                                    )
                                    transaction.replace(R.id.mainLayout, debugSettingsFragment, "DebugSettingsFragment")
                                    transaction.addToBackStack("DebugSettingsFragment")
                                    transaction.commit()
                                }
                                1 -> {
                                    // debug_state.txt receives the debug state in both modes. With
                                    // the switch on it is fetched fresh; with it off the text view
                                    // already holds the debug state from the last refreshLog.
                                    val text = if (binding.connectionLogSwitch.isChecked)
                                        MonitorsDebugInfo.getDebugState() else binding.logText.text.toString()

                                    // The connection log is fetched fresh whatever the switch
                                    // shows, so both files are always shared.
                                    val infoLog = debugInfo.getConnectionLog()
                                    // Write debug state and connection log to files
                                    if (!debugStateFile.exists()) {
                                        debugStateFile.createNewFile()
                                    }
                                    if (!connectionLogFile.exists()) {
                                        connectionLogFile.createNewFile()
                                    }
                                    // writeText replaces any earlier contents, so each share sends
                                    // only the current texts.
                                    debugStateFile.writeText(text)
                                    connectionLogFile.writeText(infoLog)
                                    // Launch chooser
                                    val logs = ArrayList<Uri>()
                                    // The authority is the package name plus ".provider" and has
                                    // to match the provider declared in the manifest.
                                    logs.add(FileProvider.getUriForFile(requireContext(),
                                        "${MyApp.instance.packageName}.provider", debugStateFile))
                                    logs.add(FileProvider.getUriForFile(requireContext(),
                                        "${MyApp.instance.packageName}.provider", connectionLogFile))
                                    val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
                                    intent.type = "text/plain"
                                    // Without this flag the receiving app could not open the
                                    // content URIs in EXTRA_STREAM.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    intent.putExtra(Intent.EXTRA_TEXT,
                                        "Sending logs from ${MyApp.instance.packageName}, version: 6.2.1")
                                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, logs)
                                    startActivity(Intent.createChooser(intent, "Share"))
                                }
                                2 -> {
                                    refreshLog()
                                }
                                3 -> {
                                    CommonDialog.showConfirmDialog(requireActivity(), "Do you really want to delete connection log?", {
                                        // Runs only after the user confirms; refreshLog then
                                        // redraws the view so the cleared log is shown.
                                        debugInfo.dbHelper.daoSession.delete(DbAppLog::class.java, null)
                                        refreshLog()
                                    })
                                }
                            }
                        }
                    }.build().apply {
                        setDisplayMode(PSDisplayMode.NORMAL)
                        showMenu()
                    }
                    // Returning true marks the click as consumed; any other item id falls through
                    // as unhandled.
                    true
                } else {
                    false
                }
            }
        }

        // The saved mode is restored before the listener is attached, so restoring it neither
        // rewrites the preference nor triggers an extra refresh. onStart does the first refresh.
        binding.connectionLogSwitch.isChecked = settingsManager.preferences.getBoolean("debug_console_mode", false)
        binding.connectionLogSwitch.setOnCheckedChangeListener { _, isChecked ->
            settingsManager.preferences.edit().putBoolean("debug_console_mode", isChecked).apply()
            refreshLog()
        }
    }

    // Shows the connection log when the switch is on, otherwise the debug state.
    private fun refreshLog() {
        binding.logText.text = if (binding.connectionLogSwitch.isChecked) {
            // The scroll is posted so it runs after the new text has been laid out, when
            // logText.bottom reflects the new height and the view lands on the newest entries.
            binding.scrollView.post { binding.scrollView.scrollTo(0, binding.logText.bottom) }
            debugInfo.getConnectionLog()
        } else {
            MonitorsDebugInfo.getDebugState()
        }
    }

    companion object {
        /**
         * Used as the fragment tag on show, so the touch handler can find an open console and
         * avoid stacking a second one.
         */
        const val TAG = "DebugConsoleFragment"
    }
}
