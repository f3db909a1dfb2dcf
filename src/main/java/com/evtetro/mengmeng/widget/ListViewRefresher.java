/*
 * Single-method callback; implementers decide what refresh does with its two flags.
 */
package com.evtetro.mengmeng.widget;

public interface ListViewRefresher {
    public void refresh(boolean up, boolean clearOld);
}
