/*
 * Told whether the editor's changes can currently be saved.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.google.j2objc.annotations.ObjectiveCName;

public interface LullabyEditorListener {
    @ObjectiveCName("onCanSaveChanged:")
    void onCanSaveChanged(boolean canSave);
}
