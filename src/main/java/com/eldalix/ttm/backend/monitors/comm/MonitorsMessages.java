/*
 * Wraps protobuf PbComm payloads for the monitors feature in AbstractMessage subclasses, and turns
 * incoming PbComm.Message envelopes back into those wrappers. Each wrapper keeps its payload in
 * pbMessage, and its buildMessage copies that payload into the matching oneof field of the
 * inherited pbMessageBuilder. fromPbMessage first asks CommonMessages to decode the envelope and
 * only switches on the message case when the parent returns null, so the parent's mapping wins for
 * any case it handles. Several wrappers override forceToSend, and one overrides
 * allowWhenNotConnectedStateWithSecondDevice, to return false; AbstractMessage decides what those
 * flags control.
 */
package com.eldalix.ttm.backend.monitors.comm;

import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.monitors.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.ActivityLogEventModelFactory;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.GeneralActivityLogEventModel;

import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Extends CommonMessages so the monitors message types are layered on top of the common ones, both
 * as nested wrapper classes and in the decoding switch below.
 */
public class MonitorsMessages extends CommonMessages {

    //** messages

    public static class ActivityLogUpdateMessage extends AbstractMessage<PbComm.ActivityLogUpdateMessage> {

        private static final ActivityLogEventDao dao = new ActivityLogEventDao();

        public ActivityLogUpdateMessage(PbComm.ActivityLogUpdateMessage msg) {
            super(msg);
        }

        /**
         * Any of the three events may be null, and a null one is simply not set on the builder, so
         * the field reads back as the default instance. updateNumber is always set, even when all
         * three events are null.
         */
        public ActivityLogUpdateMessage(int updateNumber, @Nullable PbComm.ActivityLogEvent toCreate, @Nullable PbComm.ActivityLogEvent toUpdate, @Nullable PbComm.ActivityLogEvent toDelete) {
            PbComm.ActivityLogUpdateMessage.Builder builder = PbComm.ActivityLogUpdateMessage.newBuilder();
            if (toCreate != null) {
                builder.setEventToCreate(toCreate);
            }
            if (toUpdate != null) {
                builder.setEventToUpdate(toUpdate);
            }
            if (toDelete != null) {
                builder.setEventToDelete(toDelete);
            }
            builder.setUpdateNumber(updateNumber);
            pbMessage = builder.build();
        }

        /**
         * Protobuf getters return the default instance for an unset message field, so that value
         * is mapped to null here. An event that was set but equals the default instance also reads
         * back as null.
         */
        @Nullable
        public PbComm.ActivityLogEvent getEventToCreate() {
            PbComm.ActivityLogEvent ret = pbMessage.getEventToCreate();
            return ret.equals(PbComm.ActivityLogEvent.getDefaultInstance()) ? null : ret;
        }

        @Nullable
        public PbComm.ActivityLogEvent getEventToDelete() {
            PbComm.ActivityLogEvent ret = pbMessage.getEventToDelete();
            return ret.equals(PbComm.ActivityLogEvent.getDefaultInstance()) ? null : ret;
        }

        @Nullable
        public PbComm.ActivityLogEvent getEventToUpdate() {
            PbComm.ActivityLogEvent ret = pbMessage.getEventToUpdate();
            return ret.equals(PbComm.ActivityLogEvent.getDefaultInstance()) ? null : ret;
        }

        /**
         * Returns true only when both a create and an update event are present and both map to
         * models whose event type is awake or sleeping. For example, a message with only a create
         * event, or with an update whose type is neither, returns false.
         */
        public boolean isAwakeSleepingUpdate() {
            PbComm.ActivityLogEvent create = getEventToCreate();
            PbComm.ActivityLogEvent update = getEventToUpdate();
            if(create != null && update != null) {
                GeneralActivityLogEventModel createModel = ActivityLogEventModelFactory.create(create);
                GeneralActivityLogEventModel updateModel = ActivityLogEventModelFactory.create(update);
                // Both factory results are null-checked before eventType is read, so an event the
                // factory cannot model makes the result false instead of throwing.
                return createModel != null && updateModel != null && createModel.eventType.isAwakeOrSleeping() && updateModel.eventType.isAwakeOrSleeping();
            }
            return false;
        }

        /**
         * The update number is returned exactly as stored in the payload, widened to long.
         */
        public long getUpdateNumber() {
            return pbMessage.getUpdateNumber();
        }

        /**
         * Places the payload into the activity log update slot of the shared outer builder; the
         * other wrappers follow the same pattern with their own slot.
         */
        @Override
        public void buildMessage() {
            pbMessageBuilder.setActivityLogUpdateMessage(pbMessage);
        }

        @Override
        public boolean forceToSend() {
            return false;
        }
    }

    public static class DataRemoteSettingsMessage extends AbstractMessage<PbComm.DataRemoteSettings> {

        public DataRemoteSettingsMessage(PbComm.DataRemoteSettings msg) {
            super(msg);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setRemoteSettings(pbMessage);
        }

        @Override
        public boolean forceToSend() {
            return false;
        }

        /**
         * Returns false for this wrapper in addition to forceToSend; it is the only wrapper in
         * this class that overrides this flag.
         */
        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    public static class AppStateMessage extends AbstractMessage<PbComm.AppStateMessage> {

        public AppStateMessage(PbComm.AppStateMessage msg) {
            super(msg);
        }

        /**
         * Builds a payload that sets only the state field.
         */
        public AppStateMessage(PbComm.AppStateMessage.AppState state) {
            pbMessage = PbComm.AppStateMessage.newBuilder().setState(state).build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setAppStateMessage(pbMessage);
        }

        public PbComm.AppStateMessage.AppState getState() {
            return pbMessage.getState();
        }
    }

    public static class VideoRecordingDidFinishMessage extends AbstractMessage<PbComm.VideoRecordingDidFinishMessage> {

        public VideoRecordingDidFinishMessage(PbComm.VideoRecordingDidFinishMessage msg) {
            super(msg);
        }

        /**
         * Only the success result carries a video preview; the interruption and failure factories
         * below leave the video field unset.
         */
        public static VideoRecordingDidFinishMessage success(PbComm.VideoPreview preview) {
            return new VideoRecordingDidFinishMessage(PbComm.VideoRecordingDidFinishMessage.newBuilder()
                    .setResult(PbComm.VideoRecordingDidFinishMessage.Result.SUCCESS)
                    .setVideo(preview)
                    .build()
            );
        }

        public static VideoRecordingDidFinishMessage interruption() {
            return new VideoRecordingDidFinishMessage(PbComm.VideoRecordingDidFinishMessage.newBuilder()
                    .setResult(PbComm.VideoRecordingDidFinishMessage.Result.INTERRUPTION)
                    .build()
            );
        }

        public static VideoRecordingDidFinishMessage failure() {
            return new VideoRecordingDidFinishMessage(PbComm.VideoRecordingDidFinishMessage.newBuilder()
                    .setResult(PbComm.VideoRecordingDidFinishMessage.Result.FAILURE)
                    .build()
            );
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setVideoRecordingDidFinishMessage(pbMessage);
        }
    }

    public static class StopCommandMessage extends AbstractMessage<PbComm.StopCommandMessage> {

        /**
         * The payload has no fields set; the STOPCOMMANDMESSAGE case of the envelope is what marks
         * the command.
         */
        public StopCommandMessage() {
            super(PbComm.StopCommandMessage.newBuilder().build());
        }

        public StopCommandMessage(PbComm.StopCommandMessage pbMessage) {
            super(pbMessage);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setStopCommandMessage(pbMessage);
        }

        @Override
        public boolean forceToSend() {
            return false;
        }
    }

    public static class CommandPlayerState extends AbstractMessage<PbComm.CommandPlayerState> {

        public CommandPlayerState(PbComm.CommandPlayerState pbMessage) {
            super(pbMessage);
        }

        /**
         * A null commandId leaves the field unset, and getCommandId then reads it back as null.
         * playing and currentTime are always written.
         */
        public CommandPlayerState(boolean isPlaying, long currentTime, @Nullable String commandId) {
            PbComm.CommandPlayerState.Builder builder = PbComm.CommandPlayerState.newBuilder()
                    .setPlaying(isPlaying)
                    .setCurrentTime(currentTime);
            if (commandId != null) {
                builder.setCommandId(commandId);
            }
            pbMessage = builder.build();
        }

        public boolean isPlaying() {
            return pbMessage.getPlaying();
        }

        public long getCurrentTime() {
            return pbMessage.getCurrentTime();
        }

        /**
         * An unset string field reads back as an empty string, so empty is mapped to null. This
         * means an id that was explicitly set to an empty string is also returned as null.
         */
        @Nullable
        public String getCommandId() {
            String ret = pbMessage.getCommandId();
            return ret.isEmpty() ? null : ret;
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setCommandPlayerState(pbMessage);
        }

        @Override
        public boolean forceToSend() {
            return false;
        }

    }

    /**
     * Holds the parent station's state payload unchanged; it has no accessors, so callers read the
     * raw payload through AbstractMessage.
     */
    public static class ParentStationStateUpdateMessage extends AbstractMessage<PbComm.ParentStationState> {

        public ParentStationStateUpdateMessage(PbComm.ParentStationState pbMessage) {
            super(pbMessage);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setParentStationStateMessage(pbMessage);
        }

    }

    /**
     * Same shape as the parent station wrapper, but it writes to the baby station slot of the
     * envelope.
     */
    public static class BabyStationStateUpdateMessage extends AbstractMessage<PbComm.BabyStationState> {

        public BabyStationStateUpdateMessage(PbComm.BabyStationState pbMessage) {
            super(pbMessage);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setBabyStationStateMessage(pbMessage);
        }

    }

    public static class LullabyPlayerStateMessage extends AbstractMessage<PbComm.LullabyPlayerStateMessage> {

        public LullabyPlayerStateMessage(PbComm.LullabyPlayerStateMessage pbMessage) {
            super(pbMessage);
        }

        /**
         * Wraps an already built player state directly.
         */
        public LullabyPlayerStateMessage(PbComm.LullabyPlayerState state) {
            pbMessage = PbComm.LullabyPlayerStateMessage.newBuilder().setState(state).build();
        }

        /**
         * Builds the nested state, then settings, then the message from the inside out. path and
         * timerSettings must not be null, because generated protobuf setters throw
         * NullPointerException on null.
         */
        public LullabyPlayerStateMessage(boolean isPlaying, long lastResumeTime, String path, PbComm.LullabyPlayerTimerSettings timerSettings) {
            pbMessage = PbComm.LullabyPlayerStateMessage.newBuilder().setState(
                    PbComm.LullabyPlayerState.newBuilder()
                            .setIsPlaying(isPlaying)
                            .setLastResumeTime(lastResumeTime)
                            .setSettings(PbComm.LullabyPlayerSettings.newBuilder()
                                    .setPath(path)
                                    .setTimerSettings(timerSettings)
                                    .build()
                            ).build()
            ).build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setLullabyPlayerStateMessage(pbMessage);
        }

    }

    //** building messages

    @Override
    public final AbstractMessage fromPbMessage(PbComm.Message msg) {
        // Common message types are decoded by the parent first; a non-null result is returned as
        // is, and this class's switch is never reached for it.
        AbstractMessage superMsg = super.fromPbMessage(msg);
        if(superMsg != null) {
            return superMsg;
        }

        AbstractMessage ret = null;

        // Each listed case wraps the matching payload getter. Any other case, including one that
        // leaves the oneof unset, matches no branch, so ret stays null and the caller receives
        // null.
        switch(msg.getMessageCase()) {
            case REMOTESETTINGS:
                ret = new DataRemoteSettingsMessage(msg.getRemoteSettings());
                break;
            case APPSTATEMESSAGE:
                ret = new AppStateMessage(msg.getAppStateMessage());
                break;
            case VIDEORECORDINGDIDFINISHMESSAGE:
                ret = new VideoRecordingDidFinishMessage(msg.getVideoRecordingDidFinishMessage());
                break;
            case STOPCOMMANDMESSAGE:
                ret = new StopCommandMessage(msg.getStopCommandMessage());
                break;
            case COMMANDPLAYERSTATE:
                ret = new CommandPlayerState(msg.getCommandPlayerState());
                break;
            case PARENTSTATIONSTATEMESSAGE:
                ret = new ParentStationStateUpdateMessage(msg.getParentStationStateMessage());
                break;
            case BABYSTATIONSTATEMESSAGE:
                ret = new BabyStationStateUpdateMessage(msg.getBabyStationStateMessage());
                break;
            // The activity log update is decoded through the payload constructor, so its update
            // number and events are taken straight from the incoming payload.
            case ACTIVITYLOGUPDATEMESSAGE:
                ret = new ActivityLogUpdateMessage(msg.getActivityLogUpdateMessage());
                break;
            case LULLABYPLAYERSTATEMESSAGE:
                ret = new LullabyPlayerStateMessage(msg.getLullabyPlayerStateMessage());
                break;
        }

        // Returns either a newly created wrapper or null; it never falls back to a default message
        // type.
        return ret;
    }

}
