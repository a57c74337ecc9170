package com.eldalix.ttm.backend.common.networking.video;

public interface NetworkVideoStatusCallback {
    void onStatus(NetworkVideoStatus status);
}
