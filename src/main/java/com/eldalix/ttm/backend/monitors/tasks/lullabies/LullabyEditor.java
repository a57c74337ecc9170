/*
 * Edits the audio of a recorded lullaby on top of AudioEditor. The lullaby constructor accepts
 * only RECORD lullabies. It copies the name and restores the audio from the stored parse-file JSON
 * and the local file. When the audio file is ready, a LullabyLoadTask is posted to the main
 * thread. release frees the base editor before the listeners.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.audioeditor.AudioEditor;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbLullaby;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;

import java.io.File;

import javax.annotation.Nonnull;

public class LullabyEditor extends AudioEditor {

    public String name;

    public DbLullaby editedLullaby;

    public WeakMainThreadListener<LullabyEditorListener> listeners = new WeakMainThreadListener<>();

    public LullabiesDao lullabiesDao = new LullabiesDao();

    /**
     * Leaves editedLullaby, name and the restored audio unset.
     */
    public LullabyEditor() {
    }

    @ObjectiveCName("init")
    public LullabyEditor(@Nonnull DbLullaby lullaby) {
        super();

        // Preconditions.checkState throws IllegalStateException for a LIBRARY lullaby, before any
        // field is set.
        Preconditions.checkState(lullaby.getSource() == LullabySource.RECORD, "You can edit only RECORD lullabies!");
        this.name = lullaby.get(BaseDbLullaby.name);
        this.editedLullaby = lullaby;

        File audioFile = LullabiesUtils.getAudioFile(lullaby);
        // Both the stored parse-file JSON and the local file path are given to restore.
        restore(lullaby.get(BaseDbLullaby.audioParseFileJson), audioFile);
    }

    @Override
    public String getFileName() {
        return "lullabyAudio.ogg";
    }

    @Override
    public long getInitialPosition() {
        // The initial position is a fixed 180000.
        return 180000L;
    }

    @Override
    public void onAudioFileReady() {
        PlatformThreading.runOnMainThread(new LullabyLoadTask(this));
    }

    @Override
    public void release() {
        super.release();
        this.listeners.release();
    }

}
