/*
 * Sends one FriendJoinPacket to the given host and port through the Sender base class, using a UDP
 * socket from UdpSocketUtil. The Sender hooks are filled in for a single send: isDone always
 * returns true, fallAsleep and process do nothing, and createDatagram supplies the packet bytes
 * after a size check.
 */
package com.cyleto.nshare.transmit.worker;

import com.cyleto.nshare.transmit.common.Constants;
import com.cyleto.nshare.transmit.common.UdtException;
import com.cyleto.nshare.transmit.packet.FriendJoinPacket;
import com.cyleto.nshare.transmit.util.UdpSocketUtil;

public class FriendJoinShaker extends Sender {

  private FriendJoinPacket friendJoinPacket;

  public FriendJoinShaker(String hostAddress, int port, FriendJoinPacket packet) {
    super(hostAddress, port, UdpSocketUtil.createSocket());
    friendJoinPacket = packet;
  }

  @Override
  public void run() {

    try {
      // process is a no-op, so run amounts to one sendPacket call.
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
    return createPacket().toByteArray();
  }

  @Override
  protected void process() {
  }

  private FriendJoinPacket createPacket() {
    // The MTU is the size ceiling here; a larger packet throws UdtException, which run silently
    // drops.
    if (friendJoinPacket.getByteLength() > Constants.DEFAULT_MTU) {
      throw new UdtException("Packet size greater than mtu.");
    }
    return friendJoinPacket;
  }


}
