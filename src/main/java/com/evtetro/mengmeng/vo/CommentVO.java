/*
 * Describes one comment on a photo set: its author, text, sender IP, creation time and an optional
 * link to another comment. Null fields are left out of the JSON, and toString prints that JSON.
 */
package com.evtetro.mengmeng.vo;

import com.evtetro.mengmeng.util.Json;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 评论vo
 * 
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CommentVO implements Serializable {

	private static final long serialVersionUID = 3407715887606800228L;
	
	/**
	 * Builds a comment from just a set id and text, using a fresh PsetVO with only sid filled. For
	 * example, getInstance(7L, "hi") gives pset {sid 7} and content "hi", while cid, user, ip and
	 * createTime stay null.
	 */
	public static CommentVO getInstance(Long sid, String content){
		CommentVO co = new CommentVO();
		PsetVO p = new PsetVO();
		p.setSid(sid);
		co.setPset(p);
		co.setContent(content);
		return co;
	}
	
	private Long cid;
	
	private CommentVO toComment;
	private PsetVO pset;
	private FamilyUserVO user;
	private String content;
	private String ip;
	private Integer createTime;

	public Long getCid() {
		return cid;
	}
	public CommentVO setCid(Long cid) {
		this.cid = cid;
		return this;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
	public String toString() {
		return Json.toJson(this);
	}
	public PsetVO getPset() {
		return pset;
	}
	public void setPset(PsetVO pset) {
		this.pset = pset;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public CommentVO getToComment() {
		return toComment;
	}
	public void setToComment(CommentVO toComment) {
		this.toComment = toComment;
	}

}
