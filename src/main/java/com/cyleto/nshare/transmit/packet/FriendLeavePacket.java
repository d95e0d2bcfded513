/*
 * Immutable leave notice carrying a type, a raw isHost int and a message. It is serialized as two
 * big-endian ints and then the message bytes.
 */
package com.cyleto.nshare.transmit.packet;

import java.nio.ByteBuffer;

public class FriendLeavePacket implements Packet {
    private final int type;
    private final int isHost;
    private final String message;

    public FriendLeavePacket(int type, int isHost, String message) {
        this.type = type;
        this.isHost = isHost;
        this.message = message;
    }

    public int getIsHost() {

        return isHost;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int getByteLength() {
        // Two 4-byte ints plus the message encoded in the default charset, so an empty message
        // gives exactly 8.
        return message.getBytes().length + 8;
    }

    @Override
    public byte[] toByteArray() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(getByteLength());
        byteBuffer.putInt(type);
        byteBuffer.putInt(isHost);
        byteBuffer.put(message.getBytes());
        return byteBuffer.array();
    }
}
