/*
 * Routes one asynchronous result to a follow-up action chosen by the integer type fixed at
 * construction; a null error means success. The three untyped arguments are cast inside onError by
 * position for that type, so a caller that passes them in the wrong order gets a
 * ClassCastException only when the result arrives. Branches 3, 4, 5 and the fallback do their own
 * work and then forward the outcome to another ErrorCallback. Branch 6 hands everything to a
 * library helper, and branches 0, 1 and 2 end in UI changes.
 */
package com.eldalix.android.ttmonitor.extensions

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.eldalix.android.ttmonitor.activity.MainActivity
import com.eldalix.android.ttmonitor.ui.activity_log.ActivityLogDetailFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.settings.lullaby.LullabyLibraryFragment
import com.eldalix.ttm.backend.common.comm.MonitorComm
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.common.core.files.FileManager
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager
import com.eldalix.ttm.backend.common.video.RecorderAction
import com.eldalix.ttm.backend.common.video.VideoRecorder
import com.eldalix.ttm.backend.monitors.app.MonitorsCloudAccountSyncItemsConfiguration
import com.eldalix.ttm.backend.monitors.dao.AvatarsDao
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar
import com.eldalix.ttm.backend.monitors.database.model.BaseDbLullaby
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.AbstractActivityLogSessionModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.GeneralActivityLogEventModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.history.ActivityLogFinishedSessionModel
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarEditor
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarsDidChangeNotification
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesLibrary
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesManager
import com.eldalix.ttm.backend.monitors.tasks.lullabies.ParseLibraryLullaby
import java.io.File
import java.util.HashMap
import java.util.Optional

/** Shared [ErrorCallback]; [type] selects the handler and how the three arguments are read. */
class ErrorResultHandler(
    val type: Int,
    val first: Any,
    val second: Any,
    val third: Any) : ErrorCallback {

    /**
     * Builds a type 2 handler with the dialog stored as first and the fragment as second, which is
     * the order branch 2 casts them back in.
     */
    constructor(fragment: LullabyLibraryFragment, progressDialog: AlertDialog, lullaby: ParseLibraryLullaby) :
        this(2, progressDialog, fragment, lullaby)

    /**
     * Any type outside 0 to 6 falls into the else branch, which reads the arguments as a lullaby
     * manager, a callback and a database lullaby.
     */
    override fun onError(error: Exception?) {
        when (type) {
            2 -> {
                val fragment = second as LullabyLibraryFragment
                val progressDialog = first as AlertDialog
                val lullaby = third as ParseLibraryLullaby
                // A detached fragment has a null activity, and the result is then dropped.
                // Otherwise runOnUiThread makes onLullabyAdded run on the main thread, whichever
                // thread reported the result.
                val activity: Activity? = fragment.activity
                if (activity != null) {
                    activity.runOnUiThread { fragment.onLullabyAdded(progressDialog, error, lullaby) }
                }
            }
            4 -> {
                val emitter: AbstractActivityLogSessionModel = first as ActivityLogFinishedSessionModel
                val callback: ErrorCallback = second as ErrorCallback
                val logEvent: GeneralActivityLogEventModel = third as GeneralActivityLogEventModel
                if (error != null) {
                    callback.onComplete(error)
                } else {
                    // Every event whose id matches the deleted one is removed. The caller hears of
                    // success only after rebuildEventModels has run, so it sees the updated
                    // models.
                    emitter.events.removeIf { it.id == logEvent.id }
                    emitter.rebuildEventModels()
                    callback.onComplete(null)
                }
            }
            5 -> {
                val editor = first as AvatarEditor<*>
                val id = second as String
                val callback: ErrorCallback = third as ErrorCallback
                // On success the avatar is only flagged as deleted and persisted, not removed. A
                // sync is then requested, listeners are notified and the size of getAvatars is
                // logged. The callback gets the original result either way.
                if (error == null) {
                    val avatarsDao: AvatarsDao = editor.avatarsDao
                    val avatar: DbAvatar? = avatarsDao.getAvatar(id)
                    // An id with no local row skips the flagging but still triggers the sync, the
                    // notification and the analytics event.
                    if (avatar != null) {
                        avatar.set(BaseDbAvatar.deleted, java.lang.Boolean.TRUE)
                        avatarsDao.database.persist(avatar)
                    }
                    CloudAccountSyncManager.instance.sendSyncRequest(MonitorsCloudAccountSyncItemsConfiguration.avatarsSyncItem)
                    MonitorComm.eventBus.post(AvatarsDidChangeNotification())
                    val logger = AnalyticsEventLogger.getInstance()
                    val count: Int = avatarsDao.getAvatars().size
                    val params = HashMap<String, Any>()
                    params["avatars_count"] = count
                    logger.logEvent("avatar_deleted", params)
                }
                callback.onComplete(error)
            }
            1 -> {
                val progressDialog = first as AlertDialog
                val fragment = second as ActivityLogDetailFragment
                val data = third as ActivityLogFinishedSessionModel
                // The dialog closes in both outcomes. requireActivity throws if the fragment has
                // been detached by then.
                progressDialog.dismiss()
                if (error != null) {
                    CommonDialog.PredefinedDialogs.showErrorDialog(fragment.requireActivity())
                } else {
                    fragment.refresh()
                    fragment.showSession(data)
                }
            }
            3 -> {
                val recorder = first as VideoRecorder
                val filePath = second as String
                val callback = third as ErrorCallback
                if (VideoRecorder.LOG_LEVEL.isEnabled()) {
                    VideoRecorder.LOGGER.fine("startedRecording: $error")
                }
                // On success the path is wrapped in an Optional that is always present, stored on
                // the recorder and passed to a RecorderAction with code 2. On failure only the
                // recording flag is cleared. The callback is told after either change.
                if (error == null) {
                    val file = Optional.of(File(filePath))
                    recorder.recordingFile = file
                    file.ifPresent(RecorderAction(recorder, 2))
                } else {
                    recorder.isRecording = false
                }
                callback.onComplete(error)
            }
            6 -> {
                val library = first as LullabiesLibrary
                val callback = second as ErrorCallback
                val lullaby = third as ParseLibraryLullaby
                // All handling for this type lives in the static helper, which receives the
                // library, callback, lullaby and error unchanged.
                LullabiesLibrary.handleLullabyResult(library, callback, lullaby, error)
            }
            0 -> {
                val progressDialog = first as AlertDialog
                val activity = second as Activity
                val onSignedOut = third as Function0<*>
                // The error is never read here. The dialog closes, MainActivity starts and the
                // sign-out callback runs, in that order, whatever the result.
                progressDialog.dismiss()
                MainActivity.start(activity)
                onSignedOut.invoke()
            }
            else -> {
                val manager = first as LullabiesManager
                val callback = second as ErrorCallback
                val lullaby = third as DbLullaby
                if (error != null) {
                    callback.onComplete(error)
                } else {
                    // The file is deleted only if FileManager returns one. The database row is
                    // deleted regardless, and the sync request and success report follow.
                    val file: File? = FileManager.getInstance().getFile(lullaby.getFileName(), "lullabies")
                    if (file != null) {
                        file.delete()
                    }
                    manager.dao.delete(lullaby)
                    CloudAccountSyncManager.instance.sendSyncRequest(MonitorsCloudAccountSyncItemsConfiguration.lullabiesSyncItem)
                    callback.onComplete(null)
                }
            }
        }
    }
}
