/*
 * Runs one shared background thread that listens for UDP messages on the board port and answers
 * handshake and friend-join messages. StartServer opens the socket and starts the thread, and run
 * passes each received packet to dispatch until mIsRunning is cleared, the socket is closed or a
 * receive returns null. dispatch reads the leading 32-bit type, starts HandShaker or
 * FriendJoinShaker threads that send replies to the broadcast address, and notifies the registered
 * listeners. isHandShakeDone, isFriendJoinDone and friendjoinretrycount carry state from one
 * message to the next. exit clears the shared instance, and because a Thread can be started only
 * once, getInstance must build a new receiver before StartServer can work again.
 */
package com.cyleto.nshare.transmit.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyleto.nshare.DP;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.model.FriendInfo;
import com.cyleto.nshare.transmit.DataTransferListener;
import com.cyleto.nshare.transmit.FriendJoinListener;
import com.cyleto.nshare.transmit.common.Constants;
import com.cyleto.nshare.transmit.common.RawData;
import com.cyleto.nshare.transmit.factory.PacketFactory;
import com.cyleto.nshare.transmit.packet.FriendJoinPacket;
import com.cyleto.nshare.transmit.packet.HandshakePacket;
import com.cyleto.nshare.transmit.util.CommonUtil;
import com.cyleto.nshare.transmit.util.UdpSocketUtil;
import com.cyleto.nshare.transmit.worker.FriendJoinShaker;
import com.cyleto.nshare.transmit.worker.HandShaker;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * receive the handshake and friend join messages and respond to them
 */
public class UdtReceiver extends Thread {
    /**
     * Upper bound on resending our join response while the only responses seen carry our own name.
     */
    private final static int MAX_RETRY_COUNT = 100;
    private static UdtReceiver mInstance;

    /**
     * Set by any HANDSHAKE_RSP and cleared only by initShakeState; while it is false, a request
     * carrying our own sender name is broadcast again instead of answered.
     */
    private boolean isHandShakeDone;
    private boolean isFriendJoinDone;
    /**
     * Loop condition for run; set by StartServer and cleared by exit or when startup fails.
     */
    public boolean mIsRunning = false;
    private DataTransferListener mTransferListener;
    private FriendJoinListener mFriendJoinListener;
    private DatagramSocket socket;
    private HashMap<String, String> clients = new HashMap<String, String>();
    private int friendjoinretrycount;

    private UdtReceiver() {

    }

    /**
     * register the friend join listener
     */
    public void setFriendJoinListener(FriendJoinListener aFriendJoinListener) {
        this.mFriendJoinListener = aFriendJoinListener;
    }

    /**
     * register the data transfer listener
     */
    public void setDataTransferListener(DataTransferListener aTransferListener) {
        this.mTransferListener = aTransferListener;
    }

    /**
     * get the instance
     */
    public static UdtReceiver getInstance() {
        // Builds the receiver on the first call and again after exit has cleared it.
        if (mInstance == null) {
            mInstance = new UdtReceiver();
        }
        return mInstance;
    }

    /**
     * start receiver the udp service
     */
    public void StartServer() {
        // Repeated calls are ignored while running, so start is never called twice on a live
        // instance.
        if (mIsRunning)
            return;
        mIsRunning = true;
        try {
            socket = UdpSocketUtil.datagramSocket(Constants.BOARD_PORT);
            start(); // start new server thread
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared so a later StartServer call is not blocked by the guard above.
            mIsRunning = false;
        }
    }

    @Override
    public void run() {
        DP.D("receiver running....");
        try {
            DatagramPacket inpacket;
            while (mIsRunning) {
                if (!socket.isClosed()) {
                    inpacket = UdpSocketUtil.receiveFrom(socket);
                    // A null receive ends the thread.
                    if (inpacket == null) {
                        break;
                    }
                    try {
                        // A RuntimeException from one bad packet is printed, and receiving
                        // continues with the next packet.
                        dispatch(inpacket);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exit() {
        mIsRunning = false;
        if (socket != null) {
            // Closing the socket interrupts a receive that run is blocked in; mInstance is then
            // cleared so the next getInstance returns a fresh, unstarted thread.
            socket.disconnect();
            socket.close();
            socket = null;
        }
        mInstance = null;
    }


    private void dispatch(DatagramPacket datagramPacket) {
        // getData returns the whole receive buffer, so the copy keeps only the bytes actually
        // received.
        byte[] data = Arrays.copyOf(datagramPacket.getData(), datagramPacket.getLength());
        int remotePort = datagramPacket.getPort();
        InetAddress remoteAddr = datagramPacket.getAddress();
        CommonUtil.getClientId(remoteAddr.getHostAddress(), remotePort);

        RawData reader = new RawData(data);
        // The first 32-bit value of every message selects its type.
        int packetType = reader.get32();
        if (packetType == Constants.HANDSHAKE_REQ) {
            HandshakePacket req = PacketFactory
                    .createHandshakePacket(packetType, reader);
            // The message is a JSON array of FileInfo JSON strings; when the first file's sender
            // is our own name and no response has arrived yet, the request is broadcast again
            // rather than answered.
            if (!isHandShakeDone
                    && TextUtils.equals(getSender(req.getMessage()), NShareApplication.defaultName)) {
                sendHandShakeReq(req.getInitSeqNo(), req.getSendcount(), req.getTotalSize(),
                        req.getMessage());
            } else {
                sendHandShakeRsp(req.getInitSeqNo(), req.getSendcount(), req.getTotalSize(),
                        req.getMessage());
            }
            // The listener hears about every request, whichever reply was sent, and gets the file
            // entries parsed from the same message.
            if (mTransferListener != null) {
                mTransferListener.onPreparing(parseHeader(req.getMessage()),
                        remoteAddr.getHostAddress(), remotePort, req.getInitSeqNo(),
                        req.getSendcount(), req.getTotalSize());
            }
        } else if (packetType == Constants.HANDSHAKE_RSP) {
            isHandShakeDone = true;
        } else if (packetType == Constants.FRIENDJOINSHAKE) {
            PacketFactory
                    .createFriendShakePacket(packetType, reader);
            // A new join request resets the done flag and the retry count, then our own join
            // response is broadcast.
            isFriendJoinDone = false;
            SendFriendShaker();
            friendjoinretrycount = 0;
        } else if (packetType == Constants.FRIENDJOINSHAKE_RSP) {
            FriendJoinPacket req = PacketFactory
                    .createFriendShakePacket(packetType, reader);
            if (mFriendJoinListener != null) {
                // A response carrying our own name is our broadcast coming back; it triggers a
                // resend only until a response from another peer sets isFriendJoinDone or 100
                // resends have been made.
                if (!TextUtils.equals(req.getMessage(), NShareApplication.defaultName)) {
                    FriendInfo friend = new FriendInfo(req.getMessage(),
                            req.getResId(), req.getIsHost());
                    friend.setmHostName(remoteAddr.getHostAddress());
                    mFriendJoinListener.onFriendJoin(friend);
                    isFriendJoinDone = true;
                } else {
                    if (!isFriendJoinDone) {
                        if (friendjoinretrycount < MAX_RETRY_COUNT) {
                            SendFriendShaker();
                            friendjoinretrycount++;
                        }
                    }
                }
            }
        }
    }

    private void sendHandShakeReq(int initSeqNo, int totalCount, int totalSize, String message) {
        // make sure sender ready to receive notify
        try {
            // Sleeps 100 ms on the receiver thread, so later packets wait until the shaker has
            // been started.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        HandShaker shaker = new HandShaker(Constants.HANDSHAKE_REQ,
                Constants.BOARD_GROUP, Constants.BOARD_PORT, initSeqNo, totalCount, totalSize,
                message);
        shaker.start();
    }

    private void sendHandShakeRsp(int initSeqNo, int totalCount, int totalSize, String message) {
        HandShaker shaker = new HandShaker(Constants.HANDSHAKE_RSP,
                Constants.BOARD_GROUP, Constants.BOARD_PORT, initSeqNo, totalCount, totalSize,
                message);
        shaker.start();
    }

    private void SendFriendShaker() {
        // make sure sender ready to receive notify
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The response carries our avatar, a host flag of 1 or 0, and our name.
        FriendJoinShaker shaker = new FriendJoinShaker(Constants.BOARD_GROUP,
                Constants.BOARD_PORT, new FriendJoinPacket(
                Constants.FRIENDJOINSHAKE_RSP, NShareApplication.defaultAvator,
                NShareApplication.isHost ? 1 : 0, NShareApplication.defaultName));
        shaker.start();
    }

    private ArrayList<String> parseHeader(String aHeader) {
        Gson gson = new Gson();
        // Returns the raw JSON strings of the file entries, not parsed FileInfo objects.
        return gson.fromJson(aHeader, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * Parses every entry but returns only the first file's sender; for example, an array with two
     * FileInfo strings yields the sender of the first, and null or an empty array yields null.
     */
    private String getSender(String header) {
        Gson gson = new Gson();
        ArrayList<String> allFiles = gson.fromJson(header, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (allFiles == null || allFiles.isEmpty()) {
            return null;
        }

        ArrayList<FileInfo> fileinfos = new ArrayList<FileInfo>();
        for (int i = 0; i < allFiles.size(); i++) {
            fileinfos.add(gson.fromJson(allFiles.get(i), FileInfo.class));
        }
        if (fileinfos.get(0) == null) {
            return null;
        }
        return fileinfos.get(0).getSender();
    }

    /**
     * Call this before a new transfer so a request carrying our own sender name is broadcast again
     * instead of answered.
     */
    public void initShakeState() {
        isHandShakeDone = false;
    }

    public DatagramSocket getSocket() {
        return socket;
    }

}
