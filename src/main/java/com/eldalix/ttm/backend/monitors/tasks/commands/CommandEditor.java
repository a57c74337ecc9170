/*
 * Holds the state of a command being created or edited: its name, icon, colour and recorded audio.
 * Built from a stored command, it copies that command's fields and restores the audio from the
 * stored JSON and the local file in the audio folder. Built empty, it starts with STAY, ORANGE and
 * no command. Once audio is ready, it schedules a check of whether saving is possible on the main
 * thread.
 */
package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.eldalix.ttm.backend.common.audioeditor.AudioEditor;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;

import javax.annotation.Nonnull;

import callbacks.CanSaveCheckTask;

public class CommandEditor extends AudioEditor {
    public final CommandsDao commandsDao = new CommandsDao();
    public final CommandsCloudCode commandsCloudCode = new CommandsCloudCode();
    public final FileManager fileManager = new FileManager();

    public WeakMainThreadListener<CommandEditorListener> listener = new WeakMainThreadListener<>();


    public CommandEditor() {
        super();
    }

    public CommandEditor(@Nonnull final DbCommand command) {
        super();
        this.command = command;
        this.name = command.get(BaseDbCommand.name);
        this.icon = command.getIcon();
        this.color = command.getColor();

        final String audioJson = command.get(BaseDbCommand.parseAudioFileJson);
        final String audioFileName = command.getAudioFileName();
        restore(audioJson, FileManager.getInstance().getFile(audioFileName, "audio"));
    }

    /**
     * Java runs these initialisers right after super(), so the copying constructor's assignments
     * replace them. command stays null for a new command, which EditCommandCallbackWrapper uses to
     * log creations.
     */
    public DbCommand command = null;
    public String name;
    public CommandIcon icon = CommandIcon.STAY;
    public CommandColor color = CommandColor.ORANGE;

    @Override
    public void onAudioFileReady() {
        // Saving is possible once an audio file exists and recording has stopped.
        PlatformThreading.runOnMainThread(new CanSaveCheckTask(this));
    }

    @Override
    public String getFileName() {
        return "commandAudio.ogg";
    }

    @Override
    public void release() {
        super.release();
        this.listener.release();
    }

    public interface EditCommandCallback {
        void onSuccess(@Nonnull final DbCommand command);
        void onError(@Nonnull final Exception error);
    }
}
