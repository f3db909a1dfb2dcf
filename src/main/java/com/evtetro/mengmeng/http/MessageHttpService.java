/*
 * Static calls on intercom message paths built by APIConstant.Message from a child id. They make
 * one paged list query and two bodiless POSTs, and the server path alone decides what each POST
 * does.
 */
package com.evtetro.mengmeng.http;

import com.evtetro.mengmeng.vo.ChildMessageVO;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息相关接口
 */
public class MessageHttpService {

    /**
     * 获取对讲机消息
     *
     * @param uid
     * @param chid
     * @param start
     * @param size
     * @param handler
     */
    public static void queryChildMessage(long uid, long chid, Integer start, Integer size, ListCallBackHandler<ChildMessageVO> handler) {
        Map<String, String> params = null;
        if (start != null && size != null) {
            params = new HashMap<String, String>(2);
            params.put("start", String.valueOf(start));
            params.put("size", String.valueOf(size));
        }
        // Unlike the comment queries, this uses plain get, so no cached copy is shown first; the
        // cache is read only when no network is available and uid is not 0. Paging is sent only
        // when both start and size are given.
        MengmengHttpHandler.get(uid, APIConstant.Message.queryChildMessage(chid), params, HandlerConvert.listCallBackHandlerConvert(handler, ChildMessageVO.class));
    }

    /**
     * 记录用户接受到的对讲机消息
     *
     * @param chid
     * @param mid
     * @param handler
     */
    public static void delChildMessage(long chid, long mid, SingleCallBackHandler<Object> handler) {
        MengmengHttpHandler.post(APIConstant.Message.delChildMessage(chid, mid), null, HandlerConvert.singleCallBackHandlerConvert(handler));
    }

    /**
     * 记录用户接受到的对讲机消息
     *
     * @param chid
     * @param fromUid
     * @param handler
     */
    public static void clearChildMessage(long chid,String type,Long fromUid, SingleCallBackHandler<Object> handler) {
        MengmengHttpHandler.post(APIConstant.Message.clearChildMessage(chid,type,fromUid), null, HandlerConvert.singleCallBackHandlerConvert(handler));
    }
}
