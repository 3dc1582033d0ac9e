/*
 * Holds a server reply as a success flag, a message and an integer extra value; ExtraData stays 0
 * unless it is set.
 */
package com.telvovex.posonline.kashangke.entity;

public class HttpResult {
		
	private boolean IsSuccess;
	private String Msg;
	private int ExtraData;  //创建闹钟 恢复闹钟时 参数值是闹钟序号
	public boolean getIsSuccess() {
		return IsSuccess;
	}
	public void setIsSuccess(boolean isSuccess) {
		IsSuccess = isSuccess;
	}
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	public int getExtraData() {
		return ExtraData;
	}
	public void setExtraData(int extraData) {
		ExtraData = extraData;
	}
}
