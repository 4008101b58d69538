/*
 * Describes one organizational group: its own, parent and granted group ids, name, type, icon
 * settings, office and voice numbers, attribute text, directory ids and a list of OrganizationRule
 * entries. Instances sort by group name, ignoring case.
 */
package com.telderio.wrapper;

import java.util.ArrayList;

public class OrganizationalGroup implements Comparable{
	
	/**
	 * Starts as an empty list, so getOrg_rules never returns null until setOrg_rules replaces the
	 * list with whatever it is given.
	 */
	private ArrayList<OrganizationRule> Org_rules=new ArrayList<OrganizationRule>();
	private String groupShowIcon="",groupImageUrl="", groupId="",parentGroupId="", groupName="",attributes="",groupType = "", officeNumber = "", grantedGroupId = "",voiceNumber="";
	/**
	 * Unlike the string fields, this array has no default and stays null until setDirectoryIds is
	 * called.
	 */
	private String[] directoryIds;

	public String[] getDirectoryIds() {
		return directoryIds;
	}

	public void setDirectoryIds(String[] directoryIds) {
		this.directoryIds = directoryIds;
	}

	public String getGroupShowIcon() {
		return groupShowIcon;
	}

	public void setGroupShowIcon(String groupShowIcon) {
		this.groupShowIcon = groupShowIcon;
	}

	public String getGroupImageUrl() {
		return groupImageUrl;
	}

	public void setGroupImageUrl(String groupImageUrl) {
		this.groupImageUrl = groupImageUrl;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getAttributes() {
		return attributes;
	}

	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	public String getParentGroupId() {
		return parentGroupId;
	}

	public void setParentGroupId(String parentGroupId) {
		this.parentGroupId = parentGroupId;
	}

	public ArrayList<OrganizationRule> getOrg_rules() {
		// Returns the stored list itself, so anything a caller adds or removes changes this
		// group's rules.
		return Org_rules;
	}

	public void setOrg_rules(ArrayList<OrganizationRule> org_rules) {
		Org_rules = org_rules;
	}

	public String getOfficeNumber() {
		return officeNumber;
	}

	public void setOfficeNumber(String officeNumber) {
		this.officeNumber = officeNumber;
	}

	public String getVoiceNumber() {
		return voiceNumber;
	}

	public void setVoiceNumber(String voiceNumber) {
		this.voiceNumber = voiceNumber;
	}

	public String getGrantedGroupId() {
		return grantedGroupId;
	}

	public void setGrantedGroupId(String grantedGroupId) {
		this.grantedGroupId = grantedGroupId;
	}

	@Override
	public int compareTo(Object another) {
		// Compares group names ignoring case. An argument that is not an OrganizationalGroup
		// throws ClassCastException.
		return this.getGroupName().compareToIgnoreCase(((OrganizationalGroup)another).getGroupName());
	}

}
