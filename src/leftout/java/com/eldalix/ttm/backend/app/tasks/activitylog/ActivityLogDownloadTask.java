/*
 * Downloads an activity-log file after first obtaining a signed URL for it. The task is created
 * with no URL and up to four retries. start parses the file name, tells the listener that file
 * info is requested, and then chooses how to get the URL. When a URL arrives, startDownload or
 * startDownloadFromRpc runs the plain DownloadTask start. Failures go to handleError or are posted
 * to the listener as a DownloadErrorAction.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import a.DownloadErrorAction;

import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.core.network.http.CustomRetryStrategy;
import com.eldalix.ttm.backend.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.core.network.http.DownloadTaskException;
import com.eldalix.ttm.backend.core.utils.OptionalValue;

import j0.NightLightCheckTask;

import java.io.File;
import java.net.URL;

import javax.annotation.Nonnull;

import l.LogInWithOtpCallback;

import m1.RetryIntervals;

public class ActivityLogDownloadTask extends DownloadTask {

	public final String fileName;
	public final String fileExtension;
	/**
	 * Empty until a provider is set; release resets it to empty. start reads its value to choose
	 * the route used when the file belongs to another user.
	 */
	public OptionalValue<CommunicationProvider> communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
	public static final int defaultValue = 0;

	public ActivityLogDownloadTask(String fileName, String fileExtension, File destination, @Nonnull UpdateListener updateListener) {
		// The superclass gets null as the URL and a retry strategy using RetryIntervals.DEFAULT.
		// start fills in url before the actual download begins.
		super(null, destination, updateListener, new CustomRetryStrategy(RetryIntervals.DEFAULT));
		this.fileName = fileName;
		this.fileExtension = fileExtension;
		this.maxRetries = 4;
	}

	@Override
	public void release() {
		super.release();
		communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
	}

	@Override
	public void start() {
		ActivityLogFile logFile;
		try {
			// A name that does not split into exactly four underscore parts fails here. The error
			// is then posted to the listener, and no download starts.
			logFile = new ActivityLogFile(fileName);
		} catch (ActivityLogFile.ActivityLogFileParseExeption e) {
			DownloadTaskException downloadTaskException = new DownloadTaskException(DownloadTaskException.Errors.URLSIGNING_SERVICE_FAILED);
			listener.post(new DownloadErrorAction(downloadTaskException, 2));
			return;
		}

		// The listener hears onFileInfoRequested only after the name has parsed, so a bad name
		// never triggers it.
		listener.get().onFileInfoRequested();

		// The user part of the file name is compared to the account's user id. On a match, the
		// cloud signs the URL. Otherwise the communication provider is used when present, and
		// NightLightCheckTask runs when it is not.
		if (logFile.isOwnedBy(CloudAccount.getCurrentAccount().getUserId())) {
			ActivityLogCloudCode.getSignedUrl(logFile.toFileName(), fileExtension, new ActivityLogCloudCode.GetSignedUrlCallback() {
				@Override
				public void onSuccess(URL signedUrl) {
					url = signedUrl;
					ActivityLogDownloadTask.startDownload(ActivityLogDownloadTask.this);
				}

				@Override
				public void onFailure(Exception exception) {
					DownloadTaskException downloadTaskException = new DownloadTaskException(DownloadTaskException.Errors.URLSIGNING_SERVICE_FAILED);
					handleError(downloadTaskException);
					CrashlyticsLogger.log("getActivityLogFileUrl error " + exception.toString());
				}
			});
		} else {
			OptionalValue<CommunicationProvider> provider = communicationProvider;
			LogInWithOtpCallback withProvider = new LogInWithOtpCallback(this, logFile);
			NightLightCheckTask withoutProvider = new NightLightCheckTask(this);
			// The provider's value is read once. When it is set, LogInWithOtpCallback receives it
			// together with the parsed file; otherwise NightLightCheckTask runs with only the
			// task.
			Object value = provider.value;
			if (value != null) {
				withProvider.accept(value);
			} else {
				withoutProvider.run();
			}
		}
	}

	/**
	 * Both static entry points run the superclass start through the private startSuper.
	 * ActivityLogDownloadTask$2 calls the RPC variant after it stores the signed URL.
	 */
	public static void startDownload(ActivityLogDownloadTask task) {
		task.startSuper();
	}

	public static void startDownloadFromRpc(ActivityLogDownloadTask task) {
		task.startSuper();
	}

	/**
	 * start() is overridden to fetch a URL first, so the inherited download start is reachable
	 * only through this bridge.
	 */
	private void startSuper() {
		super.start();
	}
}
