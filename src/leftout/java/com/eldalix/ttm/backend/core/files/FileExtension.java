package com.eldalix.ttm.backend.core.files;

public final class FileExtension {
}
