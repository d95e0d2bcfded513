/*
 * Immutable handshake record with a host flag, initial sequence number, send count, total size and
 * message. It is written as five big-endian ints and then the message bytes. The wire order type,
 * isHost, initSeqNo, sendcount, totalSize matches the constructor's parameter order and the order
 * PacketFactory reads the fields back.
 */
package com.cyleto.nshare.transmit.packet;

import java.nio.ByteBuffer;

public class HandshakePacket implements Packet {
    private final int type;
    private final int isHost;
    private final int initSeqNo;
    private final int totalSize;
    private final String message;
    private final int sendcount;

    public HandshakePacket(int type, int isHost, int initSeqNo, int sendcount, int totalSize,
            String message) {
        this.type = type;
        this.isHost = isHost;
        this.initSeqNo = initSeqNo;
        this.totalSize = totalSize;
        this.message = message;
        this.sendcount = sendcount;
    }


    public int getIsHost() {
        return isHost;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public String getMessage() {
        return message;
    }

    public int getSendcount() {
        return sendcount;
    }

    public int getInitSeqNo() {
        return initSeqNo;
    }

    @Override
    public int getByteLength() {
        // Five 4-byte ints give the 20; for message "ok" the buffer is 22 bytes and toByteArray
        // fills it exactly.
        return message.getBytes().length + 20;
    }

    @Override
    public byte[] toByteArray() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(getByteLength());
        byteBuffer.putInt(type);
        byteBuffer.putInt(isHost);
        byteBuffer.putInt(initSeqNo);
        byteBuffer.putInt(sendcount);
        byteBuffer.putInt(totalSize);
        byteBuffer.put(message.getBytes());
        return byteBuffer.array();
    }
}
