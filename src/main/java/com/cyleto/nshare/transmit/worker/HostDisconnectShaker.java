/*
 * Sends one HostDisconnectPacket to the given host and port over a UDP socket from UdpSocketUtil,
 * through the Sender base class. Its hooks reduce Sender to one send: isDone always returns true,
 * process and fallAsleep do nothing, and createDatagram supplies the packet bytes.
 */
package com.cyleto.nshare.transmit.worker;

import com.cyleto.nshare.transmit.common.Constants;
import com.cyleto.nshare.transmit.common.UdtException;
import com.cyleto.nshare.transmit.packet.HostDisconnectPacket;
import com.cyleto.nshare.transmit.util.UdpSocketUtil;

public class HostDisconnectShaker extends Sender {
  private HostDisconnectPacket disconnectPacket;

  public HostDisconnectShaker(String hostAddress, int port, HostDisconnectPacket packet) {
    super(hostAddress, port, UdpSocketUtil.createSocket());
    disconnectPacket = packet;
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
    // The same packet object is encoded on each call, so repeated calls return equal byte arrays.
    return createPacket().toByteArray();
  }

  @Override
  protected void process() {
  }

  private HostDisconnectPacket createPacket() {
    // Packets longer than the MTU raise UdtException, which run swallows, so the disconnect is
    // never sent.
    if (disconnectPacket.getByteLength() > Constants.DEFAULT_MTU) {
      throw new UdtException("Packet size greater than mtu.");
    }
    return disconnectPacket;
  }


}
