/*
 * Names the upload states START, PAUSE and FINISH with the codes 0, 1 and 2, plus ALL, whose code
 * is null.
 */
package com.evtetro.mengmeng.enums;

public enum UploadStatus {

    /**
     * 开始
     */
    START(0),
    /**
     * 暂停
     */
    PAUSE(1),
    /**
     * 完成
     */
    FINISH(2),
    /**
     * 所有
     */
    ALL(null);

    private Integer status;

    private UploadStatus(Integer status) {
        this.status = status;
    }


    /**
     * Returns an Integer so that ALL can yield null; unboxing that value to int throws
     * NullPointerException.
     */
    public Integer getStatus() {
        return status;
    }
}
