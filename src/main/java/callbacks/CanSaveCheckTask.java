package callbacks;

import com.eldalix.ttm.backend.monitors.tasks.commands.CommandEditor;

/**
 * Run on the main thread after a command editor's recording changed: its listener hears whether
 * the command can be saved (it has audio and is not recording).
 */
public final class CanSaveCheckTask implements Runnable {
    public final CommandEditor editor;

    public CanSaveCheckTask(CommandEditor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        editor.listener.notifyListeners(l -> l.onCanSaveChanged(editor.audioFile != null && !editor.recorder.recording));
    }
}
