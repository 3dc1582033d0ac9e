/*
 * Describes one icon entry: its type, colours for the normal, pressed and selected states, a font
 * glyph, text, a text colour, identifier and offset strings, and the DeviceOrder that holds the
 * command parameters for the icon's request. Serializing a HomeIcon also serializes its
 * DeviceOrder, which works because DeviceOrder is Serializable too.
 */
package com.telvovex.posonline.kashangke.entity;

import java.io.Serializable;

public class HomeIcon implements Serializable {
	
	/**
	 * The fixed value keeps icons serialized earlier readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 3498529282020009178L;
	private int typeID;// 图标类型
	private int backColor;// 背景颜色
	private String iconFont;// 字符图标
	private String bodyText;// 图标内容
	private int backPressColor;// 按下图标背景颜色
	private int backSelectColor;
	/**
	 * Part of this object's serialized form; a null order is written and read back as null.
	 */
	private DeviceOrder order;// 该图标请求数据相关参
	private int textColor;// 图标文本颜色
	private String identifier;
	private String offset;
	
	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public int getBackPressColor() {
		return backPressColor;
	}

	public void setBackPressColor(int backPressColor) {
		this.backPressColor = backPressColor;
	}

	public int getBackSelectColor() {
		return backSelectColor;
	}

	public void setBackSelectColor(int backSelectColor) {
		this.backSelectColor = backSelectColor;
	}

	public DeviceOrder getOrder() {
		return order;
	}

	public void setOrder(DeviceOrder order) {
		this.order = order;
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public int getBackColor() {
		return backColor;
	}

	public void setBackColor(int color) {
		this.backColor = color;
	}

	public String getIconFont() {
		return iconFont;
	}

	public void setIconFont(String iconFont) {
		this.iconFont = iconFont;
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	/**
	 * Returns the same fixed serialVersionUID constant no matter which instance or state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		return "HomeIcon [typeID=" + typeID + ", backColor=" + backColor
				+ ", textColor=" + textColor + ", iconFont=" + iconFont
				+ ", bodyText=" + bodyText + ", backPressColor="
				+ backPressColor + ", backSelectColor=" + backSelectColor
				+ ", order=" + order  + ", identifier=" + identifier + ", offset=" + offset + "]";
	}



}
