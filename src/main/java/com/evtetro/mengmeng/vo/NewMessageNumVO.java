/*
 * Holds per-type counts of unread events and offers two combined totals. Unlike the other value
 * objects here, it has no NON_NULL rule and no JSON toString. Its two sum getters are marked
 * @JsonIgnore, so they do not show up as extra JSON properties.
 */
package com.evtetro.mengmeng.vo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 新消息数量
 */
public class NewMessageNumVO implements Serializable {
	private static final long serialVersionUID = 2820733799121652412L;
	// 新评论数
	private Integer newCommentNum;
	// 新点赞数
	private Integer newGoodNum;
	// 新家庭成员数
	private Integer newFamilyNum;
	// 新上传photo数
	private Integer newPsetNum;
	// 新的家庭成员邀请
	private Integer newInviteNum;
	
	public Integer getNewPsetNum() {
		return newPsetNum;
	}
	public void setNewPsetNum(Integer newPsetNum) {
		this.newPsetNum = newPsetNum;
	}
	public Integer getNewFamilyNum() {
		return newFamilyNum;
	}
	public void setNewFamilyNum(Integer newFamilyNum) {
		this.newFamilyNum = newFamilyNum;
	}
	public Integer getNewCommentNum() {
		return newCommentNum;
	}
	public NewMessageNumVO setNewCommentNum(Integer newCommentNum) {
		this.newCommentNum = newCommentNum;
		return this;
	}
	public Integer getNewGoodNum() {
		return newGoodNum;
	}
	public NewMessageNumVO setNewGoodNum(Integer newGoodNum) {
		this.newGoodNum = newGoodNum;
		return this;
	}
	public Integer getNewInviteNum() {
		return newInviteNum;
	}
	public void setNewInviteNum(Integer newInviteNum) {
		this.newInviteNum = newInviteNum;
	}
	@JsonIgnore
	public int getNewCommentAndGoodNum(){
		int result = 0;
		if(this.newCommentNum!=null)
			result += this.newCommentNum;
		if(this.newGoodNum!=null)
			result += this.newGoodNum;
		return result;
	}
	@JsonIgnore
	public int getNewCommentAndInviteNum(){
		int result = 0;
		if(this.newCommentNum!=null)
			result += this.newCommentNum;
		if(this.newInviteNum!=null)
			result += this.newInviteNum;
		return result;
	}
}
