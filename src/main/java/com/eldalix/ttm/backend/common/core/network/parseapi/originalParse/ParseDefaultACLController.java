package com.eldalix.ttm.backend.common.core.network.parseapi.originalParse;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseUser;

import java.lang.ref.WeakReference;

/**
 * The default ACL new objects get, and its copy granting the current user access, kept for the
 * user it was made for.
 */
public class ParseDefaultACLController {
    public ParseACL defaultACL;
    public boolean defaultACLUsesCurrentUser;
    public ParseACL defaultACLWithCurrentUser;
    public WeakReference<ParseUser> lastCurrentUser;
}
