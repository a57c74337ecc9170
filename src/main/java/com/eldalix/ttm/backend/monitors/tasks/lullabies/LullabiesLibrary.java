package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.LullabyPlayer;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.network.http.HttpClient;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;

import java.util.ArrayList;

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

    @Override
    public void release() {
        this.player.release();
    }
}
