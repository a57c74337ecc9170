/*
 * An Iterable of strings whose iterator method always ends in a NullPointerException.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi.originalParse;

import java.util.Iterator;

public class ParseJsonKeysIterable implements Iterable<String> {

    @Override
    public Iterator<String> iterator() {
        // Not supported.
        throw null;
    }
}
