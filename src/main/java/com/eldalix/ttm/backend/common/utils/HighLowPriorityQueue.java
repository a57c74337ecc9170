/*
 * Keeps values in a PriorityBlockingQueue ordered by priority, ULTRA before HIGH before LOW, and
 * then by insertion order. Each value is wrapped in an Item stamped with a global sequence number.
 * Item equality looks only at the value, so adding a value that is already queued fails whatever
 * its priority. Every public operation locks the queue object; peek reads the head without
 * removing it, and release clears everything.
 */
package com.eldalix.ttm.backend.common.utils;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;

import java.util.Objects;
import java.util.concurrent.PriorityBlockingQueue;

public class HighLowPriorityQueue<T> implements ManualRelease {

    public static enum Priority {
        ULTRA,
        HIGH,
        LOW,
    }

    /**
     * Shared by all queue instances and advanced under the class lock, so sequence numbers are
     * unique across queues.
     */
    public static long counter = 0;

    public static class Item<T> implements Comparable {
        public final T value;
        public Priority priority;
        public final long sequence;

        public Item(T value, Priority priority) {
            this.value = value;
            this.priority = priority;

            synchronized (HighLowPriorityQueue.class) {
                this.sequence = counter++;
            }
        }

        @Override
        public int compareTo(Object other) {
            Item otherItem = (Item)other;

            // Lower ordinal sorts first; at equal priority the smaller sequence sorts first, and 0
            // comes only for the same priority and sequence. Example: this HIGH seq 5 against LOW
            // seq 2 gives -1, so HIGH is ahead; HIGH 5 against HIGH 7 also gives -1.
            return (otherItem.priority.ordinal() == priority.ordinal() && otherItem.sequence == sequence) ? 0 : (otherItem.priority.ordinal() > priority.ordinal() || (otherItem.priority.ordinal() >= priority.ordinal() && otherItem.sequence > sequence) ? -1 : 1);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if ((obj == null) || (getClass() != obj.getClass())) return false;

            Item<T> item = (Item<T>) obj;
            // Priority and sequence are ignored, so two Items with the same value are equal.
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
                    ", order=" + sequence +
                    '}';
        }

    }

    public final PriorityBlockingQueue<Item<T>> queue = new PriorityBlockingQueue<>();

    public void add(T value, Priority priority) {
        synchronized (queue) {
            Item item = new Item<>(value, priority);

            // contains uses Item.equals, so the same value at another priority is also rejected
            // with IllegalStateException. The counter has already advanced for the rejected item.
            Preconditions.checkState(!queue.contains(item), "Already there - " + item);

            queue.add(item);
        }
    }

    public boolean isEmpty() {
        synchronized (queue) {
            return queue.isEmpty();
        }
    }

    public Item<T> peek() {
        synchronized (queue) {
            // Returns the highest-priority item without removing it, or null when empty.
            return queue.peek();
        }
    }

    @Override
    public void release() {
        synchronized (queue) {
            queue.clear();
        }
    }

    @Override
    public String toString() {
        return "HighLowPriorityQueue{" +
                "items=" + queue +
                '}';
    }
}
