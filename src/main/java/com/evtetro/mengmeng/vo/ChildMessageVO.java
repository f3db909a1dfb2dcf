/*
 * A child's message from the server, a comment or a like on a photo set, with the sender, text and
 * creation time. When writing JSON, Jackson leaves out null fields, and toString prints that JSON
 * form.
 */
package com.evtetro.mengmeng.vo;

import com.evtetro.mengmeng.util.Json;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 孩子的消息（评论、赞）
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ChildMessageVO implements Serializable {

	private static final long serialVersionUID = -2709841137659185846L;

	private Long mid;
	/**
	 * isComment treats only 0 as a comment; null and any other value count as not a comment.
	 */
	private Integer type;// 0:评论 1:赞
	private PsetVO pset;
	private FamilyUserVO fromUser;
	private String content;
	private Integer createTime;

	@JsonIgnore
	public boolean isComment() {
		return type != null && type.intValue() == 0;
	}

	public Long getMid() {
		return mid;
	}

	public void setMid(Long mid) {
		this.mid = mid;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public PsetVO getPset() {
		return pset;
	}

	public void setPset(PsetVO pset) {
		this.pset = pset;
	}

	public FamilyUserVO getFromUser() {
		return fromUser;
	}

	public void setFromUser(FamilyUserVO fromUser) {
		this.fromUser = fromUser;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Integer createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		// Nested pset and fromUser are written too; if serialization fails, Json.toJson returns
		// null, and so does this method.
		return Json.toJson(this);
	}
}
