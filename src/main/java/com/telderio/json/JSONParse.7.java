package com.telderio.json;
import android.text.TextUtils;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.helpers.DJSONParser;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextAttachments;
import com.telderio.wrapper.SecureTextContactInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the server's secure-text JSON into SecureText and related wrapper objects; nothing here
 * touches the network or storage.
 */
public class JSONParse {

    public List<OrganizationalGroup> parseOrganizationalGroups(JSONArray organizationalGroups) {
        List<OrganizationalGroup> result = null;
        // Null or empty input returns null, not an empty list.
        if (organizationalGroups != null && organizationalGroups.length() > 0) {
            result = new ArrayList<>(organizationalGroups.length());
            for (int i = 0; i < organizationalGroups.length(); i++) {
                try {
                    // A non-object element, or one whose parsing fails, is logged and skipped, so
                    // the result may hold fewer items than the array.
                    result.add(parseOrganizationGroup((JSONObject) organizationalGroups.get(i)));
                } catch (Exception e) {
                    VSTLogger.e("JSONParse","::parseOrganizationalGroups()",e);
                }
            }
        }
        return result;
    }

    //------------------------------------------------
    //SecureText Related Methods
    //------------------------------------------------
    public Vector<SecureText> getSecureTextList(JSONObject secureTextInJsonObject) throws JSONException {
        // A null input and an object with none of the three recognised keys both return null
        // rather than an empty Vector; callers must null-check.
        if(secureTextInJsonObject==null) {
            return null;
        }
        Vector<SecureText> vSecureText = new Vector<SecureText>();
        JSONArray jsonSecureTextUnderTextArray;

        if(secureTextInJsonObject.has("secureTexts")) {
            jsonSecureTextUnderTextArray = secureTextInJsonObject.getJSONArray("secureTexts");

            for (int i = 0; i < jsonSecureTextUnderTextArray.length(); i++) {
                JSONObject jsonSecureTextUnderText = new JSONObject();
                jsonSecureTextUnderText.putOpt("text", jsonSecureTextUnderTextArray.getJSONObject(i));
                // Each array element is wrapped under "text" so getSecureTextData takes its "text"
                // branch. MCR, staff and organizational groups are read from that wrapper, which
                // holds only "text", so list items never carry those outer fields.
                vSecureText.add(getSecureTextData(jsonSecureTextUnderText));
            }
        }else if(secureTextInJsonObject.has("text")) {
            jsonSecureTextUnderTextArray = secureTextInJsonObject.getJSONArray("secureTexts");

            for (int i = 0; i < jsonSecureTextUnderTextArray.length(); i++) {
                JSONObject jsonSecureTextUnderText = new JSONObject();
                jsonSecureTextUnderText.putOpt("text", jsonSecureTextUnderTextArray.getJSONObject(i));
                vSecureText.add(getSecureTextData(jsonSecureTextUnderText));
            }
        }else if(secureTextInJsonObject.has("textLite")) {
            jsonSecureTextUnderTextArray = secureTextInJsonObject.getJSONArray("secureTexts");

            for (int i = 0; i < jsonSecureTextUnderTextArray.length(); i++) {
                JSONObject jsonSecureTextUnderText = new JSONObject();
                jsonSecureTextUnderText.putOpt("textLite", jsonSecureTextUnderTextArray.getJSONObject(i));
                vSecureText.add(getSecureTextData(jsonSecureTextUnderText));
            }
        }else {
            return null;
        }



        return vSecureText;
    }
    public SecureText getSecureTextData(JSONObject secureTextObject) throws JSONException{
        if(secureTextObject==null){
            return null;
        }
        SecureText secureText = new SecureText();
        JSONObject secureTextInJsonObject = null;
        JSONObject jsonMetaDataObject = null;

        // Key precedence is secureTexts, then text, then textLite. From secureTexts only the first
        // element is parsed; the rest are ignored.
        if(secureTextObject.has("secureTexts")) {
            secureTextInJsonObject = secureTextObject.getJSONArray("secureTexts").getJSONObject(0);
        }else if(secureTextObject.has("text")) {
            secureTextInJsonObject = secureTextObject.getJSONObject("text");
        }else if(secureTextObject.has("textLite")) {
            secureTextInJsonObject = secureTextObject.getJSONObject("textLite");
        }else {
            return null;
        }

        //SET MCR FOR EVERY SECURETEXT

        secureText.setMcr(DJSONParser.get().getMCR(secureTextObject));

        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_THREAD_SUBJECT)) {
            secureText.setThreadSubject(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_THREAD_SUBJECT));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_MESSAGE)) {
            secureText.setMessage(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_MESSAGE));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_THREAD_SUBJECT)) {
            secureText.setThreadSubject(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_THREAD_SUBJECT));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_PRIORITY)) {
            secureText.setPriority(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_PRIORITY));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_TYPE)) {
            // getInt throws on a non-numeric type, and that exception leaves the method. The
            // number is stored as its decimal string, so 3 becomes "3".
            secureText.setType(""+secureTextInJsonObject.getInt(JsonTokens.SECURETEXT_TYPE));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_OWNER)) {
            secureText.setOwner(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_OWNER));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_EXPIRATION)) {
            secureText.setExpiration(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_EXPIRATION));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_EXPIRATIONSPAN)) {
            secureText.setExpirationSpan(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_EXPIRATIONSPAN));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_MESSAGETYPE)) {
            secureText.setMessageType(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_MESSAGETYPE));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_SOURCE)) {
            secureText.setSource(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_SOURCE));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_FROM)) {
            secureText.setFrom(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_FROM));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_TO)) {
            secureText.setTo(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_TO));
        }

        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_CREATED)) {
            secureText.setCreated(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_CREATED));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_UPDATED)) {
            secureText.setUpdated(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_UPDATED));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_OWNERID)) {
            // Ids are read as longs and stored as decimal strings, so 9876543210 becomes
            // "9876543210" without int overflow.
            secureText.setSecureTextOwnerId(""+secureTextInJsonObject.getLong(JsonTokens.SECURETEXT_OWNERID));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_ID)) {
            secureText.setSecureTextId(""+secureTextInJsonObject.getLong(JsonTokens.SECURETEXT_ID));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURE_TEXT_THREAD_ID)) {
            secureText.setThreadId(secureTextInJsonObject.getString(JsonTokens.SECURE_TEXT_THREAD_ID));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_UNIQUEID)) {
            secureText.setUniqueId(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_UNIQUEID));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_SENT)) {
            secureText.setSent(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_SENT));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_SCHEDULED)) {
            String scheduleDate = secureTextInJsonObject.getString(JsonTokens.SECURETEXT_SCHEDULED);
            if(TextUtils.isEmpty(scheduleDate)){
                scheduleDate = "";
            }
            secureText.setScheduled(scheduleDate);
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_NOTIFIED)) {
            secureText.setNotified(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_NOTIFIED));
        }
        //SET THE OTHER PARTY
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_OTHERPARTY)) {
            secureText.setOtherParty(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_OTHERPARTY));
        }else if(secureTextInJsonObject.has("other")) {
            secureText.setOtherParty(secureTextInJsonObject.getString("other"));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_DELIVERED)) {
            secureText.setDelivered(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_DELIVERED));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_READ)) {
            secureText.setRead(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_READ));
        }else {
        	// A missing read field becomes the literal four-letter string "null", not a Java null.
        	// The offline parser leaves it unset instead.
        	secureText.setRead("null");
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_TODELETED)) {
            secureText.setToDeleted(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_TODELETED));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_FROMDELETED)) {
            secureText.setFromDeleted(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_FROMDELETED));
        }

        //JSON for attachments
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_ATTACHMENTS_ARR)) {
            JSONArray jSecureTxtAttachArray = secureTextInJsonObject.getJSONArray(JsonTokens.SECURETEXT_ATTACHMENTS_ARR);
            // An attachments key holding an empty array leaves the attachment list unset, while an
            // absent key sets it to null explicitly.
            if(jSecureTxtAttachArray != null && jSecureTxtAttachArray.length() > 0) {
                ArrayList<SecureTextAttachments> secureTextAttList = new ArrayList<SecureTextAttachments>(jSecureTxtAttachArray.length());
                for (int i = 0; i < jSecureTxtAttachArray.length(); i++) {
                    SecureTextAttachments secTextAttachments = new SecureTextAttachments();
                    JSONObject jSecureTxtAttach = jSecureTxtAttachArray.getJSONObject(i);
                    // Every attachment must have a filename; otherwise getString throws and the
                    // whole message fails to parse.
                    secTextAttachments.setFilename(jSecureTxtAttach.getString(JsonTokens.SECURETEXT_FILENAME));
                    secureTextAttList.add(secTextAttachments);
                }
                secureText.setSecureTxtAttachment(secureTextAttList);
            }
        }else {
            secureText.setSecureTxtAttachment(null);
        }

        //JSON for STaff Info
        ArrayList<SecureTextContactInfo> staffArray = new ArrayList<SecureTextContactInfo>();
        JSONObject jStaffObj = null;

        // The isNull checks matter because getJSONObject throws on a JSON null. STAFFMAP wins when
        // both keys are present.
        if(secureTextObject.has(JsonTokens.STAFFMAP) && !secureTextObject.isNull(JsonTokens.STAFFMAP)) {
            jStaffObj = secureTextObject.getJSONObject(JsonTokens.STAFFMAP);
        }else if(secureTextObject.has("staff") && !secureTextObject.isNull("staff")) {
            jStaffObj = secureTextObject.getJSONObject("staff");
        }

        if (jStaffObj != null) {
            Iterator<String> itKey = jStaffObj.keys();
            SecureTextContactInfo secureTextContactInfo;
            String id;
            while (itKey.hasNext()) {

                try {
                    id = itKey.next();
                    if (!jStaffObj.has(id)) {
                        continue;
                    }

                    // group keys carry the staff id after the colon
                    if (id.startsWith("group")) {
                        secureTextContactInfo = new SecureTextContactInfo();
                        // With no colon, indexOf gives -1, so startPos is 0 and the whole key
                        // becomes the staff id. "group:17" gives "17", and "group" alone gives
                        // "group".
                        int startPos = id.indexOf(":") + 1;
                        int endPos = id.length();
                        String str = id.substring(startPos, endPos);
                        secureTextContactInfo.setStaffId(str);
                        // For group entries the value is a plain string and is stored as the first
                        // name, not parsed as a staff object.
                        secureTextContactInfo.setFirstName(jStaffObj.getString(id));
                        secureTextContactInfo.setType("Group");
                    } else {
                        secureTextContactInfo = setFirstMapObject(jStaffObj.getJSONObject(id), "");
                    }
                    staffArray.add(secureTextContactInfo);
                }
                catch (Exception e) {
                    VSTLogger.e("JSONParse","::getSecureTextData()-3460",e);
                }

            }

            secureText.setStaffMap(staffArray);
        }

        // An organizational group array that is empty leaves the list null, not empty; see
        // parseOrganizationalGroups.
        if (secureTextObject.has("organizationalGroups")) {
            JSONArray organizationalGroups = secureTextObject.getJSONArray("organizationalGroups");
            List<OrganizationalGroup> groupList=new ArrayList<>(organizationalGroups.length());
            secureText.setOrganizataionGroupList(parseOrganizationalGroups(organizationalGroups));
        }
        //METADATA Section
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_METADATA)) {
            jsonMetaDataObject = secureTextInJsonObject.getJSONObject(JsonTokens.SECURETEXT_METADATA);
            // Coordinates are kept as the raw strings from the metadata; no numeric parsing is
            // done.
            if(jsonMetaDataObject.has("latitude")) {
                secureText.setMetaDataLatitude(jsonMetaDataObject.getString("latitude"));
            }
            if(jsonMetaDataObject.has("longitude")) {
                secureText.setMetaDataLongitude(jsonMetaDataObject.getString("longitude"));
            }
            if (jsonMetaDataObject.has(JsonTokens.SECURE_TEXT_TERMINATED)) {
                String isTerminated=jsonMetaDataObject.getString(JsonTokens.SECURE_TEXT_TERMINATED);
                isTerminated=isTerminated!=null?jsonMetaDataObject.getString(JsonTokens.SECURE_TEXT_TERMINATED):"false";
                secureText.setTerminated(isTerminated);
            }
        }
        // This runs whether or not a staff object was found, so the staff map is always set, to an
        // empty list when no staff data exists.
        secureText.setStaffMap(staffArray);

        if(secureTextInJsonObject.has("secureTextReplyId")) {
            secureText.setSecureTextReplyId(secureTextInJsonObject.getString("secureTextReplyId"));
        }

        return secureText;
    }

    /**
     * Unlike getSecureTextData, there is no null return when no known key is present. The final
     * branch calls getJSONObject("textLite"), which throws JSONException if that key is missing.
     */
    public SecureText getSecureTextDataOffline(JSONObject secureTextObject) throws JSONException{
        if(secureTextObject==null){
            return null;
        }
        SecureText secureText = new SecureText();
        JSONObject secureTextInJsonObject;

        if(secureTextObject.has("secureTexts")) {
            secureTextInJsonObject = secureTextObject.getJSONArray("secureTexts").getJSONObject(0);
        }else if(secureTextObject.has("text")) {
            secureTextInJsonObject = secureTextObject.getJSONObject("text");
        }else {
            secureTextInJsonObject = secureTextObject.getJSONObject("textLite");
        }

        //SET MCR FOR EVERY SECURETEXT
        secureText.setMcr(DJSONParser.get().getMCR(secureTextObject));

        // Subject and message are required here; a missing key throws instead of being skipped.
        secureText.setThreadSubject(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_THREAD_SUBJECT));
        secureText.setMessage(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_MESSAGE));
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_PRIORITY)) {
            secureText.setPriority(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_PRIORITY));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_TYPE)) {
        	secureText.setType(""+secureTextInJsonObject.getInt(JsonTokens.SECURETEXT_TYPE));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_OWNER)) {
        	secureText.setOwner(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_OWNER));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_EXPIRATION)) {
        	secureText.setExpiration(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_EXPIRATION));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_EXPIRATIONSPAN)) {
        	secureText.setExpirationSpan(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_EXPIRATIONSPAN));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_SOURCE)) {
        	secureText.setSource(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_SOURCE));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_FROM)) {
        	secureText.setFrom(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_FROM));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_TO)) {
        	secureText.setTo(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_TO));
        }

        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_CREATED)) {
        	secureText.setCreated(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_CREATED));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_UPDATED)) {
        	secureText.setUpdated(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_UPDATED));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_OWNERID)) {
        	// Owner id and id default to "0" when absent, where the online parser leaves them
        	// unset.
        	secureText.setSecureTextOwnerId(""+secureTextInJsonObject.getLong(JsonTokens.SECURETEXT_OWNERID));
        }else {
        	secureText.setSecureTextOwnerId("0");
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_ID)) {
        	secureText.setSecureTextId(""+secureTextInJsonObject.getLong(JsonTokens.SECURETEXT_ID));
        }else {
        	secureText.setSecureTextId("0");
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURE_TEXT_THREAD_ID)) {
        	secureText.setThreadId(secureTextInJsonObject.getString(JsonTokens.SECURE_TEXT_THREAD_ID));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_UNIQUEID)) {
        	secureText.setUniqueId(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_UNIQUEID));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_SENT)) {
        	secureText.setSent(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_SENT));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_SCHEDULED)) {
            String scheduleDate = secureTextInJsonObject.getString(JsonTokens.SECURETEXT_SCHEDULED);
            if(TextUtils.isEmpty(scheduleDate)){
                scheduleDate = "";
            }
            secureText.setScheduled(scheduleDate);
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_NOTIFIED)) {
        	secureText.setNotified(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_NOTIFIED));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_DELIVERED)) {
        	secureText.setDelivered(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_DELIVERED));
        }
        // Read stays unset when absent here, unlike the "null" string used by getSecureTextData.
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_READ)) {
        	secureText.setRead(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_READ));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_TODELETED)) {
        	secureText.setToDeleted(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_TODELETED));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_FROMDELETED)) {
        	secureText.setFromDeleted(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_FROMDELETED));
        }
		//SET THE OTHER PARTY
		if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_OTHERPARTY)) {
			secureText.setOtherParty(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_OTHERPARTY));
		}
        
		//JSON for attachments
		if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_ATTACHMENTS_ARR)) {
		    JSONArray jSecureTxtAttachArray = secureTextInJsonObject.getJSONArray(JsonTokens.SECURETEXT_ATTACHMENTS_ARR);
		    // Both an empty and an absent attachments array leave the attachment list unset.
		    if(jSecureTxtAttachArray != null && jSecureTxtAttachArray.length() > 0) {
                ArrayList<SecureTextAttachments> secureTextAttList = new ArrayList<SecureTextAttachments>(jSecureTxtAttachArray.length());
                for (int i = 0; i < jSecureTxtAttachArray.length(); i++) {
		            SecureTextAttachments secTextAttachments = new SecureTextAttachments();
		            JSONObject jSecureTxtAttach = jSecureTxtAttachArray.getJSONObject(i);
		            secTextAttachments.setFilename(jSecureTxtAttach.getString(JsonTokens.SECURETEXT_FILENAME));
		            secureTextAttList.add(secTextAttachments);
		        }
		        secureText.setSecureTxtAttachment(secureTextAttList);
		    }
		}
		
		if(secureTextInJsonObject.has("secureTextReplyId")) {
			secureText.setSecureTextReplyId(secureTextInJsonObject.getString("secureTextReplyId"));
		}
        
        return secureText;
    }

}
