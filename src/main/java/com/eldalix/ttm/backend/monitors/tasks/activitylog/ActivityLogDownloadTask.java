/*
 * Downloads an activity log file whose storage URL must be signed first. start parses the file
 * name, gets a signed URL, stores it in url and only then hands over to the inherited download.
 * When the name's user id matches the signed-in account, ActivityLogCloudCode signs the URL.
 * Otherwise a GetSignedUrlRpcRequest goes through the communication provider, and with no provider
 * an ActivityLogSyncTask is run instead. Each signing failure shown here is reported as
 * URLSIGNING_SERVICE_FAILED, so listeners see one error kind whichever path failed.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.network.NetworkRetryHelper;
import com.eldalix.ttm.backend.common.core.network.http.DownloadErrorEvent;
import com.eldalix.ttm.backend.common.core.network.http.CustomRetryStrategy;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskException;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;

import java.io.File;
import java.net.URL;

import javax.annotation.Nonnull;

import pb.PbComm;

public class ActivityLogDownloadTask extends DownloadTask {

    /**
     * Starts empty and is read only when start takes the non-local path; release resets it to
     * empty.
     */
    public OptionalValue<CommunicationProvider> communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;

    /**
     * The full stored name in the userId_deviceId_sessionId_uniqueId[.ext] form that
     * ActivityLogFile parses; a name that doesn't parse ends start at once with an error event.
     */
    public final String fileName;
    public final String extension;

    public ActivityLogDownloadTask(String fileName, String extension, File toFile, @Nonnull UpdateListener listener) {
        // The URL is null at construction because it is only known once signing succeeds, so the
        // inherited download must not start before url is set.
        super(null, toFile, listener, new CustomRetryStrategy(NetworkRetryHelper::getDelay));
        this.fileName = fileName;
        this.extension = extension;
        // Overrides the inherited retry limit; the delays between those retries come from
        // NetworkRetryHelper.getDelay through the strategy passed above.
        maxRetries = 4;
    }

    @Override
    public final void start() {
        ActivityLogFile file;
        // An unparseable name is reported as a signing failure because no URL can be requested for
        // it; the event reaches the listener only if one is present.
        try {
            file = new ActivityLogFile(fileName);
        } catch (ActivityLogFile.ActivityLogFileParseExeption e) {
            DownloadTaskException error = new DownloadTaskException(DownloadTaskException.Errors.URLSIGNING_SERVICE_FAILED);
            listener.ifPresent(new DownloadErrorEvent(1, error));
            return;
        }

        // Tells the listener that the URL lookup has begun; ActivityLogPlayer.Listener maps this
        // call to onDownloadStarted.
        listener.get().onFileInfoRequested();

        // Files of the signed-in account are signed by the cloud code, others over the communication provider
        final boolean canUseLocalFunctionCall = CloudAccount.getInstance().getUserId().equals(file.userId);
        if (canUseLocalFunctionCall) {
            ActivityLogCloudCode.GetSignedUrlCallback localCloudFunctionCall = new ActivityLogCloudCode.GetSignedUrlCallback() {

                @Override
                public void onError(Exception e) {
                    DownloadTaskException error = new DownloadTaskException(DownloadTaskException.Errors.URLSIGNING_SERVICE_FAILED);
                    handleError(error);
                    CrashlyticsLogger.log("getActivityLogFileUrl error " + e.toString());
                }

                @Override
                public void onUrlReceived(URL url) {
                    // The URL must be stored before super.start, which downloads from it.
                    ActivityLogDownloadTask.this.url = url;
                    ActivityLogDownloadTask.super.start();
                }
            };
            // toFileName rebuilds the name from the parsed parts, so u_d_s_x.ogg is sent
            // unchanged, but anything after a second dot is lost. The cloud path also passes the
            // extension separately, while the RPC path below sends only the name.
            ActivityLogCloudCode.requestFileUrl(file.toFileName(), extension, localCloudFunctionCall);
        } else {
            ActivityLogSyncTask task = new ActivityLogSyncTask(1, this);
            CommunicationProvider provider = communicationProvider.value;
            if (provider != null) {
                AbstractRpcRequest<PbComm.GetSignedUrlRpcRequest, CommonRpcResponses.GetSignedUrlRpcResponse> signUrlRpcRequest = new CommonRpcRequests.GetSignedUrlRpcRequest(file.toFileName());
                signUrlRpcRequest.setCallback(new IRpcRequestCallback() {
                    @Override
                    public void onResponse(AbstractRpcResponse response) {
                        CommonRpcResponses.GetSignedUrlRpcResponse signedUrlRpcResponse = (CommonRpcResponses.GetSignedUrlRpcResponse) response;
                        URL url = signedUrlRpcResponse.getSignedUrl();
                        // A response that carries no URL is treated like an RPC error.
                        if (url != null) {
                            ActivityLogDownloadTask.this.url = url;
                            ActivityLogDownloadTask.super.start();
                        } else {
                            DownloadTaskException error = new DownloadTaskException(DownloadTaskException.Errors.URLSIGNING_SERVICE_FAILED);
                            handleError(error);
                            CrashlyticsLogger.log("signUrlRpcRequest success without url");
                        }
                    }

                    @Override
                    public void onError(RpcException exception) {
                        DownloadTaskException error = new DownloadTaskException(DownloadTaskException.Errors.URLSIGNING_SERVICE_FAILED);
                        handleError(error);
                        CrashlyticsLogger.log("signUrlRpcRequest failed exception=" + exception.toString());
                    }
                });
                provider.sendRpcRequest(signUrlRpcRequest);
            } else {
                // With no communication provider, the ActivityLogSyncTask built above, which holds
                // this task, is run in place of the RPC request.
                task.run();
            }
        }
    }

    @Override
    public final void release() {
        // The inherited resources are released first; then the provider is reset to empty so this
        // task no longer refers to it.
        super.release();
        communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }
}
