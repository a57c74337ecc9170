/*
 * Splits a URI's path into its non-empty segments.
 */
package com.eldalix.ttm.backend.common.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;

public class URIUtils {

    @Nonnull
    public static List<String> splitPath(@Nonnull URI uri) {
        // Works on the decoded path. Leading, trailing and doubled slashes give empty pieces that
        // are dropped, so "/a//b/" yields [a, b] and "/" an empty list.
        return Arrays.stream(uri.getPath().split("/")).filter(m -> !m.isEmpty()).collect(Collectors.toList());
    }
}
