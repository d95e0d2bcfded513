/*
 * Shared ports, broadcast address, timeouts and packet type codes for the transmit classes; the
 * receivers compare the first 32-bit value of each UDP message with these type codes.
 */
package com.cyleto.nshare.transmit.common;

public class Constants {
    /**
     * 64 * 1024 - 1024 = 64512 bytes.
     */
    public static final int DEFAULT_MTU = 64 * 1024 - 1024;
    public static final int TRANSFER_PORT = 7890;
    public static final int BOARD_PORT = 8888;
    public static final String BOARD_GROUP = "192.168.43.255";
    public static final int HANDSHAKE_REQ = 0;
    public static final int HANDSHAKE_RSP = 1;
    public static final int FRIENDJOINSHAKE = 7;
    public static final int FRIENDJOINSHAKE_RSP = 8;
    public static final int FRIENDLEAVE = 9;
    public static final int DATA = 5;
    public static final int SHUTDOWN = 6;
    public static final int MAX_SEQ_NO = Integer.MAX_VALUE;

    //it's only 1s...
    public static final int HANDSHAKE_TIMEOUT = 1000;

    public static final int APK_PORT = 7899;

}
