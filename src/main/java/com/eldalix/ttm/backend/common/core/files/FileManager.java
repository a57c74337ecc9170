/*
 * Manages the app's stored files through a platform IFileSystem, which maps each file extension to
 * a folder path and base URL. A lazily created singleton builds that file system from
 * CommonPlatformClasses and then starts a FileManagerStartupTask on its own thread. Lookups go
 * through buildUrl, which resolves a name against the extension's base URL; getFile and
 * getAudioFile turn that URL into a File and return null on any failure. Saving writes streams or
 * byte arrays to those files, and deleteOldFiles prunes four fixed folders by last-modified time.
 */
package com.eldalix.ttm.backend.common.core.files;

import com.google.common.io.Files;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import tasks.FileManagerStartupTask;

public class FileManager {
    public static final Logger logger = TMLog.getLogger(FileManager.class, LogLevel.info.level);

    public static FileManager instance;

    public final IFileSystem filesystem;

    /**
     * Creates the instance on the first call; later calls return that same object unless instance
     * is reassigned.
     */
    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /**
     * When the app session was last invalidated (ms since the epoch), 0 if never.
     */
    public long sessionInvalidatedTime = 0;

    public void setSessionInvalidatedTime(long time) {
        sessionInvalidatedTime = time;
    }

    public FileManager() {
        CommonPlatformClasses classes = CommonPlatformClasses.getInstance();
        try {
            // The platform file system class must be instantiable by its no-argument constructor;
            // any failure becomes a RuntimeException, so no FileManager is built.
            filesystem = classes.fileSystemClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // The task gets this before the constructor returns and runs alongside it; filesystem is
        // assigned first so the task can already use it.
        final Thread thread = new Thread(new FileManagerStartupTask(this));

        thread.start();
    }

    /**
     * Copies the stream into the file in 8 KB chunks, replacing any existing content, and closes
     * both streams even if reading or writing throws.
     */
    public void saveStream(InputStream inputStream, File file) throws IOException {
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            int read = 0;
            byte[] bytes = new byte[8192];

            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = inputStream.read(bytes)) >= 0) {
                outputStream.write(bytes, 0, read);
            }
        } finally {
            try {
                inputStream.close();
            } finally {
                outputStream.close();
            }
        }
    }

    /**
     * The target file is the name resolved in the audio folder through getAudioFile.
     */
    public void saveAudio(@Nonnull byte[] bytes, @Nullable String filename) throws Exception {
        final File file = getAudioFile(filename);
        Files.asByteSink(file).write(bytes);
    }

    public final void deleteOldFiles(long time) {
        final ArrayList<File> folders = new ArrayList<>();
        // getDirectoryPath must return a URI string such as a file: URI, since URI.create throws
        // on invalid syntax.
        folders.add(new File(URI.create(filesystem.getDirectoryPath("video"))));
        folders.add(new File(URI.create(filesystem.getDirectoryPath("activityLog"))));
        folders.add(new File(URI.create(filesystem.getDirectoryPath("activityLogCache"))));
        folders.add(new File(URI.create(filesystem.getDirectoryPath("activityLogSharingCache"))));

        final ArrayList<File> files = new ArrayList<>();
        for (final File folder : folders) {
            // listFiles returns null for a missing or unreadable folder, and such folders are
            // skipped.
            final File[] foldercontents = folder.listFiles();
            if (foldercontents != null && foldercontents.length > 0) {
                files.addAll(Arrays.asList(foldercontents));
            }
        }

        if (files.size() > 0) {
            for (final File file : files) {
                deleteOlderThan(file, time);
            }
        }
    }

    /**
     * A name that cannot be resolved to a file does nothing, and the result of delete is not
     * checked.
     */
    public void deleteFile(String name, String extension) {
        final File file = getFile(name, extension);
        if (file != null) {
            file.delete();
        }
    }

    public void deleteAudioFile(@Nonnull String filename) {
        final File file = getAudioFile(filename);
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Walks depth first and deletes only plain files older than the threshold, so directories stay
     * even when emptied; with threshold 1000, a file modified at 999 goes and one at 1000 stays.
     */
    public final void deleteOlderThan(@Nonnull File file, long timeThreshold) {
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            if (files != null) {
                for (final File childFile : files) {
                    deleteOlderThan(childFile, timeThreshold);
                }
            }
        } else if (file.lastModified() < timeThreshold) {
            // A failed delete is logged as severe and the walk continues with the next file.
            if (!file.delete()) {
                logger.severe("Failed to delete old file: " + file);
            }
        }
    }

    /**
     * With base file:/data/audio/ and name a.mp3 the result is file:/data/audio/a.mp3; a base
     * without the trailing slash gives file:/data/a.mp3 instead, and a malformed base yields null.
     */
    public final URL buildUrl(String name, String extension) {
        final String absoluteUrlStr = filesystem.getBaseUrl(extension);
        URL url = null;
        URL baseUrl = null;
        try {
            baseUrl = new URL(absoluteUrlStr);
            url = new URL(baseUrl, name);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Like getFile but resolves against getDirectoryPath instead of getBaseUrl; a malformed path
     * leaves url null, and the resulting exception makes it return null.
     */
    public File getFileForBase(String name, String extension) {
        File file = null;
        try {
            final String absoluteUrlStr = filesystem.getDirectoryPath(extension);
            URL url = null;
            URL baseUrl = null;
            try {
                baseUrl = new URL(absoluteUrlStr);
                url = new URL(baseUrl, name);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            file = new File(url.toURI());
        } catch (Exception e) {
            return null;
        }
        return file;
    }

    /**
     * Returns null when the URL is null or cannot become a File, for example when it is not a
     * file: URL.
     */
    public File getFile(String name, String extension) {
        File file = null;
        try {
            URL url = buildUrl(name, extension);
            file = new File(url.toURI());
        } catch (Exception e) {
            return null;
        }
        return file;
    }

    public final File getAudioFile(String name) {
        File file = null;
        try {
            URL url = buildUrl(name, "audio");
            file = new File(url.toURI());
        } catch (Exception e) {
            return null;
        }
        return file;
    }

    public URL getAudioUrl(String name) {
        return buildUrl(name, "audio");
    }

    /**
     * URL of a stored file by its full name: it lies in the folder of its extension ("a.jpg" in
     * "jpg").
     */
    public URL getFileUrl(String name) {
        // A name without a dot gets an empty extension; for a.b.wav the last dot selects wav.
        int dot = name.lastIndexOf('.');
        return buildUrl(name, dot < 0 ? "" : name.substring(dot + 1));
    }
}
