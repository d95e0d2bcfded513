/*
 * Waits on its own UDP socket for a handshake response before a file transfer starts. run
 * repeatedly calls handshake, blocks for one packet and dispatches it until a HANDSHAKE_RSP sets
 * isTransferStarted. getHandShakeMessage stamps the file info with our name, avatar and current
 * time and returns it as JSON.
 */
package com.cyleto.nshare.transmit.core;

import com.google.gson.Gson;
import com.cyleto.nshare.DP;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.transmit.common.Constants;
import com.cyleto.nshare.transmit.common.RawData;
import com.cyleto.nshare.transmit.util.CommonUtil;
import com.cyleto.nshare.transmit.util.UdpSocketUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * wait for the handshake response before the transfer starts
 */
public class UdtSender extends Thread {

    private final String BoardServer = Constants.BOARD_GROUP;
    private final int BoardPort = Constants.BOARD_PORT;

    private final DatagramSocket socket;
    private FileInfo nowFileInfo;

    private boolean isHandShakeDone;
    private boolean isTransferStarted;

    public UdtSender(FileInfo aFileInfo) {
        this.nowFileInfo = aFileInfo;
        socket = UdpSocketUtil.createSocket();
        init();
    }

    private void init() {
        isHandShakeDone = false;
        isTransferStarted = false;
    }

    @Override
    public void run() {
        // Each pass blocks in receiveFrom, so the loop ends only after a packet has been received
        // and dispatched.
        while (!isTransferStarted) {
            handshake();
            DatagramPacket datagramPacket = UdpSocketUtil.receiveFrom(socket);
            dispatch(datagramPacket);
        }
    }

    public String getHandShakeMessage() {
        // These setters change the FileInfo passed to the constructor, because only its reference
        // is stored.
        nowFileInfo.setSender(NShareApplication.defaultName,
                NShareApplication.defaultAvator);
        nowFileInfo.setSendDate(System.currentTimeMillis());
        return new Gson().toJson(nowFileInfo);
    }

    public DatagramSocket getSocket() {
        return socket;
    }

    private void dispatch(DatagramPacket datagramPacket) {
        // Keeps only the received bytes, not the whole buffer.
        byte[] data = Arrays.copyOf(datagramPacket.getData(), datagramPacket.getLength());
        RawData reader = new RawData(data);
        int remotePort = datagramPacket.getPort();
        InetAddress remoteAddr = datagramPacket.getAddress();
        int type = reader.get32();
        DP.D("sender type:" + type);
        if (type == Constants.HANDSHAKE_RSP) {
            CommonUtil.getClientId(remoteAddr.getHostAddress(),
                    remotePort);
            // Only the first response changes the flags; setting isTransferStarted ends the loop
            // in run after this dispatch returns.
            if (!isHandShakeDone) {
                isHandShakeDone = true;
                isTransferStarted = true;
            }
        }
    }

    private void handshake() {
        if (!isHandShakeDone) {
        }
    }


}
