package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.app.tasks.activitylog.upload.ActivityLogMediaType;
import com.eldalix.ttm.backend.core.files.FileManager;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.database.model.BaseDbActivityLogEvent;
import com.eldalix.ttm.backend.model.DbActivityLogEvent;

import j$.util.Optional;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstract class for Activity Log File
 */

public abstract class AbstractActivityLogFile implements ManualRelease {

    // ------------------------------------------------------------------------------------
    // Logging

    public final static LogLevel logLevel = LogLevel.info;
    public final static Logger logger = TMLog.getLogger(AbstractActivityLogFile.class, logLevel.level);

    // endregion
    // ------------------------------------------------------------------------------------
    // Properties

    public final String fileKey;

    /**
     * closed means no more bytes will be written. finished means the upload completed and the file
     * was deleted. failed is set when processing ends with an exception.
     */
    public boolean reading = false;
    public boolean closed = false;
    public boolean finished = false;
    public boolean uploading = false;
    public boolean failed = false;

    /**
     * Guards the is* getters and the finished/uploading update in onFileDeleted.
     */
    public final Object lock = new Object();
    public final File file;

    /**
     * Must be present before ReadingThread starts, because run() calls get() on it.
     */
    @Nonnull
    public Optional<UploadDataProcessorInbound> dataProcessor = Optional.empty();
    @Nonnull
    public Optional<AbstractActivityLogFile.SampleMp3UploadListener> uploadListener = Optional.empty();

    public final ActivityLogEventDao eventDao = new ActivityLogEventDao();
    public final long eventId;

    /**
     * Null once close() has run, when creating the file failed, or when the file already existed.
     */
    public BufferedOutputStream outputStream;
    /**
     * Opened in onPrepared. Closed when processing terminates, when the file is deleted, or on
     * release().
     */
    public BufferedInputStream inputStream;

    public ReadingThread readingThread;
    public ActivityLogMediaType mediaType;

    public interface SampleMp3UploadListener {
        void onUploaded(String mediaKey);
    }

    /**
     * Returns null when no chunk is available yet; the reading loop then sleeps 500 ms before
     * trying again.
     */
    public abstract byte[] readNextChunk();

    /**
     * Subclasses write through outputStream, which is null after close() and for pre-existing
     * files.
     */
    public abstract void writeChunk(byte[] chunk);

    // endregion
    // ------------------------------------------------------------------------------------
    // Constructor

    public AbstractActivityLogFile(ActivityLogMediaType mediaType, String fileKey, String fileName, long eventId) {
        this.fileKey = fileKey;
        this.eventId = eventId;
        this.mediaType = mediaType;
        this.file = FileManager.getInstance().getFileForBase(fileKey, fileName);

        if (logLevel.isVerbose()) {
            logger.fine("File to open: " + this.file);
        }

        // A new file is opened for writing. An existing one is taken as complete and is only read.
        // If creation fails, outputStream stays null and closed stays false.
        if (!this.file.exists()) {
            try {
                this.outputStream = new BufferedOutputStream(new FileOutputStream(this.file));
            } catch (FileNotFoundException e) {
                logger.severe("Writer: Cannot create file " + e.toString());
            }
        } else {
            this.closed = true; // File already exists - treat it as closed.
        }
    }

    // endregion
    // ------------------------------------------------------------------------------------
    // Helpers

    /**
     * Close writer of the file.
     */
    public void close() {
        Preconditions.q(!this.closed, "Cannot close writer on finished file.");

        // The stream is null if creation failed. closed is still set, so the reader treats the
        // data as complete.
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.outputStream = null;
        }

        this.closed = true;
    }

    /**
     * Is file closed and empty?
     *
     * @return True, if file is closed and empty.
     */
    public boolean isFinishedAndEmpty() {
        // File.length() already returns 0 for a missing file; the exists() check keeps that case
        // explicit.
        return this.closed && (file.length() == 0 || !file.exists());
    }

    /**
     * Is file is uploading.
     *
     * @return True if the file is uploading.
     */
    public boolean isUploading() {
        synchronized (lock) {
            return uploading;
        }
    }

    /**
     * Is file reading?
     *
     * @return True, if file is reading.
     */
    public boolean isReading() {
        synchronized (lock) {
            return reading;
        }
    }

    /**
     * Is file ready for uploading?
     *
     * @return True, if file is ready for uploading.
     */
    public boolean isIdle() {
        // A failed file counts as idle again, because onProcessingTerminated clears uploading but
        // never sets finished.
        synchronized (lock) {
            return !finished && !uploading;
        }
    }

    /**
     * Is file uploaded on server?
     *
     * @return True if file is uploaded on server.
     */
    public boolean isFinished() {
        synchronized (lock) {
            return finished;
        }
    }

    @Override
    public void release() {
        if (logLevel.isVerbose()) {
            logger.fine("Release of ALFile obj" + fileKey);
        }

        // The thread is stopped before the processor is released and the streams are closed, so it
        // neither reads a closed stream nor feeds a released processor.
        if (readingThread != null && readingThread.isAlive()) {
            readingThread.stop(); // Stop process thread
        }

        if (readingThread != null) {
            readingThread.running = false;
        }
        readingThread = null;
        dataProcessor.ifPresent(UploadDataProcessorInbound::release);
        dataProcessor = Optional.empty();
        uploadListener = Optional.empty();

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream = null;
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }

    }

    /**
     * Mark activity log entry as uploaded and delete the file from file system.
     */
    public void markDeleted() {
        // If the event row is missing, neither the database nor the file is touched here.
        DbActivityLogEvent event = eventDao.findEvent(this.eventId);
        if (event != null) {
            event.t(BaseDbActivityLogEvent.fileUploaded, Boolean.TRUE);
            eventDao.database.persist(event);

            file.delete();
        }
    }

    // endregion
    // ------------------------------------------------------------------------------------
    // Data processor interfaces

    /**
     * Interface of inbound audio data processor for data upload.
     */
    public interface UploadDataProcessorInbound extends ManualRelease {
        /**
         * Called once from ReadingThread.run(), before any chunk is sent.
         */
        void setOutbound(UploadDataProcessorOutbound outbound);

        /**
         * After each chunk the processor must call onReleaseSemaphore or a terminating callback;
         * otherwise the reading loop blocks on processingSemaphore.
         */
        void processChunk(byte[] chunk);

        /**
         * Sent once, after the writer is closed and the input stream has no bytes left.
         */
        void onProcessingComplete();

        /**
         * Used when the input file cannot be opened after onPrepared.
         */
        void cancel();
    }

    /**
     * Interface for communication with upload task.
     */
    public interface UploadDataProcessorOutbound {
        /**
         * Reading starts only after this call, which opens the file and releases initSemaphore.
         */
        void onPrepared();

        /**
         * A non-null exception marks the file failed. finished stays false.
         */
        void onProcessingTerminated(@Nullable Exception exception);

        void onMp3Uploaded(@Nullable String url);

        void onReleaseSemaphore();

        /**
         * Marks the upload finished, flags the event as uploaded and deletes the local file.
         */
        void onFileDeleted();
    }

    // endregion
    // ------------------------------------------------------------------------------------
    // Reading thread

    /**
     * Thread for reading of processing chunks.
     */
    public class ReadingThread extends Thread {

        /**
         * Checked only between loop iterations.
         */
        public boolean running = true;
        /**
         * One starting permit lets the loop hand over a second chunk before the first is
         * acknowledged; a third chunk waits.
         */
        public final Semaphore processingSemaphore = new Semaphore(1);
        /**
         * Starts at zero, so run() blocks until onPrepared or onProcessingTerminated releases it.
         */
        public final Semaphore initSemaphore = new Semaphore(0);

        public ReadingThread(String record) {
            super(record);
        }

        @Override
        public void run() {
            if (logLevel.isVerbose()) {
                logger.fine("Reading thread started for " + fileKey);
            }

            if (!dataProcessor.isPresent()) {
                logger.severe("Dataprocessor not set - this should not happen!");
            }

            Preconditions.q(dataProcessor.isPresent(), "Data processor not set!");

            // The outbound is installed before run() waits, so the processor has a way to answer
            // with onPrepared.
            dataProcessor.get().setOutbound(new UploadDataProcessorOutbound() {
                @Override
                public void onPrepared() {
                    if (logLevel.isVerbose()) {
                        logger.fine("Prepared for processing confirmed...");
                    }

                    // Ready - open input stream & continue with processing
                    try {
                        inputStream = new BufferedInputStream(new FileInputStream(file));
                    } catch (FileNotFoundException e) {
                        logger.severe("Reader: Cannot find file - cancel" + e.toString());
                        dataProcessor.get().cancel();
                        onProcessingTerminated(e);
                        // Released on failure too, so run() does not stay blocked. running is
                        // already false, so the loop is skipped.
                        initSemaphore.release(); // Let the reading thread continue
                        return;
                    }
                    initSemaphore.release(); // Let the reading thread continue
                }

                @Override
                public void onProcessingTerminated(@Nullable Exception exception) {
                    if (logLevel.isVerbose()) {
                        logger.fine("Processing terminated: " + exception + ", " + fileKey);
                    }

                    // Processing done or should stop
                    processingSemaphore.release();
                    // Also unblocks run() when termination arrives before onPrepared.
                    initSemaphore.release(); // Let the reading thread continue
                    ReadingThread thread = ReadingThread.this;
                    thread.running = false;

                    if (exception != null) {
                        AbstractActivityLogFile.this.failed = true;
                    }

                    uploading = false;

                    // Close stream
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        inputStream = null;
                    }
                }

                @Override
                public void onMp3Uploaded(@Nullable String url) {
                    if (logLevel.isVerbose()) {
                        logger.fine("MP3 file upload finished " + url);
                    }

                    uploadListener.ifPresent(listener -> listener.onUploaded(url));
                }

                @Override
                public void onFileDeleted() {
                    // finished and uploading change together under the lock, so the is* getters
                    // see a consistent pair.
                    synchronized (lock) {
                        ReadingThread thread = ReadingThread.this;
                        thread.running = false;
                        finished = true;
                        uploading = false;
                    }

                    // Lets a loop waiting after its last chunk wake up and exit, since running is
                    // now false.
                    processingSemaphore.release();
                    markDeleted();

                    // Close stream
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        inputStream = null;
                    }

                    if (logLevel.isVerbose()) {
                        logger.fine("Local file deleted. - " + file.getAbsolutePath());
                    }
                    // Deleted again here because markDeleted() skips deletion when the event row
                    // is missing.
                    file.delete();
                }

                @Override
                public void onReleaseSemaphore() {
                    if (logLevel.isVerbose()) {
                        logger.finest("Release reading semaphore...");
                    }
                    processingSemaphore.release();
                }
            });

            if (logLevel.isVerbose()) {
                logger.fine("Before init semaphore");
            }
            // Wait for start of reading
            try {
                initSemaphore.acquire();
            } catch (InterruptedException e) {
            }

            if (logLevel.isVerbose()) {
                logger.fine("After reading semaphore");
            }

            // Reading loop
            while (running) {
                int remaining = 0;

                try {
                    // With no stream, the loop retries at once without sleeping, until the stream
                    // opens or running is cleared.
                    if (inputStream != null) {
                        remaining = inputStream.available();
                    } else {
                        continue;
                    }
                } catch (IOException e) {
                    logger.severe("Reader available() exception - " + e);
                    Preconditions.q(false, "Should not happen");

                }

                // Done only when the writer has closed and nothing remains. On a file still being
                // written, available() == 0 just means no new data yet.
                if (remaining == 0 && closed) { // Reading of file done.
                    if (logLevel.isVerbose()) {
                        logger.fine("Everything processed - processingTerminated thread");
                    }
                    // Everything uploaded - terminate thread
                    dataProcessor.get().onProcessingComplete();
                    this.running = false;
                    continue;
                }


                // Read chunks from file and process them
                byte[] chunk = readNextChunk();
                boolean processed;


                if (chunk != null) {
                    processed = true;
                    dataProcessor.get().processChunk(chunk);
                } else {
                    processed = false;
                }

                // Sleep for few millis

                try {
                    // 5 ms between chunks keeps reading fast. 500 ms when idle avoids tight
                    // polling of a file still being written.
                    Thread.sleep(processed ? 5 : 500); // Sleep longer if nothing was processed
                } catch (InterruptedException e) {
                    logger.severe("Interrupted exeption (5): " + e);
                }

                // Wait for processing of processed chunk
                if (processed) {
                    try {
                        // Blocks until the processor releases a permit for an earlier chunk.
                        processingSemaphore.acquire();
                    } catch (InterruptedException e) {
                        logger.severe("Interrupted exeption (3) " + e);
                        e.printStackTrace();
                    }
                }
            }

            // Reached after completion, termination or deletion alike.
            reading = false;
            if (logLevel.isVerbose()) {
                logger.fine("Reading thread terminated.");
            }
        }
    }


}
