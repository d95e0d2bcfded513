/*
 * Immutable disconnect notice with a type, resId and message, encoded as two big-endian ints
 * followed by the message bytes.
 */
package com.cyleto.nshare.transmit.packet;

import java.nio.ByteBuffer;

public class HostDisconnectPacket implements Packet {
    private final int type;
    private final int resId;
    private final String message;

    public HostDisconnectPacket(int type, int resId, String message) {
        this.type = type;
        this.resId = resId;
        this.message = message;
    }

    public int getResId() {
        return resId;
    }

    public int getType() {
        return type;
    }


    public String getMessage() {
        return message;
    }

    @Override
    public int getByteLength() {
        // The 8 covers type and resId, so toByteArray's array is exactly the header plus the
        // message with no unused tail.
        return message.getBytes().length + 8;
    }

    @Override
    public byte[] toByteArray() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(getByteLength());
        byteBuffer.putInt(type);
        byteBuffer.putInt(resId);
        byteBuffer.put(message.getBytes());
        return byteBuffer.array();
    }
}
