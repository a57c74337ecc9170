package com.eldalix.android.ttmonitor.platform.platform_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;
import com.eldalix.android.ttmonitor.platform.platform_classes.file.AndroidFileSystem;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.files.FileManager;

import java.io.File;
import java.net.URI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The backend's FileManager over the Android file system: saved files live under the app's files
 * directory, caches under the cache directory, and day-old cache files are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidFileSystemTest {
    private Context context;
    private FileManager files;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Core.setAppContext(context);
        CommonPlatformClasses classes = new CommonPlatformClasses();
        classes.fileSystemClass = AndroidFileSystem.class;
        CommonPlatformClasses.instance = classes;
        files = new FileManager();
    }

    @Test
    public void filesResolveUnderFilesAndCacheFolders() {
        File audio = files.getAudioFile("lullaby.ogg");
        assertEquals(new File(context.getFilesDir(), "audio/lullaby.ogg").getAbsolutePath(), audio.getAbsolutePath());
        assertTrue(audio.getParentFile().isDirectory());

        File cached = files.getFileForBase("clip.mp4", "video");
        assertEquals(new File(context.getCacheDir(), "cache_video/clip.mp4").getAbsolutePath(), cached.getAbsolutePath());
    }

    @Test
    public void oldFilesAreDeletedFromTheCacheFoldersAndNewOnesKept() throws Exception {
        long now = System.currentTimeMillis();
        File folder = new File(URI.create(new AndroidFileSystem().getDirectoryPath("activityLog")));
        File old = new File(folder, "old.jpg");
        File fresh = new File(folder, "fresh.jpg");
        assertTrue(old.createNewFile());
        assertTrue(fresh.createNewFile());
        assertTrue(old.setLastModified(now - 2 * 86_400_000L));

        files.deleteOldFiles(now - 86_400_000L);

        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }
}
