/*
 * Contract for types that write themselves to a byte array and rebuild themselves from one. It
 * also defines int tags: negative for byte, string, nested and list forms, and positive for
 * boolean, short, integer and long.
 */
package com.evtetro.mengmeng.bytes;

import java.io.Serializable;

public interface Bytesable extends Serializable {

    static final int BYTES = -1;
    static final int STRING = -2;
    static final int BYTESABLE = -3;
    static final int INT_LIST = -4;
    static final int LONG_LIST = -5;
    static final int BOOLEAN_LIST = -6;
    static final int BYTES_LIST = -7;
    static final int STRING_LIST = -8; 
    static final int LIST = -9;
    static final int BOOLEAN = 1;
    static final int SHORT = 2;
    static final int INTEGER = 4;
    static final int LONG = 8;

    byte[] toBytes();
    Bytesable initFromBytes(byte[] bytes);
    
}
