package com.cyleto.nshare.transmit.worker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Base of the UDP senders: run sends createDatagram() to the address and port, once and then
 * again until isDone, sleeping in fallAsleep between sends. Every UDP packet of the app leaves
 * through sendPacket.
 */
public abstract class Sender extends Thread {

  /**
   * The system property that, when set, replaces the broadcast address the code names, e.g. to
   * keep the packets on this machine.
   */
  public static final String BROADCAST_PROPERTY = "nshare.broadcast";

  private final String hostAddress;
  private final int port;
  private final DatagramSocket socket;

  public Sender(String hostAddress, int port, DatagramSocket socket) {
    this.hostAddress = hostAddress;
    this.port = port;
    this.socket = socket;
  }

  @Override
  public void run() {
    // Any exception, including UdtException, ends the thread silently.
    try {
      // A do-while, so at least one packet is sent even when isDone is already true.
      do {
        process();
        sendPacket();
        fallAsleep();
      } while (!isDone());
    } catch (Exception e) {
    }
  }

  /**
   * Sends one datagram; a sender that is done then closes its socket.
   */
  protected void sendPacket() throws IOException {
    byte[] data = createDatagram();
    // The property is read on every send; a literal address needs no lookup, while a host name
    // may.
    InetAddress address = InetAddress.getByName(System.getProperty(BROADCAST_PROPERTY, hostAddress));
    try {
      socket.send(new DatagramPacket(data, data.length, address, port));
    } finally {
      // Checked in finally, so the socket is closed even when the last send fails.
      if (isDone()) {
        socket.close();
      }
    }
  }

  protected abstract boolean isDone();

  protected abstract void fallAsleep();

  protected abstract byte[] createDatagram();

  protected abstract void process();
}
