package com.eldalix.ttm.backend.common.core.network.parseapi.callbacks;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseObject;

public interface IParseObjectOperationCallback {
    /**
     * The exception is null when the server accepted the operation.
     */
    void onComplete(ParseObject object, ParseException exception);
}
