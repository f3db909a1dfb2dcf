/*
 * Callback that receives only the raw ResultVO, with no decoded payload.
 */
package com.evtetro.mengmeng.http;

import com.evtetro.mengmeng.vo.ResultVO;

public interface ResultHandler {
    void onResult(ResultVO resultVO);
}
