package com.cyleto.nshare.transmit.common;

/**
 * Thrown when a packet cannot be sent, e.g. when it is larger than the MTU.
 */
public class UdtException extends RuntimeException {

    /**
     * Unchecked, so no throws clause is needed; Sender.run swallows it.
     */
    public UdtException(String message) {
        super(message);
    }
}
