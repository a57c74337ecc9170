/*
 * Represents a video activity-log event whose media files carry the mp4 extension. Its thumbnail
 * URLs are fetched as two chained requests, the jpg URL first and then the webp URL, and both
 * results go to one callback.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog.detail;

import com.eldalix.ttm.backend.monitors.tasks.activitylog.GetUrlCallback;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

public class VideoActivityLogEventModel extends MediaActivityLogEventModel {

    public VideoActivityLogEventModel(PbComm.ActivityLogEvent event) {
        super(event);
    }

    @Override
    public final String getFileExtension() {
        return "mp4";
    }

    public interface GetVideoNotificationThumbnailUrlsCallback {
        void onThumbnailUrls(@Nullable String thumbJpgUrl, @Nullable String thumbWebpUrl);
    }

    /**
     * The webp request starts only after the jpg URL arrives. A jpg failure reports (null, null)
     * without trying webp. A webp failure still passes the jpg URL with a null webp URL.
     */
    public final void loadThumbnailUrls(final @Nonnull GetVideoNotificationThumbnailUrlsCallback callback) {
        getFileUrl("thumbnail", "jpg", new GetUrlCallback() {
            @Override public final void onError(@Nonnull Exception error) { callback.onThumbnailUrls(null, null); }

            @Override public final void onUrlReceived(@Nonnull final String jpgUrl) {
                getFileUrl("thumbnail", "webp", new GetUrlCallback() {
                    @Override public final void onError(@Nonnull Exception error) { callback.onThumbnailUrls(jpgUrl, null); }
                    @Override public final void onUrlReceived(@Nonnull String webpUrl) { callback.onThumbnailUrls(jpgUrl, webpUrl); }
                });
            }
        });
    }
}
