package com.eldalix.ttm.backend.common.core.network.http;

import com.eldalix.ttm.backend.common.core.utils.OptionalValue;

/**
 * A merged download listener action. Type 1 tells a download task's listener of the error (arg).
 */
public final class DownloadErrorEvent implements OptionalValue.Action<DownloadTask.UpdateListener> {

    public final int type;

    public final Object arg;

    public DownloadErrorEvent(int type, Object arg) {
        this.type = type;
        this.arg = arg;
    }

    @Override
    public final void accept(DownloadTask.UpdateListener listener) {
        switch (this.type) {
            case 1:
                listener.onDownloadError((DownloadTaskException) this.arg);
                return;
        }
    }
}
