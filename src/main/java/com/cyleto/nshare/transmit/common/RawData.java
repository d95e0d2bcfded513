package com.cyleto.nshare.transmit.common;

import java.nio.ByteBuffer;

/**
 * Reads a received datagram field by field: big-endian 32-bit ints as the packets write them,
 * then whatever bytes are left.
 */
public class RawData {
    private final ByteBuffer buffer;

    public RawData(byte[] data) {
        // ByteBuffer reads big-endian by default, matching the packets.
        buffer = ByteBuffer.wrap(data);
    }

    /**
     * Throws BufferUnderflowException when fewer than 4 bytes remain.
     */
    public int get32() {
        return buffer.getInt();
    }

    /**
     * Consumes the rest, so a second call returns an empty array.
     */
    public byte[] getRemainingBytes() {
        byte[] rest = new byte[buffer.remaining()];
        buffer.get(rest);
        return rest;
    }
}
