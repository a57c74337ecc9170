package com.eldalix.ttm.backend.common.core.utils;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Container that may or may not hold a non-null value.
 */
public final class OptionalValue<T> {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(OptionalValue.class, logLevel.level);
    /**
     * Shared empty instance.
     */
    public static final OptionalValue<?> EMPTY = new OptionalValue<>();

    /**
     * If non-null, the value; if null, indicates no value is present
     */
    public final T value;

    /**
     * Constructs an empty instance.
     */
    public OptionalValue() {
        this.value = null;
    }

    /**
     * If a value is present in this {@code OptionalValue}, returns the value,
     * otherwise throws {@code NoSuchElementException}.
     *
     * @return the non-null value held by this {@code OptionalValue}
     * @throws NoSuchElementException if there is no value present
     * @see OptionalValue#isPresent()
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    /**
     * Runs the action only when a value is present. When empty it does nothing apart from a
     * fine-level log in verbose mode.
     */
    public void ifPresent(Action<T> action) {
        if (value != null) {
            action.accept(value);
        } else {
            if (logLevel.isVerbose()) logger.fine("Nil optional " + this + ", action: " + action.getClass());
        }
    }

    /**
     * Return {@code true} if there is a value present, otherwise {@code false}.
     *
     * @return {@code true} if there is a value present, otherwise {@code false}
     */
    public boolean isPresent() {
        return value != null;
    }

    /**
     * Constructs an instance with the value present.
     *
     * @param value the non-null value to be present
     */
    public OptionalValue(T value) {
        // Null is rejected with NullPointerException, so an instance built with a value is always
        // present. Use the no-argument constructor for an empty one.
        this.value = Objects.requireNonNull(value);
    }


    /**
     * Indicates whether some other object is "equal to" this OptionalValue. The
     * other object is considered equal if:
     * <ul>
     * <li>it is also an {@code OptionalValue} and;
     * <li>both instances have no value present or;
     * <li>the present values are "equal to" each other via {@code equals()}.
     * </ul>
     *
     * @param obj an object to be tested for equality
     * @return {code true} if the other object is "equal to" this object
     * otherwise {@code false}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof OptionalValue)) {
            return false;
        }

        OptionalValue<?> other = (OptionalValue<?>) obj;
        // Two empty instances are equal. Type arguments are not compared, so any two instances
        // holding equal values are equal.
        return Objects.equals(value, other.value);
    }

    /**
     * Returns the hash code value of the present value, if any, or 0 (zero) if
     * no value is present.
     *
     * @return hash code value of the present value or 0 if no value is present
     */
    @Override
    public int hashCode() {
        // Consistent with equals: an empty instance hashes to 0.
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        // For example, a value of 5 prints "Optional[5]".
        return value != null
                ? String.format("Optional[%s]", value)
                : "Optional.empty";
    }

    public interface ActionWithBoolReturn<T> {
    }

    public interface Action<T> {
        void accept(T v);
    }
}
