/*
 * Sends one FriendLeavePacket to a host and port over a UDP socket from UdpSocketUtil, using the
 * Sender base class. The stub hooks leave a single send: isDone is always true, process and
 * fallAsleep are empty, and createDatagram returns the size-checked packet bytes.
 */
package com.cyleto.nshare.transmit.worker;

import com.cyleto.nshare.transmit.common.Constants;
import com.cyleto.nshare.transmit.common.UdtException;
import com.cyleto.nshare.transmit.packet.FriendLeavePacket;
import com.cyleto.nshare.transmit.util.UdpSocketUtil;

public class FriendLeaveShaker extends Sender {
  private FriendLeavePacket friendLeavePacket;


  public FriendLeaveShaker(String hostAddress, int port, FriendLeavePacket packet) {
    super(hostAddress, port, UdpSocketUtil.createSocket());
    friendLeavePacket = packet;
  }

  @Override
  public void run() {
    try {
      // With process empty, the only work here is the one sendPacket call.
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

  private FriendLeavePacket createPacket() {
    // Packets over the MTU throw UdtException, caught and ignored by run, so nothing is sent.
    if (friendLeavePacket.getByteLength() > Constants.DEFAULT_MTU) {
      throw new UdtException("Packet size greater than mtu.");
    }
    return friendLeavePacket;
  }
}
