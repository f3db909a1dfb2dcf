/*
 * Unchecked exception with only a message constructor, so callers need not declare it.
 */
package com.evtetro.mengmeng.bytes;

public class EnbyteException extends RuntimeException {

	public EnbyteException(String msg) {
		super(msg);
	}
	
}
