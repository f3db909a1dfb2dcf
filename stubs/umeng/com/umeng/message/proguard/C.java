// Stand-in for the Umeng push SDK: its obfuscated exception thrown by the alias calls.
package com.umeng.message.proguard;

public class C {
    public static class e extends Exception {
    }
}
