package com.eldalix.ttm.backend.common.whatsnew;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Fields are final, so an instance never changes after construction.
 */
public class AppVersion {
    public final int major;
    public final int minor;
    public final int patch;

    @ObjectiveCName("init:minor:patch:")
    public AppVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Tries to parse app version in {@code major.minor.patch} format.
     * @param v App version to parse.
     * @return Parsed app version or <code>null</code> if the version is in a wrong format.
     */
    @Nullable
    public static AppVersion parse(@Nonnull String v) {
        // String.split drops trailing empty parts, so "1.2.3." still splits into three parts,
        // while "1..3" yields an empty part.
        String[] vSplit = v.split("\\.");

        if (vSplit.length != 3) {
            return null;
        }

        // Non-numeric or empty parts such as "1.x.3" throw NumberFormatException, which ends in
        // null; negative numbers such as "-1.2.3" are accepted.
        try {
            return new AppVersion(
                    Integer.parseInt(vSplit[0]),
                    Integer.parseInt(vSplit[1]),
                    Integer.parseInt(vSplit[2]));
        } catch (Exception ignore) {}
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        // Compares the "major.minor.patch" text, so parsed "01.2.3" equals new AppVersion(1, 2,
        // 3).
        return ((AppVersion) o).toString().equals(this.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
