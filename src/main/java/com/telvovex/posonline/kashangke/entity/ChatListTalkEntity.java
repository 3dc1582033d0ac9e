/*
 * Serializable record for one chat entry. It holds sender name and head image, message text and
 * type, time, user, group, agent and receiver ids, group name, a read flag and the int codes
 * talkType and msgFrom. It does nothing beyond get and set. Several fields are declared below
 * their accessors, which Java allows.
 */
package com.telvovex.posonline.kashangke.entity;

import java.io.Serializable;

public class ChatListTalkEntity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized class identity stable across edits. Without
	 * it, Java derives one from the class shape, and adding a field would stop older serialized
	 * copies from being read back.
	 */
	private static final long serialVersionUID = 1L;

	private String HeadImg;
	private String UserName;
	private String Time;
	private String MsgContent;
	private String MsgType;
	private String userID;

	private String groupID;
	private String agentID;
	/**
	 * isRead, talkType and msgFrom are ints that start at 0, and this class defines no allowed
	 * values for them.
	 */
	private int isRead;
	private String receiveID;
	
	
	
	
	
	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getReceiveID() {
		return receiveID;
	}

	public void setReceiveID(String receiveID) {
		this.receiveID = receiveID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getAgentID() {
		return agentID;
	}

	public void setAgentID(String agentID) {
		this.agentID = agentID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getTalkType() {
		return talkType;
	}

	public void setTalkType(int talkType) {
		this.talkType = talkType;
	}

	private String groupName;
	private int talkType;

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	private String res;

	public int getMsgFrom() {
		return msgFrom;
	}

	public void setMsgFrom(int msgFrom) {
		this.msgFrom = msgFrom;
	}

	private int msgFrom;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * msg is separate from MsgContent; setting one leaves the other unchanged.
	 */
	private String msg;

	public String getHeadImg() {
		return HeadImg;
	}

	public void setHeadImg(String headImg) {
		HeadImg = headImg;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getMsgContent() {
		return MsgContent;
	}

	public void setMsgContent(String msgContent) {
		MsgContent = msgContent;
	}

	public String getMsgType() {
		return MsgType;
	}

	public void setMsgType(String msgType) {
		MsgType = msgType;
	}

}
