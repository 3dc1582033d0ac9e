/*
 * Holds a server reply whose success value is an int, not a boolean, along with a record id, a
 * message and a string extra value.
 */
package com.telvovex.posonline.kashangke.entity;

public class RecordResult{

	public int Success;
	public int RecID;
	public String Msg;
	public String ExtraData;
	public String getExtraData() {
		return ExtraData;
	}
	public void setExtraData(String extraData) {
		ExtraData = extraData;
	}

	public int getSuccess() {
		return Success;
	}
	public void setSuccess(int success) {
		Success = success;
	}
	public int getRecID() {
		return RecID;
	}
	public void setRecID(int recID) {
		RecID = recID;
	}
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}

}
