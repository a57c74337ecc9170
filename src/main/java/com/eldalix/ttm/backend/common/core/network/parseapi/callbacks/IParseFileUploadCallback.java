/*
 * Reports a file upload: onStart when it begins, then onComplete with the uploaded file or an
 * exception.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi.callbacks;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;

public interface IParseFileUploadCallback {
    void onStart();

    void onComplete(ParseFile parseFile, ParseException exception);
}
