package com.cyleto.nshare.transmit.worker;

import com.cyleto.nshare.transmit.common.Constants;
import com.cyleto.nshare.transmit.common.UdtException;
import com.cyleto.nshare.transmit.packet.FriendJoinPacket;
import com.cyleto.nshare.transmit.util.UdpSocketUtil;

/**
 * Fire-once sender: isDone returns true and fallAsleep does nothing, so run sends the join packet
 * once and errors are swallowed.
 */
public class FriendJoinShaker extends Sender {

  private String headerMessage;
  private FriendJoinPacket friendJoinPacket;

  public FriendJoinShaker(String hostAddre, int port, FriendJoinPacket packet) {
    super(hostAddre, port, UdpSocketUtil.createSocket());
    friendJoinPacket = packet;
  }

  @Override
  public void run() {

    try {
      process();
      sendPacket();
    } catch (Exception e) {
    }
  }

  @Override
  protected boolean isDone() {
    return true;
  }

  @Override
  protected void fallAsleep() {
  }

  @Override
  protected byte[] createDatagram() {
    FriendJoinPacket friendJoinPacket = createPacket();
    return friendJoinPacket.toByteArray();
  }

  @Override
  protected void process() {
  }

  private FriendJoinPacket createPacket() {
    FriendJoinPacket handshakePacket = friendJoinPacket;
    // DEFAULT_MTU is the size ceiling here; a larger packet throws UdtException, which run silently
    // drops.
    if (handshakePacket.getByteLength() > Constants.DEFAULT_MTU) {
      throw new UdtException("Packet size greater than mtu.");
    }
    return handshakePacket;
  }


}
