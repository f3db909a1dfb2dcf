/*
 * Names mapped to bit numbers 0 to 7, usable with BitUtil: makeBitSet(0, RIGHT.getDirection())
 * gives 2.
 */
package com.evtetro.mengmeng.util;

/**
 * 方向，值为位号
 */
public enum Directions {

	LEFT(0), RIGHT(1), CENTER(2), UP_LEFT(3), UP_RIGHT(4), DOWN_LEFT(5), DOWN_RIGHT(6), NONE(7);

	private int direction;

	private Directions(int direction) {
		this.direction = direction;
	}

	public int getDirection() {
		return direction;
	}
}
