/*
 * Maps buffer positions to data types using a Guava TreeRangeMap, tagging spans on write and
 * removing them on read.
 */
package com.eldalix.ttm.backend.common.audio.utils;

import com.google.common.collect.Range;
import com.google.common.collect.RangeMap;
import com.google.common.collect.TreeRangeMap;

import java.util.Objects;

import javax.annotation.Nonnull;

public class RangeContainer {
		/**
		 * Marker for untyped data; equality compares only value, so any DataType with value -1
		 * equals it.
		 */
		public static final RangeContainer.DataType UNTYPED = new RangeContainer.DataType(-1, false);

		public static class DataType {
			public final int value;
			public final boolean wholeRange;

			public DataType(int value, boolean wholeRange) {
				this.value = value;
				this.wholeRange = wholeRange;
			}

			@Override
			public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;
				DataType dataType = (DataType) o;
				return value == dataType.value;
			}

			@Override
			public int hashCode() {
				return Objects.hash(value);
			}

			@Override
			public String toString() {
				return "DataType{" +
						"type=" + value +
						'}';
			}
		}

		public static class DataTypeWrapper {
			public RangeContainer.DataType type = UNTYPED;
		}

		public final RangeMap<Integer, DataType> ranges = TreeRangeMap.create();

		// Returns the type at start (or at the last position when it does not cover the whole range) and removes the range
		@Nonnull
		public DataType removeAndGetType(int start, int length) {
			Range<Integer> range = Range.closedOpen(start, start + length);
			RangeContainer.DataType v = ranges.get(start);
			// With no tag at the start position, the method returns UNTYPED and removes nothing.
			if (v == null) {
				return UNTYPED;
			}
			if (!v.wholeRange) {
				// With positions 0 to 3 tagged A (not wholeRange) and 4 to 7 tagged B, start 2
				// with length 4 returns B, the tag at position 5.
				v = ranges.get(start + length - 1);
			}
			ranges.remove(range);
			return v;
		}

		public void setType(int start, int length, DataType dataType) {
			// put replaces any overlapping tags the span already had.
			ranges.put(Range.closedOpen(start, start + length), dataType);
		}

	}
