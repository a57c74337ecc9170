/*
 * Abstract station typed by a ReceiverToSenderStation subtype; it adds no members of its own.
 */
package com.eldalix.ttm.backend.common.tasks.stations.receiver;

import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation;

public abstract class ReceiverStation<T extends ReceiverToSenderStation> extends AbstractStation<T>  {

}
