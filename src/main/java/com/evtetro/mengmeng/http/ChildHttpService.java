/*
 * Wraps the child and family endpoints of APIConstant.Child in static calls that choose a request
 * method on MengmengHttpHandler and pass the caller's typed callback through HandlerConvert.
 * Creates, deletes and updates are sent with post, with the object as body. queryChild uses get,
 * while getChild, queryFamily and getFamily go through getFromCache, which also takes a uid.
 * Results reach the caller only through the handler passed in.
 */
package com.evtetro.mengmeng.http;

import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;

import java.util.HashMap;
import java.util.Map;

public class ChildHttpService {

    /**
     * 创建宝宝
     *
     * @param childVO
     * @param handler
     */
    public static void createChild(ChildVO childVO, SingleCallBackHandler<ChildVO> handler) {
        // ChildVO.class is handed to the converter along with the callback. Deletes and updates
        // pass no class, and their callbacks are typed as Object.
        MengmengHttpHandler.post(APIConstant.Child.createChild(), childVO,
                HandlerConvert.singleCallBackHandlerConvert(handler, ChildVO.class));
    }

    /**
     * 删除宝宝
     *
     * @param chid
     * @param handler
     */
    public static void delChild(long chid, SingleCallBackHandler<Object> handler) {
        // No body is sent; the child id in the path is the only thing that identifies the child.
        MengmengHttpHandler.post(APIConstant.Child.delChild(chid), null, HandlerConvert.singleCallBackHandlerConvert(handler));
    }

    /**
     * 更新宝宝
     *
     * @param childVO
     * @param handler
     */
    public static void updateChild(ChildVO childVO, SingleCallBackHandler<Object> handler) {
        // The path takes its id from childVO.getChid(), so that id must be set before calling; the
        // same object is also sent as the body.
        MengmengHttpHandler.post(APIConstant.Child.updateChild(childVO.getChid()), childVO, HandlerConvert.singleCallBackHandlerConvert(handler));
    }

    /**
     * 查询我的宝宝
     *
     * @param uid
     * @param start
     * @param size
     * @param handler
     */
    public static void queryChild(long uid, Integer start, Integer size, boolean needNewMessageCount, ListCallBackHandler<ChildVO> handler) {
        Map<String, String> params;
        // Paging is sent only when both start and size are given; if only one is given, it is
        // dropped. uid and needNewMessageCount are always sent, so uid 5, start 0, size 20 and
        // true give start=0, size=20, uid=5 and needNewMessageCount=true.
        if (start != null && size != null) {
            params = new HashMap<String, String>(3);
            params.put("start", String.valueOf(start));
            params.put("size", String.valueOf(size));
        } else {
            params = new HashMap<String, String>(1);
        }
        params.put("uid", String.valueOf(uid));
        params.put("needNewMessageCount", String.valueOf(needNewMessageCount));
        MengmengHttpHandler.get(uid, APIConstant.Child.queryChild(), params,
                HandlerConvert.listCallBackHandlerConvert(handler, ChildVO.class));
    }

    /**
     * 获取宝宝信息
     *
     * @param chid    宝宝id
     * @param handler
     */
    public static void getChild(long uid, long chid, SingleCallBackHandler<ChildVO> handler) {
        // Unlike queryChild, this lookup goes through getFromCache, with uid passed alongside the
        // path and no parameters.
        MengmengHttpHandler.getFromCache(uid, APIConstant.Child.getChild(chid), null, HandlerConvert.singleCallBackHandlerConvert(handler, ChildVO.class));
    }


    /**
     * 删除家庭成员
     *
     * @param chid    宝宝id
     * @param handler
     */
    public static void delFamily(long uid, long chid, SingleCallBackHandler<Object> handler) {
        // Here uid names the family member to remove. It is passed second to
        // APIConstant.Child.delFamily, which matches that method's chid-then-uid order.
        MengmengHttpHandler.post(APIConstant.Child.delFamily(chid, uid), null, HandlerConvert.singleCallBackHandlerConvert(handler));
    }

    /**
     * 更新家庭成员
     *
     * @param chid          宝宝id
     * @param familyUserVO
     * @param handler
     */
    public static void updateFamily(long chid, FamilyUserVO familyUserVO, SingleCallBackHandler<Object> handler) {
        // The member's uid is read from familyUserVO, so it must be set before calling.
        MengmengHttpHandler.post(APIConstant.Child.updateFamily(chid, familyUserVO.getUid()), familyUserVO, HandlerConvert.singleCallBackHandlerConvert(handler));
    }

    /**
     * 查询家庭成员
     *
     * @param chid    宝宝id
     * @param handler
     */
    public static void queryFamily(long uid, long chid, Integer start, Integer size, ListCallBackHandler<FamilyUserVO> handler) {
        // params stays null, not an empty map, when either paging value is missing.
        Map<String, String> params = null;
        if (start != null && size != null) {
            params = new HashMap<String, String>(2);
            params.put("start", String.valueOf(start));
            params.put("size", String.valueOf(size));
        }
        MengmengHttpHandler.getFromCache(uid, APIConstant.Child.queryFamily(chid), params,
                HandlerConvert.listCallBackHandlerConvert(handler, FamilyUserVO.class));
    }

    /**
     * 获取家庭成员
     *
     * @param chid    宝宝id
     * @param uid     家庭成员的用户id
     * @param handler
     */
    public static void getFamily(long chid, long uid, boolean withNum, SingleCallBackHandler<FamilyUserVO> handler) {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("withNum", String.valueOf(withNum));
        // The member's uid is used both as the first getFromCache argument and in the path, and
        // withNum is always sent as "true" or "false".
        MengmengHttpHandler.getFromCache(uid, APIConstant.Child.getFamily(chid, uid), params,
                HandlerConvert.singleCallBackHandlerConvert(handler, FamilyUserVO.class));
    }

}
