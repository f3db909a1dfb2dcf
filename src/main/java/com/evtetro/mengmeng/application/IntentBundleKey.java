/*
 * String keys shared by the code that puts Intent extras and the code that reads them, so both
 * sides match.
 */
package com.evtetro.mengmeng.application;

public class IntentBundleKey {
    public final static String Type = "type";
    public final static String IMG_URL = "imgurl";// 大图链接
    public final static String SelectNum = "SelectNum"; // 当前页选择编号
    public final static String NewCommentCount = "count"; //最新评论个数
}
