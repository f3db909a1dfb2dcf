/*
 * Callback for paged list results, receiving the raw ResultVO, parsed items and total.
 */
package com.evtetro.mengmeng.http;

import com.evtetro.mengmeng.vo.ResultVO;

import java.util.List;

/**
 * 支持分页的列表处理器
 *
 */
public interface ListCallBackHandler <T> {
    void onListResult(ResultVO result, List<T> objectVOs, int total);
}
