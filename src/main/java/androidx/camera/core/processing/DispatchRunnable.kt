package androidx.camera.core.processing

import android.view.View
import com.eldalix.android.ttmonitor.helpers.StringHelper
import com.eldalix.android.ttmonitor.ui.parent_station.PSPreviewBabyFragment
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RecentActivityProcessor

/**
 * Runs one of several deferred callbacks, selected by [taskType], with up to three captured arguments.
 * The built part of the first commit's merged runnable (src/leftout/.../DispatchRunnable.kt): its
 * branch 15, the parent station's last-activity line; the other branches run CameraX, media3 and
 * Firebase internals under minified names and stay out.
 */
class DispatchRunnable (
    val taskType: Int,
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?
) : Runnable {

    /**
     * Arguments are cast only here, so a wrong argument type fails with ClassCastException when
     * the task runs, not when it is built. Any taskType without its own branch, such as 1, runs
     * the final branch.
     */
    override fun run() {
        when(taskType) {
            15 -> {
                val fragment = firstArg as PSPreviewBabyFragment
                val activityTimeStampInMillis = secondArg as Long?
                val type = thirdArg as RecentActivityProcessor.RecentActivityType
                val avatarPreview = fragment.binding.fragmentPsPreviewBaby
                val binding = avatarPreview.binding
                // With a timestamp, the label keeps its space while hidden and the activity views
                // show. Without one, the label shows and the activity views are GONE.
                if (activityTimeStampInMillis != null) {
                    binding.lastActivityIcon.visibility = View.VISIBLE
                    binding.sleepingText.visibility = View.INVISIBLE
                    binding.groupLastActivity.visibility = View.VISIBLE
                    val text = when (type.ordinal) {
                        0 -> null
                        1 -> StringHelper.formatNoiseAgo(avatarPreview.timeFormatter, activityTimeStampInMillis)
                        2 -> StringHelper.formatMovementAgo(avatarPreview.timeFormatter, activityTimeStampInMillis)
                        else -> throw NoWhenBranchMatchedException()
                    }
                    binding.lastActivityText.text = text
                } else {
                    binding.sleepingText.visibility = View.GONE
                    binding.lastActivityIcon.visibility = View.GONE
                    binding.sleepingText.visibility = View.VISIBLE
                    binding.groupLastActivity.visibility = View.GONE
                }
            }
        }
    }
}
