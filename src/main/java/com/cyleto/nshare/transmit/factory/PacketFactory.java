/*
 * Decodes packet bodies from a RawData reader into the three packet types. Each method reads its
 * fixed int fields in the same order the matching packet's toByteArray writes them after the type.
 * It then decodes every remaining byte as the message. The type is passed in as an argument and is
 * not read from rawData.
 */
package com.cyleto.nshare.transmit.factory;

import com.cyleto.nshare.transmit.common.RawData;
import com.cyleto.nshare.transmit.packet.FriendJoinPacket;
import com.cyleto.nshare.transmit.packet.FriendLeavePacket;
import com.cyleto.nshare.transmit.packet.HandshakePacket;

public class PacketFactory {
    public static HandshakePacket createHandshakePacket(int type, RawData rawData) {
        int isHost = rawData.get32();
        int initSeqNo = rawData.get32();
        int sendcount = rawData.get32();
        int totalSize = rawData.get32();
        // The rest of the buffer is decoded with the platform default charset, the same one
        // getBytes uses when the packets encode the message.
        String message = new String(rawData.getRemainingBytes());
        return new HandshakePacket(type, isHost, initSeqNo, sendcount, totalSize, message);
    }

    public static FriendJoinPacket createFriendShakePacket(int type, RawData rawData) {
        int resId = rawData.get32();
        int isHost = rawData.get32();
        String message = new String(rawData.getRemainingBytes());
        return new FriendJoinPacket(type, resId, isHost, message);
    }

    public static FriendLeavePacket createFriendLeaveShakePacket(int type, RawData rawData) {
        int isHost = rawData.get32();
        String message = new String(rawData.getRemainingBytes());
        return new FriendLeavePacket(type, isHost, message);
    }
}
