/*
 * Holds one API reply: a code, a message, a success flag, a now value, the data payload kept as
 * unparsed JSON text, and a total for paged queries. Jackson drops any null field when it writes
 * the reply.
 */
package com.evtetro.mengmeng.vo;

import com.evtetro.mengmeng.util.Json;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 接口返回结果
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ResultVO {

	private Integer code;
	private String message;
	/**
	 * This is a primitive, so it defaults to false, is never null and is always written.
	 */
	private boolean success;
	private Integer now;
	/**
	 * data的json原文
	 */
	private String data;
	/**
	 * 分页查询的数据总数
	 */
	private Integer total;

	@JsonIgnore
	public boolean isOk() {
		return success;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Integer getNow() {
		return now;
	}

	public void setNow(Integer now) {
		this.now = now;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	@Override
	public String toString() {
		return Json.toJson(this);
	}
}
