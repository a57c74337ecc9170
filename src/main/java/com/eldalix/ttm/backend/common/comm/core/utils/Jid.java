package com.eldalix.ttm.backend.common.comm.core.utils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * XMPP address of one endpoint, "localpart@domain/resource". An account is the bare part
 * (localpart@domain); each device of it logs in under its own resource, so items are sent to,
 * received from and matched by the full address.
 */
public final class Jid implements java.io.Serializable {

    /** The address as given, e.g. "user@example.org/hash__5". */
    @Nonnull
    public final String value;
    /** The account name before "@" (the XMPP login); empty for a domain address. */
    @Nonnull
    public final String localPart;
    @Nonnull
    public final String domain;
    /** The part after the first "/"; null for a bare address. */
    @Nullable
    public final String resource;

    private Jid(@Nonnull String value, @Nonnull String localPart, @Nonnull String domain, @Nullable String resource) {
        this.value = value;
        this.localPart = localPart;
        this.domain = domain;
        this.resource = resource;
    }

    /**
     * Splits at the first "/" (the resource may itself hold "/" and "@"), then at the "@" before
     * it. Returns null for null or empty text, an empty domain, or an empty localpart or resource
     * next to its separator.
     */
    @Nullable
    public static Jid parse(@Nullable String jid) {
        if (jid == null || jid.isEmpty()) {
            return null;
        }
        int slash = jid.indexOf('/');
        String address = slash < 0 ? jid : jid.substring(0, slash);
        String resource = slash < 0 ? null : jid.substring(slash + 1);
        int at = address.indexOf('@');
        String localPart = at < 0 ? "" : address.substring(0, at);
        String domain = address.substring(at + 1);
        if (domain.isEmpty() || (at >= 0 && localPart.isEmpty()) || (resource != null && resource.isEmpty())) {
            return null;
        }
        return new Jid(jid, localPart, domain, resource);
    }

    /**
     * As {@link #parse(String)}, for addresses that must be valid (e.g. the sender of a stanza).
     *
     * @throws IllegalArgumentException when the text is not an address
     */
    @Nonnull
    public static Jid fromString(String jid) {
        Jid parsed = parse(jid);
        if (parsed == null) {
            throw new IllegalArgumentException("Not a JID: " + jid);
        }
        return parsed;
    }

    @Nonnull
    public String asString() {
        return value;
    }

    @Nonnull
    public String getFull() {
        return value;
    }

    @Nonnull
    public String getFullJid() {
        return value;
    }

    /** "localpart@domain", or the domain alone for a domain address. */
    @Nonnull
    public String getBare() {
        return localPart.isEmpty() ? domain : localPart + "@" + domain;
    }

    @Nonnull
    public String getBareJid() {
        return getBare();
    }

    @Nonnull
    public String toBareString() {
        return getBare();
    }

    @Nonnull
    public String getLocalPart() {
        return localPart;
    }

    /** The XMPP login of the account, i.e. the localpart. */
    @Nonnull
    public String getLogin() {
        return localPart;
    }

    @Nullable
    public String getResource() {
        return resource;
    }

    /** Key for per-sender state (e.g. multipart assembly): one entry per device, so the full address. */
    @Nonnull
    public String getKey() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Jid && value.equals(((Jid) o).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
