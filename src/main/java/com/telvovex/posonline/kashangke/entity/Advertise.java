/*
 * Holds one advertisement record as plain state: int id, sort and sysId, plus string title, image
 * and link URLs, content, and creation and update times and users. Getters return their field and
 * setters store their argument with no checks, so a new object has zeros and nulls until set.
 */
package com.telvovex.posonline.kashangke.entity;

public class Advertise {

	private int AdvertId;
	private String Title;
	private String ImgUrl;
	private String LinkUrl;
	private int Sort;
	private String CreateTime;
	private String UpdateTime;
	private int SysId;
	private String CreateUser;
	private String UpdateUser;
	private String Content;

	public int getAdvertId() {
		return AdvertId;
	}

	/**
	 * Setters assign the capitalized field without "this." and rely on the lower-case parameter
	 * name not shadowing it; a parameter spelled exactly like the field would assign to itself and
	 * leave the field unchanged.
	 */
	public void setAdvertId(int advertId) {
		AdvertId = advertId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public String getLinkUrl() {
		return LinkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		LinkUrl = linkUrl;
	}

	public int getSort() {
		return Sort;
	}

	public void setSort(int sort) {
		Sort = sort;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

	public int getSysId() {
		return SysId;
	}

	public void setSysId(int sysId) {
		SysId = sysId;
	}

	public String getCreateUser() {
		return CreateUser;
	}

	public void setCreateUser(String createUser) {
		CreateUser = createUser;
	}

	public String getUpdateUser() {
		return UpdateUser;
	}

	public void setUpdateUser(String updateUser) {
		UpdateUser = updateUser;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

}
