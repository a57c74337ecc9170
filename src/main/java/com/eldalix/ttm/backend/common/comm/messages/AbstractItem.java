/*
 * Base of every item sent between devices. Each subclass turns its protobuf payload into a PbComm
 * envelope through asEnvelope, usually by setting its own part on the shared pbEnvelopeBuilder.
 * Besides the payload, an item carries the sender Jid, an optional fixed transport, and the thread
 * choice that MessageProcessor reads when it dispatches a received message. canSendThrough
 * combines the overridable allowedOnXmpp and allowedOnWebRTC flags with the fixed transport to
 * decide whether a route may carry the item.
 */
package com.eldalix.ttm.backend.common.comm.messages;

import com.google.j2objc.annotations.ObjectiveCName;
import com.google.protobuf.MessageLite;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;

import java.util.concurrent.Executor;

import pb.PbComm;

public abstract class AbstractItem<T extends MessageLite>
{
    /**
     * There is one builder per item, and every asEnvelope call reuses it, so fields set in an
     * earlier call stay set in later ones.
     */
    public final PbComm.Envelope.Builder pbEnvelopeBuilder = PbComm.Envelope.newBuilder();
    /**
     * This is boxed: MessageProcessor unboxes it, and when it is false it calls execute on
     * threadExecutor, so that executor must be set then.
     */
    public Boolean runOnMainThread = true;
    public Executor threadExecutor = null;
    /**
     * Null means there is no fixed route; see canSendThrough.
     */
    private TransportMethod transportMethod;

    private Jid from = null;
    public T pb;

    abstract public PbComm.Envelope asEnvelope();

    @ObjectiveCName("canSendThrough:")
    public boolean canSendThrough(TransportMethod transportMethodIn) {

        // A transport must pass the subclass flag and also match the fixed transport, if one is
        // set. For example, with transportMethod WEBRTC, asking about XMPP returns false; with
        // transportMethod null, any allowed route returns true. A null argument makes the switch
        // throw NullPointerException.
        switch (transportMethodIn)
        {
            case XMPP:
                {
                    if (!allowedOnXmpp())
                    {
                        return false;
                    }

                    if (this.getTransportMethod() == null || this.getTransportMethod() == TransportMethod.XMPP)
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            case WEBRTC: {
                if (!allowedOnWebRTC())
                {
                    return false;
                }

                if (this.getTransportMethod() == null || this.getTransportMethod() == TransportMethod.WEBRTC)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }

        // This is reached only for enum constants other than XMPP and WEBRTC.
        return false;
    }

    public boolean	forceToSend() { return true; }

    /**
     * Not allowed by default. Override in every class that may be sent to or received from unpaired devices.
     */
    public boolean	allowedForUnpaired() { return false; }


    public boolean allowedOnXmpp()	{ return true; }

    public boolean	allowedOnWebRTC() { return true; }

    /**
     * Whether the item may be handled while not connected with the second device.
     */
    public boolean	allowWhenNotConnectedStateWithSecondDevice() { return true; }

    public ChannelName getWebRTCChannel()
    {
        return ChannelName.COMM;
    }

    public
    T getPb() {
        return pb;
    }

    public void setPb(T pb)	{ this.pb = pb; }

    public AbstractItem() {

    }

    public AbstractItem(T pb_) {
        this.pb = pb_;
    }

    public AbstractItem(Jid from_, T pb_) {
        this(pb_);
        this.from = from_;
    }

    public Jid	getFrom() {
        return this.from;
    }

    public Boolean getRunOnMainThread() {
        return runOnMainThread;
    }

    public Executor getThreadExecutor() {
        return threadExecutor;
    }

    @Override
    public String toString() {
        return "AbstractItem{" +
                "transportMethod=" + transportMethod +
                ", from='" + from + '\'' +
                ", pb=" + getPb() +
                '}';
    }

    public TransportMethod getTransportMethod() {
        return transportMethod;
    }

    public void setFrom(Jid from_) {
        this.from = from_;
    }

    public void setTransportMethod(TransportMethod method_) {
        this.transportMethod = method_;
    }
}
