package com.telderio.wrapper;

/**
 * One rule of an organizational group, such as a message expiration span: a rule type and its
 * value, both as text.
 */
public class OrganizationRule {

	private String ruleType = "";
	/**
	 * Kept as the server's text; callers parse numbers from it where the rule type needs one.
	 */
	private String ruleValue = "";

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public String getRuleValue() {
		return ruleValue;
	}

	public void setRuleValue(String ruleValue) {
		this.ruleValue = ruleValue;
	}

}
