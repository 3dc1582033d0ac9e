/*
 * Holds one reminder category: a numeric id, a code, display text, an IsOpen int and a count
 * string. The class is Serializable, with a fixed serialVersionUID.
 */
package com.telvovex.posonline.kashangke.entity;

import java.io.Serializable;

/**
 * 提醒消息 分类对象 消息表中 code 等于 VibrateAlarm 报警类型为震动报警
 */
public class MsgWarn implements Serializable {

	private static final long serialVersionUID = 1L;
	private int Id;// 0:表示全部
	private String Code;
	private String Text;
	private int IsOpen;
	private String count;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public int getIsOpen() {
		return IsOpen;
	}

	public void setIsOpen(int isOpen) {
		IsOpen = isOpen;
	}

	@Override
	public String toString() {

		// Joins code, text and IsOpen with '='; for example, code A, text B and IsOpen 1 give
		// [A=B=1]. Id and count are left out.
		return "[" + getCode() + "=" + getText() + "=" + getIsOpen() + "]";
	}
}
