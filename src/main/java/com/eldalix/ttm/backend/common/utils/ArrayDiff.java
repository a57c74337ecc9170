/*
 * Holds a list for diffing and, in Result, immutable copies of a new list and of the added and
 * removed items. Result only copies the lists it is given; no comparison is computed here.
 */
package com.eldalix.ttm.backend.common.utils;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class ArrayDiff<T> {

    /**
     * Both fields refer to the list passed in; neither is a copy.
     */
    public final List<T> list;
    public final List<T> items;

    public ArrayDiff(List<T> list) {
        this.list = list;
        this.items = list;
    }

    /**
     * A static nested class, built by callers without an ArrayDiff instance; its fields are
     * ImmutableList (all is a second name of newList).
     */
    public static class Result {
        public final ImmutableList newList;
        public final ImmutableList added;
        public final ImmutableList removed;
        public final ImmutableList all;

        /**
         * Each argument goes through ImmutableList.copyOf, so later changes to the source lists
         * are not seen, and a null element makes the copy fail.
         */
        public Result(List newList, List added, List removed) {
            this.newList = ImmutableList.copyOf(newList);
            this.all = this.newList;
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
