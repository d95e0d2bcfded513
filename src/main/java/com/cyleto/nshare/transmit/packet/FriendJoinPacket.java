/*
 * Immutable join notice holding a type, resId, an isHost flag and a text message. It is serialized
 * as three big-endian 4-byte ints followed by the message bytes.
 */
package com.cyleto.nshare.transmit.packet;

import java.nio.ByteBuffer;

public class FriendJoinPacket implements Packet {
    private final int type;
    private final int resId;
    private final int isHost;
    private final String message;

    public FriendJoinPacket(int type, int resId, int isHost, String message) {
        this.type = type;
        this.resId = resId;
        this.isHost = isHost;
        this.message = message;
    }

    public int getResId() {
        return resId;
    }

    public int getType() {
        return type;
    }

    public boolean getIsHost() {
        // Only the value 1 counts as host; any other int reads as false.
        return isHost == 1;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int getByteLength() {
        // Three ints at 4 bytes each plus the encoded message, e.g. message "hi" gives 2 + 12 = 14
        // bytes.
        return message.getBytes().length + 12;
    }

    @Override
    public byte[] toByteArray() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(getByteLength());
        byteBuffer.putInt(type);
        byteBuffer.putInt(resId);
        byteBuffer.putInt(isHost);
        byteBuffer.put(message.getBytes());
        return byteBuffer.array();
    }
}
