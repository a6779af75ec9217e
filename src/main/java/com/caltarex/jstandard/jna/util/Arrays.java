package com.caltarex.jstandard.jna.util;

/**
 * Array helpers for the structures read from native buffers.
 */
public final class Arrays {

	private Arrays() { }

	/**
	 * Copies bytes from (inclusive) to to (exclusive); past the end of the source the copy is
	 * padded with zeros.
	 */
	public static byte[] copyOfRange(byte[] original, int from, int to) {
		return java.util.Arrays.copyOfRange(original, from, to);
	}
}
