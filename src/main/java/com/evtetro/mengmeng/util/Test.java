package com.evtetro.mengmeng.util;

import junit.framework.TestCase;

public class Test extends TestCase{

    /**
     * JUnit 3 runs only public methods named test*, so this package-private method is never run.
     */
    void test(){
        System.out.println("abc");
    }
}
