/*
 * One row of the pset table, a photo set created on this device with its owner, chid, summary,
 * photo count, status and creation time. toVO turns it into a PsetVO for display and exposes
 * status as uploadStatus.
 */
package com.evtetro.mengmeng.domain;

import com.evtetro.mengmeng.vo.PsetVO;

/**
 * 表pset的一行：本地创建的套图
 */
public class Pset {

    private Long sid;
    private Long uid;
    private Long chid;
    private String summary;
    private Integer photoNum;
    /**
     * Appears in the VO as uploadStatus.
     */
    private Integer status;
    private Integer createTime;

    public PsetVO toVO() {
        // uid and chid are not copied, so the PsetVO built here has neither.
        PsetVO vo = new PsetVO();
        vo.setSid(sid);
        vo.setSummary(summary);
        vo.setPhotoNum(photoNum);
        vo.setCreateTime(createTime);
        vo.setUploadStatus(status);
        return vo;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getChid() {
        return chid;
    }

    public void setChid(Long chid) {
        this.chid = chid;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Integer getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(Integer photoNum) {
        this.photoNum = photoNum;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Integer createTime) {
        this.createTime = createTime;
    }
}
