package com.cyleto.nshare.utils;

/**
 * Plain mutable holder pairing two long amounts named total and free.
 */
public class SDCardInfo {
	public long total;
	public long free;
}
