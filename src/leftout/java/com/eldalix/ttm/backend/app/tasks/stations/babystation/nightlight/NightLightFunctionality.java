/*
 * Keeps which night-light image is selected, as a single user-defaults string, and lets a
 * user-supplied image be added. saveImage writes the bytes to a file, adds a database row for it
 * and selects it through saveSelectedImage. getSelectedImage reads the string back and maps it to
 * a built-in type, to the row whose id it holds, or to defaultImage. The constructor also starts a
 * SmartTimer that runs NightLightCheckTask with this instance; stopTimers and release end that
 * timer.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation.nightlight;

import com.google.common.primitives.Longs;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.dao.NightLightImageDao;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.CameraAndDisplay;
import com.eldalix.ttm.backend.core.UserDefaults;
import com.eldalix.ttm.backend.core.files.FileManager;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.system.SmartTimer;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.database.model.BaseDbNightLightImage;
import com.eldalix.ttm.backend.model.DbNightLightImage;
import com.yahoo.squidb.sql.Query;

import tasks.NightLightCheckTask;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Handles night light logic, settings, can receive and store new image etc.
 */
public class NightLightFunctionality implements ManualRelease
{
    /**
     * User-defaults key holding either a built-in type's key (from NightLightImageType.toString)
     * or a custom image's database id as decimal text.
     */
    private final static String NIGHT_LIGHT_SELECTED_IMAGE = "selected_image";

    public interface GuiListener
    {
        void onNightLightChanged();
    }

    public WeakMainThreadListener<GuiListener> guiListener;

    // main components
    public final CameraAndDisplay cameraAndDisplay;
    public final SmartTimer timer;
    public final UserDefaults userDefaults;
    public final NightLightImageDao nightLightImageDao;
    public final FileManager fileManager;

    /**
     * Image used when no valid selection is stored in user defaults.
     */
    public final NightLightImage defaultImage;

    public boolean paused = false;
    public NightLightFunctionality(CameraAndDisplay cameraAndDisplay)
    {
        guiListener = new WeakMainThreadListener<>();
        this.cameraAndDisplay = cameraAndDisplay;
        this.timer = new SmartTimer("timer.night_light");
        // The check task receives this instance and first runs after 5000 ms.
        timer.schedule(new NightLightCheckTask(this), 5000L, false, false);

        userDefaults = TTMonitorApp.getInstance().userDefaults;
        nightLightImageDao = new NightLightImageDao();
        // Built-in fox light image, returned whenever the stored selection is missing, unknown or
        // points at no row.
        defaultImage = new NightLightImage(NightLightImageType.FOX_LIGHT);

        this.fileManager = FileManager.getInstance();
    }

    /** Saves image as a local file, stores it in the database and selects it */
    @Nullable
    @ObjectiveCName("saveImage:withExtension:")
    public boolean saveImage(byte[] imageData, @Nonnull String extension)
    {
        try
        {
            // The name is built from the current time in milliseconds: a call at 12345 ms with
            // extension "png" gives "night_light_12345.png".
            final String imageFilename = "night_light_" + System.currentTimeMillis() + "." + extension;
            fileManager.saveAudio(imageData, imageFilename);

            final DbNightLightImage dbNightLightImage = new DbNightLightImage();
            dbNightLightImage.set(BaseDbNightLightImage.FILE_NAME, imageFilename);
            // The row is persisted before saveSelectedImage runs, so the stored selection refers
            // to a row that already exists.
            nightLightImageDao.database.persist(dbNightLightImage);
            saveSelectedImage(new NightLightImage(imageFilename, dbNightLightImage.u()));

            return true;
        }
        catch (Exception ignored) { }

        // Reached only when writing the file, persisting the row or storing the selection threw;
        // the exception is swallowed and the caller sees only false.
        return false;
    }

    /**
     * Loads currently selected image from user defaults.
     * Selected {@link NightLightImage} is either one of predefined images or one of user-created
     *
     * @return {@link NightLightImage} that is currently stored in user defaults
     */
    public NightLightImage getSelectedImage()
    {
        // A null or empty value means nothing was ever selected, and it falls straight through to
        // defaultImage.
        final String selectedImageS = userDefaults.getString(NIGHT_LIGHT_SELECTED_IMAGE);

        // try to determine if value loaded from user defaults is one of the predefined images
        if (selectedImageS != null && !selectedImageS.isEmpty())
        {
            // Starts as CUSTOM and stays so when no case matches; the cases mirror
            // NightLightImageType.toString, so every built-in key written by saveSelectedImage,
            // such as "bear", maps back to its type.
            NightLightImageType nightLightImageType = NightLightImageType.CUSTOM;
            switch (selectedImageS)
            {
                case "fox_light":
                    nightLightImageType = NightLightImageType.FOX_LIGHT;
                    break;
                case "fox_dark":
                    nightLightImageType = NightLightImageType.FOX_DARK;
                    break;
                case "sheep_light":
                    nightLightImageType = NightLightImageType.SHEEP_LIGHT;
                    break;
                case "sheep_dark":
                    nightLightImageType = NightLightImageType.SHEEP_DARK;
                    break;
                case "bear":
                    nightLightImageType = NightLightImageType.BEAR;
                    break;
                case "stars_light":
                    nightLightImageType = NightLightImageType.STARS_LIGHT;
                    break;
                case "stars_dark":
                    nightLightImageType = NightLightImageType.STARS_DARK;
                    break;
            }

            // return predefined image
            if (nightLightImageType != NightLightImageType.CUSTOM)
            {
                return new NightLightImage(nightLightImageType);
            }

            // return user-created image
            Long id = Longs.tryParse(selectedImageS, 10);

            // A non-numeric unknown string gives null here, so for example "moon" ends at
            // defaultImage, while "42" goes on to look up row 42.
            if (id != null)
            {
                // Looks up the image row by the parsed id and keeps the first match; a row removed
                // since it was selected leaves the list empty, and the method then returns
                // defaultImage.
                Query query = new Query(BaseDbNightLightImage.PROPERTIES);
                query.p(BaseDbNightLightImage.ID.l(id.longValue()));
                query.k(1);
                ArrayList list = nightLightImageDao.database.queryList(DbNightLightImage.class, query);
                DbNightLightImage dbNightLightImage = list.isEmpty() ? null : (DbNightLightImage) list.get(0);
                if (dbNightLightImage != null)
                {
                    // Rebuilds the custom image from the row's stored file name and the parsed id.
                    return new NightLightImage(dbNightLightImage.get(BaseDbNightLightImage.FILE_NAME), id);
                }
            }
        }

        // we haven't found saved value, returned default image
        return defaultImage;
    }

    /**
     * Stops the timer only when it is running, then invalidates it in every case.
     */
    public final void stopTimers()
    {
        if (timer.isRunning())
        {
            timer.stop();
        }

        timer.invalidate();
    }

    @ObjectiveCName("saveSelectedImage:")
    public void saveSelectedImage(@Nonnull NightLightImage image)
    {
        String selectedImageValue;

        if (image.imageType == NightLightImageType.CUSTOM)
        {
            // Custom images are stored by database id, as decimal text that getSelectedImage
            // parses back with Longs.tryParse.
            selectedImageValue = image.databaseId.toString();
        }
        else
        {
            // Built-in types store their toString key, for example BEAR as "bear", which the
            // switch in getSelectedImage matches.
            selectedImageValue = image.imageType.toString();
        }

        userDefaults.storeValue(NIGHT_LIGHT_SELECTED_IMAGE, selectedImageValue, false);
    }

    @Override
    public void release()
    {
        timer.release();
    }
}
