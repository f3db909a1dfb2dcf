/*
 * Bit flags in a long, with bit 0 as the lowest; makeBitSet(5, 1) gives 7.
 */
package com.evtetro.mengmeng.util;

/**
 * 位操作
 */
public class BitUtil {

	public static long makeBitSet(long flags, int bit) {
		return flags | (1L << bit);
	}

	public static boolean isBitSet(long flags, int bit) {
		return (flags & (1L << bit)) != 0;
	}
}
