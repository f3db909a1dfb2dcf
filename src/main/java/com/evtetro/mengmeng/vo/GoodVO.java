/*
 * Records one like: the photo set it was given on, the member who gave it and when. Null fields
 * are left out of the JSON that toString returns.
 */
package com.evtetro.mengmeng.vo;

import com.evtetro.mengmeng.util.Json;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 点赞vo
 * 
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GoodVO implements Serializable {

	private static final long serialVersionUID = -8467532420265269033L;
	private Long gid; // 点赞id
	private PsetVO pset; // 被点赞集合
	private FamilyUserVO user;// 点赞人
	private Integer createTime;

	public Long getGid() {
		return gid;
	}

	/**
	 * Returns this so a like that carries only its id can be built in one expression, as in new
	 * GoodVO().setGid(id).
	 */
	public GoodVO setGid(Long gid) {
		this.gid = gid;
		return this;
	}

	public FamilyUserVO getUser() {
		return user;
	}

	public void setUser(FamilyUserVO user) {
		this.user = user;
	}

	public PsetVO getPset() {
		return pset;
	}

	public void setPset(PsetVO pset) {
		this.pset = pset;
	}

	public Integer getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Integer createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		return Json.toJson(this);
	}
}
