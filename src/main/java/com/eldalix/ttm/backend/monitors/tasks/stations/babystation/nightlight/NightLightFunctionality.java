/*
 * Keeps the night-light image choice for the baby station. Custom images are written to a file and
 * recorded as a database row, and the selection is stored in user defaults either as a built-in
 * type name or as a custom row id. getSelectedImage reads that string back and resolves it to a
 * built-in type, a stored row, or the fox-light default when nothing usable is found. The
 * constructor schedules work on the timer, resetTimer restarts it and release frees it.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation.nightlight;

import com.google.common.io.Files;
import com.google.common.primitives.Longs;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.android.ttmonitor.ui.settings.parent_station.ActionRunnable;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.monitors.dao.NightLightImageDao;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbNightLightImage;
import com.eldalix.ttm.backend.monitors.database.model.DbNightLightImage;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.CameraAndDisplay;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NightLightFunctionality implements ManualRelease {

    /**
     * This is the user-defaults key for the selection. setSelectedImage writes the same text as a
     * literal, so the two must stay identical.
     */
    private static final String PROPERTY_SELECTED_IMAGE = "selected_image";

    public NightLightFunctionality(CameraAndDisplay cameraAndDisplay) {
        this.cameraAndDisplay = cameraAndDisplay;
        // Field initializers run before this body even though they are declared below it, so the
        // timer already exists when the ActionRunnable is scheduled with 5000.
        this.timer.schedule(new ActionRunnable(18, this), 5000L, false);
    }

    public final SmartTimer timer = new SmartTimer("timer.night_light");
    public final UserDefaults userDefaults = UserDefaults.getInstance();
    public final NightLightImageDao imageDao = new NightLightImageDao();
    /**
     * Returned whenever nothing is stored or the stored value does not resolve to an image.
     */
    public final NightLightImage defaultImage = new NightLightImage(NightLightImageType.FOX_LIGHT);

    public final FileManager fileManager = FileManager.getInstance();
    public final WeakMainThreadListener<GuiListener> guiListeners = new WeakMainThreadListener<>();
    public final CameraAndDisplay cameraAndDisplay;
    public boolean released = false;
    /** Set while the night-light screen is open on the baby station. */
    public boolean isOpen = false;

    /**
     * Writes the bytes to a file, records the file name in a new database row, and then selects
     * that row. Any failure along the way is rethrown as an IllegalStateException.
     */
    @Nullable
    @ObjectiveCName("saveImage:data:")
    public final void saveImage(@Nonnull String fileExtension, byte[] data) {

        try {
            // The file name is built from the current time in milliseconds, e.g.
            // night_light_<millis>.png for the extension png.
            String name = "night_light_" + System.currentTimeMillis() + "." + fileExtension;
            File file = null;
            try {
                URL url = fileManager.buildUrl(name, fileExtension);
                file = new File(url.toURI());
            } catch (Exception e) {
            }
            Files.asByteSink(file).write(data);

            // запись изображения в базу данных
            DbNightLightImage image = new DbNightLightImage();
            image.set(BaseDbNightLightImage.filePath, name);
            this.imageDao.database.persist(image);

            // persist assigns the row id, so selecting the image has to come after it.
            setSelectedImage(new NightLightImage(name, image.getRowId()));
        } catch (Exception e) {
            throw new IllegalStateException("Failed to save night light image", e);
        }
    }

    public final NightLightImage getSelectedImage() {

        // holds either the name of a built-in image or the row id of a custom one
        String selectedImage = this.userDefaults.getString(PROPERTY_SELECTED_IMAGE);
        if (selectedImage != null && !selectedImage.isEmpty()) {

            NightLightImageType type;
            // These strings match NightLightImageType.toString, so a built-in selection stored by
            // setSelectedImage reads back as the same type. For example "bear" gives BEAR, while
            // "42" falls to CUSTOM.
            switch (selectedImage) {
                case "fox_light":
                    type = NightLightImageType.FOX_LIGHT;
                    break;
                case "fox_dark":
                    type = NightLightImageType.FOX_DARK;
                    break;
                case "sheep_light":
                    type = NightLightImageType.SHEEP_LIGHT;
                    break;
                case "sheep_dark":
                    type = NightLightImageType.SHEEP_DARK;
                    break;
                case "bear":
                    type = NightLightImageType.BEAR;
                    break;
                case "stars_light":
                    type = NightLightImageType.STARS_LIGHT;
                    break;
                case "stars_dark":
                    type = NightLightImageType.STARS_DARK;
                    break;
                default:
                    type = NightLightImageType.CUSTOM;
                    break;
            }

            if (type != NightLightImageType.CUSTOM) {
                NightLightImage image = new NightLightImage(type);

                return image;
            }

            // tryParse returns null for text that is not a number, e.g. "abc", and such a value
            // falls through to the default.
            Long imageId = Longs.tryParse(selectedImage);
            if (imageId != null) {
                CommonDatabase database = this.imageDao.database;

                // получить строку по идентификатору изображения
                Property[] properties = BaseDbNightLightImage.PROPERTIES;
                Query query = new Query(properties);
                query.where(BaseDbNightLightImage.rowId.eq(imageId.longValue()));
                query.limit(1);

                ArrayList imageDataFromDb = database.queryModels(DbNightLightImage.class, query);

                // собираем все данные со строки в модель DbNightLightImage
                DbNightLightImage image = imageDataFromDb.isEmpty() ? null : (DbNightLightImage) imageDataFromDb.get(0);

                // An empty query result, for example when the row has been deleted, also ends in
                // the default.
                if (image != null) {
                    // The filePath column holds only the bare file name that saveImage generated.
                    return new NightLightImage(image.get(BaseDbNightLightImage.filePath), imageId.longValue());
                }
            }
        }

        // Reached for a null or empty value, an unparsable value, or a missing row.
        return defaultImage;
    }

    @Override
    public final void release() {
        this.timer.release();
    }

    /**
     * A running timer is stopped first so that start begins a fresh run.
     */
    public final void resetTimer() {
        if (this.timer.isRunning()) {
            this.timer.stop();
        }

        this.timer.start();
    }

    // изменение выбранного изображения

    @ObjectiveCName("setSelectedImage:")
    public final void setSelectedImage(@Nonnull NightLightImage image) {
        // A CUSTOM image stores its row id as text (id 42 becomes "42") and must carry a non-null
        // id. Any other type stores its lowercase name, such as "sheep_dark".
        String value;
        if (image.type == NightLightImageType.CUSTOM)
            value = image.id.toString();
        else
            value = image.type.toString();

        this.userDefaults.storeValue("selected_image", value, false);
    }


    public interface GuiListener {
        void onImageChanged();
    }
}
