/*
 * Receives a list's new contents; the wildcard leaves casting to the implementer.
 */
package com.evtetro.mengmeng.listener;

import java.util.List;

/**
 * 列表数据变化的监听
 */
public interface DataChangeListener {

	void onChange(List<?> data);
}
