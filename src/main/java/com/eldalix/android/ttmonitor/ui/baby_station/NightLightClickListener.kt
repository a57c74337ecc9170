/*
 * Handles clicks for three controls of a NightLightFragment, picked by kind: 0 dismisses the
 * fragment, 1 deletes the selected custom picture, and any other value toggles the on-screen
 * controls. The delete path reads the selection from the fragment's item adapter, removes the
 * picture file and its database row through functionality, then reloads the images. The toggle
 * path acts on the old value of controlsHidden and flips it afterward, restarting or stopping the
 * timer to match.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import android.view.View
import com.mikepenz.fastadapter.select.getSelectExtension
import com.eldalix.android.ttmonitor.ui.baby_station.items.NightLightPictureItem
import com.eldalix.ttm.backend.monitors.database.model.DbNightLightImage
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.nightlight.NightLightImageType
import java.io.File

class NightLightClickListener(
    private val fragment: NightLightFragment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> with(fragment) {
                dismiss()
            }
            1 -> with(fragment) {
                // first() throws NoSuchElementException when nothing is selected.
                val selectedImage = itemAdapter.getSelectExtension().selectedItems.first()
                // Library items are not NightLightPictureItem, so clicking delete on one changes
                // nothing and does not reload.
                if (selectedImage is NightLightPictureItem) {
                    val image = selectedImage.image

                    // Delete the stored picture file and its database record
                    val imageId = image.id
                    // If the id or file name is null, nothing is deleted, but loadImages still
                    // runs.
                    if (imageId != null) {
                        val fileName = image.fileName
                        if (fileName != null) {
                            // If resolving the URL or converting it to a URI throws, the file
                            // deletion is skipped, but the database row below is still deleted.
                            val file = try {
                                File(functionality.fileManager.getFileUrl(fileName).toURI())
                            } catch (e: Exception) {
                                null
                            }
                            file?.delete()
                            functionality.imageDao.database.delete(DbNightLightImage::class.java, imageId)
                        }
                    }
                    loadImages()
                }
            }
            else -> with(fragment) {
                // The old value is captured because controlsHidden is only flipped at the end of
                // this branch.
                val wasControlsHidden = controlsHidden
                with(functionality) {
                    if (wasControlsHidden) {
                        binding.brightnessBar.root.visibility = View.VISIBLE
                        binding.topPanel.visibility = View.VISIBLE
                        binding.thumbnailList.visibility = View.VISIBLE
                        binding.closeButton.visibility = View.VISIBLE
                        // INVISIBLE keeps the button's layout space for non-custom images, so the
                        // panel does not shift.
                        binding.deleteButton.visibility =
                            if (getSelectedImage().type != NightLightImageType.CUSTOM) View.INVISIBLE else View.VISIBLE
                        postAction()
                        resetTimer()
                    } else {
                        hideControls()
                        // stop() is called only while the timer is running.
                        if (timer.isRunning()) {
                            timer.stop()
                        }
                    }
                }
                controlsHidden = !controlsHidden
            }
        }
    }
}
