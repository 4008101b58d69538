/*
 * Carries time zone data as a plain bean: two int values, a string dirty value, a nested
 * LastRuleInstance, a display name and an id. No field is initialised, so the ints read 0 and the
 * object fields read null until set. No value is derived from or checked against another.
 */
package com.telderio.wrapper;

/** 
* This class contains timezone information of a docbeat user. 
*/

public class TimeZone {

	private int rawOffset;
	private int dstsavings;
	private String dirty;
	/**
	 * Held by reference, so changes made through the object returned by getLastRuleInstance show
	 * up in this instance.
	 */
	private LastRuleInstance lastRuleInstance;
	private String displayName;
	private String id;

	public int getRawOffset() {
		return rawOffset;
	}

	public void setRawOffset(int rawOffset) {
		this.rawOffset = rawOffset;
	}

	public int getDstsavings() {
		return dstsavings;
	}

	public void setDstsavings(int dstsavings) {
		this.dstsavings = dstsavings;
	}

	public String getDirty() {
		return dirty;
	}

	public void setDirty(String dirty) {
		this.dirty = dirty;
	}

	public LastRuleInstance getLastRuleInstance() {
		return lastRuleInstance;
	}

	public void setLastRuleInstance(LastRuleInstance lastRuleInstance) {
		this.lastRuleInstance = lastRuleInstance;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
