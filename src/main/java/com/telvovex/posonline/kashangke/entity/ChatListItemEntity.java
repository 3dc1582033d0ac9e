/*
 * Serializable record whose String fields are public and read or written directly, without
 * accessors; each starts null.
 */
package com.telvovex.posonline.kashangke.entity;

import java.io.Serializable;

public class ChatListItemEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String AgentName;
	public String UserRoleCode;
	public String AgentLevel;
	public String UserAccount;
	public String UserName;
	public String HeadImage;
	public String AgentID;
	public String IDPath;
	public String UserID;

	public String AParentID;

}
