package com.eldalix.ttm.backend.common.audio;

/**
 * Marks the players of recorded audio (Ogg files, activity log recordings).
 */
public interface PlayerInterface {
}
