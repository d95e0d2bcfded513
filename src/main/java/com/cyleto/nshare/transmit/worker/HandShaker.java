package com.cyleto.nshare.transmit.worker;

import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.transmit.common.Constants;
import com.cyleto.nshare.transmit.common.UdtException;
import com.cyleto.nshare.transmit.packet.HandshakePacket;
import com.cyleto.nshare.transmit.util.UdpSocketUtil;

/**
 * Fire-once sender of a handshake request or response; the receiver repeats a request on its own
 * echo until a response arrives, so no retry is made here.
 */
public class HandShaker extends Sender {

  private HandshakePacket handshakePacket;

  public HandShaker(int type, String hostAddress, int port, int initSeqNo, int totalCount,
      int totalSize, String message) {
    // UdpSocketUtil.createSocket returns null when no socket can be opened.
    super(hostAddress, port, UdpSocketUtil.createSocket());
    // The second field is 1 when this device hosts, otherwise 0.
    handshakePacket = new HandshakePacket(type, NShareApplication.isHost ? 1 : 0, initSeqNo,
        totalCount, totalSize, message);
  }

  @Override
  protected boolean isDone() {
    // Always done, so run sends exactly once and sendPacket closes the socket afterwards.
    return true;
  }

  @Override
  protected void fallAsleep() {
  }

  @Override
  protected byte[] createDatagram() {
    // Same ceiling as the other shakers: a larger packet is not sent.
    if (handshakePacket.getByteLength() > Constants.DEFAULT_MTU) {
      throw new UdtException("Packet size greater than mtu.");
    }
    return handshakePacket.toByteArray();
  }

  @Override
  protected void process() {
  }
}
