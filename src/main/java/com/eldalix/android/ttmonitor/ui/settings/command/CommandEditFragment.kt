package com.eldalix.android.ttmonitor.ui.settings.command

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentCommandEditBinding
import com.eldalix.android.ttmonitor.extensions.colorValue
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.settings.command.items.CommandIconItem
import com.eldalix.ttm.backend.common.audio.editor.AudioEditorRecorderListener
import com.eldalix.ttm.backend.monitors.database.model.DbCommand
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandEditor
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandIcon

/**
 * Records a new voice command or edits a stored one (argument "command"): its name, its icon and
 * its sound, recorded from the microphone. Saving stores it in the cloud and in the database.
 */
class CommandEditFragment : BaseFragment(R.layout.fragment_command_edit) {

    val binding: FragmentCommandEditBinding by viewBinding(FragmentCommandEditBinding::class.java)

    val viewModel: CommandEditViewModel by viewModels()

    private val timeFormatter: TimeFormatter = TimeFormatter.create()

    private val iconAdapter = FastItemAdapter<CommandIconItem>()

    /** Held here: the editor keeps its listener weakly. */
    private val editorListener = EditorResultListener { updateState() }

    private val editor: CommandEditor
        get() = viewModel.editor!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initEditor(arguments?.getParcelable("command") as DbCommand?)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val isNew = editor.command == null
        binding.toolbar.toolbarWhite.run {
            title = getString(if (isNew) R.string.title_command_new else R.string.title_command_edit)
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener { findNavController().popBackStack() }
            inflateMenu(R.menu.menu_create_or_edit)
            setOnMenuItemClickListener {
                save()
                true
            }
        }

        binding.etName.setText(editor.name)
        binding.etName.doAfterTextChanged { editor.name = it?.toString() }

        // The icons, the editor's one selected, tinted in the command's colour
        val color = editor.color.colorValue
        val iconColor = CommandIconItem.IconColor(
            ContextCompat.getColor(requireContext(), R.color.on_primary),
            ContextCompat.getColor(requireContext(), R.color.icon_tint),
            color,
            ContextCompat.getColor(requireContext(), R.color.background)
        )
        val selectExtension = iconAdapter.getSelectExtension()
        selectExtension.isSelectable = true
        selectExtension.allowDeselection = false
        iconAdapter.setNewList(CommandIcon.values().map { CommandIconItem(it, iconColor) })
        selectExtension.select(editor.icon.ordinal)
        iconAdapter.onClickListener = { _, _, item, _ ->
            editor.icon = item.commandIcon
            false
        }
        binding.rvIcons.layoutManager = GridLayoutManager(requireContext(), 4)
        binding.rvIcons.adapter = iconAdapter

        editor.listener.setListener(editorListener)
        editor.recorderListener = object : AudioEditorRecorderListener {
            override fun onRecordingStarted() = updateState()
            override fun onRecordingAborted() = updateState()
            override fun onRecordingFinished() = updateState()
            override fun onRecordingProgress(milliseconds: Long) {
                binding.tvDuration.text = timeFormatter.formatElapsedMillis(milliseconds)
            }
        }
        binding.btnRecord.setOnClickListener { toggleRecording() }
        binding.btnPlay.setOnClickListener {
            editor.recorder.player.seekTo(0)
            editor.recorder.player.play()
        }
        updateState()
    }

    private fun toggleRecording() {
        val recorder = editor.recorder
        if (recorder.recording) {
            recorder.stopRecording()
        } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
            == PackageManager.PERMISSION_GRANTED) {
            recorder.startRecording()
        } else {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_AUDIO)
        }
        updateState()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            toggleRecording()
        }
    }

    /** Record or stop, and whether there is a sound to play and save. */
    private fun updateState() {
        if (!hasView) return
        val recording = editor.recorder.recording
        val hasSound = editor.audioFile != null && !recording
        binding.btnRecord.text = getString(if (recording) R.string.button_stop else R.string.button_record)
        binding.btnPlay.isEnabled = hasSound
        binding.toolbar.toolbarWhite.menu.findItem(R.id.save)?.isEnabled = hasSound
    }

    private fun save() {
        val dialog = CommonDialog.createProgressDialog(requireActivity(), getString(R.string.message_dialog_commands_saving))
        dialog.show()
        viewModel.save { success ->
            ProgressDismissRunnable(this, dialog, if (success) 0 else 1).run()
        }
    }

    override fun onPause() {
        if (editor.recorder.recording) {
            editor.recorder.stopRecording()
        }
        super.onPause()
    }

    companion object {
        private const val REQUEST_RECORD_AUDIO = 301
    }
}
