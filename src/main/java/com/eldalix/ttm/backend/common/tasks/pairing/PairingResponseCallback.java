/*
 * Handles the completion of two different asynchronous operations, chosen by kind, using untyped
 * fields that each branch casts to its own types. Kind 0 completes a pairing request on the sender
 * side and tells sender listeners whether it failed or succeeded. Any other kind completes a
 * command deletion on the server: on success it removes local traces of the command and then
 * reports the outcome. In both branches a null exception means success.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotion;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.monitors.app.MonitorsCloudAccountSyncItemsConfiguration;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandsDao;
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandsDidChangeNotification;
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandsManager;

import java.io.File;
import java.util.HashMap;

public final class PairingResponseCallback implements ErrorCallback {

    public final int kind;

    public final ManualRelease owner;
    /**
     * Kind 0 expects a DeviceType here; other kinds expect the command's server id as a String.
     */
    public final Object argument1;
    /**
     * Kind 0 expects a RequestPairingResponseMessage here; other kinds expect the DbCommand.
     */
    public final Object argument2;
    /**
     * Kind 0 expects a PairingDevice here; other kinds expect the caller's ErrorCallback.
     */
    public final Object argument3;

    public PairingResponseCallback(ManualRelease owner, Object argument1, Object argument2, Object argument3, int kind) {
        this.kind = kind;

        this.owner = owner;
        this.argument1 = argument1;
        this.argument2 = argument2;
        this.argument3 = argument3;
    }

    @Override
    public final void onError(Exception e) {
        switch (this.kind) {
            case 0: {
                PairingRequestSender sender = (PairingRequestSender) owner;
                DeviceType type = (DeviceType) argument1;
                CommonMessages.RequestPairingResponseMessage response = (CommonMessages.RequestPairingResponseMessage) argument2;
                PairingDevice device = (PairingDevice) argument3;
                WeakMainThreadListener<PairingRequestSenderListener> listeners = sender.listeners;
                if (e != null) {
                    // Error notifier kind 3 reaches its default branch, so listeners get
                    // onPairingNotPossible with FAILED.
                    listeners.notifyListeners(new PairingSenderErrorNotifier(sender, type, 3));
                } else {
                    // The promotion in the response is parsed first, so the result notifier can
                    // pass it to listeners along with the response and the device.
                    Promotion promotion = PairingRequestSender.parsePromotion(null, response.getPromotion());
                    listeners.notifyListeners(new PairingSenderResultNotifier(sender, response, device, promotion, 2));
                }
                return;
            }
            default: {
                CommandsManager manager = (CommandsManager) owner;
                String commandId = (String) argument1;
                DbCommand command = (DbCommand) argument2;
                ErrorCallback callback = (ErrorCallback) argument3;
                if (e == null) {
                    CommandsDao dao = manager.commandsDao;
                    // Deletes every local row whose serverId equals the id the server confirmed.
                    dao.database.deleteWhere(DbCommand.class, BaseDbCommand.serverId.eq(commandId));
                    // A command's audio lives under the "audio" name in the file manager; the file
                    // is deleted only when getFile returns one.
                    File audioFile = manager.fileManager.getFile(command.getAudioFileName(), "audio");
                    if (audioFile != null) {
                        audioFile.delete();
                    }
                    // A sync request for the commands item follows, and then a change notification
                    // on the event bus, so observers reload after the local state has changed.
                    CloudAccountSyncManager.instance.sendSyncRequest(MonitorsCloudAccountSyncItemsConfiguration.commandsSyncItem);
                    MonitorComm.eventBus.post(new CommandsDidChangeNotification());
                    AnalyticsEventLogger logger = AnalyticsEventLogger.getInstance();
                    // The count is taken after the delete, so deleting one of five commands logs
                    // 4.
                    Integer commandsCount = dao.getAllCommands().size();
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("commands_count", commandsCount);
                    logger.logEventWithParams("command_deleted", properties);
                }
                // The caller's callback runs on both paths and gets null on success, the same
                // convention this class follows.
                callback.onError(e);
                return;
            }
        }
    }
}
