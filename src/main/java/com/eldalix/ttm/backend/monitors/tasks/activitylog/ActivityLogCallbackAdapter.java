/*
 * One adapter serves three callback interfaces, and its kind and untyped param decide the cast and
 * the target. As a SafeListener callback, kinds 0 to 4 reach specific update or download listener
 * methods, and any other kind reports a created event. As an Action, param must be an
 * ActivityLogPlayer, and its download task receives the provider. As a Parse cloud function
 * callback, kinds 6, 7 and 8 decode signed URL, session list and entry count replies, and any
 * other kind decodes a sharing link.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.google.common.io.BaseEncoding;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskException;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.common.core.utils.DateHelper;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.history.ActivityLogFinishedSessionModel;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pb.PbComm;

public final class ActivityLogCallbackAdapter implements SafeListener.SafeListenerCallback, IParseFunctionCallback, OptionalValue.Action {
    public final int kind;
    /**
     * Its type depends on kind: a video preview, download exception, file, update message or event
     * for call, an ActivityLogPlayer for accept, and a cloud code callback for done. A mismatch
     * fails at the cast with ClassCastException.
     */
    public final Object param;

    public ActivityLogCallbackAdapter(int kind, Object param) {
        this.param = param;
        this.kind = kind;
    }

    @Override
    public void call(Object listener) {
        switch (kind) {
            case 0: {
                ActiveMonitoringSession.ActivityLogUpdateListener l = (ActiveMonitoringSession.ActivityLogUpdateListener) listener;
                l.onVideoPreview((ActivityLogVideoPreview) param);
                break;
            }
            case 1: {
                ActiveMonitoringSession.ActivityLogUpdateListener l = (ActiveMonitoringSession.ActivityLogUpdateListener) listener;
                l.onEventStarted();
                break;
            }
            // Kinds 2 and 3 cast to DownloadTask.UpdateListener, so the listener set being
            // notified must match the kind.
            case 2:
                ((DownloadTask.UpdateListener) listener).onDownloadError((DownloadTaskException) param);
                break;
            case 3:
                ((DownloadTask.UpdateListener) listener).onDownloadCompleted((File) param);
                break;
            case 4: {
                ActiveMonitoringSession.ActivityLogUpdateListener l = (ActiveMonitoringSession.ActivityLogUpdateListener) listener;
                l.onUpdateMessage((MonitorsMessages.ActivityLogUpdateMessage) param);
                break;
            }
            // Every kind other than 0 to 4 lands here, including kind 5, which
            // ActivityLogRequestRunnable uses to announce an awake event.
            default: {
                ActiveMonitoringSession.ActivityLogUpdateListener l = (ActiveMonitoringSession.ActivityLogUpdateListener) listener;
                l.onEventCreated((CurrentActivityLogEvent) param);
                break;
            }
        }
    }

    /**
     * Ignores kind. It wraps the given provider in an OptionalValue and assigns it to the player's
     * download task, replacing any earlier value.
     */
    @Override
    public void accept(Object communicationProvider) {

        ((ActivityLogPlayer) param).downloadTask.communicationProvider = new OptionalValue<>((CommunicationProvider) communicationProvider);

    }

    @Override
    public void done(JSONObject result, ParseException exception) {

        switch (kind) {
            case 6: {
                ActivityLogCloudCode.GetSignedUrlCallback callback = (ActivityLogCloudCode.GetSignedUrlCallback) param;

                // A Parse error goes straight to onError, and the result is never read.
                if (exception != null) {
                    callback.onError(exception);
                } else {
                    try {
                        // A missing "result" object or "signedUrl" string fails on the following
                        // lines, as a null dereference or as a malformed empty URL, and is
                        // reported by the catch as onError.
                        JSONObject resultJson = result.optJSONObject("result");
                        String urlStr = resultJson.optString("signedUrl");
                        callback.onUrlReceived(new URL(urlStr));
                    } catch (Exception e) {
                        callback.onError(e);
                        return;
                    }
                }
                break;
            }

            case 7: {
                ActivityLogCloudCode.LoadActivityLogCallback callback = (ActivityLogCloudCode.LoadActivityLogCallback) param;

                // Holds the decoded sessions, and is handed to onSessionsLoaded even when some
                // entries failed.
                ArrayList<ActivityLogFinishedSessionModel> sessions = new ArrayList<>();

                if (exception == null) {

                    JSONArray sessionArray;

                    try {
                        // A missing or non-array "result" ends the call with onError and no
                        // onSessionsLoaded, unlike failures of single entries below.
                        sessionArray = result.getJSONArray("result");
                    } catch (JSONException e) {
                        callback.onError(e);
                        return;
                    }

                    for (int i = 0; i < sessionArray.length(); i++) {
                        JSONObject sessionJson = sessionArray.optJSONObject(i);
                        try {
                            String objectId = sessionJson.optString("objectId");

                            // Each entry's "pbData" is base64 text decoded into a protobuf
                            // ActivityLogSession. Bad base64 or bad protobuf bytes throw into the
                            // per-entry catch.
                            byte[] bytes = BaseEncoding.base64().decode(sessionJson.optString("pbData"));

                            PbComm.ActivityLogSession activityLogSession = PbComm.ActivityLogSession.parseFrom(bytes);

                            ActivityLogFinishedSessionModel session = new ActivityLogFinishedSessionModel(objectId, activityLogSession);

                            // Sharing details are set only when both keys are present. The expiry
                            // comes from the "iso" string of the nested "shareableUntil" object.
                            if (sessionJson.has("shareableKey") && sessionJson.has("shareableUntil")) {
                                String key = sessionJson.getString("shareableKey");
                                String untilIso = sessionJson.getJSONObject("shareableUntil").getString("iso");
                                Date until = DateHelper.parseDate(untilIso);

                                session.shareUrl = key;
                                session.shareExpiry = until;
                            }

                            sessions.add(session);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(e);
                        }
                    }
                    callback.onSessionsLoaded(sessions);
                } else {
                    callback.onError(exception);
                }
                break;
            }

            case 8: {
                ActivityLogCloudCode.ActivityLogEntriesCountCallback callback = (ActivityLogCloudCode.ActivityLogEntriesCountCallback) param;

                if (exception != null) {
                    callback.onError(exception);
                } else {
                    try {
                        // getInt throws when "result" is missing or not numeric, so the reply
                        // becomes onError instead of a count.
                        int count = result.getInt("result");
                        callback.onCountReceived(count);
                    } catch (JSONException e) {
                        callback.onError(e);
                        return;
                    }
                }
                break;
            }

            // Any kind not handled above is read as a sharing reply. Here both "shareableKey" and
            // "shareableUntil" are required, and a missing one reports onError.
            default: {
                ActivityLogCloudCode.ActivityLogSharingCallback callback = (ActivityLogCloudCode.ActivityLogSharingCallback) param;

                if (exception != null) {
                    callback.onError(exception);
                } else {
                    try {

                        JSONObject resultJson = result.getJSONObject("result");

                        String key = resultJson.getString("shareableKey");
                        String untilStr = resultJson.getJSONObject("shareableUntil").getString("iso");
                        Date until = DateHelper.parseDate(untilStr);

                        callback.onSharingLinkReceived(key, until);
                    } catch (Exception e) {
                        callback.onError(e);
                        return;
                    }
                }
                break;
            }
        }

    }
}
