/*
 * Holds one page of SecureText items, paging counts kept as strings, and the owner's staff id.
 * Reading the list sorts it in place first.
 */
package com.telderio.wrapper;

import java.util.ArrayList;
import java.util.Collections;

public class SecureTextDetail {

	/**
	 * Paging values are kept as text, and this class never parses them.
	 */
	private String maxResults="",totalItems="",firstResult="";
	private ArrayList<SecureText> secureTxt;
	private String ownerStaffId="";

	public String getOwnerStaffId() {
		return ownerStaffId;
	}

	public void setOwnerStaffId(String ownerStaffId) {
		this.ownerStaffId = ownerStaffId;
	}

	public String getFirstResult() {
		return firstResult;
	}

	public void setFirstResult(String firstResult) {
		this.firstResult = firstResult;
	}

	public String getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(String totalItems) {
		this.totalItems = totalItems;
	}

	public String getMaxResults() {
		return maxResults;
	}
	public void setMaxResults(String maxResults) {
		this.maxResults = maxResults;
	}
	public ArrayList<SecureText> getSecureTxt() {
		
		try {
			// Sorts the stored list itself on every call, using SecureText's natural order. If the
			// list is null or sorting throws, the stack trace is printed and the list is returned
			// as it is.
			Collections.sort(secureTxt);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return secureTxt;
	}
	public void setSecureTxt(ArrayList<SecureText> secureTxt) {
		this.secureTxt = secureTxt;
	}
}
