package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

/**
 * Has no fields or methods; instances carry only their type.
 */
public class GenericFrameData {
}
