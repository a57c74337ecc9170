/*
 * Handles the reply to the signed-URL RPC for an ActivityLogDownloadTask. A reply that carries a
 * URL stores it on the task and starts the download. A failed RPC and a reply without a URL both
 * become a DownloadTaskException with URLSIGNING_SERVICE_FAILED, passed to the task's handleError
 * and followed by a Crashlytics log line that names the case.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.core.network.http.DownloadTaskException;

import java.net.URL;

public class ActivityLogDownloadTask$2 implements IRpcRequestCallback {
    public final ActivityLogDownloadTask task;

    public ActivityLogDownloadTask$2(ActivityLogDownloadTask activitylogdownloadtask) {
        task = activitylogdownloadtask;
    }

    @Override
    public void onFailure(RpcException rpcexception) {
        DownloadTaskException downloadtaskexception = new DownloadTaskException(com.eldalix.ttm.backend.core.network.http.DownloadTaskException.Errors.URLSIGNING_SERVICE_FAILED);
        task.handleError(downloadtaskexception);
        CrashlyticsLogger.log((new StringBuilder()).append("signUrlRpcRequest failed exception=").append(rpcexception.toString()).toString());
    }

    @Override
    public void onSuccess(AbstractRpcResponse abstractrpcresponse) {
        // The cast means this callback fits only a signed-URL request; any other response type
        // throws here.
        URL signedUrl = ((RpcResponses.GetSignedUrlRpcResponse) abstractrpcresponse).getSignedUrl();
        if (signedUrl != null) {
            // The URL is stored on the task before startDownloadFromRpc runs the superclass start.
            task.url = signedUrl;
            ActivityLogDownloadTask.startDownloadFromRpc(task);
            return;
        } else {
            DownloadTaskException downloadtaskexception = new DownloadTaskException(com.eldalix.ttm.backend.core.network.http.DownloadTaskException.Errors.URLSIGNING_SERVICE_FAILED);
            task.handleError(downloadtaskexception);
            CrashlyticsLogger.log("signUrlRpcRequest success without url");
            return;
        }
    }
}
