/*
 * Callback that receives the raw ResultVO along with its payload decoded as T, which can be null.
 */
package com.evtetro.mengmeng.http;

import com.evtetro.mengmeng.vo.ResultVO;

public interface SingleCallBackHandler<T> {
    void onResult(ResultVO resultVO,T t);
}
