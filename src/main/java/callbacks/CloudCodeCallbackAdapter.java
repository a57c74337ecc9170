package callbacks;

import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.DeviceSyncState;
import com.eldalix.ttm.backend.common.tasks.devices.DevicesCloudCode;

import java.util.Map;

import org.json.JSONObject;

/**
 * A merged callback; what it does follows what it is built with (target). With a
 * CloudAccountSyncManager it is the sync state's answer: the items not yet synced on this device
 * are synced now. With such a sync state callback it reads getSyncState's answer for it. With a
 * message (the command player's state) it sends the message through the communication provider.
 */
public final class CloudCodeCallbackAdapter implements DevicesCloudCode.GetSyncStateCallback, IParseFunctionCallback,
        OptionalValue.Action<CommunicationProvider> {
    public final Object target;

    public CloudCodeCallbackAdapter(Object target) {
        this.target = target;
    }

    @Override
    public void onSyncStateResult(DeviceSyncState syncState, Exception exception) {
        if (syncState != null) {
            for (Map.Entry<CloudAccountSyncItem, Boolean> itemState : syncState.itemStates.entrySet()) {
                if (!itemState.getValue()) {
                    ((CloudAccountSyncManager) target).syncItem(itemState.getKey(), null);
                }
            }
        }
    }

    @Override
    public void done(JSONObject result, ParseException e) {
        DevicesCloudCode.GetSyncStateCallback callback = (DevicesCloudCode.GetSyncStateCallback) target;
        if (e != null) {
            callback.onSyncStateResult(null, e);
            return;
        }
        try {
            callback.onSyncStateResult(DeviceSyncState.fromJson(result.getJSONObject("result")), null);
        } catch (Exception exception) {
            callback.onSyncStateResult(null, exception);
        }
    }

    @Override
    public void accept(CommunicationProvider provider) {
        provider.sendMessage((AbstractMessage) target);
    }
}
