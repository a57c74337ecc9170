/*
 * Parses an OpusTags packet: after the magic come a length-prefixed vendor string, a comment
 * count, and that many length-prefixed key=value comments. OggParseException is thrown for a wrong
 * magic, a bad length, or a comment without '='.
 */
package com.eldalix.ttm.backend.common.audio.files;

import com.google.common.collect.ImmutableMap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

public class OggOpusTagsPacket extends AbstractOggPacket {

    public static final byte[] magic = "OpusTags".getBytes();

    public OggOpusTagsPacket(byte[] data) throws OggParseException {
        ByteBuffer b = ByteBuffer.wrap(data);
        b.order(ByteOrder.LITTLE_ENDIAN);

        // Return byte array reading steam to string
        byte[] magic = new byte[OggOpusTagsPacket.magic.length];
        // A packet shorter than the magic fails here with BufferUnderflowException, not
        // OggParseException.
        b.get(magic);
        // Matching expected value
        if (Arrays.equals(magic, OggOpusTagsPacket.magic)) {
            byte[] vendorString = readLengthPrefixed(b);
            String vendor = new String(vendorString, StandardCharsets.UTF_8);

            int userCommentListLen = b.getInt();

            HashMap<String, String> tags = new HashMap<>();

            for (int i = 0; i < userCommentListLen; i++) {
                byte[] tagData = readLengthPrefixed(b);
                String tagStr = new String(tagData, StandardCharsets.UTF_8);
                // Splits at the first '=' only, so a=b=c gives key a and value b=c; a repeated key
                // keeps its last value.
                String[] parts = tagStr.split("=", 2);
                if (parts.length < 2) {
                    throw new OggParseException("Invalid user comment");
                }
                tags.put(parts[0], parts[1]);
            }

            ImmutableMap.copyOf(tags);

        } else {
            throw new OggParseException("Unknown header");
        }
    }

    /**
     * Reads a little-endian int length and then that many bytes; a negative length or one beyond
     * the remaining bytes throws instead of over-reading.
     */
    private static byte[] readLengthPrefixed(ByteBuffer b) throws OggParseException {
        int len = b.getInt();
        if (len < 0 || len > b.remaining()) {
            throw new OggParseException("Invalid field length " + len);
        }
        byte[] out = new byte[len];
        b.get(out);
        return out;
    }
}
