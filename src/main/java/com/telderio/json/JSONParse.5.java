package com.telderio.json;

import android.text.TextUtils;

import com.telderio.logs.VSTLogger;
import com.telderio.ui.helpers.DJSONParser;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.util.Utils;
import com.telderio.wrapper.ContactAddresses;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextAttachments;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.SecureTextDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParse {

	/**
	 * Returns null only for a null root. Otherwise it always returns a detail object, possibly
	 * partial. The message list is set only if every item in the array parses.
	 */
	public SecureTextDetail getSecureText(JSONObject obj) {
		SecureTextDetail secureTextDetail = new SecureTextDetail();
		if (obj == null) {
			return null;
		}
		JSONArray newMsgArr = null;
		int newMsgList = 0;
		JSONObject secureTxtJSON = null;
		try {
			// The owner staff id is read before the nested secureText object, so it survives when
			// that object is missing or malformed.
			if (obj.has(JsonTokens.OWNERSTAFFID)) {
				secureTextDetail.setOwnerStaffId(obj
						.getString(JsonTokens.OWNERSTAFFID));
			}
			// getJSONObject throws when the key is absent or not an object. The catch below then
			// returns a detail holding only the owner staff id.
			secureTxtJSON = obj.getJSONObject(JsonTokens.SECURETEXT);
			if (secureTxtJSON.has(JsonTokens.SECURETEXT_FIRSTRESULT)) {
				secureTextDetail.setFirstResult(secureTxtJSON
						.getString(JsonTokens.SECURETEXT_FIRSTRESULT));
			}
			if (secureTxtJSON.has(JsonTokens.SECURETEXT_TOTALITEM)) {
				secureTextDetail.setTotalItems(secureTxtJSON
						.getString(JsonTokens.SECURETEXT_TOTALITEM));
			}
			if (secureTxtJSON.has(JsonTokens.SECURETEXT_MAXRESULT)) {
				secureTextDetail.setMaxResults(secureTxtJSON
						.getString(JsonTokens.SECURETEXT_MAXRESULT));
			}
			if (secureTxtJSON.has(JsonTokens.SECURETEXT_ITEMARRAY)) {
				newMsgArr = secureTxtJSON
						.getJSONArray(JsonTokens.SECURETEXT_ITEMARRAY);
			} else {
				// Without an item array the detail carries the paging fields but no message list,
				// not even an empty one.
				return secureTextDetail;
			}
		} catch (Exception ex) {
			VSTLogger.e("JSONParser::getSecureText()-8 ",
					ex.getMessage());
			return secureTextDetail;
		}
		try {
			if (newMsgArr == null) {
				return secureTextDetail;
			}
			// The capacity is an upper bound, since messages with neither text nor attachments are
			// dropped below.
			ArrayList<SecureText> arrayListST = new ArrayList<SecureText>(
					newMsgArr.length());
			SecureText secureTxt = null;
			newMsgList = newMsgArr.length();
			VSTLogger.i("JSONParse",
					"::getSecureText() TOTAL_MSG_WRITE=" + Utils.TOTAL_MSG_WRITE
							+ " newMsgList=" + newMsgList);
			for (int i = 0; i < newMsgList; i++) {

				try {
					JSONObject newMsgJSON = newMsgArr.getJSONObject(i);
					secureTxt = new SecureText();

					// getMCR receives the message nested under the key "text", not the bare
					// message object. A fresh wrapper is built for each message.
					JSONObject jObject = new JSONObject();
					jObject.put("text", newMsgJSON);
					secureTxt
					.setMcr(DJSONParser.get().getMCR(jObject));

					if (newMsgJSON.has(JsonTokens.SECURETEXT_TO)) {
						secureTxt.setTo(newMsgJSON
								.getString(JsonTokens.SECURETEXT_TO));
					}

					if (newMsgJSON.has(JsonTokens.SECURETEXT_FROM)) {
						secureTxt.setFrom(newMsgJSON
								.getString(JsonTokens.SECURETEXT_FROM));
					}

					secureTxt.setStaffMap(getStaffMap(newMsgJSON,
							obj));

					if (newMsgJSON.has(JsonTokens.SECURETEXT_EXPIRATIONSPAN)) {
						secureTxt.setExpirationSpan(newMsgJSON
								.getString(JsonTokens.SECURETEXT_EXPIRATIONSPAN));
					}
					if (newMsgJSON.has(JsonTokens.SECURETEXT_FROMDELETED)) {
						secureTxt
								.setFromDeleted(newMsgJSON
										.getString(JsonTokens.SECURETEXT_FROMDELETED));
					}
					if (newMsgJSON.has(JsonTokens.SECURETEXT_MESSAGETYPE)) {
						secureTxt.setMessageType(newMsgJSON
								.getString(JsonTokens.SECURETEXT_MESSAGETYPE));
					}
					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_DELIVERED)) {
						secureTxt.setDelivered(newMsgJSON
								.getString(JsonTokens.SECURETEXT_DELIVERED));
					}
					if (newMsgJSON.has(JsonTokens.SECURETEXT_EXPIRATION)) {
						secureTxt.setExpiration(newMsgJSON
								.getString(JsonTokens.SECURETEXT_EXPIRATION));
					}
					if (newMsgJSON.has(JsonTokens.SECURETEXT_FROM)) {
						secureTxt.setFrom(newMsgJSON
								.getString(JsonTokens.SECURETEXT_FROM));
					}
					if (newMsgJSON.has(JsonTokens.SECURETEXT_TYPE)) {
						secureTxt.setType(newMsgJSON
								.getString(JsonTokens.SECURETEXT_TYPE));
					}
					
					
					if (newMsgJSON.has(JsonTokens.SECURETEXT_OWNERID)) {
						secureTxt
								.setSecureTextOwnerId(newMsgJSON
										.getString(JsonTokens.SECURETEXT_OWNERID));
					}
					if (newMsgJSON.has(JsonTokens.SECURETEXT_UNIQUEID)) {
						secureTxt.setUniqueId(newMsgJSON
								.getString(JsonTokens.SECURETEXT_UNIQUEID));
					}

					if (newMsgJSON.has(JsonTokens.SECURETEXT_MESSAGE)) {
						secureTxt.setMessage(newMsgJSON
								.getString(JsonTokens.SECURETEXT_MESSAGE));
					}

					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_THREAD_SUBJECT)) {
						secureTxt
								.setThreadSubject(newMsgJSON
										.getString(JsonTokens.SECURETEXT_THREAD_SUBJECT));
					}

					if (newMsgJSON.has(JsonTokens.SECURETEXT_SCHEDULED)) {
						// Null or empty scheduled values are stored as "", so setScheduled never
						// receives null from here.
						String  scheduled = newMsgJSON.getString(JsonTokens.SECURETEXT_SCHEDULED);
						if(TextUtils.isEmpty(scheduled))
							scheduled = "";
						secureTxt.setScheduled(scheduled);
					}

					if (newMsgJSON.has(JsonTokens.SECURETEXT_SENT)) {
						secureTxt.setSent(newMsgJSON
								.getString(JsonTokens.SECURETEXT_SENT));
					}
					
					if (newMsgJSON.has(JsonTokens.SECURETEXT_ID)) {
						secureTxt.setSecureTextId(newMsgJSON
								.getString(JsonTokens.SECURETEXT_ID));
					}
					
					if (newMsgJSON.has(JsonTokens.SECURE_TEXT_THREAD_ID)) {
						secureTxt.setThreadId(newMsgJSON
								.getString(JsonTokens.SECURE_TEXT_THREAD_ID));
					}
					
					if (newMsgJSON.has(JsonTokens.SECURETEXT_SOURCE)) {
						secureTxt.setSource(newMsgJSON
								.getString(JsonTokens.SECURETEXT_SOURCE));
					}
					
					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_UPDATED)) {
						secureTxt.setUpdated(newMsgJSON
								.getString(JsonTokens.SECURETEXT_UPDATED));
					}

					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_CREATED)) {
						secureTxt.setCreated(newMsgJSON
								.getString(JsonTokens.SECURETEXT_CREATED));
					}
					
					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_PRIORITY)) {
						secureTxt.setPriority(newMsgJSON
								.getString(JsonTokens.SECURETEXT_PRIORITY));
					}

					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_TODELETED)) {
						secureTxt.setToDeleted(newMsgJSON
								.getString(JsonTokens.SECURETEXT_TODELETED));
					}

					if (newMsgJSON.has(JsonTokens.SECURETEXT_OWNER)) {
						secureTxt.setOwner(newMsgJSON
								.getString(JsonTokens.SECURETEXT_OWNER));
					}

					if (newMsgJSON.has(JsonTokens.SECURETEXT_READ)) {
						secureTxt.setRead(newMsgJSON
								.getString(JsonTokens.SECURETEXT_READ));
					}

					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_NOTIFIED)) {
						secureTxt.setNotified(newMsgJSON
								.getString(JsonTokens.SECURETEXT_NOTIFIED));
					}
					
					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_OTHERPARTY)) {
						secureTxt.setOtherParty(newMsgJSON
								.getString(JsonTokens.SECURETEXT_OTHERPARTY));
					}

					// Metadata
					if (newMsgJSON.has(JsonTokens.SECURETEXT_METADATA)) {

						// A metadata value that is not an object throws here. That aborts the
						// whole parse through the per-message catch, not just this message.
						JSONObject metaJSON = newMsgJSON
								.getJSONObject(JsonTokens.SECURETEXT_METADATA);
						if (metaJSON
								.has(JsonTokens.SECURE_TEXT_TERMINATED)) {
							secureTxt
									.setTerminated(metaJSON
											.getString(JsonTokens.SECURE_TEXT_TERMINATED));
						}
						if (metaJSON.has(JsonTokens.SECURETEXT_FWDTO)) {
							secureTxt.setForwardedTo(metaJSON
									.getString(JsonTokens.SECURETEXT_FWDTO));
						}

						if (metaJSON.has(JsonTokens.SECURETEXT_FWDFROM)) {
							secureTxt.setForwardedFrom(metaJSON
									.getString(JsonTokens.SECURETEXT_FWDFROM));
						}

						if (metaJSON
								.has(JsonTokens.SECURETEXT_LATITUDE)) {
							secureTxt
									.setMetaDataLatitude(metaJSON
											.getString(JsonTokens.SECURETEXT_LATITUDE));
						}

						if (metaJSON
								.has(JsonTokens.SECURETEXT_LONGITUDE)) {
							secureTxt
									.setMetaDataLongitude(metaJSON
											.getString(JsonTokens.SECURETEXT_LONGITUDE));
						}
					}
					// Attachment
					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_ATTACHMENTS_ARR)) {
						// A non-array attachments value throws and aborts the whole parse, like
						// malformed metadata.
						JSONArray jsonArray = newMsgJSON
								.getJSONArray(JsonTokens.SECURETEXT_ATTACHMENTS_ARR);
						// An empty attachments array leaves the attachment field untouched, while
						// an absent key sets it to null.
						if (jsonArray != null && jsonArray.length() > 0) {
							ArrayList<SecureTextAttachments> arrayListST2 = new ArrayList<SecureTextAttachments>(
									jsonArray.length());
							SecureTextAttachments secureTxtAttach2 = null;
							int aLength = jsonArray.length();
							for (int j = 0; j < aLength; j++) {

								secureTxtAttach2 = new SecureTextAttachments();
								// A failure on one attachment is caught here, so that attachment
								// is still added with an empty filename. It still counts toward
								// keeping the message below.
								try {
									if (jsonArray.getJSONObject(j)
											.has(JsonTokens.SECURETEXT_FILENAME)) {
										secureTxtAttach2
												.setFilename(jsonArray
														.getJSONObject(j)
														.getString(
																JsonTokens.SECURETEXT_FILENAME));
									} else {
										secureTxtAttach2.setFilename("");
									}
								} catch (Exception ex) {
									secureTxtAttach2.setFilename("");
									VSTLogger
											.e(
													"JSONParser::getSecureText()-7 ",
													ex.getMessage());
								}

								arrayListST2.add(secureTxtAttach2);
							}
							secureTxt.setSecureTxtAttachment(arrayListST2);

						}
					} else {
						secureTxt.setSecureTxtAttachment(null);
					}

					if(newMsgJSON.has("secureTextReplyId")) {
					    String replyId = newMsgJSON.getString("secureTextReplyId");
					    secureTxt.setSecureTextReplyId(replyId);
                    }
					// Keeps only messages with non-empty text or at least one attachment. For
					// example, 5 items of which 2 have neither yield a list of 3.
					if (StringUtils.isNotEmpty(secureTxt.getMessage())
							|| (secureTxt.getSecureTxtAttachment() != null
									&& !secureTxt.getSecureTxtAttachment().isEmpty())) {
						arrayListST.add(secureTxt);
					}

				} catch (Exception iex) {
					// A failing message stops the parse; no message list is set
					VSTLogger.e("JSONParser::getSecureText()-8 ",
							iex.getMessage());
					return secureTextDetail;
				}
			}
			// Reached only when every item parsed. One failing item leaves the detail without any
			// message list.
			secureTextDetail.setSecureTxt(arrayListST);
		} catch (Exception ex) {
			VSTLogger.e("JSONParser::getSecureText()-8 ",
					ex.getMessage());
		}
		return secureTextDetail;
	}

	
	/**
	 * This method set the json value to SecureTextContactInfo object and return it.
	 * @param obj SecureTextContactInfo root json object
	 * @param key SecureTextContactInfo mapkey
	 * @return the filled SecureTextContactInfo object
	 */
	private SecureTextContactInfo setFirstMapObject(JSONObject obj, String key) throws JSONException {
		SecureTextContactInfo contactInfo = null;
		JSONArray jArray = null;
		ArrayList<ContactAddresses> array;
		// With no JSON object, a placeholder is built from the key alone. For the email, sms,
		// group and multi prefixes, the whole key becomes the staff id and the text after the
		// first ':' becomes the first name. For example, "group:Nurses" gives "Nurses". A key
		// without ':' gives indexOf -1, so the first name is the whole key. Any other prefix, or a
		// null key, returns an empty contact.
		if(obj == null){
			contactInfo = new SecureTextContactInfo();
			if(key!=null){
				if(key.startsWith("email")){
					contactInfo.setStaffId(key);
					String name = key.substring(key.indexOf(":")+1,key.length());
					contactInfo.setFirstName(name);
					
				}else if(key.startsWith("sms")){
					String name = key.substring(key.indexOf(":")+1,key.length());
					contactInfo.setStaffId(key);
					contactInfo.setFirstName(name);
					
				}
				else if(key.startsWith("group")){
					String name = key.substring(key.indexOf(":")+1,key.length());
					contactInfo.setStaffId(key);
					contactInfo.setFirstName(name);
					
				}
				else if(key.startsWith("multi")){
				
					String name = key.substring(key.indexOf(":")+1,key.length());
					contactInfo.setStaffId(key);
					contactInfo.setFirstName(name);
					
				}
			}
			return contactInfo;
		}
		contactInfo = new SecureTextContactInfo();
		if(obj.has(JsonTokens.STAFFMAP_MIDDLENAME)){
			contactInfo.setMiddleName(obj.getString(JsonTokens.STAFFMAP_MIDDLENAME));
		}
		if(obj.has(JsonTokens.STAFFMAP_PUBLICKEY)){
			contactInfo.setPublicKey(obj.getString(JsonTokens.STAFFMAP_PUBLICKEY));
		}
		if(obj.has(JsonTokens.STAFFMAP_LASTNAME)){
			contactInfo.setLastName(obj.getString(JsonTokens.STAFFMAP_LASTNAME));
		}
		if(obj.has(JsonTokens.STAFFMAP_STAFFID)){
			contactInfo.setStaffId(obj.getString(JsonTokens.STAFFMAP_STAFFID));
		}else{
			// A missing staff id is stored as "0" rather than left unset.
			contactInfo.setStaffId("0");
		}
		if(obj.has(JsonTokens.STAFFMAP_NICKNAME)){
			contactInfo.setNickname(obj.getString(JsonTokens.STAFFMAP_NICKNAME));
		}
		if(obj.has(JsonTokens.STAFFMAP_MAIDENNAME)){
			contactInfo.setMaidenName(obj.getString(JsonTokens.STAFFMAP_MAIDENNAME));
		}
		if(obj.has(JsonTokens.STAFFMAP_TITLE)){
			contactInfo.setTitle(obj.getString(JsonTokens.STAFFMAP_TITLE));
		}
		if(obj.has(JsonTokens.STAFFMAP_PHOTOAVIL)){
			// getBoolean throws JSONException for a value that is not a boolean or "true"/"false".
			// The method passes that exception to the caller.
			contactInfo.setPhotoAvailable(obj.getBoolean(JsonTokens.STAFFMAP_PHOTOAVIL));
		}
		if(obj.has(JsonTokens.STAFFMAP_PROFILEID)){
			contactInfo.setProfileId(obj.getString(JsonTokens.STAFFMAP_PROFILEID));
		}
		if(obj.has(JsonTokens.STAFFMAP_USERNAME)){
			contactInfo.setUserName(obj.getString(JsonTokens.STAFFMAP_USERNAME));
		}
		if(obj.has(JsonTokens.STAFFMAP_CREDENTIALS)){
			contactInfo.setCredentials(obj.getString(JsonTokens.STAFFMAP_CREDENTIALS));
		}
		// The thumbnail is read only when the first image key is absent. A present but empty first
		// value leaves the image URI unset, with no fallback.
		if(obj.has(JsonTokens.STAFFMAP_IMAGEURI)){
			String uri = obj.getString("imageURI");
			if(StringUtils.isNotEmpty(uri))
			contactInfo.setImageURI(uri);
		}else if(obj.has("thumbnailImageURI")){
			String uri = obj.getString("thumbnailImageURI");
			if(StringUtils.isNotEmpty(uri))
			contactInfo.setImageURI(uri);
		}
		if(obj.has(JsonTokens.STAFFMAP_FIRSTNAME)){
			contactInfo.setFirstName(obj.getString(JsonTokens.STAFFMAP_FIRSTNAME));
		}
		if(obj.has(JsonTokens.STAFFMAP_STAFFDESCRIM)){
			contactInfo.setStaffDiscrim(obj.getString(JsonTokens.STAFFMAP_STAFFDESCRIM));
		}
		
		// When the key is absent, the contacts field is not set at all.
		if(obj.has(JsonTokens.STAFFMAP_CONTACTADDRESS)){
			
			jArray = obj.getJSONArray(JsonTokens.STAFFMAP_CONTACTADDRESS);
			// A present but empty array gives an empty list, never null.
			if(jArray.length()>0){
				array = new ArrayList<ContactAddresses>(jArray.length());
				for (int i = 0; i < jArray.length(); i++) {
					ContactAddresses addresses = new ContactAddresses();
					// A non-object element, or a non-numeric id or type id below, throws and fails
					// the whole contact, not just this address.
					JSONObject jObj = jArray.getJSONObject(i);
					if(jObj.has(JsonTokens.STAFFMAP_CONTACTADDRESS_ISPREFERRED)){
						addresses.setIsPreferred(jObj.getString(JsonTokens.STAFFMAP_CONTACTADDRESS_ISPREFERRED));
					}
					if(jObj.has(JsonTokens.STAFFMAP_CONTACTADDRESS_CONTACTSTRING)){
						addresses.setContactString(jObj.getString(JsonTokens.STAFFMAP_CONTACTADDRESS_CONTACTSTRING));
					}
					if(jObj.has(JsonTokens.STAFFMAP_CONTACTADDRESS_ID)){
						addresses.setContactAddressId(jObj.getLong(JsonTokens.STAFFMAP_CONTACTADDRESS_ID));
					}
					if(jObj.has(JsonTokens.STAFFMAP_CONTACTADDRESS_CONTACTTYPENAME)){
						addresses.setContactTypeName(jObj.getString(JsonTokens.STAFFMAP_CONTACTADDRESS_CONTACTTYPENAME));
					}
					if(jObj.has(JsonTokens.STAFFMAP_CONTACTADDRESS_CONTACTTYPEID)){
						addresses.setContactTypeId(jObj.getInt(JsonTokens.STAFFMAP_CONTACTADDRESS_CONTACTTYPEID));
					}
					array.add(addresses);
				}
				contactInfo.setContacts(array);
		 }else{
		 	contactInfo.setContacts(new ArrayList<ContactAddresses>());
		 }
		}
		
		return contactInfo;
	}
	
}
