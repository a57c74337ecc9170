package com.eldalix.ttm.backend.common.utils;

import com.google.common.collect.ImmutableList;

import j$.util.stream.Collector;
import j$.util.stream.Collectors;

public final class MyStreams {

    /**
     * Collects with the j$ stream API into a list first, then passes that list to ImmutableList.t.
     */
    public static <T> Collector<T, ?, ImmutableList<T>> toImmutableList() {
        return Collectors.collectingAndThen(
                Collectors.toList(),
                ImmutableList::t);
    }
}
