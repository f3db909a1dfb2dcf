/*
 * Static entry points for comments and likes on a picture; each one turns its arguments into a
 * path from APIConstant.Comment and hands it to MengmengHttpHandler. Writes go through post with a
 * JSON body or none. Queries go through getFromCache, so the first page can be answered from a
 * stored copy before the network replies. Each call wraps the caller's typed callback with
 * HandlerConvert, which parses the ResultVO data into CommentVO, FamilyUserVO or Long values.
 */
package com.evtetro.mengmeng.http;

import com.evtetro.mengmeng.vo.CommentVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片评论相关服务
 */
public class CommentHttpService {

    /**
     * 创建图片评论
     *
     * @param commentVO
     * @param handler
     */
    public static void createComment(CommentVO commentVO, SingleCallBackHandler<CommentVO> handler) {
        // The picture id for the path is read from the comment's pset, so pset must be set. The
        // whole CommentVO is then serialized as the request body.
        MengmengHttpHandler.post(APIConstant.Comment.createComment(commentVO.getPset().getSid()), commentVO, HandlerConvert.singleCallBackHandlerConvert(handler, CommentVO.class));
    }

    /**
     * 创建图片评论
     *
     * @param sid
     * @param toCid   可以为null
     * @param content
     * @param handler
     */
    public static void createComment(long sid, Long toCid, String content, SingleCallBackHandler<CommentVO> handler) {
        // Only content is filled in, plus a toComment holding just the target cid when this is a
        // reply. The picture id travels in the path rather than in the body.
        CommentVO commentVO = new CommentVO();
        if (toCid != null) {
            commentVO.setToComment(new CommentVO().setCid(toCid));
        }
        commentVO.setContent(content);
        MengmengHttpHandler.post(APIConstant.Comment.createComment(sid), commentVO, HandlerConvert.singleCallBackHandlerConvert(handler, CommentVO.class));
    }

    /**
     * 删除评论
     *
     * @param sid
     * @param cid
     * @param handler
     */
    public static void delComment(long sid, long cid, SingleCallBackHandler<Object> handler) {
        // A null body means no entity is sent, and the no-data converter hands the caller null as
        // its object.
        MengmengHttpHandler.post(APIConstant.Comment.delComment(sid, cid), null, HandlerConvert.singleCallBackHandlerConvert(handler));
    }

    /**
     * 根据图片编号请求评论
     *
     * @param sid
     */
    public static void queryComment(long uid, long sid, Integer start, Integer size, ListCallBackHandler<CommentVO> handler) {
        Map<String, String> params = null;
        // Paging is added only when both values are present; a start without a size, or the
        // reverse, sends no paging at all. With no paging or a start of 0, getFromCache takes its
        // cache-first path, while a start of 10 goes straight to the network.
        if (start != null && size != null) {
            params = new HashMap<String, String>(2);
            params.put("start", String.valueOf(start));
            params.put("size", String.valueOf(size));
        }
        MengmengHttpHandler.getFromCache(uid, APIConstant.Comment.queryComment(sid), params, HandlerConvert.listCallBackHandlerConvert(handler, CommentVO.class));
    }

    /**
     * 赞一个图片
     *
     * @param sid
     * @param handler
     */
    public static void createGood(long sid, SingleCallBackHandler<Object> handler) {
        MengmengHttpHandler.post(APIConstant.Comment.createGood(sid), null, HandlerConvert.singleCallBackHandlerConvert(handler));
    }

    /**
     * 查询图片赞列表
     *
     * @param sid
     * @param handler
     */
    public static void queryGood(long uid, long sid, Integer start, Integer size, ListCallBackHandler<FamilyUserVO> handler) {
        Map<String, String> params = null;
        if (start != null && size != null) {
            params = new HashMap<String, String>(2);
            params.put("start", String.valueOf(start));
            params.put("size", String.valueOf(size));
        }
        MengmengHttpHandler.getFromCache(uid, APIConstant.Comment.queryGood(sid), params, HandlerConvert.listCallBackHandlerConvert(handler, FamilyUserVO.class));
    }

    /**
     * 查看用户是否赞某个图片
     *
     * @param uid     用户ID
     * @param handler
     */
    public static void queryGoodByUser(long uid, ListCallBackHandler<Long> handler) {
        // The uid is both the owner of the cache entry and the path argument, and each list
        // element is parsed as a Long.
        MengmengHttpHandler.getFromCache(uid, APIConstant.Comment.queryGoodByUser(uid), null, HandlerConvert.listCallBackHandlerConvert(handler, Long.class));
    }

    /**
     * 删除赞
     *
     * @param sid
     * @param handler
     */
    public static void delGood(long sid, SingleCallBackHandler<Object> handler) {
        MengmengHttpHandler.post(APIConstant.Comment.delGood(sid), null, HandlerConvert.singleCallBackHandlerConvert(handler));
    }
}
