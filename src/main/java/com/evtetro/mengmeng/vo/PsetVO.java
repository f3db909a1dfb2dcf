/*
 * Serializable value object for a set of growth-record photos of one child, with its uploader,
 * summary, photos and counters. A set made on the device carries an upload status that Jackson
 * neither writes nor reads, and isUpload reports whether that set is still uploading. When the
 * upload ends, updateFromNet copies the server's set into this object and marks it finished. Both
 * equals and hashCode use only the sid.
 */
package com.evtetro.mengmeng.vo;

import com.evtetro.mengmeng.enums.UploadStatus;
import com.evtetro.mengmeng.util.Json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 成长记录集
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PsetVO implements Serializable {

	private static final long serialVersionUID = -3196617431276418402L;

	private Long sid;
	private ChildVO child;
	private FamilyUserVO user;// 上传人
	private String summary;
	private List<PhotoVO> photos;
	private Integer photoNum;
	private Integer commentNum;
	private Integer goodNum;
	private Integer createTime;
	/**
	 * 本地套图的上传状态，服务器的套图为null
	 */
	@JsonIgnore
	private Integer uploadStatus;

	public Long getSid() {
		return sid;
	}

	public void setSid(Long sid) {
		this.sid = sid;
	}

	public ChildVO getChild() {
		return child;
	}

	public void setChild(ChildVO child) {
		this.child = child;
	}

	public FamilyUserVO getUser() {
		return user;
	}

	public void setUser(FamilyUserVO user) {
		this.user = user;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public List<PhotoVO> getPhotos() {
		return photos;
	}

	public void setPhotos(List<PhotoVO> photos) {
		this.photos = photos;
	}

	public Integer getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(Integer photoNum) {
		this.photoNum = photoNum;
	}

	public Integer getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}

	public Integer getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(Integer goodNum) {
		this.goodNum = goodNum;
	}

	public Integer getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Integer createTime) {
		this.createTime = createTime;
	}

	@JsonIgnore
	public Integer getUploadStatus() {
		return uploadStatus;
	}

	@JsonIgnore
	public void setUploadStatus(Integer uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	/**
	 * 本地套图还在上传中
	 */
	@JsonIgnore
	public boolean isUpload() {
		// A null status means a set from the server, which never counts as uploading; any non-null
		// value other than FINISH's counts as in progress.
		return uploadStatus != null && !UploadStatus.FINISH.getStatus().equals(uploadStatus);
	}

	/**
	 * 本地套图上传完成后，用服务器返回的套图更新
	 */
	public void updateFromNet(PsetVO net) {
		// net must not be null, or this line throws NullPointerException; the sid is taken even
		// when it is null.
		this.sid = net.getSid();
		if (net.getUser() != null)
			this.user = net.getUser();
		// A missing or empty photo list from the server keeps the local photos instead of clearing
		// them.
		if (net.getPhotos() != null && !net.getPhotos().isEmpty())
			this.photos = net.getPhotos();
		if (net.getPhotoNum() != null)
			this.photoNum = net.getPhotoNum();
		// The counters are copied as they are, null included, unlike the guarded fields; child is
		// never replaced.
		this.commentNum = net.getCommentNum();
		this.goodNum = net.getGoodNum();
		if (net.getCreateTime() != null)
			this.createTime = net.getCreateTime();
		if (net.getSummary() != null)
			this.summary = net.getSummary();
		// From here on isUpload returns false.
		this.uploadStatus = UploadStatus.FINISH.getStatus();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Without a sid a set equals only itself; two sets with the same sid are equal whatever
		// their other fields hold.
		if (!(o instanceof PsetVO) || sid == null)
			return false;
		return sid.equals(((PsetVO) o).getSid());
	}

	@Override
	public int hashCode() {
		return sid == null ? 0 : sid.hashCode();
	}

	@Override
	public String toString() {
		return Json.toJson(this);
	}
}
