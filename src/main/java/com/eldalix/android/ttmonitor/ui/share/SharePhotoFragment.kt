package com.eldalix.android.ttmonitor.ui.share

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.databinding.FragmentSharePhotoBinding
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoSnapshotPreview
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoSnapshotPreviewCallback
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.PhotoActivityLogEventModel
import java.io.File
import java.io.FileOutputStream

/**
 * A snapshot of the baby station's camera. For a capture (share type CAPTURE) the baby station
 * takes it when the screen opens: the shutter closes until the picture arrives, then opens on it;
 * the picture is saved in the app's files and can be shared or deleted.
 */
class SharePhotoFragment : BaseShareFragment() {

    private var _binding: FragmentSharePhotoBinding? = null
    val binding: FragmentSharePhotoBinding
        get() = _binding!!

    /** Opens the shutter from closed (0) to open (1); reversed it closes again. */
    lateinit var shutterAnimator: ValueAnimator

    /** The error dialog, while shown. */
    var dialog: AlertDialog? = null

    /** The saved snapshot. */
    var snapshotFile: File? = null
        private set

    private var event: PhotoActivityLogEventModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        event?.let { viewModel.activityLogEvent = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSharePhotoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.inflateMenu(R.menu.menu_share)
        binding.toolbar.setOnMenuItemClickListener { onMenuItemClick(it) }
        binding.toolbar.title = getString(R.string.snapshot_title)
        binding.toolbar.setNavigationOnClickListener { dismissAllowingStateLoss() }
        // The shutter closes (1 to 0) while the picture is taken; reversed it opens on it.
        shutterAnimator = ValueAnimator.ofFloat(1f, 0f).apply { duration = 300L }
        view.post(SharePhotoFragmentRunnable(0, this))
        binding.previewContainer.post {
            _binding ?: return@post
            shutterAnimator.addUpdateListener(SharePhotoAnimationListener(binding.previewContainer.height, this))
        }
        val bitmap = viewModel.bitmap
        if (bitmap != null) {
            showPhoto(bitmap)
        } else if (shareType != ShareType.CAPTURE) {
            // A photo of the activity log: its file is downloaded, then shown and offered.
            viewModel.shareFileResult.observe(viewLifecycleOwner) { showLogPhoto(it.shareFile?.file) }
            viewModel.getShareFile(requireArguments().getLong(ARG_OFFSET))
        } else {
            shutterAnimator.start()
            takeSnapshot()
        }
    }

    /** The activity log's photo arrived (null: it could not be had): the shutter opens on it. */
    private fun showLogPhoto(file: File?) {
        val bitmap = file?.let { BitmapFactory.decodeFile(it.path) }
        if (bitmap == null) {
            view?.post(SharePhotoFragmentRunnable(1, this))
            return
        }
        snapshotFile = file
        viewModel.bitmap = bitmap
        showPhoto(bitmap)
    }

    /** The picture shows and the shutter opens on it. */
    private fun showPhoto(bitmap: Bitmap) {
        binding.previewImage.setImageBitmap(bitmap)
        binding.loadingIndicator.hide()
        shutterAnimator.reverse()
    }

    /** Asks the focused baby station for a picture of its camera. */
    private fun takeSnapshot() {
        val session = if (Stations.ParentStation.isRunning()) Stations.ParentStation.getParentStation().multiParentStation.currentSession else null
        if (session == null) {
            view?.post(SharePhotoFragmentRunnable(1, this))
            return
        }
        session.video.recorder.takeSnapshot(object : ActivityLogVideoSnapshotPreviewCallback {
            override fun onSuccess(preview: ActivityLogVideoSnapshotPreview) {
                if (!this@SharePhotoFragment.isAdded) return
                val bitmap = BitmapFactory.decodeByteArray(preview.thumbnail, 0, preview.thumbnail.size)
                if (bitmap == null) {
                    onError(Exception("The snapshot is no picture"))
                    return
                }
                snapshotFile = save(preview.thumbnail)
                viewModel.bitmap = bitmap
                SharePhotoPreviewRunnable(this@SharePhotoFragment, bitmap, preview, 0).run()
            }

            override fun onError(e: Exception) {
                view?.post(SharePhotoFragmentRunnable(1, this@SharePhotoFragment))
            }
        })
    }

    private fun save(jpeg: ByteArray): File {
        val dir = File(requireContext().filesDir, "snapshots").apply { mkdirs() }
        val file = File(dir, "snapshot_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(file).use { it.write(jpeg) }
        return file
    }

    fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuDelete -> deleteMedia()
            R.id.menuShare -> shareMedia()
            else -> return false
        }
        return true
    }

    /** Offers the snapshot for sharing. */
    fun shareMedia() {
        val file = snapshotFile ?: viewModel.bitmap?.let { bitmap ->
            val out = java.io.ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            save(out.toByteArray()).also { snapshotFile = it }
        } ?: return
        shareFile(file, "image/jpeg", getString(R.string.share_snapshot_title))
    }

    /** Deletes the saved snapshot and closes the screen. */
    fun deleteMedia() {
        snapshotFile?.delete()
        snapshotFile = null
        viewModel.bitmap = null
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        dialog?.dismiss()
        dialog = null
        _binding = null
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(shareType: ShareType, event: PhotoActivityLogEventModel?, stationId: String?): SharePhotoFragment =
            SharePhotoFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_SHARE_TYPE, shareType)
                    putString(ARG_STATION_ID, stationId)
                }
                this.event = event
            }

        /** The activity log's form: a photo of the log; the offset (the session's start) names its shared file. */
        @JvmStatic
        fun newInstance(shareType: ShareType, event: PhotoActivityLogEventModel?, offset: Long): SharePhotoFragment =
            newInstance(shareType, event, null as String?).apply { requireArguments().putLong(ARG_OFFSET, offset) }

        /** The picture fills the screen (the bars hide) or the bars show again. */
        @JvmStatic
        fun toggleFullscreen(fragment: SharePhotoFragment) {
            val toolbar = fragment.binding.toolbar
            toolbar.visibility = if (toolbar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }
}
