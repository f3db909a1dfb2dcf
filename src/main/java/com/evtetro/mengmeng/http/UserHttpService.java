/*
 * Wraps the account, invite and visit endpoints of APIConstant.User as static calls. Each builds a
 * parameter map or a VO body and hands it to MengmengHttpHandler with a callback adapted by
 * HandlerConvert. Every GET here passes 0L as its first argument, and none goes through
 * getFromCache. updateUser is the only method that can answer without sending a request: it fails
 * locally when the user has no uid.
 */
package com.evtetro.mengmeng.http;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.vo.InviteVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.UserVO;
import com.evtetro.mengmeng.vo.VisitVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserHttpService {

    /**
     * newPhone goes out as the text "true" or "false" and country as its decimal string, next to
     * the phone number.
     */
    public static void sendCode(String phone, int country, boolean newPhone, SingleCallBackHandler<Object> singleCallBackHandler) {
        Map<String, String> par = new HashMap<>(2);
        par.put("phone", phone);
        par.put("country", String.valueOf(country));
        par.put("newPhone", String.valueOf(newPhone));
        MengmengHttpHandler.get(0L, APIConstant.User.getCode(), par, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler));
    }

    /**
     * Sends the code the user entered together with a phone and country; success or failure
     * arrives only in the ResultVO, with no typed payload.
     */
    public static void verifyCode(String phone, int country, String code, SingleCallBackHandler<Object> singleCallBackHandler) {
        Map<String, String> par = new HashMap<>(3);
        par.put("phone", phone);
        par.put("country", String.valueOf(country));
        par.put("code", code);
        MengmengHttpHandler.get(0L, APIConstant.User.verifyCode(), par, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler));
    }

    public static void register(String phone, int country, String password, SingleCallBackHandler<UserVO> singleCallBackHandler) {
        // Only phone, country and password are set on the new UserVO, and the reply is decoded as
        // a UserVO.
        UserVO userVO = new UserVO();
        userVO.setPhone(phone);
        userVO.setCountry(country);
        userVO.setPassword(password);
        MengmengHttpHandler.post(APIConstant.User.register(), userVO, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler, UserVO.class));
    }

    public static void updateUser(UserVO userVO, SingleCallBackHandler<Object> singleCallBackHandler) {
        // Without a uid the request is never sent. A failed ResultVO carrying the general_error
        // string from the app context goes straight to the callback on the calling thread, with a
        // null payload.
        if (userVO.getUid() == null) {
            ResultVO resultVO = new ResultVO();
            resultVO.setSuccess(false);
            resultVO.setMessage(MengmengConstant.getContext().getString(R.string.general_error));
            singleCallBackHandler.onResult(resultVO, null);
            return;
        }
        MengmengHttpHandler.post(APIConstant.User.updateUser(), userVO, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler));
    }

    public static void updateCurUser(UserVO userVO, SingleCallBackHandler<Object> singleCallBackHandler) {
        // Uses the same URL as updateUser but skips the uid check, so the body goes out as given.
        MengmengHttpHandler.post(APIConstant.User.updateUser(), userVO, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler));
    }

    public static void updatePasswordByPhone(String phone, String password, SingleCallBackHandler<UserVO> singleCallBackHandler) {
        // Shares the password-update URL with updatePasswordByOldPassword. This variant names the
        // account by phone and expects a UserVO back, while the other sends the old password under
        // "old" and expects no payload.
        Map<String, String> par = new HashMap<>(2);
        par.put("phone", phone);
        par.put("password", password);
        MengmengHttpHandler.get(0L, APIConstant.User.updatePassword(), par, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler, UserVO.class));
    }

    public static void updatePasswordByOldPassword(String oldPassword, String password, SingleCallBackHandler<Object> singleCallBackHandler) {
        Map<String, String> par = new HashMap<>(2);
        par.put("old", oldPassword);
        par.put("password", password);
        MengmengHttpHandler.get(0L, APIConstant.User.updatePassword(), par, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler));
    }

    public static void getUser(long uid, SingleCallBackHandler<UserVO> singleCallBackHandler) {
        // The looked-up uid goes into the URL, while the first argument stays 0L as in every call
        // in this class.
        MengmengHttpHandler.get(0L, APIConstant.User.getUser(uid), null, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler, UserVO.class));
    }

    public static void login(String phone, String password, SingleCallBackHandler<UserVO> singleCallBackHandler) {
        // Phone and password travel as query parameters, and a reply is decoded as a UserVO.
        Map<String, String> par = new HashMap<>(2);
        par.put("phone", phone);
        par.put("password", password);
        MengmengHttpHandler.get(0L, APIConstant.User.login(), par, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler, UserVO.class));
    }

    public static void queryInvite(Integer start, Integer size, ListCallBackHandler<InviteVO> listCallBackHandler) {
        Map<String, String> par = null;
        // start and size are sent only as a pair; if either is null, par stays null and the
        // request has no parameters.
        if (start != null && size != null) {
            par = new HashMap<>(2);
            par.put("start", String.valueOf(start));
            par.put("size", String.valueOf(size));
        }
        MengmengHttpHandler.get(0L, APIConstant.User.queryInvite(), par, HandlerConvert.listCallBackHandlerConvert(listCallBackHandler, InviteVO.class));
    }

    public static void createInviteCode(long chid, SingleCallBackHandler<String> singleCallBackHandler) {
        // The code is requested for the given child id and comes back as a plain String rather
        // than a decoded object.
        Map<String, String> par = new HashMap<>(1);
        par.put("chid", String.valueOf(chid));
        MengmengHttpHandler.get(0L, APIConstant.User.createInviteCode(), par, HandlerConvert.singleCallBackHandlerStringConvert(singleCallBackHandler));
    }

    public static void acceptInvite(String code, String relation, SingleCallBackHandler<Object> singleCallBackHandler) {
        // The code picks the invite through the URL, and relation is the only query parameter.
        Map<String, String> par = new HashMap<>(1);
        par.put("relation", relation);
        MengmengHttpHandler.get(0L, APIConstant.User.acceptInvite(code), par, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler));
    }

    public static void delInvite(String code, SingleCallBackHandler<Object> singleCallBackHandler) {
        MengmengHttpHandler.post(APIConstant.User.delInvite(code), null, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler));
    }

    public static void createInvite(InviteVO inviteVO, SingleCallBackHandler<Object> singleCallBackHandler) {
        // Unlike createInviteCode, this posts a whole InviteVO as the body.
        MengmengHttpHandler.post(APIConstant.User.createInvite(), inviteVO, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler));
    }

    public static void getInvite(String code, SingleCallBackHandler<InviteVO> singleCallBackHandler) {
        MengmengHttpHandler.get(0L, APIConstant.User.getInvite(code), null, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler, InviteVO.class));
    }

    public static void createVisit(VisitVO visitVO, SingleCallBackHandler<Object> singleCallBackHandler) {
        MengmengHttpHandler.post(APIConstant.User.createVisit(), visitVO, HandlerConvert.singleCallBackHandlerConvert(singleCallBackHandler));
    }

    public static void queryVisit(Long uid, long chid, Integer start, Integer size, ListCallBackHandler<VisitVO> listCallBackHandler) {
        // chid is always sent, uid only when it is non-null, and start with size only as a pair.
        // For example, uid=null and chid=7 with no paging send just chid="7".
        Map<String, String> par = new HashMap<>();
        if (uid != null) par.put("uid", String.valueOf(uid));
        par.put("chid", String.valueOf(chid));
        if (start != null && size != null) {
            par.put("start", String.valueOf(start));
            par.put("size", String.valueOf(size));
        }
        MengmengHttpHandler.get(0L, APIConstant.User.queryVisit(), par, HandlerConvert.listCallBackHandlerConvert(listCallBackHandler, VisitVO.class));
    }

    public static void queryUserByContacts(List<String> phones, ListCallBackHandler<UserVO> listCallBackHandler) {
        // The phone list itself is the POST body, and the reply is decoded as a list of UserVO.
        MengmengHttpHandler.post(APIConstant.User.userContacts(), phones, HandlerConvert.listCallBackHandlerConvert(listCallBackHandler, UserVO.class));
    }
}
