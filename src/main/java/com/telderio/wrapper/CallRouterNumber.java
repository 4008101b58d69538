package com.telderio.wrapper;

/**
 * A call-routing (forwarding) number of the user. Fields are public because the number list
 * screens read them directly; the accessors serve the parser and the dashboard.
 */
public class CallRouterNumber {

	/**
	 * Status of the number: "A" verified, "P" pending, "F" failed (any case).
	 */
	public String status = "";
	public String id = "";
	public String name = "";
	public String number = "";
	public String extension = "";
	public String priority = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

}
