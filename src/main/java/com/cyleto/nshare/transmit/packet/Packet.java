/*
 * Common contract for packets that report their encoded size and serialize themselves.
 */
package com.cyleto.nshare.transmit.packet;

public interface Packet {
	public int getByteLength();

	public byte[] toByteArray();

}
