package com.eldalix.ttm.backend.app.screenshots;

import com.eldalix.ttm.backend.app.dao.AvatarsDao;
import com.eldalix.ttm.backend.model.DbAvatar;

import javax.annotation.Nonnull;

/**
 * This class provides sample data for
 * screenshots.
 */

public class ScreenshotsData {

    /**
     * Default user avatar.
     *
     * @return Default avatar.
     */
    @Nonnull
    public static DbAvatar getDefaultAvatar() {
        // Relies on an avatar stored under key "avatar1", because the return is declared non-null.
        AvatarsDao avatarsDao = new AvatarsDao();
        return avatarsDao.findByKey("avatar1");
    }
}
