/*
 * Maps lullaby sources to and from lowercase strings. fromString throws NullPointerException for
 * null and a checked Exception for any other text, e.g. "Record".
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import java.util.Objects;

public enum LullabySource {
    LIBRARY, RECORD;

    @Override
    public String toString() {
        switch (this) {
            case LIBRARY:
                return "library";

            case RECORD:
                return "record";
        }

        // Both constants return above; this line only satisfies the compiler.
        return "";
    }

    public static LullabySource fromString(String string) throws Exception {
        switch (Objects.requireNonNull(string)) {
            case "record":
                return RECORD;

            case "library":
                return LIBRARY;

            default:
                throw new Exception("Unknown lullaby source: " + string);
        }
    }
}
