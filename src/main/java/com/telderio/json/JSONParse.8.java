package com.telderio.json;

import android.text.TextUtils;

import com.telderio.callrouting.ContactNumberBean;
import com.telderio.logs.VSTLogger;
import com.telderio.settings.PinResponseBean;
import com.telderio.ui.common.OrganizationsGroupsList;
import com.telderio.wrapper.CallRouterDashboard;
import com.telderio.wrapper.CallRouterNumber;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextAttachments;
import com.telderio.wrapper.SetStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParse {

    /**
     * Reads the message fields from the object nested under SINGLE_SECURE_TEXT. Returns null only
     * for a null argument; on any JSONException the bean is returned with whatever fields were set
     * before the failure. If the nested object is missing, the bean is returned empty.
     */
    public SecureText getSingleSecureText(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        SecureText secureTextbean = new SecureText();
        try {
            JSONObject securetxtObj = jsonObject
                    .getJSONObject(JsonTokens.SINGLE_SECURE_TEXT);
            if (securetxtObj.has(JsonTokens.SECURETEXT_TO)) {
                String to = securetxtObj.getString(JsonTokens.SECURETEXT_TO);
                secureTextbean.setTo(to);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_FROMDELETED)) {
                String fromDeleted = securetxtObj
                        .getString(JsonTokens.SECURETEXT_FROMDELETED);
                secureTextbean.setFromDeleted(fromDeleted);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_DELIVERED)) {
                String delivered = securetxtObj
                        .getString(JsonTokens.SECURETEXT_DELIVERED);
                secureTextbean.setDelivered(delivered);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_EXPIRATION)) {
                String expiration = securetxtObj
                        .getString(JsonTokens.SECURETEXT_EXPIRATION);
                secureTextbean.setExpiration(expiration);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_EXPIRATIONSPAN)) {
                String expirationSpan = securetxtObj
                        .getString(JsonTokens.SECURETEXT_EXPIRATIONSPAN);
                secureTextbean.setExpirationSpan(expirationSpan);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_FROM)) {
                String from = securetxtObj.getString(JsonTokens.SECURETEXT_FROM);
                secureTextbean.setFrom(from);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_TYPE)) {
                String type = securetxtObj.getString(JsonTokens.SECURETEXT_TYPE);
                secureTextbean.setType(type);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_OWNERID)) {
                String ownerId = securetxtObj.getString(JsonTokens.SECURETEXT_OWNERID);
                secureTextbean.setSecureTextOwnerId(ownerId);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_UNIQUEID)) {
                String uniqueId = securetxtObj.getString(JsonTokens.SECURETEXT_UNIQUEID);
                secureTextbean.setUniqueId(uniqueId);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_THREAD_SUBJECT)) {
                String threadSubject = securetxtObj.getString(JsonTokens.SECURETEXT_THREAD_SUBJECT);
                secureTextbean.setThreadSubject(threadSubject);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_MESSAGE)) {
                String message = securetxtObj.getString(JsonTokens.SECURETEXT_MESSAGE);
                secureTextbean.setMessage(message);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_SCHEDULED)) {
                String scheduled = securetxtObj.getString(JsonTokens.SECURETEXT_SCHEDULED);
                // The empty string is kept as is, so scheduled is always a non-null string
                // whenever the key is present.
                if (TextUtils.isEmpty(scheduled))
                    scheduled = "";
                secureTextbean.setScheduled(scheduled);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_SENT)) {
                String sent = securetxtObj.getString(JsonTokens.SECURETEXT_SENT);
                secureTextbean.setSent(sent);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_ID)) {
                String secureTxtId = securetxtObj.getString(JsonTokens.SECURETEXT_ID);
                secureTextbean.setSecureTextId(secureTxtId);
            }
            if (securetxtObj.has(JsonTokens.SECURE_TEXT_THREAD_ID)) {
                String threadId = securetxtObj.getString(JsonTokens.SECURE_TEXT_THREAD_ID);
                secureTextbean.setThreadId(threadId);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_SOURCE)) {
                String source = securetxtObj.getString(JsonTokens.SECURETEXT_SOURCE);
                secureTextbean.setSource(source);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_UPDATED)) {
                String updated = securetxtObj.getString(JsonTokens.SECURETEXT_UPDATED);
                secureTextbean.setUpdated(updated);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_CREATED)) {
                String created = securetxtObj.getString(JsonTokens.SECURETEXT_CREATED);
                secureTextbean.setCreated(created);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_PRIORITY)) {
                String securetextPriority = securetxtObj
                        .getString(JsonTokens.SECURETEXT_PRIORITY);
                secureTextbean.setPriority(securetextPriority);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_TODELETED)) {
                String toDeleted = securetxtObj
                        .getString(JsonTokens.SECURETEXT_TODELETED);
                secureTextbean.setToDeleted(toDeleted);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_OWNER)) {
                String owner = securetxtObj.getString(JsonTokens.SECURETEXT_OWNER);
                secureTextbean.setOwner(owner);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_READ)) {
                String read = securetxtObj.getString(JsonTokens.SECURETEXT_READ);
                secureTextbean.setRead(read);
            } else {
                // A missing read flag is stored as the four-letter string "null", not as a Java
                // null, so callers must compare against that text to detect "no read state".
                secureTextbean.setRead("null");
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_NOTIFIED)) {
                String notified = securetxtObj.getString(JsonTokens.SECURETEXT_NOTIFIED);
                secureTextbean.setNotified(notified);
            }

            if (securetxtObj.has(JsonTokens.SECURETEXT_ATTACHMENTS_ARR)) {
                JSONArray secuTxtattachArr = securetxtObj.getJSONArray(JsonTokens.SECURETEXT_ATTACHMENTS_ARR);
                // An empty attachment array sets the attachments to null here, while
                // getSecureTextDetail sets an empty list for the same input. When the key is
                // absent, neither setter runs.
                if (secuTxtattachArr != null && secuTxtattachArr.length() > 0) {
                    ArrayList<SecureTextAttachments> secureTxtAttachList = new ArrayList<SecureTextAttachments>(secuTxtattachArr.length());
                    SecureTextAttachments secureTxt = null;
                    for (int j = 0; j < secuTxtattachArr.length(); j++) {
                        secureTxt = new SecureTextAttachments();
                        // Catching per entry keeps one malformed attachment from dropping the
                        // others. The entry is still added with an empty filename, so the list
                        // length always equals the array length.
                        try {
                            if (secuTxtattachArr.getJSONObject(j).has(JsonTokens.SECURETEXT_FILENAME))
                                secureTxt.setFilename(secuTxtattachArr.getJSONObject(j).getString(JsonTokens.SECURETEXT_FILENAME));
                            else
                                secureTxt.setFilename("");
                        } catch (Exception e) {
                            e.printStackTrace();
                            secureTxt.setFilename("");
                        }
                        secureTxtAttachList.add(secureTxt);
                    }
                    secureTextbean.setSecureTxtAttachment(secureTxtAttachList);
                } else
                    secureTextbean.setSecureTxtAttachment(null);
            }

            if (securetxtObj.has(JsonTokens.SECURETEXT_OTHERPARTY)) {
                String otherParty = securetxtObj.getString(JsonTokens.SECURETEXT_OTHERPARTY);
                secureTextbean.setOtherParty(otherParty);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_METADATA)) {
                // The metadata value is itself JSON text and is parsed a second time. If it is not
                // valid JSON, control jumps to the outer catch, so secureTextReplyId is never
                // read, yet the partly filled bean is still returned.
                JSONObject jsonObj = new JSONObject(securetxtObj.getString(JsonTokens.SECURETEXT_METADATA));
                if (jsonObj.has("latitude")) {
                    secureTextbean.setMetaDataLatitude(jsonObj.getString("latitude"));
                }
                if (jsonObj.has("longitude")) {
                    secureTextbean.setMetaDataLongitude(jsonObj.getString("longitude"));
                }
            }

            if (securetxtObj.has("secureTextReplyId")) {
                String secureTextReplyId = securetxtObj.getString("secureTextReplyId");
                secureTextbean.setSecureTextReplyId(secureTextReplyId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return secureTextbean;
    }

    /**
     * Same field mapping as getSingleSecureText, but reads from the given object directly instead
     * of a nested wrapper. Failures are logged, and the bean is returned with the fields parsed so
     * far.
     */
    public SecureText getSecureTextDetail(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        SecureText secureTextbean = new SecureText();
        try {
            JSONObject securetxtObj = jsonObject;
            if (securetxtObj.has(JsonTokens.SECURETEXT_TO)) {
                String to = securetxtObj.getString(JsonTokens.SECURETEXT_TO);
                secureTextbean.setTo(to);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_FROMDELETED)) {
                String fromDeleted = securetxtObj.getString(JsonTokens.SECURETEXT_FROMDELETED);
                secureTextbean.setFromDeleted(fromDeleted);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_DELIVERED)) {
                String delivered = securetxtObj.getString(JsonTokens.SECURETEXT_DELIVERED);
                secureTextbean.setDelivered(delivered);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_EXPIRATION)) {
                String expiration = securetxtObj.getString(JsonTokens.SECURETEXT_EXPIRATION);
                secureTextbean.setExpiration(expiration);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_EXPIRATIONSPAN)) {
                String expirationSpan = securetxtObj.getString(JsonTokens.SECURETEXT_EXPIRATIONSPAN);
                secureTextbean.setExpirationSpan(expirationSpan);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_EXPIRATIONSPAN)) {
                String expirationSpan = securetxtObj.getString(JsonTokens.SECURETEXT_EXPIRATIONSPAN);
                secureTextbean.setExpirationSpan(expirationSpan);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_FROM)) {
                String from = securetxtObj.getString(JsonTokens.SECURETEXT_FROM);
                secureTextbean.setFrom(from);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_TYPE)) {
                String type = securetxtObj.getString(JsonTokens.SECURETEXT_TYPE);
                secureTextbean.setType(type);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_OWNERID)) {
                String ownerId = securetxtObj.getString(JsonTokens.SECURETEXT_OWNERID);
                secureTextbean.setSecureTextOwnerId(ownerId);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_UNIQUEID)) {
                String uniqueId = securetxtObj.getString(JsonTokens.SECURETEXT_UNIQUEID);
                secureTextbean.setUniqueId(uniqueId);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_THREAD_SUBJECT)) {
                String threadSubject = securetxtObj.getString(JsonTokens.SECURETEXT_THREAD_SUBJECT);
                secureTextbean.setThreadSubject(threadSubject);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_MESSAGE)) {
                String message = securetxtObj.getString(JsonTokens.SECURETEXT_MESSAGE);
                secureTextbean.setMessage(message);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_SCHEDULED)) {
                String scheduled = securetxtObj.getString(JsonTokens.SECURETEXT_SCHEDULED);
                if (TextUtils.isEmpty(scheduled))
                    scheduled = "";
                secureTextbean.setScheduled(scheduled);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_SENT)) {
                String sent = securetxtObj.getString(JsonTokens.SECURETEXT_SENT);
                secureTextbean.setSent(sent);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_ID)) {
                String secureTxtId = securetxtObj.getString(JsonTokens.SECURETEXT_ID);
                secureTextbean.setSecureTextId(secureTxtId);
            }
            if (securetxtObj.has(JsonTokens.SECURE_TEXT_THREAD_ID)) {
                String threadId = securetxtObj.getString(JsonTokens.SECURE_TEXT_THREAD_ID);
                secureTextbean.setThreadId(threadId);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_SOURCE)) {
                String source = securetxtObj.getString(JsonTokens.SECURETEXT_SOURCE);
                secureTextbean.setSource(source);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_UPDATED)) {
                String updated = securetxtObj.getString(JsonTokens.SECURETEXT_UPDATED);
                secureTextbean.setUpdated(updated);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_CREATED)) {
                String created = securetxtObj.getString(JsonTokens.SECURETEXT_CREATED);
                secureTextbean.setCreated(created);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_PRIORITY)) {
                String securetextPriority = securetxtObj.getString(JsonTokens.SECURETEXT_PRIORITY);
                secureTextbean.setPriority(securetextPriority);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_TODELETED)) {
                String toDeleted = securetxtObj.getString(JsonTokens.SECURETEXT_TODELETED);
                secureTextbean.setToDeleted(toDeleted);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_OWNER)) {
                String owner = securetxtObj.getString(JsonTokens.SECURETEXT_OWNER);
                secureTextbean.setOwner(owner);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_READ)) {
                String read = securetxtObj.getString(JsonTokens.SECURETEXT_READ);
                secureTextbean.setRead(read);
            } else {
                // As in getSingleSecureText, a missing read flag becomes the string "null" rather
                // than a Java null.
                secureTextbean.setRead("null");
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_NOTIFIED)) {
                String notified = securetxtObj.getString(JsonTokens.SECURETEXT_NOTIFIED);
                secureTextbean.setNotified(notified);
            }

            if (securetxtObj.has(JsonTokens.SECURETEXT_ATTACHMENTS_ARR)) {
                JSONArray secuTxtattachArr = securetxtObj.getJSONArray(JsonTokens.SECURETEXT_ATTACHMENTS_ARR);
                // An empty array yields an empty list rather than null, unlike
                // getSingleSecureText. Callers of this method can iterate without a null check
                // whenever the key was present.
                if (secuTxtattachArr != null && secuTxtattachArr.length() > 0) {
                    ArrayList<SecureTextAttachments> secureTxtAttachList = new ArrayList<SecureTextAttachments>(secuTxtattachArr.length());
                    SecureTextAttachments secureTxt = null;
                    for (int j = 0; j < secuTxtattachArr.length(); j++) {
                        secureTxt = new SecureTextAttachments();
                        // A failed or missing filename leaves the attachment's filename unset here
                        // (no "" default). The entry is still added, so the list length equals the
                        // array length.
                        try {
                            if (secuTxtattachArr.getJSONObject(j).has(JsonTokens.SECURETEXT_FILENAME))
                                secureTxt.setFilename(secuTxtattachArr.getJSONObject(j).getString(JsonTokens.SECURETEXT_FILENAME));
                        } catch (Exception e) {
                            VSTLogger.e(this.getClass().getSimpleName(), " getSecureTextDetail() ",
                                    e);
                        }
                        secureTxtAttachList.add(secureTxt);
                    }
                    secureTextbean.setSecureTxtAttachment(secureTxtAttachList);
                } else
                    secureTextbean.setSecureTxtAttachment(new ArrayList<SecureTextAttachments>(0));
            }

            if (securetxtObj.has(JsonTokens.SECURETEXT_OTHERPARTY)) {
                String otherParty = securetxtObj.getString(JsonTokens.SECURETEXT_OTHERPARTY);
                secureTextbean.setOtherParty(otherParty);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_METADATA)) {
                // If this embedded JSON text is invalid, the outer catch skips the remaining
                // fields, but the partly filled bean is still returned.
                JSONObject jsonObj = new JSONObject(securetxtObj.getString(JsonTokens.SECURETEXT_METADATA));
                if (jsonObj.has("latitude")) {
                    secureTextbean.setMetaDataLatitude(jsonObj.getString("latitude"));
                }
                if (jsonObj.has("longitude")) {
                    secureTextbean.setMetaDataLongitude(jsonObj.getString("longitude"));
                }
            }

            if (securetxtObj.has("secureTextReplyId")) {
                String secureTextReplyId = securetxtObj.getString("secureTextReplyId");
                secureTextbean.setSecureTextReplyId(secureTextReplyId);
            }
        } catch (JSONException e) {
            VSTLogger.e(this.getClass().getSimpleName(), " getSecureTextDetail() ",
                    e);
        }

        return secureTextbean;
    }

    /**
     * One entry per element of "rules". A missing "rules" key gives an empty list; only a null
     * argument gives null. If an element is not an object, the outer catch stops the loop and
     * returns the rules parsed before it.
     */
    public List<CallRouterDashboard> callRouterDashBoard(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        List<CallRouterDashboard> callrouteList = new ArrayList<CallRouterDashboard>();
        try {
            if (jsonObject.has("rules")) {
                JSONArray securetxtObj = jsonObject.getJSONArray("rules");
                for (int i = 0; i < securetxtObj.length(); i++) {
                    CallRouterDashboard callRouter = new CallRouterDashboard();
                    SetStatus setStatus = new SetStatus();
                    JSONObject status;
                    CallRouterNumber router = new CallRouterNumber();
                    JSONObject number;
                    JSONObject jsonObj = securetxtObj.getJSONObject(i);
                    // Any failure inside one rule is caught here, and the rule is still added with
                    // whatever was set before the failure. A non-numeric statusTypeId throws
                    // NumberFormatException after the name is set, so that rule's status is never
                    // attached.
                    try {
                        if (securetxtObj.getJSONObject(i).has("status")) {
                            status = jsonObj.getJSONObject("status");
                            setStatus.setStatusName(status.getString("statusTypeName"));
                            setStatus.setStatusTypeId(Integer.parseInt(status.getString("statusTypeId")));
                        } else {
                            // Without a status the rule gets name "" and type id 0, so callers
                            // always see a non-null status.
                            setStatus.setStatusName("");
                            setStatus.setStatusTypeId(0);
                        }
                        callRouter.setStatus(setStatus);
                        if (securetxtObj.getJSONObject(i).has("expiration")) {
                            callRouter.setExpiration(securetxtObj.getJSONObject(i).getString("expiration"));
                        }

                        // If the number object lacks id, name, priority, status or number,
                        // getString throws before setNumber runs. That rule then has its status
                        // and expiration but no number.
                        if (securetxtObj.getJSONObject(i).has("number")) {
                            number = jsonObj.getJSONObject("number");
                            if (number.has("extension")) {
                                router.setExtension(number.getString("extension"));
                            }
                            router.setId(number.getString("id"));
                            router.setName(number.getString("name"));
                            router.setPriority(number.getString("priority"));
                            router.setStatus(number.getString("status"));
                            router.setNumber(number.getString("number"));
                        }
                        callRouter.setNumber(router);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callrouteList.add(callRouter);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            VSTLogger.e("JSONParse", e.getMessage());
        }

        return callrouteList;
    }

    /**
     * The argument must not be null; a null causes a NullPointerException, which this catch does
     * not handle. Unlike the secure-text parsers, any JSONException discards the partial bean and
     * returns null.
     */
    public ContactNumberBean getContactNumberList(JSONObject jsonObject) {

        // The bean is created before parsing but is dropped on failure, so callers get either a
        // fully read bean or null.
        ContactNumberBean contactBean = new ContactNumberBean();

        try {
            JSONObject response = jsonObject.getJSONObject("response");
            if (response.has("status")) {
                contactBean.setStatus(response.getString("status"));
            } else {
                contactBean.setStatus("");
            }
            // A missing "numbers" key stores null, while an empty array stores an empty list. Each
            // number field is optional and left unset when absent.
            if (response.has("numbers")) {
                JSONArray numbers = response.getJSONArray("numbers");
                ArrayList<CallRouterNumber> callRouterNumberList = new ArrayList<CallRouterNumber>();
                CallRouterNumber callRouterNumber;
                JSONObject obj = null;
                for (int i = 0; i < numbers.length(); i++) {
                    callRouterNumber = new CallRouterNumber();
                    obj = numbers.getJSONObject(i);
                    if (obj.has("extension")) {
                        callRouterNumber.setExtension(obj.getString("extension"));
                    }
                    if (obj.has("id")) {
                        callRouterNumber.setId(obj.getString("id"));
                    }
                    if (obj.has("number")) {
                        callRouterNumber.setNumber(obj.getString("number"));
                    }
                    if (obj.has("status")) {
                        callRouterNumber.setStatus(obj.getString("status"));
                    }
                    if (obj.has("priority")) {
                        callRouterNumber.setPriority(obj.getString("priority"));
                    }

                    if (obj.has("name")) {
                        callRouterNumber.setName(obj.getString("name"));
                    }
                    callRouterNumberList.add(callRouterNumber);
                }
                contactBean.setNumbers(callRouterNumberList);
            } else {
                contactBean.setNumbers(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            VSTLogger.e("JSONParse", "::getContactNumberList" + e.getMessage());
            return null;
        }
        return contactBean;
    }

    /**
     * Only the first entry of "questions" is kept. An empty array makes getString(0) throw, and
     * then the whole result is null, including any status already read. A missing "response" also
     * returns null.
     */
    public PinResponseBean getPinResponse(JSONObject jsonObject) {
        PinResponseBean pinBean = new PinResponseBean();
        JSONObject resp;
        try {
            resp = jsonObject.getJSONObject("response");
            if (resp.has("status")) {
                pinBean.setStatus(resp.getString("status"));
            }
            if (resp.has("questions")) {
                JSONArray question = resp.getJSONArray("questions");
                pinBean.setQuestions(question.getString(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return pinBean;
    }

    /**
     * Returns null when "organizationalGroups" is absent or empty, or when the key is not an
     * array. Otherwise the result is whatever parseDirectoryContexts returns.
     */
    public List<OrganizationalGroup> getUserDirectoryContextResponse(JSONObject jsonObject) {
        String TAG = "JSONParse";
        List<OrganizationalGroup> item = null;
        try {
            if (!jsonObject.has("organizationalGroups"))
                return item;
            JSONArray jsonArray = jsonObject.getJSONArray("organizationalGroups");
            if (jsonArray != null && jsonArray.length() > 0) {
                // stays an empty list if parsing the groups fails
                item = new ArrayList<OrganizationalGroup>(jsonArray.length());
                item = parseDirectoryContexts(jsonArray);
            }
        } catch (JSONException e) {
            VSTLogger.e(TAG, "::getUserDirectoryContextResponse()", e);
        }
        return item;

    }

    /**
     * Always returns a list, empty when "items" is missing or empty. A JSONException stops the
     * loop, and contacts parsed before the failure are kept.
     */
    public List<SearchResponseGeneral> getUserDirectoryMembersResponse(JSONObject jsonObject) {
        SearchResponseGeneral item = null;
        List<SearchResponseGeneral> lstContactDetails = new ArrayList<>();

        jsonObject.has("firstResult");
        jsonObject.has("maxResults");
        jsonObject.has("totalItems");

        if (jsonObject.has("items")) {
            JSONArray jsonArray;
            try {
                jsonArray = jsonObject.getJSONArray("items");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is cast to JSONObject. A non-object element throws
                        // ClassCastException, which the JSONException catch below does not handle.
                        item = parseContact((JSONObject) jsonArray.get(i));
                        lstContactDetails.add(item);
                    }
                }
            } catch (JSONException e) {
                VSTLogger.e("JSONParse", "::getUserDirectoryMembersResponse", e);
            }
        }
        return lstContactDetails;
    }

    /**
     * Each organization must have groupId, groupName and groupType. The first entry missing one
     * stops the loop, and earlier entries stay in the list. A missing "organizationIdNames" key
     * yields an empty list, never null.
     */
    public static OrganizationsGroupsList parseOrganizations(JSONObject response) {
        OrganizationsGroupsList orgsList = new OrganizationsGroupsList();
        if (response.has("organizationIdNames")) {
            try {
                JSONArray arrayOrganizations = response.getJSONArray("organizationIdNames");
                if (arrayOrganizations != null) {
                    for (int i = 0; i < arrayOrganizations.length(); i++) {
                        JSONObject organization = arrayOrganizations.getJSONObject(i);
                        orgsList.addData(organization.getString("groupId"),
                                organization.getString("groupName"), organization
                                        .getString("groupType"));
                    }
                }
            } catch (Exception e) {
                // The catch covers any Exception, so a malformed entry is only logged and the
                // partial list is returned.
                VSTLogger.e("JSONParser::parseOrganizations", e.getMessage());
            }
        }
        return orgsList;
    }

}
