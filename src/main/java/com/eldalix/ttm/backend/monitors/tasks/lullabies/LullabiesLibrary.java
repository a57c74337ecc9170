package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.LullabyPlayer;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.network.http.HttpClient;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LullabiesLibrary implements ManualRelease {

    /**
     * Static and shared by all instances. Each successful fetch replaces it with the full cloud
     * list.
     */
    public static ArrayList<ParseLibraryLullaby> libraryLullabies = new ArrayList<>();

    public final LullabyPlayer<ParseLibraryLullaby> player;

    public final LullabiesDao dao;
    public final HttpClient httpClient;

    public LullabiesLibrary() {
        this.player = new LullabyPlayer<>();
        this.player.looping = true;
        this.dao = new LullabiesDao();
        this.httpClient = HttpClient.getInstance();
    }

    /**
     * Keeps cloud lullabies whose identifier is not among the stored library identifiers, in their
     * original order. An empty database returns the whole list.
     */
    public final ArrayList<ParseLibraryLullaby> filterNewLullabies(ArrayList<ParseLibraryLullaby> cloudLullabies) {
        ArrayList<DbLullaby> savedDbLullabies = dao.getAll();

        ArrayList<String> savedLullabyNames = new ArrayList<>();
        for (DbLullaby dbLullaby : savedDbLullabies)
            savedLullabyNames.add(dbLullaby.getIdentifier());

        ArrayList<ParseLibraryLullaby> newLullabies = new ArrayList<>();
        for (ParseLibraryLullaby cloudLullaby : cloudLullabies)
            if (!savedLullabyNames.contains(cloudLullaby.identifier))
                newLullabies.add(cloudLullaby);

        return newLullabies;
    }

    /**
     * The library's lullabies (kept in libraryLullabies); the callback gets those not yet taken.
     */
    public final void fetchLibrary(@Nonnull GetLibraryLullabiesCallback callback) {
        ParseCloud.callFunction("getLibraryLullabies", null,
                new LullabyQueryCallback(0, new LullabiesLibraryFetchCallback(this, callback)), true);
    }

    /**
     * Takes a library lullaby into the account's lullabies: its sound is downloaded first, then
     * the cloud stores it; the callback gets null when both went well.
     */
    public final void addLullaby(@Nonnull ParseLibraryLullaby lullaby, @Nonnull ErrorCallback callback) {
        lullaby.fetchUrl(new LullabiesLibraryUrlCallback(this, error -> handleLullabyResult(this, callback, lullaby, error), lullaby));
    }

    /** After the sound's download: the lullaby is added in the cloud, unless the download failed. */
    public static void handleLullabyResult(LullabiesLibrary library, ErrorCallback callback, ParseLibraryLullaby lullaby, @Nullable Exception error) {
        if (error != null) {
            callback.onError(error);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("libraryIdentifier", lullaby.identifier);
        params.put("uuid", UUID.randomUUID().toString());
        ParseCloud.callFunction("addLibraryLullaby", params,
                new EditLullabyResultCallback(new LullabiesLibraryEditCallback(library, callback), 1), true);
    }

    @Override
    public void release() {
        this.player.release();
    }
}
