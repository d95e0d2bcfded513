package com.cyleto.nshare.transmit.worker;

import com.cyleto.nshare.transmit.common.Constants;
import com.cyleto.nshare.transmit.common.UdtException;
import com.cyleto.nshare.transmit.packet.HostDisconnectPacket;
import com.cyleto.nshare.transmit.util.UdpSocketUtil;

/**
 * Fire-once sender for the host-disconnect packet; isDone is always true, one send is made,
 * failures are silently dropped.
 */
public class HostDisconnectShaker extends Sender {
  private String headerMessage;
  private HostDisconnectPacket disconnectPacket;

  public HostDisconnectShaker(String hostAddre, int port, HostDisconnectPacket packet) {
    super(hostAddre, port, UdpSocketUtil.createSocket());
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
    HostDisconnectPacket friendPacket = createPacket();
    return friendPacket.toByteArray();
  }

  @Override
  protected void process() {
  }

  private HostDisconnectPacket createPacket() {
    HostDisconnectPacket handshakePacket = disconnectPacket;
    // Packets longer than DEFAULT_MTU bytes raise UdtException, which run swallows, so the disconnect is
    // never sent.
    if (handshakePacket.getByteLength() > Constants.DEFAULT_MTU) {
      throw new UdtException("Packet size greater than mtu.");
    }
    return handshakePacket;
  }


}
