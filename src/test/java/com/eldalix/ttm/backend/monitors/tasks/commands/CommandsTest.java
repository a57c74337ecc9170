package com.eldalix.ttm.backend.monitors.tasks.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.common.core.network.http.HttpClient;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's commands as stored from the cloud: a new command is placed last, an updated one keeps
 * its place, and the cloud's command objects and save results are read with their fallbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    private CommandsDao dao;

    @Before
    public void setUp() {
        CommonDatabase.instance = new MonitorsDatabase();
        CommonPlatformClasses.instance = new CommonPlatformClasses();
        HttpClient.instance = new HttpClient(null);
        dao = new CommandsDao();
    }

    @After
    public void tearDown() {
        CommonDatabase.instance = null;
        HttpClient.instance = null;
    }

    private static ParseCommand cloudCommand(String id, String name, String icon, String color, String file) throws Exception {
        return ParseCommand.fromJson(new JSONObject("{objectId: '" + id + "', name: '" + name + "', icon: '" + icon
                + "', color: '" + color + "', audioDuration: 1500, audioFile: {__type: 'File', name: '" + file
                + "', url: 'http://127.0.0.1/files/" + file + "'}}"));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (DbCommand command : dao.getAllCommands()) {
            names.add(command.get(BaseDbCommand.name));
        }
        return names;
    }

    @Test
    public void newCommandsArePlacedLastAndUpdatedOnesKeepTheirPlace() throws Exception {
        dao.saveCommand(cloudCommand("c1", "Sit", "sit", "command-tint3", "sit.ogg"));
        dao.saveCommand(cloudCommand("c2", "Stay", "stay", "command-tint1", "stay.ogg"));
        dao.saveCommand(cloudCommand("c3", "Down", "down", "command-tint2", "down.ogg"));
        assertEquals(Arrays.asList("Sit", "Stay", "Down"), names());

        // a new recording of the first command: same place, new name and audio
        dao.saveCommand(cloudCommand("c1", "Sit down", "sit", "command-tint4", "sit2.ogg"));
        assertEquals(Arrays.asList("Sit down", "Stay", "Down"), names());

        DbCommand sit = dao.findCommandById("c1");
        assertEquals("sit2.ogg", sit.getAudioFileName());
        assertEquals(CommandIcon.SIT, sit.getIcon());
        assertEquals(CommandColor.CYAN, sit.getColor());
        assertEquals(Long.valueOf(1500), sit.get(BaseDbCommand.audioDuration));
        assertNull(dao.findCommandById("c9"));
    }

    @Test
    public void cloudCommandsAndSaveResultsAreReadWithTheirFallbacks() throws Exception {
        // unknown icon and color fall back to the editor's defaults; a command without audio is unreadable
        ParseCommand odd = cloudCommand("c1", "Hop", "hop", "rainbow", "hop.ogg");
        assertEquals(CommandIcon.STAY, odd.icon);
        assertEquals(CommandColor.ORANGE, odd.color);
        assertNull(ParseCommand.fromJson(new JSONObject("{objectId: 'c2', name: 'x', icon: 'sit', color: 'command-tint1', audioDuration: 1}")));

        List<String> loaded = new ArrayList<>();
        CommandsCloudCode.getCommandsHandler(new CommandsCloudCode.GetCommandsCallback() {
            @Override
            public void onError(@Nonnull Exception e) {
                loaded.add("error " + e.getMessage());
            }

            @Override
            public void onCommandsLoaded(@Nonnull ArrayList<ParseCommand> commands) {
                for (ParseCommand command : commands) {
                    loaded.add(command.id);
                }
            }
        }).done(new JSONObject("{result: [{objectId: 'c1', name: 'Sit', icon: 'sit', color: 'command-tint1', audioDuration: 1,"
                + " audioFile: {name: 'a.ogg', url: 'http://127.0.0.1/a.ogg'}}, {objectId: 'c2'}]}"), null);
        // the command that cannot be read is left out
        assertEquals(Arrays.asList("c1"), loaded);

        List<String> saved = new ArrayList<>();
        CommandsCloudCode.EditCommandCallback editCallback = new CommandsCloudCode.EditCommandCallback() {
            @Override
            public void onError(@Nonnull Exception e) {
                saved.add("error " + e.getMessage());
            }

            @Override
            public void onCommandSaved(@Nonnull ParseCommand result) {
                saved.add("saved " + result.id);
            }
        };
        CommandsCloudCode cloudCode = new CommandsCloudCode();
        cloudCode.handleEditResult(null, new ParseException(141, "offline"), editCallback);
        cloudCode.handleEditResult(new JSONObject("{}"), null, editCallback);
        cloudCode.handleEditResult(new JSONObject("{result: {objectId: 'c3'}}"), null, editCallback);
        cloudCode.handleEditResult(new JSONObject("{result: {objectId: 'c3', name: 'Down', icon: 'down', color: 'command-tint2',"
                + " audioDuration: 1, audioFile: {name: 'd.ogg', url: 'http://127.0.0.1/d.ogg'}}}"), null, editCallback);
        assertEquals(Arrays.asList("error offline", "error No result", "error Can not parse command json.", "saved c3"), saved);
    }
}
