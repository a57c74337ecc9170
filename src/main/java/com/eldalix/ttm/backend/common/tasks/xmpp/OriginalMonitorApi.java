package com.eldalix.ttm.backend.common.tasks.xmpp;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;

public class OriginalMonitorApi {
    /**
     * Process-wide static state; xmppPort is an Integer, so it stays null until assigned, while
     * onXmppServer takes an int.
     */
    public static String xmppHost;
    public static Integer xmppPort;
    public static String xmppResource;



    /**
     * Callback with info about XMPP server connection parameters.
     */
    public interface GetXmppServerCallback {
        /**
         * @param host Host address to XMPP server
         * @param port Port to connect to.
         * @param connectionType How the server is reached.
         * @param storageId Storage ID on the server.
         */
        void onXmppServer(String host, int port, XmppConnectionType connectionType, String storageId);
    }
    /**
     * Callback with the result of creating a user.
     */
    public interface CreateUserCallback {
        /**
         * The user is created. Returns info needed to login to the account using XMPP protocol.
         * @param userId ID of the account to login using XMPP
         * @param password Password form the account to login using XMPP
         */
        void onAccountCreated(String userId, String password);

        /**
         * An error happened when creating new user.
         * @param e the error
         */
        void onError(ParseException e);
    }

    public interface GetUserFromPairingCodeCallback {

    }
}
