/*
 * Describes one uploaded photo: its stored URL and MD5, its size and location, the child it
 * belongs to, the uploader, its set, and the dated album it is filed under by take time. Null
 * fields are dropped from the JSON that toString emits, and upload status is kept out of it.
 */
package com.evtetro.mengmeng.vo;

import com.evtetro.mengmeng.util.Json;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 照片
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PhotoVO implements Serializable{
	private static final long serialVersionUID = -4616364672534951335L;
	
	private Long pid;
	private String url;
	private String md5;
	private Integer width;
	private Integer height;
	private ChildVO child; //照片所属孩子
	private FamilyUserVO user;//照片上传人
	private PsetVO pset;// 照片所属集合
	private TimePhotoVO timePhoto;// 拍照日期图册，用于归属日历
	
	private Double lat;//纬度
	private Double lot;//经度
	private Integer takeTime;
	private Integer createTime;
	
	private Integer isdel;
	@JsonIgnore
	private Integer uploadStatus;
	
	
	public Long getPid() {
		return pid;
	}
	/**
	 * Returns this, like setUrl, so the id and URL can be chained.
	 */
	public PhotoVO setPid(Long pid) {
		this.pid = pid;
		return this;
	}
	public String getUrl() {
		return url;
	}
	public PhotoVO setUrl(String url) {
		this.url = url;
		return this;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public Double getLot() {
		return lot;
	}
	public void setLot(Double lot) {
		this.lot = lot;
	}
	public Double getLat() {
		return lat;
	}
	public void setLat(Double lat) {
		this.lat = lat;
	}
	/**
	 * Gives the take time, falling back to createTime when takeTime is null or 0. With takeTime 0
	 * and createTime 1500 it returns 1500, and it returns null when both are null. JSON ignores
	 * it, so it adds no property.
	 */
	@JsonIgnore
	public Integer getTakeTimeNoNull() {
		return takeTime==null||takeTime.equals(0)?createTime:takeTime;
	}
	/**
	 * Applies the same fallback, and since Jackson reads this getter, the serialized takeTime also
	 * shows createTime in place of a missing or zero value. No getter exposes the raw stored
	 * value.
	 */
	public Integer getTakeTime() {
		return takeTime==null||takeTime.equals(0)?createTime:takeTime;
	}
	public void setTakeTime(Integer takeTime) {
		this.takeTime = takeTime;
	}
	public ChildVO getChild() {
		return child;
	}
	public void setChild(ChildVO child) {
		this.child = child;
	}
	public FamilyUserVO getUser() {
		return user;
	}
	public void setUser(FamilyUserVO user) {
		this.user = user;
	}
	public Integer getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Integer createTime) {
		this.createTime = createTime;
	}
	@Override
	public String toString(){
		return Json.toJson(this);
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
	public PsetVO getPset() {
		return pset;
	}
	public void setPset(PsetVO pset) {
		this.pset = pset;
	}
	public TimePhotoVO getTimePhoto() {
		return timePhoto;
	}
	public void setTimePhoto(TimePhotoVO timePhoto) {
		this.timePhoto = timePhoto;
	}
	public Integer getUploadStatus() {
		return uploadStatus;
	}
	public void setUploadStatus(Integer uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	public Integer getIsdel() {
		return isdel;
	}
	public void setIsdel(Integer isdel) {
		this.isdel = isdel;
	}
}
