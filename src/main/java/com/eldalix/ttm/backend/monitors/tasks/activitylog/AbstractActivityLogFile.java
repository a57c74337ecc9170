package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.monitors.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.upload.ActivityLogMediaType;

import java.util.Optional;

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
 * A local activity-log file that a writer fills while a ReadingThread streams it in chunks to an
 * upload data processor. Finishing or deleting the upload also marks the DB event and removes the
 * file.
 */
public abstract class AbstractActivityLogFile implements ManualRelease {

	public static final LogLevel logLevel = LogLevel.DEFAULT;
	public static final Logger logger = TMLog
			.getLogger(AbstractActivityLogFile.class, logLevel.level);

	public interface SampleMp3UploadListener {

		/**
		 * Called when the upload of the sample MP3 has finished.
		 * @param url URL of the uploaded MP3 file
		 */
		void onUploaded(String url);
	}

	public interface UploadDataProcessorInbound extends ManualRelease {

		void start(UploadDataProcessorOutbound callbackListener);

		void processChunk(@Nonnull byte[] chunk);

		/**
		 * Notify data processor that the file is fully written.
		 */
		void finish();

		/**
		 * Cancel data processing.
		 */
		void cancel();
	}

	public interface UploadDataProcessorOutbound {

		void onPrepared();

		void onTerminated(@Nullable Exception exception);

		void onDeleted();

		void onUploadFinished(@Nullable String url);

		void onReleased();
	}

	public final String category;
	public final String fileName;

	@Nullable
	public final Long rowId; // DB event rowId

	public final ActivityLogMediaType mediaType;
	public BufferedOutputStream writeStream;
	public BufferedInputStream readStream;

	/**
	 * Volatile because the reading thread and processor callbacks change them from other threads.
	 */
	public volatile boolean reading = false;
	public volatile boolean finishedWriting = false;
	public volatile boolean deleted = false;
	public volatile boolean processing = false;
	public volatile boolean finishedWithError = false;

	public final Object lock = new Object();

	@Nonnull
	public Optional<UploadDataProcessorInbound> dataProcessor = Optional.empty();
	@Nonnull
	public Optional<SampleMp3UploadListener> uploadListener = Optional.empty();

	public final ActivityLogEventDao eventDao = new ActivityLogEventDao();

	public final File file;

	public AbstractActivityLogFile(ActivityLogMediaType mediaType,
			String fileName, String category, @Nullable Long rowId) {
		this.category = category;
		this.fileName = fileName;
		this.rowId = rowId;
		this.mediaType = mediaType;
		this.file = FileManager.getInstance().getFile(fileName, category);
		BufferedOutputStream bos;
		if (logLevel.isEnabled()) {
			logger.fine("File to open: " + file);
		}
		// Only a new file gets a write stream. An existing file counts as fully written, so the
		// reading thread stops once its bytes run out. If creation fails, writeStream stays null
		// and finishedWriting stays false.
		if (!file.exists()) {
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				this.writeStream = bos;
			} catch (FileNotFoundException e) {
				logger.severe("Writer: Cannot create file " + e.toString());
			}
		} else {
			finishedWriting = true;
		}
	}

	public abstract void writeData(@Nonnull byte[] data);

	public abstract byte[] readChunk();

	/**
	 * Setting finishedWriting is what lets the reading loop end once no bytes remain available.
	 */
	public final void closeWriter() {
		Preconditions.checkState(!finishedWriting, "Cannot close writer on finished file.");
		if (writeStream != null) {
			try {
				writeStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			writeStream = null;
		}
		finishedWriting = true;
	}

	public final boolean isProcessing() {
		synchronized (lock) {
			return this.processing;
		}
	}

	public final boolean isReading() {
		synchronized (lock) {
			return this.reading;
		}
	}

	/**
	 * Idle means not deleted, not uploading and not being read. It is read under lock, as
	 * onDeleted writes these flags.
	 */
	public final boolean isIdle() {
		synchronized (lock) {
			return !this.deleted && !this.processing && !this.reading;
		}
	}

	public final boolean isDeleted() {
		synchronized (lock) {
			return this.deleted;
		}
	}

	public final void closeReadStream() {
		if (readStream != null) {
			try {
				readStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			readStream = null;
		}
	}

	@Override
	public final void release() {
		if (logLevel.isEnabled()) {
			logger.fine("Release of ALFile obj" + this.fileName);
		}

		if (readingThread != null && readingThread.isAlive()) {
			readingThread.stop();
		}
		if (readingThread != null) {
			readingThread.running = false;
		}
		readingThread = null;

		// The processor is released before the streams are closed, and the listeners are dropped
		// so no callback is delivered afterwards.
		dataProcessor.ifPresent(UploadDataProcessorInbound::release);
		dataProcessor = Optional.empty();
		uploadListener = Optional.empty();

		closeReadStream();

		if (writeStream != null) {
			try {
				writeStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			writeStream = null;
		}
	}

	public ReadingThread readingThread;

	/**
	 * Starts the processor and waits on preparedSignal. It then feeds chunks and waits on
	 * processingPermit after each non-empty one, until the processor reports onReleased,
	 * onTerminated or onDeleted.
	 */
	public class ReadingThread extends Thread {
		public ReadingThread() {
			super("thread.activityLogFileProcessing");
		}

		public boolean running = true;
		/**
		 * The single initial permit lets the reader hand over one chunk beyond those the processor
		 * has confirmed.
		 */
		public final Semaphore processingPermit = new Semaphore(1);
		/**
		 * Starts at zero so run() blocks until onPrepared or onTerminated releases it.
		 */
		public final Semaphore preparedSignal = new Semaphore(0);

		@Override
		public final void run() {
			if (logLevel.isEnabled()) {
				logger.fine("Reading thread started for " + fileName);
			}
			if (!AbstractActivityLogFile.this.dataProcessor.isPresent()) {
				logger.severe("Dataprocessor not set - this should not happen!");
			}
			Preconditions.checkState(AbstractActivityLogFile.this.dataProcessor.isPresent(),
					"Data processor not set!");

			AbstractActivityLogFile.this.dataProcessor.get().start(
					new UploadDataProcessorOutbound() {

						@Override
						public void onReleased() {
							if (logLevel.isEnabled()) {
								logger.finest("Release reading semaphore...");
							}
							processingPermit.release();
						}

						@Override
						public void onUploadFinished(@Nullable String url) {
							if (logLevel.isEnabled()) {
								logger.fine("MP3 file upload finished " + url);
							}
							uploadListener.ifPresent(listener -> listener.onUploaded(url));
						}

						@Override
						public void onTerminated(Exception exception) {
							if (logLevel.isEnabled()) {
								logger.fine("Processing terminated: " + exception + ", "
										+ AbstractActivityLogFile.this.fileName);
							}

							// Wakes a reader blocked after a chunk so it can see running == false
							// and exit.
							processingPermit.release();
							preparedSignal.release(); // very important - so that we do not cause deadlock in cancellation.

							running = false;
							if (exception != null) {
								logger.severe("Processing terminated: " + exception + ": " + AbstractActivityLogFile.this.fileName);
								finishedWithError = true;
							}
							processing = false;

							closeReadStream();
						}

						@Override
						public void onDeleted() {
							// All three flags change under lock, so isIdle() never sees deleted
							// while processing is still true.
							synchronized (lock) {
								running = false;
								deleted = true;
								processing = false;
							}
							// Unblocks a reader waiting on the permit so the loop can end.
							processingPermit.release();

							markEventUploaded();
							closeReadStream();
							if (logLevel.isEnabled()) {
								logger.fine("Local file deleted. - " + file.getAbsolutePath());
							}
							// markEventUploaded deletes the file only when the event row is found.
							// This also covers a missing rowId or row.
							file.delete();
						}

						@Override
						public void onPrepared() {
							if (logLevel.isEnabled()) {
								logger.fine("Prepared for processing confirmed...");
							}
							try {
								// The read stream opens only after the processor is prepared. If
								// the file is missing, processing is cancelled and terminated, and
								// preparedSignal is still released.
								readStream = new BufferedInputStream(new FileInputStream(file));
							} catch (FileNotFoundException e) {
								logger.severe("Reader: Cannot find file - cancel"
										+ e.toString());
								dataProcessor.get().cancel();
								onTerminated(e);
							}

							preparedSignal.release();
						}
					});

			if (logLevel.isEnabled()) {
				logger.fine("Before init semaphore");
			}
			try {
				preparedSignal.acquire();
			} catch (InterruptedException ignored) {
			}
			if (logLevel.isEnabled()) {
				logger.fine("After reading semaphore");
			}

			while (running) {
				BufferedInputStream stream = readStream;
				if (stream == null) {
					continue;
				}
				int available;
				try {
					available = stream.available();
				} catch (IOException e) {
					logger.severe("Reader available() exception - " + e);
					Preconditions.checkState(false, "Should not happen");
					available = 0;
				}
				// Stops only when nothing is buffered and writing has ended. Zero bytes while
				// writing continues means more data is still to come.
				if (available == 0 && finishedWriting) {
					if (logLevel.isEnabled()) {
						logger.fine("Everything processed - processingTerminated thread");
					}
					dataProcessor.get().finish();
					running = false;
					continue;
				}
				byte[] chunk = readChunk();

				// Polls slowly (500 ms) when readChunk returned null, and quickly (5 ms) after a
				// chunk was handed over.
				int sleepTime = 500;
				boolean chunkNotEmpty = (chunk != null);
				if (chunkNotEmpty) {
					dataProcessor.get().processChunk(chunk);
					sleepTime = 5;
				}

				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					logger.severe("Interrupted exeption (5): " + e);
				}

				if (chunkNotEmpty) {
					// Wait until the processor has consumed the chunk
					try {
						processingPermit.acquire();
					} catch (InterruptedException e) {
						logger.severe("Interrupted exeption (3) " + e);
						e.printStackTrace();
					}
				}
			}
			reading = false;
			logger.info("Reading thread for " + fileName + " finished");
			if (logLevel.isEnabled()) {
				logger.fine("Reading thread terminated.");
			}
		}
	}

	@Override
	public final String toString() {
		return "AbstractActivityLogFile{" +
				"category='" + category + '\'' +
				", fileName='" + fileName + '\'' +
				", isReading=" + reading +
				", finishedWriting=" + finishedWriting +
				", finishedWithError=" + finishedWithError +
				", isProcessing=" + processing +
				'}';
	}

	/**
	 * Does nothing without rowId, or when the lookup returns no event. Otherwise the event is
	 * given fileUploaded = TRUE and the local file is removed.
	 */
	public final void markEventUploaded() {
		if (rowId != null) {
			long id = rowId;
			ActivityLogEventDao dao = eventDao;
			DbActivityLogEvent event = dao.findEvent(id);
			if (event != null) {
				event.set(BaseDbActivityLogEvent.fileUploaded, Boolean.TRUE);
				dao.database.persist(event);

				// Also delete local file now
				file.delete();
			}
		}
	}

}
