/*
 * Pushes the editor's current can-save state to each registered listener by notifying them with a
 * type-3 LullabyQueryCallback.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

public final class LullabyLoadTask implements Runnable {
    public final LullabyEditor editor;

    public LullabyLoadTask(LullabyEditor lullabyEditor) {
        this.editor = lullabyEditor;
    }

    @Override
    public final void run() {
        editor.listeners.notifyListeners(new LullabyQueryCallback(3, editor));
    }
}
