/*
 * Holds one device command's metadata and value, and can pass between Android components as a
 * Parcelable or through Java serialization. writeToParcel and the Parcel constructor must handle
 * the seven strings in the same order, because a Parcel is read back by position, not by name.
 */
package com.telvovex.posonline.kashangke.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DeviceOrder implements Parcelable, Serializable {

	public String DefaultValue;//默认值
	public String HelpText;// 说明
	public String Description;// 指令说明
	public String OptionLabels;// 选择项文本，若为空，表示需要输入指令参数，可设置为数字
	public String OrderCode;// 指令代码
	public String OrderValue;// 指令参数或有选项时选择项值，多选时以空格分割
	public String NewValue;// 非法文本错误提示 RegularExpression
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(DefaultValue);
		dest.writeString(HelpText);
		dest.writeString(Description);
		dest.writeString(OptionLabels);
		dest.writeString(OrderCode);
		dest.writeString(OrderValue);
		dest.writeString(NewValue);
	}
	/**
	 * Android looks up this static CREATOR to rebuild instances, and arrays of them, from a
	 * Parcel.
	 */
	public static final Creator<DeviceOrder> CREATOR = new Creator<DeviceOrder>() {
		@Override
		public DeviceOrder[] newArray(int size) {
			return new DeviceOrder[size];
		}
		@Override
		public DeviceOrder createFromParcel(Parcel source) {
			return new DeviceOrder(source);
		}
	};

	public DeviceOrder(Parcel source) {
		this.DefaultValue = source.readString();
		this.HelpText = source.readString();
		this.Description = source.readString();
		this.OptionLabels = source.readString();
		this.OrderCode = source.readString();
		this.OrderValue = source.readString();
		this.NewValue = source.readString();
	}

	public DeviceOrder() {
		super();
	}

	@Override
	public String toString() {
		return "DeviceOrder [DefaultValue=" + DefaultValue + ", Description=" + Description + ", OptionLabels=" + OptionLabels + ", OrderCode=" + OrderCode + ", OrderValue=" + OrderValue + ", Regex=" + NewValue + "]";
	}
	

}
