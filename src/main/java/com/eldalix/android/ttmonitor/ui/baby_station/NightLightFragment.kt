/*
 * Shows a frameless full-screen dialog for choosing and showing night-light images, with a
 * swipeable pager, a thumbnail strip, a brightness slider and close and delete buttons. loadImages
 * builds one ordered list from the built-in image types and the stored custom images. It fills the
 * pager's images and the thumbnail adapter in the same order, so a position means the same image
 * in both. Pager swipes, thumbnail clicks and the slider report to the shared night-light
 * functionality and reset its timer. The fragment is its GUI listener and event subscriber only
 * while resumed, and picked files return through onActivityResult, are saved, and reload the
 * lists.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import by.kirich1409.viewbindingdelegate.viewBinding

import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.select.getSelectExtension
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.BusProvider
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.databinding.FragmentNightLightBinding
import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.android.ttmonitor.manager.PermissionManager
import com.eldalix.android.ttmonitor.ui.baby_station.items.NightLightAddItem
import com.eldalix.android.ttmonitor.ui.baby_station.items.NightLightLibraryItem
import com.eldalix.android.ttmonitor.ui.baby_station.items.NightLightPictureItem
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.monitors.database.model.BaseDbNightLightImage
import com.eldalix.ttm.backend.monitors.database.model.DbNightLightImage
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.nightlight.NightLightFunctionality
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.nightlight.NightLightImage
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.nightlight.NightLightImageType
import com.theartofdev.edmodo.cropper.CropImage
import com.yahoo.squidb.sql.Query

import java.io.ByteArrayOutputStream

import org.greenrobot.eventbus.Subscribe

class NightLightFragment : BaseDialogFragment(), NightLightFunctionality.GuiListener {

    /**
     * Set once, when the functionality first reports an image change; this class never sets it
     * back to false, so afterwards the flashlight-stopped event always takes the delayed path.
     */
    var controlsHidden = false

    val binding: FragmentNightLightBinding by viewBinding()

    /**
     * Casts the pager's adapter on every read, so it can only be used after onViewCreated has
     * installed a FullScreenImageAdapter.
     */
    private val imageAdapter: FullScreenImageAdapter
        get() {
            return (binding.imagePager.adapter as FullScreenImageAdapter)
        }

    /**
     * Resolved when the fragment is constructed; the !! throws at that point if the baby station
     * has no night light.
     */
    val functionality = Stations.BabyStation.getBabyStation().nightLight!!
    /**
     * The thumbnail positions match imageAdapter.images because loadImages fills both from one
     * list, with the add item, when present, only at the end.
     */
    val itemAdapter: FastItemAdapter<AbstractItem<*>> = FastItemAdapter()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // Only a successful result for the picker request is handled; other request codes and
        // cancelled picks are ignored.
        if (requestCode == CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val contentResolver = requireActivity().contentResolver
            val uri = CropImage.getPickImageResultUri(requireContext(), data)
            val proj = arrayOf(MediaStore.Images.Media.DISPLAY_NAME)
            // Only the display name column is queried, because just the picked file's extension is
            // needed.
            val cursor: Cursor? = contentResolver.query(uri, proj, null, null, null)

            // A null cursor or an empty result saves nothing and shows no error.
            cursor?.run {
                if (moveToFirst()) {
                    val columnIndex: Int = getColumnIndex(proj[0])

                    try {
                        // Keeps the extension after the last dot, e.g. "sky.night.jpg" gives "jpg";
                        // saveImage names the file. A null name throws here and ends in the error dialog.
                        val fileName = getString(columnIndex).split(".").last()
                        val output = ByteArrayOutputStream()

                        // Copies the whole picked file into memory before it is saved.
                        contentResolver.openInputStream(uri)?.use { it.copyTo(output) }

                        functionality.saveImage(fileName, output.toByteArray())
                        // Reloading shows the new image in both the pager and the thumbnails and
                        // restores the current selection.
                        loadImages()

                    } catch (ex: Exception) {
                        // A failure while reading, saving or reloading ends here with the generic
                        // error dialog.
                        CommonDialog.PredefinedDialogs.showErrorDialog(requireActivity())
                    }
                }
            }

            cursor?.close()
        }
    }

    /**
     * Rebuilds all data from scratch: built-in types first in enum order, then each stored custom
     * image, then the add item unless this build hides custom images. The entry that matches the
     * functionality's current image is selected in both views, and index 0 is used when nothing
     * matches.
     */
    fun loadImages() {
        val currentUsedItem: NightLightImage? = functionality.getSelectedImage()
        val dataSet: MutableList<NightLightImage> = mutableListOf()

        // Each type except CUSTOM becomes one built-in image; CUSTOM images come only from the
        // database rows below.
        NightLightImageType.values().forEach {
            if(it != NightLightImageType.CUSTOM) {
                dataSet += NightLightImage(it)
            }
        }

        // Reads every row with all its properties, and each row becomes a custom image carrying
        // its file path and row id.
        functionality.imageDao.database.queryModels(
            DbNightLightImage::class.java,
            Query(*BaseDbNightLightImage.PROPERTIES)
        ).forEach {
            dataSet += NightLightImage(it.get(BaseDbNightLightImage.filePath), it.getRowId())
        }

        val itemList = mutableListOf<AbstractItem<*>>()
        var currentSelectedItem = 0

        imageAdapter.run {
            // Cleared first so that repeated reloads do not append duplicates.
            images.clear()

            itemList += dataSet.mapIndexed { index, image ->
                val item: AbstractItem<*> =
                    when (image.type) {
                        NightLightImageType.CUSTOM -> NightLightPictureItem(image)
                        else -> NightLightLibraryItem(image)
                    }

                images += image

                // Matches by type and file name, and the last match wins: equal entries at indexes
                // 3 and 5 give 5. A null current image matches nothing.
                if (image.type == currentUsedItem?.type && image.fileName == currentUsedItem.fileName) {
                    currentSelectedItem = index
                }

                item
            } as MutableList<AbstractItem<*>>
        }

        // The add item goes after all images, so it has no pager page.
        if (!BuildConfig.HIDE_CUSTOM_IMAGES) {
            itemList += NightLightAddItem()
        }

        itemAdapter.setNewList(itemList, false)

        // Selecting in the list before moving the pager lets onPageSelected see the position as
        // already selected and return early.
        itemAdapter.getSelectExtension().select(currentSelectedItem)
        val selectedItem = itemList[currentSelectedItem]

        // currentSelectedItem is always a dataSet index, and itemList begins with dataSet, so the
        // selected entry is an image item and never the add item.
        when (selectedItem) {
            is NightLightPictureItem -> binding.deleteButton.visibility = View.VISIBLE
            is NightLightLibraryItem -> binding.deleteButton.visibility = View.INVISIBLE
        }

        binding.imagePager.setCurrentItem(currentSelectedItem, false)
    }

    /**
     * INVISIBLE keeps the controls in the layout while hiding them, then the delayed action is
     * posted.
     */
    fun hideControls() {
        binding.brightnessBar.root.visibility = View.INVISIBLE
        binding.topPanel.visibility = View.INVISIBLE
        binding.thumbnailList.visibility = View.INVISIBLE
        binding.deleteButton.visibility = View.INVISIBLE
        binding.closeButton.visibility = View.INVISIBLE

        postDelayedAction()
    }

    /**
     * Runs before any view exists: it resets the timer, disables dimming on the camera-and-display
     * side and marks the night light open. onDismiss reverses the last two steps.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.MyMaterialTheme)

        functionality.resetTimer()
        functionality.cameraAndDisplay.setDimAvailable(false)
        functionality.isOpen = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view-binding delegate binds to this inflated root, so binding is usable only from
        // onViewCreated onward.
        return inflater.inflate(R.layout.fragment_night_light, container, false)
    }

    /**
     * Mirrors onResume: it stops a running timer and drops the GUI-listener and bus registrations,
     * so no callbacks reach the fragment while it is paused.
     */
    override fun onPause() {
        super.onPause()
        val timer = functionality.timer
        if (timer.isRunning()) {
            timer.stop()
        }

        functionality.guiListeners.set(null)
        BusProvider.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        functionality.guiListeners.set(this)
        functionality.resetTimer()
        BusProvider.register(this)
    }

    override fun onStart() {
        super.onStart()

        // On API 28 and later, lets the dialog window extend into short-edge display cutouts;
        // older versions keep the default layout.
        dialog?.window?.also { window ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val lp: WindowManager.LayoutParams = window.attributes
                lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.attributes = lp
            }
        }
    }

    // Hides the controls the first time the functionality asks for it
    override fun onImageChanged() {
        if (!controlsHidden) {
            controlsHidden = true
            hideControls()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keeps the screen awake while this view is attached.
        view.keepScreenOn = true

        postAction()

        // One click listener class serves the close button, the delete button and pager taps, told
        // apart by the integer 0, 1 or 2.
        binding.closeButton.setOnClickListener(
            NightLightClickListener(
                this,
                0
            )
        )
        binding.deleteButton.setOnClickListener(
            NightLightClickListener(
                this,
                1
            )
        )
        binding.brightnessBar.seekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress as a fraction of max: for example, 25 of 100 gives 0.25.
                val value: Float =
                    binding.brightnessBar.seekBar.progress.toFloat() / binding.brightnessBar.seekBar.max.toFloat()
                // Zero is raised to 0.01 only for the window while 0 itself is stored;
                // onViewCreated applies the same floor when restoring.
                val brightness = if (value == 0.0f) 0.01f else value

                AndroidUtils.setWindowBrightness(dialog?.window, brightness)
                functionality.userDefaults.putString("display_brightness", value.toString(), false)
                functionality.resetTimer()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        binding.imagePager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // do not handle this selection if list view holds it
                if (position == itemAdapter.getSelectExtension().selections
                        .first()
                ) {
                    return
                }

                val image = imageAdapter.images[position]

                when (image.type) {
                    NightLightImageType.CUSTOM -> {
                        binding.deleteButton.visibility = View.VISIBLE
                    }
                    else -> {
                        binding.deleteButton.visibility = View.INVISIBLE
                    }
                }

                functionality.resetTimer()
                // The selection is stored on the functionality before the thumbnail highlight
                // moves to the same position.
                functionality.setSelectedImage(image)

                itemAdapter.getSelectExtension().let { extension ->
                    extension.deselect()
                    extension.select(position)
                }

                // Offset from the list's left edge: half the list width minus
                // AndroidUtils.dpToPx(48f). For example, with a 1080 px list and 144 returned, the
                // offset is 540 - 144 = 396 px.
                val dx: Int =
                    (binding.thumbnailList.measuredWidth) / 2 - AndroidUtils.dpToPx(48f)
                val layoutManager =
                    binding.thumbnailList.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(position, dx)
            }
        })

        // Set after the page callback is registered and before loadImages, which reads this
        // adapter through imageAdapter.
        binding.imagePager.adapter =
            FullScreenImageAdapter(requireContext(), NightLightClickListener(this, 2))
        binding.thumbnailList.adapter = itemAdapter

        // API 23 and later use a view scroll listener; older versions use the RecyclerView
        // listener, which only resets the timer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.thumbnailList.setOnScrollChangeListener(
                NightLightScrollListener(this)
            )
        } else {
            binding.thumbnailList.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    functionality.resetTimer()
                }
            })
        }

        // Single selection with no long-press selecting, so at most one position is selected for
        // onPageSelected to compare.
        itemAdapter.getSelectExtension().run {
            isSelectable = true
            selectOnLongClick = false
            multiSelect = false
        }

        // Returning true marks the click as handled. Library and picture items move the pager to
        // the same position, which works because thumbnail and pager indexes match.
        itemAdapter.onClickListener = { _, _, item, position ->
            functionality.resetTimer()

            when(item) {
                is NightLightLibraryItem -> {
                    binding.deleteButton.visibility = View.INVISIBLE
                    binding.imagePager.setCurrentItem(position)
                    functionality.setSelectedImage(item.image)

                    true
                }
                is NightLightPictureItem -> {
                    binding.deleteButton.visibility = View.VISIBLE
                    binding.imagePager.setCurrentItem(position)
                    functionality.setSelectedImage(item.image)

                    true
                }
                is NightLightAddItem -> {
                    // Both lambdas given to requestWithFallback start the same chooser with
                    // request code 200, so either path returns its result in onActivityResult.
                    PermissionManager.requestThen(this@NightLightFragment) {
                        PermissionManager.requestWithFallback(
                            this@NightLightFragment,
                            {
                                val intent = CropImage.getPickImageChooserIntent(requireActivity())
                                startActivityForResult(
                                    intent,
                                    CROP_IMAGE_ACTIVITY_REQUEST_CODE
                                )
                            },
                            {
                                val intent = CropImage.getPickImageChooserIntent(requireActivity())
                                startActivityForResult(
                                    intent,
                                    CROP_IMAGE_ACTIVITY_REQUEST_CODE
                                )
                            },
                            false)
                    }

                    true
                }
                else -> {
                    false
                }
            }
        }

        // Must follow the adapter setup above, because it reads both adapters and moves the pager.
        loadImages()

        // Falls back to 0.3 when getFloat returns null.
        val brightness: Float = functionality.userDefaults.getFloat(
            "display_brightness"
        ) ?: 0.3f

        // For example, a max of 100 and 0.3 give progress 30. The listener is already attached, so
        // a change here also stores the value and resets the timer.
        binding.brightnessBar.seekBar.progress = (binding.brightnessBar.seekBar.max * brightness).toInt()
        AndroidUtils.setWindowBrightness(
            dialog?.window,
            if (brightness == 0.0f) 0.01f else brightness
        )
    }

    /**
     * Stops the timer, re-enables dimming and clears isOpen before the superclass handles the
     * dismissal, undoing what onCreate set.
     */
    override fun onDismiss(dialog: DialogInterface) {
        val timer = functionality.timer
        if (timer.isRunning()) {
            timer.stop()
        }

        functionality.cameraAndDisplay.setDimAvailable(true)
        functionality.isOpen = false
        super.onDismiss(dialog)
    }

    /**
     * Received only between onResume and onPause; with the controls hidden it takes the delayed
     * post, otherwise the immediate one.
     */
    @Subscribe
    fun onDisplayFlashlightStopped(event: Events.DisplayFlashlightStopped) {
        if (controlsHidden)
            postDelayedAction()
        else
            postAction()
    }

    companion object {
        /**
         * Links the picker launch to its result in onActivityResult.
         */
        private const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 200
    }
}
