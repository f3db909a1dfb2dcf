/*
 * Serializable value object for one invite: its code, the child it concerns, the inviting family
 * member, the invited user and a status. Jackson leaves out any field that is null when it writes
 * the object, and toString delegates to Json.toJson.
 */
package com.evtetro.mengmeng.vo;

import com.evtetro.mengmeng.util.Json;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 邀请
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class InviteVO implements Serializable {

	private static final long serialVersionUID = 1538224637960472031L;

	private String code;// 邀请码
	private ChildVO child;
	private FamilyUserVO fromUser;// 邀请人
	private UserVO toUser;// 被邀请人
	/**
	 * Boxed, so an unset status stays null and is left out of the JSON.
	 */
	private Integer status;// 1:已接受

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ChildVO getChild() {
		return child;
	}

	public void setChild(ChildVO child) {
		this.child = child;
	}

	public FamilyUserVO getFromUser() {
		return fromUser;
	}

	public void setFromUser(FamilyUserVO fromUser) {
		this.fromUser = fromUser;
	}

	public UserVO getToUser() {
		return toUser;
	}

	public void setToUser(UserVO toUser) {
		this.toUser = toUser;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return Json.toJson(this);
	}
}
