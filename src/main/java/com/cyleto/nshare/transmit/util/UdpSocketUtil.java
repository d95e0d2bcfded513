package com.cyleto.nshare.transmit.util;

import com.cyleto.nshare.DP;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

public class UdpSocketUtil {

    /**
     * 64 KiB exceeds the largest UDP payload (65,507 bytes), so a datagram is never truncated.
     */
    private static final int RECEIVE_BUFFER_SIZE = 64 * 1024;

    /**
     * A socket on a free port for one broadcast; null if none can be opened.
     */
    public static DatagramSocket createSocket() {
        try {
            // Binds an ephemeral port; broadcast must be enabled to send to a broadcast address.
            DatagramSocket socket = new DatagramSocket();
            socket.setBroadcast(true);
            return socket;
        } catch (SocketException e) {
            DP.E("udp socket: " + e);
            return null;
        }
    }

    /**
     * The listening socket on the given port. Its disconnect() does nothing while it is not
     * connected, so that closing it while another thread waits in receive() does not block.
     */
    public static DatagramSocket datagramSocket(int port) throws SocketException {
        // Created unbound so address reuse can be set before bind, which is the only point where
        // it takes effect.
        DatagramSocket socket = new DatagramSocket((SocketAddress) null) {
            @Override
            public void disconnect() {
                if (isConnected()) {
                    super.disconnect();
                }
            }
        };
        socket.setReuseAddress(true);
        socket.setBroadcast(true);
        socket.bind(new InetSocketAddress(port));
        return socket;
    }

    /**
     * Waits for one datagram; null once the socket fails or is closed.
     */
    public static DatagramPacket receiveFrom(DatagramSocket socket) {
        // A fresh buffer each call, so returned packets never share storage.
        byte[] buffer = new byte[RECEIVE_BUFFER_SIZE];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            socket.receive(packet);
            return packet;
        } catch (IOException e) {
            // A closed socket and other I/O errors both give null; callers cannot tell them apart.
            return null;
        }
    }
}
