/*
 * Receives changes to whether the command editor's content can be saved.
 */
package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.google.j2objc.annotations.ObjectiveCName;

public interface CommandEditorListener {
    @ObjectiveCName("onCanSaveChanged:")
    void onCanSaveChanged(boolean canSave);
}
