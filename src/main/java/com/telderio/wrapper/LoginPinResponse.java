package com.telderio.wrapper;

import java.util.ArrayList;

/**
 * Result of a login (user name and PIN): status, session token and its expiry, the network number,
 * the user and the user's organizational groups. Only the status and network token are set when the
 * login is refused.
 */
public class LoginPinResponse {

	private String status = "";
	/**
	 * The network number of the user, or the text "null" when the response had none.
	 */
	private String networkToken = "";
	private String token = "";
	private String tokenExpiration = "";
	/**
	 * Null unless the login succeeded and the user object parsed.
	 */
	private User user;
	/**
	 * Starts empty; callers loop to getOgrGroupSize, so the two are set together.
	 */
	private ArrayList<OrganizationalGroup> orgGroup = new ArrayList<OrganizationalGroup>();
	private int ogrGroupSize;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNetworkToken() {
		return networkToken;
	}

	public void setNetworkToken(String networkToken) {
		this.networkToken = networkToken;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenExpiration() {
		return tokenExpiration;
	}

	public void setTokenExpiration(String tokenExpiration) {
		this.tokenExpiration = tokenExpiration;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ArrayList<OrganizationalGroup> getOrgGroup() {
		return orgGroup;
	}

	public void setOrgGroup(ArrayList<OrganizationalGroup> orgGroup) {
		this.orgGroup = orgGroup;
	}

	public int getOgrGroupSize() {
		return ogrGroupSize;
	}

	public void setOgrGroupSize(int ogrGroupSize) {
		this.ogrGroupSize = ogrGroupSize;
	}

}
