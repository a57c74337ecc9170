package com.eldalix.ttm.backend;

import static com.eldalix.ttm.backend.LocalBackend.await;
import static com.eldalix.ttm.backend.LocalBackend.result;
import static com.eldalix.ttm.backend.LocalBackend.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.StartedServices;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.network.http.HttpClient;
import com.eldalix.ttm.backend.common.core.network.http.HttpResponse;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseFileRequest;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFileUploadCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.common.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.common.core.network.parseapi.CloudCodeQueue;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogSession;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbLullaby;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogCloudCode;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.SimpleActivityLogFile;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.WebSocketsUploadProcessor;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.history.ActivityLogFinishedSessionModel;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.history.ActivityLogListFunctionality;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.upload.ActivityLogMediaType;
import com.eldalix.ttm.backend.monitors.tasks.avatars.ParseAvatar;
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandColor;
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandIcon;
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandsCloudCode;
import com.eldalix.ttm.backend.monitors.tasks.commands.ParseCommand;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesCloudCode;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.ParseLullaby;
import com.eldalix.ttm.backend.monitors.types.Sex;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import javax.annotation.Nonnull;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What an account keeps on the local backend (build/backend.sh), through the app's own classes:
 * commands, avatars and lullabies with their files, and the activity log with its recordings.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentBackendTest {

    @Before
    public void freshProcess() {
        LocalBackend.freshProcess();
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 7);
        }
        return data;
    }

    /** The file's content as the app downloads a Parse file (with its headers and session). */
    private static byte[] download(String url) throws InterruptedException {
        BlockingQueue<HttpResponse> response = new LinkedBlockingQueue<>();
        HttpRequest request = new ParseFileRequest(url, "GET").request;
        HttpClient.getInstance().httpDownloadFileAsync(request, response::add);
        HttpResponse answer = await(response);
        assertEquals(200, answer.code);
        return answer.bytes;
    }

    private static ParseFile upload(String name, byte[] data) throws InterruptedException {
        ParseFile file = new ParseFile(name, data);
        BlockingQueue<Object> done = new LinkedBlockingQueue<>();
        file.uploadInBackground(new IParseFileUploadCallback() {
            @Override public void onStart() { }
            @Override public void onComplete(ParseFile uploaded, ParseException e) { done.add(e == null ? "uploaded" : e); }
        });
        assertEquals("uploaded", await(done));
        return file;
    }

    @Test
    public void commandsAvatarsAndLullabiesAreKeptWithTheirFiles() throws Exception {
        signIn();
        byte[] audio = bytes(20000);
        ParseFile sound = upload("sit.ogg", audio);

        CommandsCloudCode commands = new CommandsCloudCode();
        Map<String, Object> params = commands.buildCommandParams("Sit down", CommandIcon.SIT, CommandColor.GREEN, sound, 1500);
        params.put("uuid", UUID.randomUUID().toString());
        BlockingQueue<Object> saved = new LinkedBlockingQueue<>();
        CommandsCloudCode.EditCommandCallback onSaved = new CommandsCloudCode.EditCommandCallback() {
            @Override public void onError(@Nonnull Exception e) { saved.add(e); }
            @Override public void onCommandSaved(@Nonnull ParseCommand result) { saved.add(result); }
        };
        ParseCloud.callFunction("createCommand", params, (json, e) -> commands.handleEditResult(json, e, onSaved), true);
        ParseCommand command = (ParseCommand) await(saved);
        assertEquals("Sit down", command.name);
        assertEquals(CommandIcon.SIT, command.icon);
        assertEquals(CommandColor.GREEN, command.color);
        assertEquals(1500, command.duration);
        // A repeated call (same uuid) is the same command, not a second one.
        ParseCloud.callFunction("createCommand", params, (json, e) -> commands.handleEditResult(json, e, onSaved), true);
        assertEquals(command.id, ((ParseCommand) await(saved)).id);
        BlockingQueue<Object> listed = new LinkedBlockingQueue<>();
        ParseCloud.callFunction("getCommands", null, CommandsCloudCode.getCommandsHandler(new CommandsCloudCode.GetCommandsCallback() {
            @Override public void onError(@Nonnull Exception e) { listed.add(e); }
            @Override public void onCommandsLoaded(@Nonnull ArrayList<ParseCommand> list) { listed.add(list); }
        }), true);
        @SuppressWarnings("unchecked")
        List<ParseCommand> all = (List<ParseCommand>) await(listed);
        assertEquals(1, all.size());
        assertArrayEquals(audio, download(all.get(0).audioFile.url));

        DbAvatar avatar = DbAvatar.create();
        avatar.set(BaseDbAvatar.name, "Ella");
        avatar.setSex(Sex.FEMALE);
        Map<String, Object> avatarParams = ParseAvatar.toMap(avatar);
        avatarParams.put("uuid", UUID.randomUUID().toString());
        DbAvatar created = new ParseAvatar(result("createAvatar", avatarParams).getJSONObject("result")).toDbAvatar();
        assertEquals("Ella", created.getName());
        assertEquals(Sex.FEMALE, created.getSex());
        result("deleteAvatar", Map.<String, Object>of("avatarId", created.getServerId()));
        JSONArray avatars = result("getAvatars", null).getJSONArray("result");
        assertEquals(1, avatars.length());
        assertTrue(new ParseAvatar(avatars.getJSONObject(0)).toDbAvatar().get(BaseDbAvatar.deleted));

        byte[] humming = bytes(30000);
        Map<String, Object> lullabyParams = Map.<String, Object>of("uuid", UUID.randomUUID().toString(), "name", "Humming",
                "audioFile", upload("humming.ogg", humming).toJSON(), "duration", 4000L);
        BlockingQueue<Object> lullabies = new LinkedBlockingQueue<>();
        ParseCloud.callFunction("addRecordLullaby", lullabyParams, (json, e) -> LullabiesCloudCode.handleEditLullabyResponse(e,
                new LullabiesCloudCode.EditLullabyCallback() {
                    @Override public void onSuccess(ParseLullaby lullaby) { lullabies.add(lullaby); }
                    @Override public void onError(Exception ex) { lullabies.add(ex); }
                }, json), true);
        ParseLullaby lullaby = (ParseLullaby) await(lullabies);
        assertEquals("Humming", lullaby.name);
        assertEquals(4000, lullaby.duration);
        DbLullaby stored = new DbLullaby();
        stored.set(BaseDbLullaby.serverId, lullaby.objectId);
        stored.fetchUrl(new LullabiesCloudCode.GetLullabyUrlCallback() {
            @Override public void onSuccess(String url) { lullabies.add(url); }
            @Override public void onError(Exception ex) { lullabies.add(ex); }
        });
        assertArrayEquals(humming, download((String) await(lullabies)));
    }

    @Test
    public void monitoringSessionIsSavedListedSharedAndItsRecordingServedBack() throws Exception {
        signIn();
        DbActivityLogSession session = new DbActivityLogSession();
        session.set(BaseDbActivityLogSession.monitoringId, UUID.randomUUID().toString());
        session.set(BaseDbActivityLogSession.startDate, 1_700_000_000_000L);
        session.set(BaseDbActivityLogSession.deviceName, "Nursery");
        CommonDatabase.instance.persist(session);
        DbActivityLogSession row = CommonDatabase.instance.fetchByCriterion(DbActivityLogSession.class,
                BaseDbActivityLogSession.rowId.eq(session.getRowId()), BaseDbActivityLogSession.PROPERTIES);
        CloudCodeQueue.Item item = ActivityLogCloudCode.createUploadItem(row);
        ParseCloud.callFunction(item.functionName, item.parameters, item.callback, true);
        assertTrue(StartedServices.await(() -> Boolean.TRUE.equals(row.get(BaseDbActivityLogSession.IS_UPLOADED)), 20000));

        ActivityLogListFunctionality history = new ActivityLogListFunctionality();
        BlockingQueue<Object> pages = new LinkedBlockingQueue<>();
        ActivityLogListFunctionality.ActivityLogListListener listener = new ActivityLogListFunctionality.ActivityLogListListener() {
            @Override public void onPageLoaded(@Nonnull ArrayList<ActivityLogFinishedSessionModel> list) { pages.add(list); }
            @Override public void onEntriesLoaded(@Nonnull ArrayList list) { }
            @Override public void onLoadError(int skip, @Nonnull Exception error) { pages.add(error); }
        };
        history.listeners.setListener(listener);
        history.refreshEntries();
        @SuppressWarnings("unchecked")
        List<ActivityLogFinishedSessionModel> page = (List<ActivityLogFinishedSessionModel>) await(pages);
        assertEquals(1, history.totalCount);
        assertEquals(1, page.size());
        ActivityLogFinishedSessionModel entry = page.get(0);
        assertEquals("Nursery", entry.deviceName);
        assertEquals(1_700_000_000_000L, entry.startDate.getTime());
        assertFalse(entry.isSharingActive());
        BlockingQueue<Object> shared = new LinkedBlockingQueue<>();
        entry.enableSharing(error -> shared.add(error == null ? "shared" : error));
        assertEquals("shared", await(shared));
        assertTrue(entry.isSharingActive());

        // A recording goes up over the upload WebSocket and comes back under a signed URL.
        byte[] photo = bytes(150_000);
        String name = ParseCurrentUser.instance.getObjectId() + "_device_" + session.getMonitoringId().replace("-", "") + "_" + UUID.randomUUID();
        SimpleActivityLogFile file = new SimpleActivityLogFile(ActivityLogMediaType.PHOTO, name + ".jpg", null, true);
        file.writeData(photo);
        file.closeWriter();
        List<String> samples = new ArrayList<>();
        file.dataProcessor = Optional.of(new WebSocketsUploadProcessor(file));
        file.uploadListener = Optional.of(samples::add);
        file.readingThread = file.new ReadingThread();
        file.readingThread.start();
        assertTrue(StartedServices.await(() -> file.isDeleted() && !samples.isEmpty(), 20000));

        BlockingQueue<Object> signed = new LinkedBlockingQueue<>();
        ActivityLogCloudCode.requestFileUrl(name, "jpg", new ActivityLogCloudCode.GetSignedUrlCallback() {
            @Override public void onUrlReceived(URL url) { signed.add(url); }
            @Override public void onError(Exception e) { signed.add(e); }
        });
        assertArrayEquals(photo, download(((URL) await(signed)).toString()));
        assertArrayEquals(photo, download(samples.get(0)));
        // Another account's file is not signed.
        Object refused = LocalBackend.call("getActivityLogFileUrl", Map.<String, Object>of("fileName", "someoneelse_device_session_1", "fileExtension", "jpg"));
        assertTrue(refused instanceof Exception);
    }
}
