/*
 * Concrete model class for requests; all behavior comes from BaseDbRequest.
 */
package com.eldalix.ttm.backend.model;

import com.eldalix.ttm.backend.database.model.BaseDbRequest;

public class DbRequest extends BaseDbRequest {
}
