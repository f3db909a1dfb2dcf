/*
 * Wraps the photo-album endpoints of APIConstant.Photo as static calls. Each method builds the
 * endpoint URL from its ids, adds query parameters or a request body, and hands the request to
 * MengmengHttpHandler together with a callback produced by HandlerConvert. Reads go through
 * getFromCache with the caller's uid, writes go through post, and uploads go through postStream.
 * Results reach the caller only through the supplied callback, and no method returns a value or
 * keeps state between calls.
 */
package com.evtetro.mengmeng.http;

import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.PsetVO;
import com.evtetro.mengmeng.vo.TimePhotoVO;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PhotoHttpService {

    /**
     * The URL takes its child id from the set itself, so pset.getChild() must be non-null or a
     * NullPointerException is thrown before any request is made; the reply is decoded as a PsetVO.
     */
    public static void createPset(PsetVO pset, SingleCallBackHandler<PsetVO> singleCallBackHandler) {
        MengmengHttpHandler.post(APIConstant.Photo.createPset(pset.getChild().getChid()), pset, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler, PsetVO.class));
    }

    /**
     * Sends no body, so the ids in the URL alone pick the set, and the callback gets no typed
     * payload.
     */
    public static void delPset(long chid, long sid, SingleCallBackHandler<Object> singleCallBackHandler) {
        MengmengHttpHandler.post(APIConstant.Photo.delPset(chid, sid), null, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler));
    }

    /**
     * The URL is built from chid and sid as passed, not from the fields of pset, which goes out
     * whole as the body.
     */
    public static void updatePset(long chid, long sid, PsetVO pset, SingleCallBackHandler<Object> singleCallBackHandler) {
        MengmengHttpHandler.post(APIConstant.Photo.updatePset(chid, sid), pset, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler));
    }

    public static void queryPset(long uid, long chid, Integer start, Integer size, ListCallBackHandler<PsetVO> listCallBackHandler) {
        Map<String, String> par = null;
        // Paging is sent only when both start and size are given; if either is null, par stays
        // null and no paging parameters go out. For example, start=20 and size=10 give the entries
        // start="20" and size="10".
        if (start != null && size != null) {
            par = new HashMap<>(2);
            par.put("start", String.valueOf(start));
            par.put("size", String.valueOf(size));
        }
        // Passes uid to getFromCache together with the URL and parameters; the list callback is
        // wrapped with PsetVO.class so that its entries are decoded as that type.
        MengmengHttpHandler.getFromCache(uid, APIConstant.Photo.queryPset(chid), par, HandlerConvert.listCallBackHandlerConvert(listCallBackHandler, PsetVO.class));
    }

    public static void queryPhotoByPset(long uid, long chid, long sid, Integer start, Integer size, ListCallBackHandler<PhotoVO> listCallBackHandler) {
        Map<String, String> par = null;
        if (start != null && size != null) {
            par = new HashMap<>(2);
            par.put("start", String.valueOf(start));
            par.put("size", String.valueOf(size));
        }
        MengmengHttpHandler.getFromCache(uid, APIConstant.Photo.queryPhotoByPset(chid, sid), par, HandlerConvert.listCallBackHandlerConvert(listCallBackHandler, PhotoVO.class));
    }

    public static void queryTimePhoto(long uid, long chid, Integer startDay, Integer endDay, Integer start, Integer size, ListCallBackHandler<TimePhotoVO> listCallBackHandler) {
        // Unlike the other queries, the map is always created here, so it may go out empty;
        // startDay and endDay are each added on their own, while start and size still need each
        // other.
        Map<String, String> par = new HashMap<>();
        if (startDay != null) par.put("startDay", String.valueOf(startDay));
        if (endDay != null) par.put("endDay", String.valueOf(endDay));
        if (start != null && size != null) {
            par.put("start", String.valueOf(start));
            par.put("size", String.valueOf(size));
        }
        MengmengHttpHandler.getFromCache(uid, APIConstant.Photo.queryTimePhoto(chid), par, HandlerConvert.listCallBackHandlerConvert(listCallBackHandler, TimePhotoVO.class));
    }

    public static void queryPhotoByTimePhoto(long uid, long chid, long tid, Integer start, Integer size, ListCallBackHandler<PhotoVO> listCallBackHandler) {
        Map<String, String> par = null;
        if (start != null && size != null) {
            par = new HashMap<>(2);
            par.put("start", String.valueOf(start));
            par.put("size", String.valueOf(size));
        }
        MengmengHttpHandler.getFromCache(uid, APIConstant.Photo.queryPhotoByTimePhoto(chid, tid), par, HandlerConvert.listCallBackHandlerConvert(listCallBackHandler, PhotoVO.class));
    }

    /**
     * Streams the bytes and the file path to the upload URL, and the result reaches the callback
     * as a plain String.
     */
    public static void uploadPhoto(String filePath, InputStream inputStream, SingleCallBackHandler<String> singleCallBackHandler) {
        MengmengHttpHandler.postStream(APIConstant.Photo.uploadPhoto(), filePath, inputStream, HandlerConvert.singleCallBackHandlerStringConvert(singleCallBackHandler));
    }

    public static void setTakeTime(long chid, long pid, int time, SingleCallBackHandler<Object> singleCallBackHandler) {
        // Only takeTime is set on the new PhotoVO, which is then posted to the general photo
        // update URL for chid and pid.
        PhotoVO photoVO = new PhotoVO();
        photoVO.setTakeTime(time);
        MengmengHttpHandler.post(APIConstant.Photo.updatePhoto(chid, pid), photoVO, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler));
    }

    public static void queryPhoto(long uid, long chid, Integer start, Integer size, ListCallBackHandler<PhotoVO> listCallBackHandler) {
        Map<String, String> par = null;
        if (start != null && size != null) {
            par = new HashMap<>(2);
            par.put("start", String.valueOf(start));
            par.put("size", String.valueOf(size));
        }
        MengmengHttpHandler.getFromCache(uid, APIConstant.Photo.queryPhoto(chid), par, HandlerConvert.listCallBackHandlerConvert(listCallBackHandler, PhotoVO.class));
    }

    public static void queryAllTimePhotoNoData(long uid, long chid, ListCallBackHandler<TimePhotoVO> listCallBackHandler) {
        // Sends no paging or day-range parameters, only the child id in the URL.
        MengmengHttpHandler.getFromCache(uid, APIConstant.Photo.queryAllTimePhotoNoData(chid), null, HandlerConvert.listCallBackHandlerConvert(listCallBackHandler, TimePhotoVO.class));
    }

    public static void getPset(long uid, long sid, SingleCallBackHandler<PsetVO> singleCallBackHandler) {
        // Looks up one set by sid alone; the child id is not part of this URL.
        MengmengHttpHandler.getFromCache(uid, APIConstant.Photo.getPset(sid), null, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler, PsetVO.class));
    }

}
