package com.eldalix.ttm.backend.common.core.network.parseapi;

import org.json.JSONObject;

public class ParseUser extends ParseObject {

    public static final int VERSION = 0;

    /**
     * Saves go to the "_User" class path.
     */
    public ParseUser() {
        super("_User");
    }

    public ParseUser(JSONObject json) {
        super("_User", json);
    }

    /**
     * The user's name as the server sent it; null before the user is loaded.
     */
    public String getUsername() {
        return (String) data.get("username");
    }

}
