/*
 * The three message kinds. Send getType, the lowercase string, since name() gives the uppercase
 * constant.
 */
package com.evtetro.mengmeng.enums;

/**
 * 孩子的消息类型，清除消息时作为type参数
 */
public enum MessageType {

    /**
     * 评论和赞
     */
    COMMENT_GOOD("comment_good"),
    /**
     * 新家人
     */
    FAMILY("family"),
    /**
     * 新套图
     */
    PSET("pset");

    private String type;

    private MessageType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
