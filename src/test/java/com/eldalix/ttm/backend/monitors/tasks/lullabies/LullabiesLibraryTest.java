package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.core.AndroidDefaultDecoder;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.audio.AudioManager;
import com.eldalix.ttm.backend.common.audio.AudioManagerPlatformInbound;
import com.eldalix.ttm.backend.common.audio.AudioManagerPlatformOutbound;
import com.eldalix.ttm.backend.common.audio.InputAudioSource;
import com.eldalix.ttm.backend.common.audio.OutputAudioSource;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.common.core.network.http.HttpClient;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbLullaby;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's lullabies as stored from the cloud (one row per server id, file names and bundled
 * assets by source), the library offering only lullabies not yet added, and the cloud results the
 * lists are read from.
 */
@RunWith(RobolectricTestRunner.class)
public class LullabiesLibraryTest {

    private LullabiesDao dao;

    @Before
    public void setUp() {
        CommonDatabase.instance = new MonitorsDatabase();
        dao = new LullabiesDao();
        CommonPlatformClasses classes = new CommonPlatformClasses();
        classes.decoderClass = AndroidDefaultDecoder.class;
        classes.audioManagerPlatformInbound = new AudioManagerPlatformInbound() {
            @Override public void attachMicrophone(InputAudioSource source, AudioManager.AudioManagerCallback completion) { }
            @Override public void stopMicrophone(AudioManager.AudioManagerCallback completion) { }
            @Override public void attachOutput(OutputAudioSource source, AudioManager.AudioManagerCallback completion) { }
            @Override public void detachOutput(OutputAudioSource source, AudioManager.AudioManagerCallback completion) { }
            @Override public void setOutboundListener(AudioManagerPlatformOutbound outbound) { }
            @Override public void setVolume(OutputAudioSource source, double volume) { }
            @Override public void setAudioOptions(AudioManager.AudioOptions options) { }
            @Override public void setOutputsPaused(boolean paused) { }
        };
        CommonPlatformClasses.instance = classes;
        HttpClient.instance = new HttpClient(null);
    }

    @After
    public void tearDown() {
        CommonDatabase.instance = null;
        AudioManager.instance = null;
        HttpClient.instance = null;
    }

    private static ParseLullaby cloudLullaby(String json) throws Exception {
        return ParseLullaby.parse(new JSONObject(json));
    }

    @Test
    public void lullabiesAreStoredOncePerServerIdAndTheLibraryOffersOnlyTheOthers() throws Exception {
        dao.saveParseLullaby(cloudLullaby("{objectId: 'a1', source: 'library', libraryIdentifier: 'rain', name: 'Rain', duration: 60000, looped: true}"));
        dao.saveParseLullaby(cloudLullaby("{objectId: 'b2', source: 'record', name: 'Our song', duration: 30000,"
                + " audioFile: {__type: 'File', name: 'tfss-song.ogg', url: 'http://127.0.0.1/files/tfss-song.ogg'}}"));
        // the same server id again updates its row
        dao.saveParseLullaby(cloudLullaby("{objectId: 'a1', source: 'library', libraryIdentifier: 'rain', name: 'Soft rain', duration: 60000, looped: true}"));

        ArrayList<DbLullaby> stored = dao.getAll();
        assertEquals(2, stored.size());
        DbLullaby rain = dao.findByIdentifier("a1");
        assertEquals("Soft rain", rain.get(BaseDbLullaby.name));
        // a library lullaby is its identifier's file and can come bundled with the app
        assertEquals("rain.ogg", rain.getFileName());
        assertEquals("rain", rain.getAssetPath());
        assertTrue(rain.isLooped());
        // a recorded one is the uploaded file and is never bundled
        DbLullaby song = dao.findByIdentifier("b2");
        assertEquals("tfss-song.ogg", song.getFileName());
        assertNull(song.getAssetPath());
        assertNull(dao.findByIdentifier("c3"));

        LullabiesLibrary library = new LullabiesLibrary();
        try {
            ArrayList<ParseLibraryLullaby> cloud = new ArrayList<>(Arrays.asList(
                    new ParseLibraryLullaby("waves", LullabyCategory.NATURE, 1000, true),
                    new ParseLibraryLullaby("rain", LullabyCategory.NATURE, 1000, true),
                    new ParseLibraryLullaby("hush", LullabyCategory.LULLABY, 1000, false)));
            List<String> offered = new ArrayList<>();
            for (ParseLibraryLullaby lullaby : library.filterNewLullabies(cloud)) {
                offered.add(lullaby.getIdentifier());
            }
            assertEquals(Arrays.asList("waves", "hush"), offered);
        } finally {
            library.release();
        }

        dao.delete(rain);
        assertEquals(1, dao.getAll().size());
    }

    @Test
    public void cloudListsKeepTheServersOrderWithUnreadableEntriesAsNull() throws Exception {
        List<Object> library = new ArrayList<>();
        LullabiesCloudCode.GetParseLibraryLullabiesCallback libraryCallback = new LullabiesCloudCode.GetParseLibraryLullabiesCallback() {
            @Override
            public void onSuccess(ArrayList<ParseLibraryLullaby> lullabies) {
                for (ParseLibraryLullaby lullaby : lullabies) {
                    library.add(lullaby == null ? null : lullaby.getIdentifier() + " " + lullaby.category + " " + lullaby.getFileName());
                }
            }

            @Override
            public void onError(Exception exception) {
                library.add("error " + exception.getMessage());
            }
        };
        new LullabyQueryCallback(0, libraryCallback).done(new JSONObject("{result: ["
                + "{identifier: 'rain', category: 'nature', duration: 60000, looped: true},"
                + "{identifier: 'moon', category: 'space', duration: 60000, looped: true},"
                + "'not an object',"
                + "{identifier: 'hush', category: 'lullaby', duration: 30000, looped: false}]}"), null);
        assertEquals(Arrays.asList("rain nature rain.ogg", null, "hush lullaby hush.ogg"), library);

        library.clear();
        new LullabyQueryCallback(0, libraryCallback).done(null, new ParseException(141, "failed"));
        assertEquals(Arrays.asList("error failed"), library);

        List<Object> mine = new ArrayList<>();
        new LullabyQueryCallback(1, new LullabiesCloudCode.GetParseLullabiesCallback() {
            @Override
            public void onSuccess(ArrayList<ParseLullaby> lullabies) {
                for (ParseLullaby lullaby : lullabies) {
                    mine.add(lullaby == null ? null : lullaby.objectId + " " + lullaby.source + " " + lullaby.looped);
                }
            }

            @Override
            public void onError(Exception exception) {
                mine.add("error");
            }
        }).done(new JSONObject("{result: ["
                + "{objectId: 'a1', source: 'library', libraryIdentifier: 'rain', name: 'Rain', duration: 1},"
                + "{objectId: 'x9', source: 'video', name: 'Clip', duration: 1},"
                + "{objectId: 'b2', source: 'record', name: 'Song', duration: 1, looped: true}]}"), null);
        assertEquals(Arrays.asList("a1 library false", null, "b2 record true"), mine);
    }
}
