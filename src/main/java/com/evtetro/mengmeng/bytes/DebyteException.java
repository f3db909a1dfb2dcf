/*
 * Unchecked exception with only a message constructor, so callers need not declare it.
 */
package com.evtetro.mengmeng.bytes;

public class DebyteException extends RuntimeException {

	public DebyteException(String msg) {
		super(msg);
	}
	
}
