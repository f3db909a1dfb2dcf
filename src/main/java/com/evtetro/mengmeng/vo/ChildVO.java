/*
 * Carries one child's profile with its related family members, photo sets, dated photo albums and
 * unread counters, both between layers and out to JSON. The class annotation tells Jackson to skip
 * null fields, so a response lists only what the caller filled in. toString prints that same JSON
 * through Json.toJson. The nested FamilyUserVO, PsetVO, TimePhotoVO and NewMessageNumVO objects
 * are held by reference, not copied.
 */
package com.evtetro.mengmeng.vo;

import com.evtetro.mengmeng.util.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 孩子对象
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ChildVO implements Serializable{
	private static final long serialVersionUID = 4033860951308479885L;
	
	private Long chid;
	private String name;
	private String avatar;
	private Integer gender;
	private Integer birth;
	private FamilyUserVO createUser;
	private Integer familyNum;
	private Integer createTime;
	private Integer updateTime;
	
	private List<FamilyUserVO> families;
	private List<PsetVO> psets;
	private List<TimePhotoVO> timePhotos;
	
	private NewMessageNumVO newMessageNum;
	
	public Long getChid() {
		return chid;
	}
	/**
	 * Returns this so the id can be set inline, for example new ChildVO().setChid(id) when only a
	 * reference to the child is needed.
	 */
	public ChildVO setChid(Long chid) {
		this.chid = chid;
		return this;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public Integer getGender() {
		return gender;
	}
	public void setGender(Integer gender) {
		this.gender = gender;
	}
	public Integer getBirth() {
		return birth;
	}
	public void setBirth(Integer birth) {
		this.birth = birth;
	}
	public FamilyUserVO getCreateUser() {
		return createUser;
	}
	public void setCreateUser(FamilyUserVO createUser) {
		this.createUser = createUser;
	}
	public Integer getFamilyNum() {
		return familyNum;
	}
	public void setFamilyNum(Integer familyNum) {
		this.familyNum = familyNum;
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
	public List<FamilyUserVO> getFamilies() {
		return families;
	}
	public void setFamilies(List<FamilyUserVO> families) {
		this.families = families;
	}
	/**
	 * Creates the list on first use, so a child with no families keeps a null list that is left
	 * out of the JSON, and one added member gives a one-element list. If setFamilies passed in a
	 * list earlier, this adds to that same list, so the caller's list changes too.
	 */
	public void addFamily(FamilyUserVO family){
		if(this.families==null){
			this.families = new ArrayList<FamilyUserVO>();
		}
		this.families.add(family);
	}
	public List<PsetVO> getPsets() {
		return psets;
	}
	public void setPsets(List<PsetVO> psets) {
		this.psets = psets;
	}
	public List<TimePhotoVO> getTimePhotos() {
		return timePhotos;
	}
	public void setTimePhotos(List<TimePhotoVO> timePhotos) {
		this.timePhotos = timePhotos;
	}
	@Override
	public String toString(){
		return Json.toJson(this);
	}
	public NewMessageNumVO getNewMessageNum() {
		return newMessageNum;
	}
	public void setNewMessageNum(NewMessageNumVO newMessageNum) {
		this.newMessageNum = newMessageNum;
	}
	
}
