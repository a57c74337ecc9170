/*
 * Platform abstraction that FileManager uses to map a file extension to its directory path and
 * base URL, and to open a stored file, named without its extension, as a possibly null stream.
 */
package com.eldalix.ttm.backend.common.core.files;

import com.google.j2objc.annotations.ObjectiveCName;

import java.io.InputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IFileSystem {
    @Nonnull
    @ObjectiveCName("getDirectoryPath:")
    String getDirectoryPath(@Nonnull String fileExtension);

    @Nullable
    @ObjectiveCName("openStream:file:")
    InputStream openStream(@Nonnull String fileExtension, @Nonnull String fileNameWithoutExtension);

    @Nonnull
    @ObjectiveCName("getBaseUrl:")
    String getBaseUrl(@Nonnull String fileExtension);
}
