/*
 * Describes one photo folder by its id, display name, photo count and cover Photo. It is
 * Serializable with a fixed serialVersionUID, so serialized instances keep matching this class
 * layout.
 */
package com.evtetro.mengmeng.domain;

import com.evtetro.mengmeng.util.Json;

import java.io.Serializable;

public class Bucket implements Serializable {

    private static final long serialVersionUID = 3807937215101348372L;
    /**
     * 文件夹Id
     */
    private Integer bucketId = null;
    /**
     * 文件夹名称
     */
    private String bucketDisplayName = null;
    /**
     * 图片数目
     */
    private int photoNum = 0;
    /**
     * 封面图
     */
    private Photo cover;

    public Bucket() {
    }

    public Bucket(Integer bucketId, String bucketDisplayName) {
        this.bucketId = bucketId;
        this.bucketDisplayName = bucketDisplayName;
    }

    public Integer getBucketId() {
        return bucketId;
    }

    public void setBucketId(Integer bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    /**
     * photoNum is a primitive int that is boxed on the way out. setPhotoNum unboxes its argument,
     * so passing null throws NullPointerException.
     */
    public Integer getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(Integer photoNum) {
        this.photoNum = photoNum;
    }

    /**
     * Adds one to the count and returns this bucket so calls can be chained; a new Bucket starts
     * at 0 and reaches 3 after three calls.
     */
    public Bucket addPhotoNum() {
        this.photoNum = this.photoNum + 1;
        return this;
    }

    @Override
    public String toString() {
        // Gives the bucket as the JSON text that Json.toJson produces.
        return Json.toJson(this);
    }

    public Photo getCover() {
        return cover;
    }

    public void setCover(Photo cover) {
        this.cover = cover;
    }
}
