/*
 * Holds one user's contact profile as a flat serializable bean covering office location, current
 * location and place, phones and emails, names and training, directory and status values, and a
 * separate cp-prefixed set. It also holds four typed lists, a forwarding number and external user
 * info. Every String field starts as "", and each list and the forwarding number start as fresh
 * objects, so a new instance returns no null until a setter stores one. Setters keep the passed
 * reference and getters return the stored one, so callers share mutable state with this object.
 * Each of the four typed list properties has two setter overloads, and the argument's compile-time
 * type picks which one runs.
 */
package com.telderio.wrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 
* UserContactDetail class contains information of the user contact details .
* 
* User contact details are :
* user contact details like fax ,pager ,email contact office number .
* 
* user contact details related to location like latitude, longitude, city, state, etc. 
* 
* user contact detail related to directory like licence, speciality, key,etc. 
* 
* user contact detail like status type name,status, address,image uri, etc.  
* 
* user detail like first name, last name,etc.
*/

public class UserContactDetail implements Serializable
{
	/**
	 * Default serialization writes every non-transient field, so serializing fails with
	 * NotSerializableException unless the ForwardingNumber, every list element and every
	 * ExternalUserInfo held at that moment are Serializable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as a new ForwardingNumber rather than null, so getFwdNum returns an object on a fresh
	 * instance; setFwdNum replaces it with whatever is passed, null included.
	 */
	private ForwardingNumber fwdNum = new ForwardingNumber();

	// office location details
	private String offlatitude = "";
	private String offlongitude = "";
	private String offphone = "";
	private String offstreet_2 = "";
	private String offstreet = "";
	private String offzip = "";
	private String offcity = "";
	private String offplaceDiscrim = "";
	private String offradius = "";
	private String offstate = "";
	private String offname = "";
	private String offfax = "";
	
	/**
	 * The current-location values are separate strings with no format enforced; nothing links
	 * currUpdate to the coordinates or id.
	 */
	private String currUpdate = "";
	private String currLatitude = "";
	private String currLongitude = "";
	private String currLocationId = "";
	private String currLocation = "";

	// for currentlocation_places_discrim
	private String currPlaceName = "";
	private String currPlaceCount = "";
	private String currPlaceLongitude = "";
	private String currPlaceLatitude = "";
	private String currPlaceRadious = "";
	private String currPlaceID = "";

	/**
	 * Each list begins as its own empty ArrayList, so a getter returns an empty list rather than
	 * null until a setter swaps in another reference, which may be null.
	 */
	private ArrayList<LanguageDetail> languages = new ArrayList<LanguageDetail>();
	private ArrayList<String> directoryLicenses = new ArrayList<String>();
	private ArrayList<Specialties> specialties = new ArrayList<Specialties>();
	private ArrayList<OrganizationalGroup> organizationalGroups = new ArrayList<OrganizationalGroup>();

	/**
	 * Directory and status values default to "" and are set one by one, so nothing keeps
	 * statusTypeId, statusName and statusTypeName consistent with each other.
	 */
	private String directoryPublicKey = "";
	private String directoryType = "";
	private String docBeatUser = "";
	private String type = "";
	private String networkNumber = "";
	private String statusName = "";
	private String statusTypeId = "";
	private String typeForDisplay = "";
	private String statusTypeName = "";
	private String statusMessage = "";
	
	
	/**
	 * Phone and email fields hold whatever text the setter receives; no validation or
	 * normalisation happens in this class.
	 */
	private String otherPhone1 = "";
	private String cellNumber = "";
	private String faxNumber = "";
	private String pagerNumber = "";
	private String officeNumber = "";
	private String primaryEmail = "";
	private String secondaryEmail = "";
	private String homePhone = "";
	private String credentials = "";
	private String internship = "";
	private String description = "";
	
	
	/**
	 * Name, identity and profile fields are independent strings; for example, setting firstName
	 * does not change nickname or title.
	 */
	private String title = "";
	private String npid = "";
	private String middleName = "";
	private String lastName = "";
	private String firstName = "";
	private String maidenName = "";
	private String nickname = "";
	private String fellowship = "";
	private String jobTitle = "";
	private String staffId = "";
	private String practiceDescription = "";
	private String imageURI = "";
	private String thumbnailImageURI = "";
	private String staffDiscrim = "";
	
	private String website = "";
	private String infoVerified = "";
	private String boardCertification = "";
	private String training = "";
	private String residency = "";
	private String medicalSchool = "";
	private String secondaryOffice="";
	private String otherPhone2="";
	
	
	/**
	 * The cp-prefixed block is a second, separate set of name, phone, address, coordinate and
	 * status values; setting one of these never touches the matching field without the prefix, or
	 * the reverse.
	 */
	private String cpType = "";
	private String cpThumbnailImageURI = "";
	private String cpName = "";
	private String cpSpecialityAlmaCode = "";
	private String cpPhone = "";
	private String cpLastName = "";
	private String cpFirstName = "";
	private String cpZip = "";
	private String cpId = "";
	private String cpUniqueId = "";
	private String cpSpecialtyName = "";
	private String cpLocationDateTime = "";
	private String cpStatusTypeName = "";
	private String cpDocbeatNumber = "";
	private String cpLatitude = "";
	private String cpLongitude = "";
	private String cpCity = "";
	private String cpStatusMessage = "";
	private String cpAddress1 = "";
	private String cpState = "";
	
	
	
	/**
	 * Accessors here are direct field access: a getter returns the stored value, "" if never set,
	 * and a setter stores its argument as given, null included.
	 */
	public String getOffzip()
	{
		return offzip;
	}

	public void setOffzip(String offzip) {
		this.offzip = offzip;
	}

	public String getOffstreet() {
		return offstreet;
	}

	public void setOffstreet(String offstreet) {
		this.offstreet = offstreet;
	}

	public String getOffstreet_2() {
		return offstreet_2;
	}

	public void setOffstreet_2(String offstreet_2) {
		this.offstreet_2 = offstreet_2;
	}

	public String getOffphone() {
		return offphone;
	}

	public void setOffphone(String offphone) {
		this.offphone = offphone;
	}

	public String getOfflongitude() {
		return offlongitude;
	}

	public void setOfflongitude(String offlongitude) {
		this.offlongitude = offlongitude;
	}

	public String getOfflatitude() {
		return offlatitude;
	}

	public void setOfflatitude(String offlatitude) {
		this.offlatitude = offlatitude;
	}
	
	public String getOfffax() {
		return offfax;
	}

	public void setOfffax(String offfax) {
		this.offfax = offfax;
	}

	public String getOffname() {
		return offname;
	}

	public void setOffname(String offname) {
		this.offname = offname;
	}

	public String getOffstate() {
		return offstate;
	}

	public void setOffstate(String offstate) {
		this.offstate = offstate;
	}

	/**
	 * Radius is returned as the stored string, so a caller comparing radii must convert it first;
	 * for example, compared as text, "10" sorts before "9".
	 */
	public String getOffradius() {
		return offradius;
	}

	public void setOffradius(String offradius) {
		this.offradius = offradius;
	}

	public String getOffplaceDiscrim() {
		return offplaceDiscrim;
	}

	public void setOffplaceDiscrim(String offplaceDiscrim) {
		this.offplaceDiscrim = offplaceDiscrim;
	}

	public String getOffcity() {
		return offcity;
	}

	public void setOffcity(String offcity) {
		this.offcity = offcity;
	}

	/**
	 * Current-location setters are independent, so updating currLatitude leaves currUpdate and
	 * currLocationId unchanged; callers that need them to agree must set all of them.
	 */
	public String getCurrLocation() {
		return currLocation;
	}

	public void setCurrLocation(String currLocation) {
		this.currLocation = currLocation;
	}

	public String getCurrLocationId() {
		return currLocationId;
	}

	public void setCurrLocationId(String currLocationId) {
		this.currLocationId = currLocationId;
	}
	
	public String getCurrLongitude() {
		return currLongitude;
	}

	public void setCurrLongitude(String currLongitude) {
		this.currLongitude = currLongitude;
	}

	public String getCurrLatitude() {
		return currLatitude;
	}

	public void setCurrLatitude(String currLatitude) {
		this.currLatitude = currLatitude;
	}

	public String getCurrUpdate() {
		return currUpdate;
	}

	public void setCurrUpdate(String currUpdate) {
		this.currUpdate = currUpdate;
	}

	public String getCurrPlaceID() {
		return currPlaceID;
	}

	public void setCurrPlaceID(String currPlaceID) {
		this.currPlaceID = currPlaceID;
	}

	/**
	 * The JavaBeans property name follows the accessor spelling, "currPlaceRadious", so renaming
	 * the method changes the property name that bean introspection reports.
	 */
	public String getCurrPlaceRadious() {
		return currPlaceRadious;
	}

	public void setCurrPlaceRadious(String currPlaceRadious) {
		this.currPlaceRadious = currPlaceRadious;
	}
	public String getCurrPlaceLatitude() {
		return currPlaceLatitude;
	}

	public void setCurrPlaceLatitude(String currPlaceLatitude) {
		this.currPlaceLatitude = currPlaceLatitude;
	}

	public String getCurrPlaceLongitude() {
		return currPlaceLongitude;
	}

	public void setCurrPlaceLongitude(String currPlaceLongitude) {
		this.currPlaceLongitude = currPlaceLongitude;
	}

	public String getCurrPlaceCount() {
		return currPlaceCount;
	}

	public void setCurrPlaceCount(String currPlaceCount) {
		this.currPlaceCount = currPlaceCount;
	}

	public String getCurrPlaceName() {
		return currPlaceName;
	}

	public void setCurrPlaceName(String currPlaceName) {
		this.currPlaceName = currPlaceName;
	}

	
	
	
	/**
	 * The cp accessors below store and return raw strings with no cross-checks; for example,
	 * cpName is not built from cpFirstName and cpLastName.
	 */
	public String getCpFirstName() {
		return cpFirstName;
	}

	public void setCpFirstName(String cpFirstName) {
		this.cpFirstName = cpFirstName;
	}

	public String getCpLastName() {
		return cpLastName;
	}

	public void setCpLastName(String cpLastName) {
		this.cpLastName = cpLastName;
	}

	public String getCpPhone() {
		return cpPhone;
	}

	public void setCpPhone(String cpPhone) {
		this.cpPhone = cpPhone;
	}

	public String getCpSpecialityAlmaCode() {
		return cpSpecialityAlmaCode;
	}

	public void setCpSpecialityAlmaCode(String cpSpecialityAlmaCode) {
		this.cpSpecialityAlmaCode = cpSpecialityAlmaCode;
	}

	public String getCpName() {
		return cpName;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	public String getCpThumbnailImageURI() {
		return cpThumbnailImageURI;
	}

	public void setCpThumbnailImageURI(String cpThumbnailImageURI) {
		this.cpThumbnailImageURI = cpThumbnailImageURI;
	}

	public String getCpType() {
		return cpType;
	}

	public void setCpType(String cpType) {
		this.cpType = cpType;
	}

	public String getCpDocbeatNumber() {
		return cpDocbeatNumber;
	}

	public void setCpDocbeatNumber(String cpDocbeatNumber) {
		this.cpDocbeatNumber = cpDocbeatNumber;
	}

	public String getCpStatusTypeName() {
		return cpStatusTypeName;
	}

	public void setCpStatusTypeName(String cpStatusTypeName) {
		this.cpStatusTypeName = cpStatusTypeName;
	}

	public String getCpLocationDateTime() {
		return cpLocationDateTime;
	}

	public void setCpLocationDateTime(String cpLocationDateTime) {
		this.cpLocationDateTime = cpLocationDateTime;
	}

	public String getCpSpecialtyName() {
		return cpSpecialtyName;
	}

	public void setCpSpecialtyName(String cpSpecialtyName) {
		this.cpSpecialtyName = cpSpecialtyName;
	}

	public String getCpUniqueId() {
		return cpUniqueId;
	}

	public void setCpUniqueId(String cpUniqueId) {
		this.cpUniqueId = cpUniqueId;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getCpZip() {
		return cpZip;
	}

	public void setCpZip(String cpZip) {
		this.cpZip = cpZip;
	}

	public String getCpState() {
		return cpState;
	}

	public void setCpState(String cpState) {
		this.cpState = cpState;
	}

	public String getCpAddress1() {
		return cpAddress1;
	}

	public void setCpAddress1(String cpAddress1) {
		this.cpAddress1 = cpAddress1;
	}

	public String getCpStatusMessage() {
		return cpStatusMessage;
	}

	public void setCpStatusMessage(String cpStatusMessage) {
		this.cpStatusMessage = cpStatusMessage;
	}

	public String getCpCity() {
		return cpCity;
	}

	public void setCpCity(String cpCity) {
		this.cpCity = cpCity;
	}

	public String getCpLongitude() {
		return cpLongitude;
	}

	public void setCpLongitude(String cpLongitude) {
		this.cpLongitude = cpLongitude;
	}

	public String getCpLatitude() {
		return cpLatitude;
	}

	public void setCpLatitude(String cpLatitude) {
		this.cpLatitude = cpLatitude;
	}

	
	
	/**
	 * This overload is chosen whenever the argument's compile-time type is ArrayList, and also for
	 * a null literal because it is more specific than the List overload. It stores the reference
	 * without copying.
	 */
	public void setLanguages(ArrayList<LanguageDetail> language)
	{
		this.languages = language;
	}

	/**
	 * An ArrayList-typed argument is handled by this overload; a List-typed one goes to the
	 * overload further down, which casts.
	 */
	public void setDirectoryLicenses(ArrayList<String> directoryLicenses)
	{
		this.directoryLicenses = directoryLicenses;
	}

	/**
	 * This is the ArrayList overload for specialties; the choice between it and the List overload
	 * is made at compile time from the argument's declared type.
	 */
	public void setSpecialties(ArrayList<Specialties> specialtiesList)
	{
		this.specialties = specialtiesList;
	}

	/**
	 * This is the ArrayList overload for groups; like the others it keeps the caller's list, so
	 * later changes the caller makes to that list show up here.
	 */
	public void setOrganizationalGroups(ArrayList<OrganizationalGroup> organizationalGroups)
	{
		this.organizationalGroups = organizationalGroups;
	}
	
	/**
	 * The directory public key is an opaque string to this class; it is stored and returned
	 * exactly as given.
	 */
	public String getDirectoryPublicKey() 
	{
		return directoryPublicKey;
	}
	public void setDirectoryPublicKey(String directoryPublicKey)
	{
		this.directoryPublicKey = directoryPublicKey;
	}
	public String getDirectoryType() 
	{
		return directoryType;
	}
	public void setDirectoryType(String directoryType) {
		this.directoryType = directoryType;
	}
	public String getDocBeatUser() {
		return docBeatUser;
	}
	public void setDocBeatUser(String docBeatUser) {
		this.docBeatUser = docBeatUser;
	}
	public String getType() 
	{
		return type;
	}
	public void setType(String type) 
	{
		this.type = type;
	}
	public String getNetworkNumber() {
		return networkNumber;
	}
	public void setNetworkNumber(String networkNumber) {
		this.networkNumber = networkNumber;
	}
	public String getStatusName() 
	{
		return statusName;
	}
	public void setStatusName(String statusName) 
	{
		this.statusName = statusName;
	}
	/**
	 * statusTypeId is a string, so an id set as "3" and one set as "03" are different values as
	 * far as this class is concerned.
	 */
	public String getStatusTypeId() {
		return statusTypeId;
	}
	public void setStatusTypeId(String statusTypeId) {
		this.statusTypeId = statusTypeId;
	}
	public String getStatusMessage() {
		return statusMessage;
	}
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	/**
	 * Phone and fax setters store the caller's exact text, so formatting differences such as
	 * spaces or dashes are preserved.
	 */
	public String getFaxNumber() {
		return faxNumber;
	}
	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}
	public String getPagerNumber() {
		return pagerNumber;
	}
	public void setPagerNumber(String pagerNumber) {
		this.pagerNumber = pagerNumber;
	}
	public String getOfficeNumber() {
		return officeNumber;
	}
	public void setOfficeNumber(String officeNumber) {
		this.officeNumber = officeNumber;
	}
	public String getOtherPhone1() {
		return otherPhone1;
	}
	public void setOtherPhone1(String otherPhone1) {
		this.otherPhone1 = otherPhone1;
	}
	public String getCellNumber() {
		return cellNumber;
	}
	public void setCellNumber(String cellNumber) {
		this.cellNumber = cellNumber;
	}
	public String getHomePhone() {
		return homePhone;
	}
	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}
	public String getPrimaryEmail() {
		return primaryEmail;
	}
	public void setPrimaryEmail(String primaryEmail) {
		this.primaryEmail = primaryEmail;
	}
	public String getOtherPhone2() {
		return otherPhone2;
	}
	public void setOtherPhone2(String otherPhone2) {
		this.otherPhone2 = otherPhone2;
	}
	public String getSecondaryEmail() {
		return secondaryEmail;
	}
	public void setSecondaryEmail(String secondaryEmail) {
		this.secondaryEmail = secondaryEmail;
	}
	/**
	 * secondaryOffice is a single string and is unrelated to the structured off* office fields
	 * above.
	 */
	public String getSecondaryOffice()
	{
		return secondaryOffice;
	}
	public void setSecondaryOffice(String secondaryOffice)
	{
		this.secondaryOffice = secondaryOffice;
	}
	public String getNpid() {
		return npid;
	}
	public void setNpid(String npid) {
		this.npid = npid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getInternship() 
	{
		return internship;
	}
	public void setInternship(String internship) 
	{
		this.internship = internship;
	}
	public String getCredentials() {
		return credentials;
	}
	public void setCredentials(String credentials)
	{
		this.credentials = credentials;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	/**
	 * staffDiscrim is stored verbatim; this class attaches no meaning to its value.
	 */
	public String getStaffDiscrim() {
		return staffDiscrim;
	}
	public void setStaffDiscrim(String staffDiscrim) {
		this.staffDiscrim = staffDiscrim;
	}

	public String getTypeForDisplay() {
		return typeForDisplay;
	}

	public void setTypeForDisplay(String typeForDisplay) {
		this.typeForDisplay = typeForDisplay;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getFellowship()
	{
		return fellowship;
	}

	public void setFellowship(String fellowship)
	{
		this.fellowship = fellowship;
	}

	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}
	/**
	 * This staffId is a per-object string defaulting to "" and is not synchronised with any other
	 * object's staff id.
	 */
	public String getStaffId() {
		return staffId;
	}
	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}
	public String getInfoVerified() {
		return infoVerified;
	}

	public void setInfoVerified(String infoVerified) {
		this.infoVerified = infoVerified;
	}
	public String getWebsite()
	{
		return website;
	}

	public void setWebsite(String website)
	{
		this.website = website;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getResidency() {
		return residency;
	}

	public void setResidency(String residency) {
		this.residency = residency;
	}

	public String getBoardCertification() {
		return boardCertification;
	}

	public void setBoardCertification(String boardCertification) {
		this.boardCertification = boardCertification;
	}

	public String getMaidenName() {
		return maidenName;
	}

	public void setMaidenName(String maidenName) {
		this.maidenName = maidenName;
	}

	public String getMedicalSchool() {
		return medicalSchool;
	}

	public void setMedicalSchool(String medicalSchool) {
		this.medicalSchool = medicalSchool;
	}

	/**
	 * The image and thumbnail URIs are independent strings; setting one does not derive or update
	 * the other.
	 */
	public String getThumbnailImageURI() {
		return thumbnailImageURI;
	}

	public void setThumbnailImageURI(String thumbnailImageURI) {
		this.thumbnailImageURI = thumbnailImageURI;
	}

	public String getImageURI() {
		return imageURI;
	}

	public void setImageURI(String imageURI) {
		this.imageURI = imageURI;
	}

	public String getPracticeDescription()
	{
		return practiceDescription;
	}

	public void setPracticeDescription(String practiceDescription)
	{
		this.practiceDescription = practiceDescription;
	}

	/**
	 * Returns the live list: adding to it changes this object's languages. A later setLanguages
	 * call replaces the reference, so a list fetched earlier no longer reflects the object.
	 */
	public ArrayList<LanguageDetail> getLanguages() 
	{
		return languages;
	}

	/**
	 * Reached when the argument is declared as List. The cast succeeds for a java.util.ArrayList
	 * or null and throws ClassCastException for other lists, such as the one returned by
	 * Arrays.asList(a, b). An ArrayList held in a List-typed variable passes and is shared, not
	 * copied.
	 */
	public void setLanguages(List<LanguageDetail> languages)
	{
		this.languages = (ArrayList<LanguageDetail>) languages;
	}

	/**
	 * Returns the stored list itself, so callers that sort or add to it change this object's
	 * specialties.
	 */
	public ArrayList<Specialties> getSpecialties() {
		return specialties;
	}

	/**
	 * Same cast rule as setLanguages(List): only an ArrayList or null is accepted; any other List
	 * implementation throws ClassCastException before the field changes.
	 */
	public void setSpecialties(List<Specialties> specialties) {
		this.specialties = (ArrayList<Specialties>) specialties;
	}

	/**
	 * Returns the live group list; a caller's changes to it persist in this object and in its
	 * serialized form.
	 */
	public ArrayList<OrganizationalGroup> getOrganizationalGroups() 
	{
		return organizationalGroups;
	}
	/**
	 * Casts to ArrayList, so passing, for example, Collections.emptyList() throws
	 * ClassCastException and the previous list stays in place.
	 */
	public void setOrganizationalGroups(List<OrganizationalGroup> organizationalGroups)
	{
		this.organizationalGroups = (ArrayList<OrganizationalGroup>) organizationalGroups;
	}
	public String getTraining() {
		return training;
	}
	public void setTraining(String training) {
		this.training = training;
	}
	/**
	 * Returns the stored license list; it is empty on a fresh instance and null only if a setter
	 * stored null.
	 */
	public ArrayList<String> getDirectoryLicenses() {
		return directoryLicenses;
	}
	/**
	 * List-typed overload with the same cast rule; a non-ArrayList argument throws
	 * ClassCastException and leaves the previous list unchanged.
	 */
	public void setDirectoryLicenses(List<String> directoryLicenses) {
		this.directoryLicenses = (ArrayList<String>)directoryLicenses;
	}
	

	/**
	 * Returns the live ForwardingNumber, so changes made through it change this object's
	 * forwarding data.
	 */
	public ForwardingNumber getFwdNum() {
		return fwdNum;
	}

	public void setFwdNum(ForwardingNumber fwdNum) {
		this.fwdNum = fwdNum;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	/**
	 * An ordinary instance field even though it is declared after the accessors; as a primitive
	 * boolean it starts false and is serialized with the rest. Its accessors form the bean
	 * property "anonymousUser".
	 */
	private boolean isAnonymousUser;
	/**
	 * Unlike the other lists, this one is typed as List, so its setter needs no cast and accepts
	 * any implementation; it starts as an empty ArrayList.
	 */
	private List<ExternalUserInfo> externalUserInfoList=new ArrayList<ExternalUserInfo>();

	public boolean isAnonymousUser() {
		return isAnonymousUser;
	}

	public void setAnonymousUser(boolean isAnonymousUser) {
		this.isAnonymousUser = isAnonymousUser;
	}

	/**
	 * Returns the stored list; if a caller stored an unmodifiable list, adding to the result
	 * throws UnsupportedOperationException.
	 */
	public List<ExternalUserInfo> getExternalUserInfoList() {
		return externalUserInfoList;
	}

	/**
	 * Keeps the given list as is, with no cast or copy, so any List, null included, is accepted
	 * and then shared with the caller.
	 */
	public void setExternalUserInfoList(List<ExternalUserInfo> externalUserInfoList) {
		this.externalUserInfoList = externalUserInfoList;
	}
}
