package com.eldalix.ttm.backend.common.core.network.parseapi.originalParse;

import com.eldalix.ttm.backend.common.core.network.IJSONable;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@code ParseACL} is used to control which users can access or modify a particular object.
 * <p />
 * Each {@code ParseACL} has two core components: <i>read</i> access and <i>write</i> access.
 * Read access controls who can view an object and its contents, and write access controls who
 * can modify an object and delete it. Both of these are modeled using id strings for
 * the {@link ParseUser}s that do (or do not) have access.
 * */
public class ParseACL implements IJSONable {

    /**
     * Shared by every ACL; setDefaultACL replaces its state in place.
     */
    public static final ParseDefaultACLController defaultAclController = new ParseDefaultACLController();

    /**
     * Immutable pair of flags, so changing access means replacing the map entry.
     */
    public static class Permissions {
        public final boolean readAllowed;
        public final boolean writeAllowed;

        public Permissions(boolean readAllowed, boolean writeAllowed) {
            this.readAllowed = readAllowed;
            this.writeAllowed = writeAllowed;
        }

        public Permissions(Permissions permissions) {
            this(permissions.readAllowed, permissions.writeAllowed);
        }
    }

    /**
     * Starts with no entries, so toJSON returns an empty object.
     */
    public ParseACL() {
        this.user = null;
    }

    @Override
    public JSONObject toJSON() {
        // Only granted flags are written. A read-only entry becomes {"key":{"read":true}}, and an
        // entry with both flags false still appears as an empty object.
        JSONObject permissions = new JSONObject();
        try {
            for (String key : permissionsByKey.keySet()) {
                Permissions perm = permissionsByKey.get(key); assert perm != null;
                JSONObject permJson = new JSONObject();
                if (perm.readAllowed) {
                    permJson.put("read", true);
                }
                if (perm.writeAllowed) {
                    permJson.put("write", true);
                }
                permissions.put(key, permJson);
            }
        } catch (JSONException e) {
            // Rethrown unchecked so callers need not handle JSONException.
            throw new RuntimeException(e);
        }

        return permissions;
    }

    public final Map<String, Permissions> permissionsByKey = new HashMap<>();

    public ParseUser user;

    /**
     * Creates an ACL based on the given one. All settings will be copied from that ACL.
     *
     * @param acl
     *            The ACL to copy.
     */
    public ParseACL(ParseACL acl) {
        super();
        // Each Permissions is copied, so later puts on either map leave the other alone. The user
        // reference is shared, not copied.
        for (String key : acl.permissionsByKey.keySet()) {
            permissionsByKey.put(key, new Permissions(acl.permissionsByKey.get(key)));
        }
        user = acl.user;
    }

    /**
     * Sets the global default ACL for all {@code ParseObject}s.
     *
     * @param acl
     *            The default ACL to use.
     * @param withAccessForCurrentUser
     *            whether the default ACL grants access to the current user.
     */
    public static void setDefaultACL(ParseACL acl, boolean withAccessForCurrentUser) {
        // Clearing the cached values makes the next lookup rebuild from the new default. The
        // default is stored as a copy, so later edits to acl do not reach it.
        ParseDefaultACLController controller = defaultAclController;
        controller.defaultACLWithCurrentUser = null;
        controller.lastCurrentUser = null;
        controller.defaultACL = new ParseACL(acl);
        controller.defaultACLUsesCurrentUser = withAccessForCurrentUser;
    }

}
