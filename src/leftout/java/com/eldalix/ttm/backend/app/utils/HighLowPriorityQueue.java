/*
 * Holds values in a thread-safe priority queue ordered first by priority level and then by
 * insertion order, so items of equal priority come out first in, first out. release empties the
 * queue.
 */
package com.eldalix.ttm.backend.app.utils;

import com.eldalix.ttm.backend.core.interfaces.ManualRelease;

import java.util.Objects;
import java.util.concurrent.PriorityBlockingQueue;

public class HighLowPriorityQueue<T> implements ManualRelease {
    /**
     * Shared by every Item of every queue and incremented under the class lock, so each Item gets
     * a distinct order number.
     */
    public static long sequence = 0L;

    public static enum Priority{
        ULTRA,
        HIGH,
        LOW
    }

    public static class Item<T> implements Comparable {
        public final T value;
        public Priority priority;
        public final long order;

        public Item(T value, Priority priority) {
            this.value = value;
            this.priority = priority;
            synchronized (HighLowPriorityQueue.class) {
                this.order = sequence++;
            }
        }

        @Override
        public int compareTo(Object o) {
            Item other = (Item)o;

            if (other.priority.ordinal() == priority.ordinal() && other.order == order)
                return 0;

            // Lower ordinal wins, so ULTRA comes before HIGH and HIGH before LOW. For this HIGH
            // item (order 5) against another LOW item (order 3), the other's ordinal 2 is above 1,
            // giving -1, so this item comes first. At equal priority the smaller order comes
            // first.
            if (other.priority.ordinal() > priority.ordinal() ||
                    other.priority.ordinal() >= priority.ordinal() && other.order > order) {
                return -1;
            }
            return 1;
        }

        @Override
        public boolean equals(Object o) {
            // Equality and hash use only the value, so two items holding the same value count as
            // equal whatever their priority or order.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Item<?> item = (Item<?>) o;
            return Objects.equals(value, item.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(value);
        }

        @Override
        public String toString() {
            return "Item{" +
                    "obj=" + value +
                    ", priority=" + priority +
                    ", order=" + order +
                    '}';
        }
    }

    public final PriorityBlockingQueue<Item<T>> queue = new PriorityBlockingQueue<>();

    public Item<T> peek() {
        synchronized (queue) {
            return queue.peek();
        }
    }

    @Override
    public void release() {
        synchronized (this.queue) {
            this.queue.clear();
        }
    }

}
