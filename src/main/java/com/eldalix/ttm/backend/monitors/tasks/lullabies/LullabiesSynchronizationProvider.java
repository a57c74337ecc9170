/*
 * Brings the local lullaby table in line with the account's cloud lullabies. A list arrives either
 * through execute, which calls the getLullabies cloud function, or through onResult with a JSON
 * object; both store it in lullabies and call deleteMatchingLullabies. That removes rows and audio
 * files absent from the list, then syncNextLullaby consumes the list item by item, saving each and
 * completing the future once the list is empty.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.JSONObjectSynchronizationProvider;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.SynchronizationProvider;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.monitors.app.MonitorsCloudAccountSyncItemsConfiguration;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbLullaby;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LullabiesSynchronizationProvider implements SynchronizationProvider, JSONObjectSynchronizationProvider {
    public ArrayList<ParseLullaby> lullabies;
    public LullabiesDao dao;
    /**
     * Set by execute and left alone by onResult, so completion happens only when a future has been
     * stored.
     */
    public SettableFuture future;

    public LullabiesSynchronizationProvider() {
        this.dao = new LullabiesDao();
        this.lullabies = new ArrayList<>();
    }

    @Override
    public CloudAccountSyncItem getSyncItem() {
        return MonitorsCloudAccountSyncItemsConfiguration.lullabiesSyncItem;
    }

    @Override
    public void onResult(JSONObject jsonResult) {
        try {
            JSONArray jsonList = jsonResult.getJSONArray(MonitorsCloudAccountSyncItemsConfiguration.lullabiesSyncItem.getServerValue());
            lullabies = ParseLullaby.parseList(jsonList);
            deleteMatchingLullabies();
        } catch (JSONException e) {
            // A missing key or unreadable array is only printed: nothing is deleted or saved and
            // the future is not completed.
            e.printStackTrace();
        }
    }

    @Override
    public void execute(SettableFuture future) {
        this.future = future;
        LullabiesSyncListCallback callback = new LullabiesSyncListCallback(this);
        ParseCloud.callFunction("getLullabies", null, new LullabyQueryCallback(1, callback), true);
    }

    /**
     * Removes stored lullabies whose serverId is not in the cloud list, along with their audio
     * files. Example: cloud ids a and b, stored a and c: the row and file for c go, and a stays to
     * be updated.
     */
    public final void deleteMatchingLullabies() {
        ArrayList<String> cloudIdentifiers = new ArrayList<>();
        for (ParseLullaby parseLullaby : lullabies) {
            cloudIdentifiers.add(parseLullaby.objectId);
        }

        ArrayList<DbLullaby> storedLullabies = dao.database.queryModels(DbLullaby.class, new Query(BaseDbLullaby.PROPERTIES).where(DbLullaby.serverId.notIn(cloudIdentifiers)));

        for (DbLullaby dbLullaby : storedLullabies) {
            LullabiesUtils.deleteAudioFile(dbLullaby);
            dao.delete(dbLullaby);
        }

        // Continue with synchronization
        syncNextLullaby();
    }

    /**
     * Takes the first cloud lullaby off the list, so the list is used up as it goes; each call
     * saves one and recurses, giving a recursion depth equal to the list size. With three
     * lullabies, three saves happen and then the future is set to null.
     */
    public final void syncNextLullaby() {
        if (lullabies.isEmpty()) {
            if (future != null) {
                future.set(null);
            }
            return;
        }

        ParseLullaby parseLullaby = lullabies.remove(0);
        DbLullaby dbLullaby = dao.findByIdentifier(parseLullaby.objectId);

        // The local audio file is deleted only for a recorded lullaby already stored under a
        // different audio file name from the cloud's; other lullabies keep their file.
        if (parseLullaby.source == LullabySource.RECORD &&
            (dbLullaby == null || !dbLullaby.get(DbLullaby.audioParseFileName).equals(parseLullaby.audioFile.name)) &&
            dbLullaby != null) {
            LullabiesUtils.deleteAudioFile(dbLullaby);
        }
        // Saved whether new or existing, since saveParseLullaby updates by serverId.
        dao.saveParseLullaby(parseLullaby);
        syncNextLullaby();
    }

}
