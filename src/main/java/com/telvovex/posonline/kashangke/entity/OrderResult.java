/*
 * Holds the outcome of a command request: a success flag, a message and extra data as a string,
 * reachable both through public fields and through accessors.
 */
package com.telvovex.posonline.kashangke.entity;

public class OrderResult {
	public boolean IsSuccess;
	public String Msg;
	public String ExtraData;
	public boolean isIsSuccess() {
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
	public String getExtraData() {
		return ExtraData;
	}
	public void setExtraData(String extraData) {
		ExtraData = extraData;
	}
}
