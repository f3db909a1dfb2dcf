/*
 * Serializable value object for an account: uid, phone, country, password and avatar. Jackson
 * leaves out null fields when it writes the object, and toString delegates to Json.toJson.
 */
package com.evtetro.mengmeng.vo;

import com.evtetro.mengmeng.util.Json;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 用户
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UserVO implements Serializable {

	private static final long serialVersionUID = 5172094561279063716L;

	private Long uid;
	private String phone;
	private Integer country;
	private String password;
	private String avatar;

	public Long getUid() {
		return uid;
	}

	/**
	 * Unlike the other setters, this one returns this, so a uid can be set inline, as in new
	 * UserVO().setUid(5L).
	 */
	public UserVO setUid(Long uid) {
		this.uid = uid;
		return this;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Integer getCountry() {
		return country;
	}

	public void setCountry(Integer country) {
		this.country = country;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public String toString() {
		return Json.toJson(this);
	}
}
