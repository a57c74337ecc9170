package com.eldalix.android.ttmonitor.ui.settings.lullaby

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentRecordLullabyBinding
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.audio.editor.AudioEditorRecorderListener
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabyEditor
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabyUploadCallback

/**
 * Records an own lullaby (up to three minutes) from the microphone, with its name; saving stores
 * it in the cloud and in the account's lullabies.
 */
class RecordLullabyFragment : BaseFragment(R.layout.fragment_record_lullaby) {

    val binding: FragmentRecordLullabyBinding by viewBinding(FragmentRecordLullabyBinding::class.java)

    val editor = LullabyEditor()

    private val timeFormatter = TimeFormatter.create()

    /** Held here: the editor keeps its listener weakly. */
    private val editorListener = CallbackListenerAdapter { updateState() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarWhite.run {
            title = getString(R.string.title_lullaby_new)
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener { findNavController().popBackStack() }
            inflateMenu(R.menu.menu_create_or_edit)
            setOnMenuItemClickListener {
                save()
                true
            }
        }
        binding.etName.doAfterTextChanged {
            editor.name = it?.toString()
            updateState()
        }
        editor.listeners.setListener(editorListener)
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
        if (editor.recorder.recording) {
            editor.recorder.stopRecording()
        } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
            == PackageManager.PERMISSION_GRANTED) {
            editor.recorder.startRecording()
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

    /** Record or stop; a named sound may be played and saved. */
    private fun updateState() {
        if (!hasView) return
        val recording = editor.recorder.recording
        val hasSound = editor.audioFile != null && !recording
        binding.btnRecord.text = getString(if (recording) R.string.button_stop else R.string.button_record)
        binding.btnPlay.isEnabled = hasSound
        binding.toolbar.toolbarWhite.menu.findItem(R.id.save)?.isEnabled = hasSound && !editor.name.isNullOrBlank()
    }

    private fun save() {
        val dialog = CommonDialog.createProgressDialog(requireActivity(), getString(R.string.message_lullaby_saving))
        dialog.show()
        editor.saveToServer(LullabyUploadCallback(editor, ErrorCallback { error ->
            view?.post(DialogDismissRunnable(dialog, error == null, this))
        }))
    }

    override fun onPause() {
        if (editor.recorder.recording) {
            editor.recorder.stopRecording()
        }
        super.onPause()
    }

    override fun onDestroy() {
        editor.release()
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_RECORD_AUDIO = 302
    }
}
