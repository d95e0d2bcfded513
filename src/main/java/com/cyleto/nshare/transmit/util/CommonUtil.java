package com.cyleto.nshare.transmit.util;

public class CommonUtil {

    /**
     * The key of a peer: its address and port.
     */
    public static String getClientId(String hostAddress, int port) {
        return hostAddress + ":" + port;
    }
}
