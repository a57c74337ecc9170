package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

/**
 * Has no fields or methods; instances carry only their type.
 */
public class GenericFrameData {
}
