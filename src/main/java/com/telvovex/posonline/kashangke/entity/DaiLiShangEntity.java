/*
 * Describes one agent record with AgentID, ParentID, AgentName, AgentLevel and the counts
 * TerOnlineCount and TerAllCount, plus nested records of the same type in lists, so instances can
 * form a tree. lists stays null until set. Its getter and setter pass the list reference itself,
 * so changes made through either one show up in this record.
 */
package com.telvovex.posonline.kashangke.entity;

import java.util.List;

public class DaiLiShangEntity {

	private int AgentID;
	private int ParentID;
	private String AgentName;
	private int AgentLevel;
	private int TerOnlineCount;
	private int TerAllCount;

	private List<DaiLiShangEntity> lists;

	public List<DaiLiShangEntity> getLists() {
		return lists;
	}

	public void setLists(List<DaiLiShangEntity> lists) {
		this.lists = lists;
	}

	public int getTerAllCount() {
		return TerAllCount;
	}

	public void setTerAllCount(int terAllCount) {
		TerAllCount = terAllCount;
	}

	public int getTerOnlineCount() {
		return TerOnlineCount;
	}

	public void setTerOnlineCount(int terOnlineCount) {
		TerOnlineCount = terOnlineCount;
	}

	public int getAgentID() {
		return AgentID;
	}

	public void setAgentID(int agentID) {
		AgentID = agentID;
	}

	public int getAgentLevel() {
		return AgentLevel;
	}

	public void setAgentLevel(int agentLevel) {
		AgentLevel = agentLevel;
	}

	public String getAgentName() {
		return AgentName;
	}

	public void setAgentName(String agentName) {
		AgentName = agentName;
	}

	public int getParentID() {
		return ParentID;
	}

	public void setParentID(int parentID) {
		ParentID = parentID;
	}

}
