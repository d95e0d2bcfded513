package com.cyleto.nshare.utils;

/**
 * Pairs a float amount with a text suffix in two public fields.
 */
public class StorageSize {

	public float value;
	public String suffix;

}
