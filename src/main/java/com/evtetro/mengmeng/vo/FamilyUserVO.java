/*
 * Extends the base user record with one member's place in a family: the relation text, who invited
 * them, a creator flag, linked children, and visit and upload counters. Null fields are skipped in
 * the JSON that toString returns. The chained setters return FamilyUserVO, so calls can be strung
 * together without a cast.
 */
package com.evtetro.mengmeng.vo;

import com.evtetro.mengmeng.util.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 家庭成员的vo
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class FamilyUserVO extends UserVO implements Serializable {

	private static final long serialVersionUID = -6242353100190759360L;
	
	private String relation;
	private FamilyUserVO fromUser; // 邀请人
	private Integer isCreator;
	private List<ChildVO> children; // 关联孩子
	
	private Integer visitTime;
	private Integer visitNum;
	private Integer uploadNum;
	@Override
	public FamilyUserVO setUid(Long uid) {
		super.setUid(uid);
		return this;
	}

	public String getRelation() {
		return relation;
	}

	public FamilyUserVO setRelation(String relation) {
		this.relation = relation;
		return this;
	}

	public FamilyUserVO getFromUser() {
		return fromUser;
	}

	public void setFromUser(FamilyUserVO fromUser) {
		this.fromUser = fromUser;
	}

	public List<ChildVO> getChildren() {
		return children;
	}

	public FamilyUserVO setChildren(List<ChildVO> children) {
		this.children = children;
		return this;
	}
	/**
	 * Creates the list on first use and returns this, so family.addChild(a).addChild(b) gives a
	 * two-item list even when children was null before.
	 */
	public FamilyUserVO addChild(ChildVO child) {
		if(this.children==null)
			this.children = new ArrayList<ChildVO>() ;
		this.children.add(child);
		return this;
	}

	public Integer getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(Integer visitTime) {
		this.visitTime = visitTime;
	}

	public Integer getVisitNum() {
		return visitNum;
	}

	public void setVisitNum(Integer visitNum) {
		this.visitNum = visitNum;
	}

	public Integer getUploadNum() {
		return uploadNum;
	}

	public void setUploadNum(Integer uploadNum) {
		this.uploadNum = uploadNum;
	}
	public Integer getIsCreator() {
		return isCreator;
	}

	public void setIsCreator(Integer isCreator) {
		this.isCreator = isCreator;
	}

	@Override
	public String toString() {
		return Json.toJson(this);
	}
}
