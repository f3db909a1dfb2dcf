/*
 * One row of the photo_upload table. fromVO builds a row from a server PhotoVO, and toVO turns a
 * row back into a PhotoVO and exposes status as uploadStatus. Every field is boxed, so each column
 * can be null; neither conversion touches createTime or updateTime.
 */
package com.evtetro.mengmeng.domain;

import com.evtetro.mengmeng.vo.PhotoVO;

/**
 * 表photo_upload的一行：图片的上传状态
 */
public class PhotoUpload {

    private Integer id;
    private Integer status;
    private Integer createTime;
    private Integer updateTime;
    private Integer width;
    private Integer height;
    /**
     * 上传前为本地路径，上传后为服务器地址
     */
    private String url;
    private String md5;
    private Double lat;
    /**
     * Longitude, as Photo.toPhotoUpload stores it.
     */
    private Double lot;
    private Integer takeTime;

    public static PhotoUpload fromVO(PhotoVO vo) {
        PhotoUpload photoUpload = new PhotoUpload();
        // pid is a Long narrowed to int: a null pid throws NullPointerException, and 2147483648
        // would wrap to -2147483648.
        photoUpload.setId(vo.getPid().intValue());
        // status, createTime and updateTime stay null in a row built here.
        photoUpload.setUrl(vo.getUrl());
        photoUpload.setMd5(vo.getMd5());
        photoUpload.setWidth(vo.getWidth());
        photoUpload.setHeight(vo.getHeight());
        photoUpload.setTakeTime(vo.getTakeTime());
        photoUpload.setLat(vo.getLat());
        photoUpload.setLot(vo.getLot());
        return photoUpload;
    }

    public PhotoVO toVO() {
        PhotoVO vo = new PhotoVO();
        // Unlike fromVO, a null id is allowed and gives a null pid.
        vo.setPid(id == null ? null : id.longValue());
        vo.setUrl(url);
        vo.setMd5(md5);
        vo.setWidth(width);
        vo.setHeight(height);
        vo.setTakeTime(takeTime);
        vo.setLat(lat);
        vo.setLot(lot);
        // Only status reaches the VO, as uploadStatus; the row's times are dropped.
        vo.setUploadStatus(status);
        return vo;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public Integer getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Integer updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLot() {
        return lot;
    }

    public void setLot(Double lot) {
        this.lot = lot;
    }

    public Integer getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(Integer takeTime) {
        this.takeTime = takeTime;
    }
}
