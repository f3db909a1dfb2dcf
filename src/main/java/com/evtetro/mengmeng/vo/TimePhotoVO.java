/*
 * Groups a child's photos by the calendar day they were taken, with a cover photo, a count and the
 * family members involved. Null fields are left out of the JSON that toString returns.
 */
package com.evtetro.mengmeng.vo;

import com.evtetro.mengmeng.util.Json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 按时间拍照集合图册
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TimePhotoVO implements Serializable{
	private static final long serialVersionUID = -5813961460041470985L;
	
	private Long tid;
	/**
	 * Packs the date into one integer as year*10000 + month*100 + day, so days sort in calendar
	 * order when compared as numbers.
	 */
	private Integer day;// yyyymmdd
	private Integer num;
	
	private PhotoVO cover;// 封面的photo
	private ChildVO child;
	private List<PhotoVO> photos;
	private List<FamilyUserVO> users;
	
	public Long getTid() {
		return tid;
	}
	public void setTid(Long tid) {
		this.tid = tid;
	}
	public PhotoVO getCover() {
		return cover;
	}
	public void setCover(PhotoVO cover) {
		this.cover = cover;
	}
	
	public Integer getNum() {
		return num;
	}
	public void setNum(Integer num) {
		this.num = num;
	}
	public Integer getDay() {
		return day;
	}
	public void setDay(Integer day) {
		this.day = day;
	}
	public List<PhotoVO> getPhotos() {
		return photos;
	}
	public void setPhotos(List<PhotoVO> photos) {
		this.photos = photos;
	}
	@Override
	public String toString(){
		return Json.toJson(this);
	}
	public ChildVO getChild() {
		return child;
	}
	public void setChild(ChildVO child) {
		this.child = child;
	}
	public List<FamilyUserVO> getUsers() {
		return users;
	}
	public void setUsers(List<FamilyUserVO> users) {
		this.users = users;
	}
}
