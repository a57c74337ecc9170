package com.eldalix.ttm.backend.common.video;

/**
 * How the received video arrives, judged from its frame rate.
 */
public enum VideoCondition {
    OK,
    SLOW,
    NOT_INCOMING
}
