/*
 * Builds a popup that lists cameras in groups by facing and tracks which camera is selected.
 * Builder.build inflates one group for front cameras, one for back cameras and a separate group
 * for each external camera. It then inflates an item per camera and records it in cameraItems
 * under its camera id. A tap runs onCameraItemClicked, which dims the old selection and shows a
 * check mark on the tapped item. It then passes the id and a completion callback to
 * onCameraSelected, and the tapped item is highlighted and stored as selected only when that
 * callback runs. onMeasure swaps the back group's title for a short one when the long one does not
 * fit.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ItemCameraBinding
import com.eldalix.android.ttmonitor.databinding.ViewCameraSelectorGroupBinding
import com.eldalix.android.ttmonitor.databinding.ViewPopupCameraSelectorBinding
import com.eldalix.android.ttmonitor.extensions.cameraId
import com.eldalix.android.ttmonitor.extensions.cameraLabel
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.common.tasks.stations.sender.Camera
import com.eldalix.ttm.backend.common.tasks.stations.sender.CameraFacing

class CameraSelectorPopup(context: Context) : BaseSelectorPopup(context, null, 0, 0) {

    companion object

    /**
     * Each item's click listener calls this with that item's camera id, and build assigns the
     * selection handler to it.
     */
    var onCameraItemClicked: ((String) -> Unit)? = null

    // Cached items for updating state
    private var frontCamerasGroup: ViewCameraSelectorGroupBinding? = null
    private var backCamerasGroup: ViewCameraSelectorGroupBinding? = null
    /**
     * highlightCamera and dimCamera look items up here, and they do nothing for an id that has no
     * entry. If two cameras share an id, the later item replaces the earlier one, so only the
     * later item gets styled.
     */
    val cameraItems: HashMap<String, ItemCameraBinding> = hashMapOf()

    private var selectedCameraId: String? = null

    /**
     * The old selection is dimmed before the new one is highlighted, so passing the current id
     * again leaves it highlighted. Passing null dims the old item and highlights nothing.
     */
    fun setSelectedCameraId(cameraId: String?) {
        dimCamera(selectedCameraId)
        highlightCamera(cameraId)
        selectedCameraId = cameraId
    }

    /**
     * The popup's scroll view stands in as its visible content.
     */
    override val popupView: View
        get() = (binding as ViewPopupCameraSelectorBinding).scrollViewCameras

    override val viewId = R.id.cameraSelectorContainer

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Falls back to the short title when the long one does not fit the measured width.
        backCamerasGroup?.let {
            val longString = context.getString(R.string.back_cameras_long_title)
            // The width limit is the group's items container minus 32 dp converted by
            // AndroidUtils.dpToPx. For example, with a 300 px container and 64 px from dpToPx, the
            // limit is 236 px, so a long title measuring 250 px is replaced by the short one.
            it.titleText.text = if (it.titleText.paint.measureText(longString) > it.itemsContainer.measuredWidth - AndroidUtils.dpToPx(32f)) {
                context.getString(R.string.back_cameras_short_title)
            } else {
                longString
            }
        }
    }

    override fun createBinding(): ViewBinding = ViewPopupCameraSelectorBinding.bind(this)

    override fun inflateLayout(inflater: LayoutInflater) {
        inflater.inflate(R.layout.view_popup_camera_selector, this, true)
    }

    /**
     * A highlighted item has a fully opaque overlay with its icon and label tinted black_54, and
     * its check mark is hidden.
     */
    private fun highlightCamera(cameraId: String?) {
        val iconColor = ContextCompat.getColor(context, R.color.black_54)
        cameraId?.let {
            cameraItems[it]
        }?.let {
            it.overlay.visibility = View.VISIBLE
            it.icon.visibility = View.VISIBLE
            it.label.visibility = View.VISIBLE
            it.check.visibility = View.INVISIBLE

            it.overlay.alpha = 1f
            it.icon.imageTintList = ColorStateList.valueOf(iconColor)
            it.label.setTextColor(iconColor)
        }
    }

    /**
     * A dimmed item has its overlay at 0.2 alpha with a white tint, and its check mark is hidden,
     * the same as when highlighted.
     */
    private fun dimCamera(cameraId: String?) {
        val iconColor = ContextCompat.getColor(context, R.color.white)
        cameraId?.let {
            cameraItems[it]
        }?.let {
            it.overlay.visibility = View.VISIBLE
            it.icon.visibility = View.VISIBLE
            it.label.visibility = View.VISIBLE
            it.check.visibility = View.INVISIBLE

            it.overlay.alpha = 0.2f
            it.icon.imageTintList = ColorStateList.valueOf(iconColor)
            it.label.setTextColor(iconColor)
        }
    }

    class Builder : BaseSelectorPopup.Builder() {

        var initialCameraId: String? = null
        var frontCameras: List<Camera> = emptyList()
        var backCameras: List<Camera> = emptyList()
        var externalCameras: List<Camera> = emptyList()
        /**
         * This receives the chosen id and a completion callback. Taps stay blocked until that
         * callback runs.
         */
        var onCameraSelected: ((String, () -> Unit) -> Unit)? = null

        override fun build(context: Context): BaseSelectorPopup {
            // Every tap handler of this popup captures this single flag, so only one selection can
            // be in progress at a time.
            var pending = false
            return CameraSelectorPopup(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(0, 0)

                // The field is set directly because no items exist yet for setSelectedCameraId to
                // dim or highlight.
                selectedCameraId = initialCameraId

                (binding as ViewPopupCameraSelectorBinding).cameraContainer.removeAllViews()

                // The state is reset so that the groups and items below are the only ones
                // recorded.
                frontCamerasGroup = null
                backCamerasGroup = null
                cameraItems.clear()

                // The first group added hides its divider, so only the groups after it show a
                // divider line.
                var isTitleSet = false

                // An icon is used only when exactly one camera has that facing. With two front
                // cameras, frontIcon is null and each item shows its text label instead.
                val frontIcon = if (frontCameras.size == 1) R.drawable.ic_camera_front else null
                val backIcon = if (backCameras.size == 1) R.drawable.ic_action_photo else null

                if (frontCameras.isNotEmpty()) {
                    frontCamerasGroup = ViewCameraSelectorGroupBinding.inflate(layoutInflater)
                    frontCamerasGroup?.run {
                        titleText.text = context.getString(R.string.front_cameras_title)
                        divider.visibility = View.GONE
                        (binding as ViewPopupCameraSelectorBinding).cameraContainer.addView(root)
                        isTitleSet = true
                    }
                }
                // This group gets no title here because onMeasure sets it once a width is known.
                if (backCameras.isNotEmpty()) {
                    backCamerasGroup = ViewCameraSelectorGroupBinding.inflate(layoutInflater)
                    backCamerasGroup?.run {
                        (binding as ViewPopupCameraSelectorBinding).cameraContainer.addView(root)
                        if (!isTitleSet) {
                            divider.visibility = View.GONE
                            isTitleSet = true
                        }
                    }
                }

                (frontCameras + backCameras + externalCameras).forEach { camera ->
                    val title = camera.cameraLabel()

                    val icon = when (camera.facing) {
                        CameraFacing.FRONT -> frontIcon
                        CameraFacing.BACK -> backIcon
                        CameraFacing.EXTERNAL -> R.drawable.ic_action_photo
                    }

                    ItemCameraBinding.inflate(layoutInflater).apply {

                        label.text = title
                        // A label such as "Wide" (four characters) gets 14 dp text, while a label
                        // of one or two characters gets 16 dp.
                        if (title.length > 2) {
                            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                        } else {
                            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                        }

                        root.setOnClickListener {
                            onCameraItemClicked?.invoke(camera.cameraId)
                        }

                        // When an icon is set, the label text is cleared so that only the icon
                        // shows.
                        if (icon != null) {
                            label.text = ""
                            this.icon.setImageResource(icon)
                        } else {
                            this.icon.setImageDrawable(null)
                        }

                        cameraItems[camera.cameraId] = this

                        when (camera.facing) {
                            CameraFacing.FRONT -> {
                                frontCamerasGroup?.run {
                                    itemsContainer.addView(this@apply.root)
                                }
                            }
                            CameraFacing.BACK -> {
                                backCamerasGroup?.run {
                                    itemsContainer.addView(this@apply.root)
                                }
                            }
                            // Each external camera is placed in its own group, which is titled
                            // with the camera's name.
                            CameraFacing.EXTERNAL -> {
                                ViewCameraSelectorGroupBinding.inflate(layoutInflater).run {
                                    itemsContainer.addView(this@apply.root)
                                    titleText.text = camera.name
                                    if (!isTitleSet) {
                                        divider.visibility = View.GONE
                                        isTitleSet = true
                                    }
                                    (binding as ViewPopupCameraSelectorBinding).cameraContainer.addView(this.root)
                                }
                            }
                        }
                    }
                }

                // The initial camera is highlighted only after all items exist, since
                // highlightCamera finds nothing for ids that are not yet in cameraItems.
                highlightCamera(initialCameraId)

                onCameraItemClicked = onClick@{
                    // Taps that arrive while a selection is pending are dropped.
                    if (pending) return@onClick
                    pending = true

                    dimCamera(selectedCameraId)
                    // While waiting for the completion callback, the tapped item shows only its
                    // check mark.
                    cameraItems[it]?.let { item ->
                        item.overlay.visibility = View.INVISIBLE
                        item.icon.visibility = View.INVISIBLE
                        item.label.visibility = View.INVISIBLE
                        item.check.visibility = View.VISIBLE
                    }

                    // The completion callback highlights the new item, records it as selected and
                    // releases the pending flag so taps are accepted again.
                    onCameraSelected?.invoke(it) {
                        highlightCamera(it)
                        selectedCameraId = it
                        pending = false
                    }
                }
            }
        }
    }
}
