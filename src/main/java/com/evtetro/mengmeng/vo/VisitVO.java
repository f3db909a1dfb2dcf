/*
 * Records one visit: which family member looked at which child and when. It has no id of its own,
 * and null fields are left out of the JSON that toString returns.
 */
package com.evtetro.mengmeng.vo;

import com.evtetro.mengmeng.util.Json;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 访问记录
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class VisitVO implements Serializable{
	private static final long serialVersionUID = 8138903875527309200L;
	
	private ChildVO child;
	private FamilyUserVO user;
	private Integer createTime;
	
	public FamilyUserVO getUser() {
		return user;
	}
	public void setUser(FamilyUserVO user) {
		this.user = user;
	}
	public ChildVO getChild() {
		return child;
	}
	public void setChild(ChildVO child) {
		this.child = child;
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
	
}
