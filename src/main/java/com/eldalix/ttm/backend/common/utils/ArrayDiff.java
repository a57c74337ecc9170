package com.eldalix.ttm.backend.common.utils;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a base list; a Result carries a new list together with the items added and removed.
 */
public class ArrayDiff<T> {

    public final List<T> list;

    public ArrayDiff(List<T> list) {
        this.list = list;
    }

    /**
     * This is a non-static inner class, so each Result is tied to an ArrayDiff instance; all three
     * fields are ImmutableList.
     */
    public class Result {
        public final ImmutableList newList;
        public final ImmutableList added;
        public final ImmutableList removed;

        public Result(List newList, ArrayList added, ArrayList removed) {
            this.newList = ImmutableList.copyOf(newList);
            this.added = ImmutableList.copyOf(added);
            this.removed = ImmutableList.copyOf(removed);
        }

        @Override
        public String toString() {
            return "Result{" +
                    "newList=" + newList +
                    ", added=" + added +
                    ", removed=" + removed +
                    '}';
        }
    }
}
