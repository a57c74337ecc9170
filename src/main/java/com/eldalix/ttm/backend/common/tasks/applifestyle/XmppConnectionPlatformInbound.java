/*
 * Platform side that XmppConnection drives: setOutbound gives it the object for reporting internal
 * errors, connect and disconnect open and close the socket, and the send methods push stanzas
 * whose payloads are strings, which the push registration fills with base64 protobuf.
 */
package com.eldalix.ttm.backend.common.tasks.applifestyle;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface XmppConnectionPlatformInbound {
    void setOutbound(@Nonnull XmppConnection.XmppConnectionPlatformOutbound outbound);
    @ObjectiveCName("connect:port:jid:password:")
    void connect(@Nonnull String host, int port, @Nonnull Jid jid, @Nonnull String password);
    void disconnect();
    @ObjectiveCName("sendMessage:id:type:jsonPayload:") void sendMessage(@Nonnull Jid receiver, @Nonnull String id, @Nonnull String type, @Nonnull String jsonPayload);
    @ObjectiveCName("sendIq:id:type:jsonPayload:") void sendIq(@Nonnull String id, @Nonnull String type, @Nonnull String xmlns, @Nonnull String jsonPayload);
    @ObjectiveCName("sendRequest:jsonPayload:timeout:") void sendRequest(@Nonnull String to, @Nullable String jsonPayload, int timeout);

    void resetSession();
}
