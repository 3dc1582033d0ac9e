/*
 * Describes one family contact: name, phone number, relation, an optional picture, a user id, a
 * sort value and a free-text details string. It is Serializable, but the picture field is
 * transient, so an instance that is serialized and read back has a null bitmap.
 */
package com.telvovex.posonline.kashangke.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Family implements Serializable{
	private String family_name;
	/**
	 * Kept out of Java serialization, so it is null after deserialization and has to be set again
	 * by the caller.
	 */
	transient Bitmap bitmap;
	private String family_phoneNum;
	private String family_relation;
	/**
	 * Stays -1 until setUserId or the six-argument constructor assigns a value.
	 */
	private int userId=-1;
	private int sort;
	public String details;
	
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public String getFamily_relation() {
		return family_relation;
	}
	public void setFamily_relation(String family_relation) {
		this.family_relation = family_relation;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public String getFamily_name() {
		return family_name;
	}
	public void setFamily_name(String family_name) {
		this.family_name = family_name;
	}
	public String getFamily_phoneNum() {
		return family_phoneNum;
	}
	public void setFamily_phoneNum(String family_phoneNum) {
		this.family_phoneNum = family_phoneNum;
	}
	
	public Family() {
		super();
	}
	public Family(Bitmap bitmap, String family_name,
			String family_phoneNum, String family_relation, int userId,
			int sort) {
		super();
		this.bitmap = bitmap;
		this.family_name = family_name;
		this.family_phoneNum = family_phoneNum;
		this.family_relation = family_relation;
		this.userId = userId;
		this.sort = sort;
	}
	/**
	 * Leaves userId at -1, sort at 0 and details null.
	 */
	public Family(Bitmap bitmap, String family_name,
			String family_phoneNum, String family_relation) {
		super();
		this.bitmap = bitmap;
		this.family_name = family_name;
		this.family_phoneNum = family_phoneNum;
		this.family_relation = family_relation;
	}
	
}
