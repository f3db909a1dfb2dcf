/*
 * Collects the server paths that the HTTP services call, grouped by resource in nested classes
 * with one static method per endpoint. Most methods return only a path starting with /api, with
 * ids embedded as path segments. Some pairs therefore share a path, such as createChild and
 * queryChild, and differ only in the request method the caller uses. uploadPhoto and Web.getPset
 * return full addresses instead, and only uploadPhoto goes through host.
 */
package com.evtetro.mengmeng.http;

/**
 * API常量类
 */
public class APIConstant {
    /**
     * API基本地址
     */
    public static final String BASE_URL = "http://babyphoto.example";

    /** 服务器地址：设置了系统属性 mengmeng.server 时用它替代写定的地址 */
    public static String host(String written) {
        return System.getProperty("mengmeng.server", written);
    }

    /**
     * This class is package-private, as are the other groups except Web, so only code in this
     * package builds these paths.
     */
    static class Child {
        public static String createChild() {
            return "/api/children";
        }

        public static String delChild(long chid) {
            // Deletes and updates are addressed as sub-paths ending in /del or /update under the
            // resource; ChildHttpService sends them with post. For example, chid 12 gives
            // /api/children/12/del.
            return "/api/children/" + chid + "/del";
        }

        public static String updateChild(long chid) {
            return "/api/children/" + chid + "/update";
        }

        public static String queryChild() {
            return "/api/children";
        }

        public static String getChild(long chid) {
            return "/api/children/" + chid;
        }

        /**
         * The child id comes first and the member's user id second, both in the parameters and in
         * the path: chid 12 and uid 34 give /api/children/12/families/34/del.
         */
        public static String delFamily(long chid, long uid) {
            return "/api/children/" + chid + "/families/" + uid + "/del";
        }

        public static String updateFamily(long chid, long uid) {
            return "/api/children/" + chid + "/families/" + uid + "/update";
        }

        public static String queryFamily(long chid) {
            return "/api/children/" + chid + "/families";
        }

        public static String getFamily(long chid, long uid) {
            return "/api/children/" + chid + "/families/" + uid;
        }
    }

    static class Message {
        public static String queryChildMessage(long chid) {
            return "/api/children/" + chid + "/messages";
        }

        public static String delChildMessage(long chid, long mid) {
            return "/api/children/" + chid + "/messages/" + mid + "/del";
        }

        public static String clearChildMessage(long chid, String type, Long fromUid) {
            // type is appended as given, and fromUid is added only when it is non-null. Chid 7,
            // type "all" and fromUid 3 give /api/children/7/messages/clear?type=all&fromUid=3; a
            // null fromUid drops the second parameter.
            String result = "/api/children/" + chid + "/messages/clear?type=" + type;
            if (fromUid != null) {
                result += ("&fromUid=" + fromUid);
            }
            return result;
        }
    }

    static class Photo {
        public static String createPset(long chid) {
            // This path is the same as queryPset, so only the request method can tell the two
            // calls apart.
            return "/api/children/" + chid + "/psets";
        }

        public static String delPset(long chid, long sid) {
            return "/api/children/" + chid + "/psets/" + sid + "/del";
        }

        public static String updatePset(long chid, long sid) {
            return "/api/children/" + chid + "/psets/" + sid + "/update";
        }

        public static String queryPset(long chid) {
            return "/api/children/" + chid + "/psets";
        }

        public static String queryPhotoByPset(long chid, long sid) {
            return "/api/children/" + chid + "/psets/" + sid + "/photos";
        }

        public static String queryTimePhoto(long chid) {
            return "/api/children/" + chid + "/timePhotos";
        }

        public static String queryPhotoByTimePhoto(long chid, long tid) {
            return "/api/children/" + chid + "/timePhotos/" + tid + "/photos";
        }

        public static String uploadPhoto() {
            return host("http://img.babyphoto.example") + "/api/mengmeng/imgupload";
        }

        public static String updatePhoto(long chid, long pid) {
            return "/api/children/" + chid + "/photos/" + pid + "/update";
        }

        public static String queryPhoto(long chid) {
            return "/api/children/" + chid + "/photos";
        }

        public static String queryAllTimePhotoNoData(long chid) {
            return "/api/children/" + chid + "/timePhotos/no-data";
        }

        /**
         * Addresses a photo set by its own id under /api/psets, without a child id, as the Comment
         * group also does.
         */
        public static String getPset(long sid) {
            return "/api/psets/" + sid;
        }
    }

    static class Comment {
        public static String createComment(long sid) {
            return "/api/psets/" + sid + "/comments";
        }

        public static String delComment(long sid, long cid) {
            return "/api/psets/" + sid + "/comments/" + cid + "/del";
        }

        public static String queryComment(long sid) {
            return "/api/psets/" + sid + "/comments";
        }

        public static String createGood(long sid) {
            return "/api/psets/" + sid + "/goods";
        }

        public static String queryGood(long sid) {
            return "/api/psets/" + sid + "/goods";
        }

        public static String queryGoodByUser(long uid) {
            return "/api/users/" + uid + "/goods";
        }

        /**
         * Unlike delComment, no id follows goods/, so the set id alone in the path selects what is
         * removed.
         */
        public static String delGood(long sid) {
            return "/api/psets/" + sid + "/goods/del";
        }
    }

    static class User {
        public static String getCode() {
            return "/api/codes";
        }

        public static String verifyCode() {
            return "/api/code/verify";
        }

        public static String register() {
            return "/api/users";
        }

        public static String updateUser(long uid) {
            return "/api/users/" + uid + "/update";
        }

        /**
         * This overload takes no id and uses /api/user/update rather than /api/users/{uid}/update,
         * so the path does not name the user.
         */
        public static String updateUser() {
            return "/api/user/update";
        }

        public static String updatePassword() {
            return "/api/user/update-password";
        }

        public static String getUser(long uid) {
            return "/api/users/" + uid;
        }

        public static String login() {
            return "/api/user/login";
        }

        public static String queryInvite() {
            return "/api/invites";
        }

        public static String createInviteCode() {
            return "/api/invites/codes";
        }

        public static String acceptInvite(String inviteCode) {
            // The invite code is placed into the path as given, so it must be valid path text;
            // code ab12 gives /api/invites/codes/ab12/accept.
            return "/api/invites/codes/" + inviteCode + "/accept";
        }

        public static String delInvite(String inviteCode) {
            return "/api/invites/codes/" + inviteCode + "/del";
        }

        public static String createInvite() {
            return "/api/invites";
        }

        public static String getInvite(String code) {
            return "/api/invites/codes/" + code;
        }

        public static String createVisit() {
            return "/api/visits";
        }

        public static String queryVisit() {
            return "/api/visits";
        }
        public static String userContacts(){
            return "/api/users/contacts";
        }

    }

    /**
     * web端地址
     */
    public static class Web {

        /**
         * 获取web端图集地址
         *
         * @param sid
         * @return
         */
        public static String getPset(long sid) {
            return "http://babyphoto.example/psets.html?sid="+sid;
        }
    }

}
