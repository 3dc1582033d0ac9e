/*
 * Plain holder for one message entry's icon, description and count strings.
 */
package com.telvovex.posonline.kashangke.entity;

public class MsgItem {
	public String msgIcon;
	public String msgDesc;
	public String msgNum;
}
