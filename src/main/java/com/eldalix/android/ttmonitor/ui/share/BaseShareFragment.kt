package com.eldalix.android.ttmonitor.ui.share

import android.content.Intent
import android.os.Bundle
import androidx.core.content.FileProvider
import androidx.fragment.app.viewModels
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import java.io.File

/**
 * A full-screen dialog that shows a picture or a video of a baby station (just captured, or from
 * the activity log) and offers it for sharing or deleting. Arguments: the share type, the station
 * id and, from the activity log, the playback offset.
 */
abstract class BaseShareFragment : BaseDialogFragment() {

    val viewModel: ShareViewModel by viewModels()

    val shareType: ShareType
        get() = arguments?.getSerializable(ARG_SHARE_TYPE) as? ShareType ?: ShareType.CAPTURE

    val stationId: String?
        get() = arguments?.getString(ARG_STATION_ID)

    /** The file last offered for sharing. */
    var sharedFile: File? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_NoActionBar)
    }

    /** Offers the file to the apps that take files of this type (the system's share sheet). */
    fun shareFile(file: File, mimeType: String, title: String) {
        sharedFile = file
        val context = requireContext()
        val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        val send = Intent(Intent.ACTION_SEND)
            .setType(mimeType)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        viewModel.sharedText?.let { send.putExtra(Intent.EXTRA_TEXT, it) }
        startActivity(Intent.createChooser(send, title))
    }

    /** The share file's task ended: nothing is pending or loading any more. */
    fun finishSharing() {
        viewModel.pendingTask = null
        viewModel.isLoading.value = false
    }

    companion object {
        const val ARG_SHARE_TYPE = "shareType"
        const val ARG_EVENT = "event"
        const val ARG_STATION_ID = "stationId"
        const val ARG_OFFSET = "offset"
    }
}
