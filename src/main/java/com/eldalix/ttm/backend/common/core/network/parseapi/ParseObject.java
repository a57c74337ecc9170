/*
 * Models one record of a named Parse class as a key-value map and sends it to the server in one
 * asynchronous HTTP call. save decides between creating and updating by whether the object already
 * has an id. A new object gets a default ACL if none is set, then is POSTed with all its data. An
 * existing object is PUT with only the keys recorded as changed. The JSON constructor turns typed
 * server values into ParseDate, ParseFile and ParsePointer instances before storing them. The data
 * map, changed-key set, encoder and HTTP client used here are inherited rather than declared in
 * this class.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseObjectOperationCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseDate;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParsePointer;
import com.eldalix.ttm.backend.common.core.network.parseapi.originalParse.ParseACL;
import com.eldalix.ttm.backend.common.core.network.parseapi.originalParse.ParseDefaultACLController;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import responsehandlers.ParseSaveCallback;

/**
 * Local representation of an object stored in a Parse backend class.
 */
public class ParseObject extends ParseAbstractObject {

    /**
     * Decides whether save logs each outgoing request; the logger below is created with this
     * level's threshold.
     */
    public static final LogLevel logLevel = LogLevel.verbose;
    public static final Logger logger = TMLog.getLogger(ParseObject.class, logLevel.level);

    /**
     * Indicates whether default ACL should be applied to this instance or not.
     */
    public boolean useDefaultAcl = true;

    /**
     * Builds an object with no class name; save appends className to the request path, so it has
     * to be set before saving.
     */
    public ParseObject() {
        useDefaultAcl = true;
    }

    /**
     * Sends the object and reports the outcome through a ParseSaveCallback that holds both this
     * object and the caller's callback. The method returns once the request is handed to the HTTP
     * client, not when the response arrives.
     */
    @ObjectiveCName("save:")
    public void save(IParseObjectOperationCallback callback) {
        ParseApiRequest request;
        // A null id means the object doesn't exist on the server yet, so this branch creates it;
        // an object with an id takes the update branch.
        if (getObjectId() == null) {
            // An ACL the caller set explicitly wins; the default ACL is applied only to new
            // objects that have none and haven't turned off useDefaultAcl.
            if (useDefaultAcl && !data.containsKey("ACL")) {
                ParseDefaultACLController controller = ParseACL.defaultAclController;
                ParseCurrentUser currentUser;
                ParseACL acl;
                // A per-user default needs all three: the flag, a base default ACL and a logged-in
                // user. Otherwise the plain defaultACL is used, which may be null.
                if (controller.defaultACLUsesCurrentUser && controller.defaultACL != null
                        && (currentUser = ParseCurrentUser.instance) != null) {
                    // The cached ACL's owner is held weakly, so a collected user makes get()
                    // return null; null differs from the current user, which forces a rebuild
                    // instead of reusing a stale ACL.
                    WeakReference<ParseUser> lastUserReference = controller.lastCurrentUser;
                    // Rebuild the per-user default ACL only when the current user has changed
                    if ((lastUserReference != null ? lastUserReference.get() : null) != currentUser) {
                        // The grants below are written into this new instance, which is then
                        // cached on the controller.
                        ParseACL userAcl = new ParseACL(controller.defaultACL);
                        if (currentUser.getObjectId() == null) {
                            throw new IllegalArgumentException("cannot setReadAccess for a user with null id");
                        }
                        String readUserId = currentUser.getObjectId();
                        if (readUserId == null) {
                            throw new IllegalArgumentException("cannot setReadAccess for null userId");
                        }
                        // Grants read and keeps any existing write flag. For example, a base entry
                        // of (read false, write true) becomes (true, true), and a user with no
                        // entry becomes (true, false).
                        ParseACL.Permissions readPermissions = userAcl.permissionsByKey.get(readUserId);
                        boolean keepWriteAccess = readPermissions != null && readPermissions.writeAllowed;
                        userAcl.permissionsByKey.put(readUserId, new ParseACL.Permissions(true, keepWriteAccess));
                        if (currentUser.getObjectId() == null) {
                            throw new IllegalArgumentException("cannot setWriteAccess for a user with null id");
                        }
                        String writeUserId = currentUser.getObjectId();
                        if (writeUserId == null) {
                            throw new IllegalArgumentException("cannot setWriteAccess for null userId");
                        }
                        // Then grants write and keeps the read flag just set, so the current user
                        // ends up with both read and write.
                        ParseACL.Permissions writePermissions = userAcl.permissionsByKey.get(writeUserId);
                        boolean keepReadAccess = writePermissions != null && writePermissions.readAllowed;
                        userAcl.permissionsByKey.put(writeUserId, new ParseACL.Permissions(keepReadAccess, true));
                        // Caches the result together with its owner, so later saves by the same
                        // user skip the rebuild.
                        controller.defaultACLWithCurrentUser = userAcl;
                        controller.lastCurrentUser = new WeakReference<>(currentUser);
                    }
                    acl = controller.defaultACLWithCurrentUser;
                } else {
                    acl = controller.defaultACL;
                }
                // A null ACL isn't stored, so the object is sent without an ACL key.
                if (acl != null) {
                    this.put("ACL", acl);
                }
            }
            // Creation posts the whole data map to <path>/<className>.
            request = new ParseApiRequest(getPath() + "/" + className, "POST", true);
            JSONObject bodyString = encoder.encode(data);
            request.body = bodyString;
        } else {
            // An update targets <path>/<className>/<objectId> and sends only the changed keys. For
            // example, if only score changed, the body holds only score.
            request = new ParseApiRequest(getPath() + "/" + className + "/" + getObjectId(), "PUT", true);
            HashMap<String, Object> dataToSend = new HashMap<>();
            for (String key : changedKeys) {
                dataToSend.put(key, data.get(key));
            }
            request.body = encoder.encode(dataToSend);
        }
        // Cleared once the body is built and before any response arrives, so keys changed after
        // this point belong to the next save.
        changedKeys.clear();
        HttpRequest httpRequest = request.toHttpRequest();

        if (logLevel.isVerbose()) {
            logger.fine("Request: " + httpRequest);
        }

        httpClient.send(httpRequest, new ParseSaveCallback(this, callback));
    }

    @Override
    public String toString() {
        return data.toString();
    }

    /**
     * Creates a new ParseObject based on a class name.
     *
     * @param theClassName the class name; it determines the endpoint path used when saving.
     */
    @ObjectiveCName("initWithClassName:")
    public ParseObject(String theClassName) {
        super();
        className = theClassName;
        useDefaultAcl = true;
    }

    /**
     * Builds an object from a server JSON record. Each key of jsonData becomes a key in a fresh
     * map, which then replaces data.
     */
    @ObjectiveCName("initWithClassName:dictionary:")
    public ParseObject(String theClassName, JSONObject jsonData) {
        super();
        className = theClassName;
        useDefaultAcl = true;

        HashMap<String, Object> decoded = new HashMap<>();
        Iterator<String> keys = jsonData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = null;
            try {
                value = jsonData.get(key);
            } catch (JSONException ignored) {
                // the key comes from the object itself, so a missing value is left as null
            }
            // Typed Parse values are stored as JSON objects with a "__type" marker
            if (value instanceof JSONObject) {
                JSONObject typedValue = (JSONObject) value;
                // Only Date, File and Pointer are converted. Other __type values and objects with
                // no marker stay as raw JSONObjects, and arrays and plain values are stored
                // unchanged.
                if (typedValue.has("__type")) {
                    String type = typedValue.optString("__type");
                    if (type.equals("Date")) {
                        value = new ParseDate(typedValue);
                    } else if (type.equals("File")) {
                        value = new ParseFile(typedValue);
                    } else if (type.equals("Pointer")) {
                        value = new ParsePointer(typedValue);
                    }
                }
            }
            decoded.put(key, value);
        }
        // Assigned after the loop, so data is replaced in one step by the fully decoded map.
        data = decoded;
    }
}
