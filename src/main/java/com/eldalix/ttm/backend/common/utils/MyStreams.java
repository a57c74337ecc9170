package com.eldalix.ttm.backend.common.utils;

import com.google.common.collect.ImmutableList;

import java.util.stream.Collector;
import java.util.stream.Collectors;

public final class MyStreams {

    /**
     * Collects with the stream API into a list first, then passes that list to ImmutableList.copyOf.
     */
    public static <T> Collector<T, ?, ImmutableList<T>> toImmutableList() {
        return Collectors.collectingAndThen(
                Collectors.toList(),
                ImmutableList::copyOf);
    }
}
