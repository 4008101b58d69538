/*
 * Carries one search hit, which its type text may mark as an organizational group rather than a
 * person. It holds names, specialty, phone and fax numbers, status, organization data and external
 * user entries. Most members are plain accessors. The ones with logic derive display values: the
 * image URI falls back to the thumbnail, the thumbnail gets JSONServiceURL.BASE_URL prepended
 * unless it already starts with http, and organization names come from the OrganizationsGroupsList
 * or else an offline string. Instances sort by last name, ignoring case.
 */
package com.telderio.wrapper;

import com.telderio.json.JSONServiceURL;
import com.telderio.ui.common.OrganizationsGroupsList;

import java.util.ArrayList;
import java.util.List;

public class SearchResponseGeneral implements Comparable<SearchResponseGeneral>{

	private String id="";
	private String uniqueId="";
	private String name="";
	private String firstName="";
	private String lastName="";
	private String specilityName="";
	private String phNumber="";
	private String specialtyAmaCode="";
	private String faxNumber="";
	private String docBeatNumber="";
	private String title="",statusTypeName="",locationDateTime="",type="",credentials="",thumbnailImageURI="",jobTitle="",physicianLocationPlaceName="",physicianStatusTypeName="",imageURI="";
	/**
	 * Stored and returned unchanged; nothing else in this class reads it.
	 */
	private int maxResultSearchContacts=0;
	public String getImageURI() {
		
		// Treats null and values of five characters or fewer as missing. For example, "a.png" (5
		// characters) falls back to getThumbnailImageURI, while "/a.png" (6 characters) is
		// returned as is.
		if(imageURI==null ||(imageURI!=null && imageURI.length()<=5))
		{
			return getThumbnailImageURI();
		}
		return imageURI;
	}

	public void setImageURI(String imageURI) {
		this.imageURI = imageURI;
	}

	public String getPhysicianStatusTypeName() {
		return physicianStatusTypeName;
	}

	public void setPhysicianStatusTypeName(String physicianStatusTypeName) {
		this.physicianStatusTypeName = physicianStatusTypeName;
	}

	public String getPhysicianLocationPlaceName() {
		return physicianLocationPlaceName;
	}

	public void setPhysicianLocationPlaceName(String physicianLocationPlaceName) {
		this.physicianLocationPlaceName = physicianLocationPlaceName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getSpecilityName() {
		return specilityName;
	}

	public void setSpecilityName(String specilityName) {
		this.specilityName = specilityName;
	}

	public String getPhNumber() {
		return phNumber;
	}

	public void setPhNumber(String phNumber) {
		this.phNumber = phNumber;
	}

	public String getSpecialtyAmaCode() {
		return specialtyAmaCode;
	}

	public void setSpecialtyAmaCode(String specialtyAmaCode) {
		this.specialtyAmaCode = specialtyAmaCode;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}
	

	
	public String getThumbnailImageURI() {
		if(thumbnailImageURI!=null && thumbnailImageURI.toLowerCase().startsWith("http"))
			return thumbnailImageURI;
		
		// A relative path gets the base URL prepended, so "/img/p.png" becomes BASE_URL +
		// "/img/p.png".
		return JSONServiceURL.BASE_URL+thumbnailImageURI;
	}

	public void setThumbnailImageURI(String thumbnailImageURI) {
		this.thumbnailImageURI = thumbnailImageURI;
	}

	public String getCredentials() {
		return credentials;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLocationDateTime() {
		return locationDateTime;
	}

	public void setLocationDateTime(String locationDateTime) {
		this.locationDateTime = locationDateTime;
	}

	public String getStatusTypeName() {
		return statusTypeName;
	}

	public void setStatusTypeName(String statusTypeName) {
		this.statusTypeName = statusTypeName;
	}

	@Override
	public int compareTo(SearchResponseGeneral another) {
		// Compares last names ignoring case. Because lastName defaults to empty, entries with no
		// last name sort before all others.
		return this.lastName.compareToIgnoreCase(another.getLastName());
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	private String statusMsg="";

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}
	
	private ContactRequest contactRequest;

	public ContactRequest getContactRequest() {
		return contactRequest;
	}

	public void setContactRequest(ContactRequest contactRequest) {
		this.contactRequest = contactRequest;
	}

	public String getDocBeatNumber() {
		return docBeatNumber;
	}

	public void setDocBeatNumber(String docBeatNumber) {
		this.docBeatNumber = docBeatNumber;
	}
	
	private String organizationName="";

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}
	
	private String isContact="";

	public String getIsContact() {
		return isContact;
	}
	
	public boolean isContactFavorite(){
		// True only for the text "true" in any letter case, with surrounding spaces ignored. For
		// example, " TRUE " counts, but "yes" and null do not.
		return isContact!=null && isContact.trim().equalsIgnoreCase("true");
	}

	public void setIsContact(String isContact) {
		this.isContact = isContact;
	}
	
	private String flag="";

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFirstAndLastName() {
		// Always inserts one space, so an empty first name with last name "Lee" gives " Lee".
		return getFirstName()+" "+getLastName();
	}
	
	private OrganizationsGroupsList organizations;

	public void setOrganizations(OrganizationsGroupsList organizations) {
		this.organizations = organizations;
		
	}

	public OrganizationsGroupsList getOrganizations() {
		return organizations;
	}
	
	public String getOrganizationNamesWithComma(){
		// Uses the organizations list whenever one is set. Only when it is null does the offline
		// string apply, and only if it is non-empty; otherwise the result is empty text.
		if(organizations!=null){
			return organizations.getOrganizationNamesWithComma();
		}else if(this.orgInOfflineMode!=null && this.orgInOfflineMode.length()>0)
		{
			return this.orgInOfflineMode;
		}
		return "";
	}

	public void setMaxResultSearchContacts(int maxResultSearchContacts) {
		this.maxResultSearchContacts = maxResultSearchContacts;
		
	}
	
	public int getMaxResultSearchContacts(){
		return maxResultSearchContacts;
	}

	public boolean isOrganizationGroup() {
		// Looks for "organizationalgroup" anywhere in the lowercased type, so both
		// "OrganizationalGroup" and "Type.ORGANIZATIONALGROUP" match.
		return this.type!=null && this.type.toLowerCase().contains("organizationalgroup");
	}
	/**
	 * Unlike most fields here, it has no default and stays null until set.
	 */
	private String orgInOfflineMode;
	public void setOrgInOfflineMode(String orgInOfflineMode) {
		this.orgInOfflineMode = orgInOfflineMode;
		
	}
	
	public String getOrgInOfflineMode() {
		return orgInOfflineMode;
	}
	
	private boolean isAnonymous;
	
	public void setAnonymous(boolean isAnonymous) {
		this.isAnonymous=isAnonymous;
		
	}
	
	public boolean isAnonymous(){
		return this.isAnonymous;
	}
	/**
	 * Starts as an empty list, and the getter returns that same list, so callers can add entries
	 * to it in place.
	 */
	private List<ExternalUserInfo> externalUserInfoList = new ArrayList<>();

	public List<ExternalUserInfo> getExternalUserInfoList() {
		return externalUserInfoList;
	}

	public void setExternalUserInfoList(List<ExternalUserInfo> externalUserInfoList) {
		this.externalUserInfoList = externalUserInfoList;
	}

}
