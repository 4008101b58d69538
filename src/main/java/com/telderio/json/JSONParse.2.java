package com.telderio.json;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.wrapper.ContactRequest;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.VoiceMessage;
import com.telderio.wrapper.VoiceMessageFromTo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name        : JSONParse.java
 * Description : This object class is responsible for parse & create the JSON String.
 */
public class JSONParse {

    /***
     * This method is responsible for parsing the details of a voice message from a JSON response
     * @param voiceResponse as a JSON object
     * @return VoiceMessage
     */
    public VoiceMessage getDetailVoiceMessage(JSONObject voiceResponse) {
        VoiceMessage voiceMessages;
        JSONObject voiceReqBody = voiceResponse;

        if (voiceReqBody == null) {
            return null;
        }

        try {
            // "response" and "voicemailMessage" are both required. getJSONObject throws when
            // either is missing or not an object, and the catch turns that into a null result.
            JSONObject responseObject = voiceResponse.getJSONObject("response");
            JSONObject voiceMessagesConf = responseObject.getJSONObject("voicemailMessage");
            voiceMessages = new VoiceMessage();

            // Each scalar field is assigned on both branches, so an absent key becomes "" rather
            // than leaving the field unset.
            if (voiceMessagesConf.has("messageId")) {
                voiceMessages.setVoiceMessageId(voiceMessagesConf.getString("messageId"));
            } else {
                voiceMessages.setVoiceMessageId("");
            }

            if (voiceMessagesConf.has("dateSent")) {
                voiceMessages.setVoiceSentDate(voiceMessagesConf.getString("dateSent"));
            } else {
                voiceMessages.setVoiceSentDate("");
            }
            if (voiceMessagesConf.has("content")) {
                voiceMessages.setVoiceContent(voiceMessagesConf.getString("content"));
            } else {
                voiceMessages.setVoiceContent("");
            }
            if (voiceMessagesConf.has("priority")) {
                voiceMessages.setVoicePriority(voiceMessagesConf.getString("priority"));
            } else {
                voiceMessages.setVoicePriority("");
            }
            if (voiceMessagesConf.has("messageType")) {
                voiceMessages.setVoiceMessageType(voiceMessagesConf.getString("messageType"));
            } else {
                voiceMessages.setVoiceMessageType("");
            }
            if (voiceMessagesConf.has("cc")) {
                voiceMessages.setVoiceCc(voiceMessagesConf.getString("cc"));
            } else {
                voiceMessages.setVoiceCc("");
            }
            if (voiceMessagesConf.has("scheduledDelivery")) {
                voiceMessages.setVoiceScheduledDelivery(voiceMessagesConf.getString("scheduledDelivery"));
            } else {
                voiceMessages.setVoiceScheduledDelivery("");
            }

            if (voiceMessagesConf.has("audioDuration")) {
                voiceMessages.setVoiceAudioDuration(voiceMessagesConf.getString("audioDuration"));
            } else {
                voiceMessages.setVoiceAudioDuration("");
            }

            if (voiceMessagesConf.has("read")) {
                voiceMessages.setVoiceRead(voiceMessagesConf.getString("read"));
            } else {
                voiceMessages.setVoiceRead("");
            }

            // "audio" is looked up on the top-level object passed in, not inside
            // "voicemailMessage". This block must stay after the audioDuration step above. When
            // "audio" is present, its "duration" replaces that value, and an "audio" object
            // without "duration" resets it to "".
            if (voiceReqBody.has("audio")) {
                JSONObject audioObj = voiceReqBody.getJSONObject("audio");

                if (audioObj.has("duration")) {
                    voiceMessages.setVoiceAudioDuration(audioObj.getString("duration"));
                } else {
                    voiceMessages.setVoiceAudioDuration("");
                }

                if (audioObj.has("format")) {
                    voiceMessages.setVoiceAudio_Format(audioObj.getString("format"));
                } else {
                    voiceMessages.setVoiceAudio_Format("");
                }

                if (audioObj.has("soundClipId")) {
                    voiceMessages.setVoiceAudio_soundClipID(audioObj.getString("soundClipId"));
                } else {
                    voiceMessages.setVoiceAudio_soundClipID("");
                }

            }

            // The sender is set only when "from" is present. Without it, setVoiceMessageFrom is
            // never called for this message; the same holds for "to" below.
            if (voiceMessagesConf.has("from")) {

                JSONObject fromObult = voiceMessagesConf.getJSONObject("from");
                VoiceMessageFromTo fromTo = new VoiceMessageFromTo();

                if (fromObult.has("name")) {
                    fromTo.setFromToName(fromObult.getString("name"));
                } else {
                    fromTo.setFromToName("");
                }
                if (fromObult.has("id")) {
                    fromTo.setFromToId(fromObult.getString("id"));
                } else {
                    fromTo.setFromToId("");
                }
                if (fromObult.has("contactAddress")) {
                    fromTo.setFromToContactAddress(fromObult.getString("contactAddress"));
                } else {
                    fromTo.setFromToContactAddress("");
                }
                if (fromObult.has("contactType")) {
                    fromTo.setFromToContactType(fromObult.getString("contactType"));
                } else {
                    fromTo.setFromToContactType("");
                }
                voiceMessages.setVoiceMessageFrom(fromTo);
            }

            if (voiceMessagesConf.has("to")) {

                JSONObject toOb = voiceMessagesConf.getJSONObject("to");
                VoiceMessageFromTo fromTo1 = new VoiceMessageFromTo();

                if (toOb.has("name")) {
                    fromTo1.setFromToName(toOb.getString("name"));
                } else {
                    fromTo1.setFromToName("");
                }

                if (toOb.has("id")) {
                    fromTo1.setFromToId(toOb.getString("id"));
                } else {
                    fromTo1.setFromToId("");
                }
                if (toOb.has("contactAddress")) {
                    fromTo1.setFromToContactAddress(toOb.getString("contactAddress"));
                } else {
                    fromTo1.setFromToContactAddress("");
                }
                if (toOb.has("contactType")) {
                    fromTo1.setFromToContactType(toOb.getString("contactType"));
                } else {
                    fromTo1.setFromToContactType("");
                }
                voiceMessages.setVoiceMessageTo(fromTo1);
            }

        } catch (JSONException e) {
            // Any JSONException discards the partly built message and yields null. That includes
            // one from a nested "from", "to" or "audio" value that is not an object.
            e.printStackTrace();
            return null;
        }
        return voiceMessages;
    }

    /***
     * This method is to get list of contacts from a JSON object
     * @param jsonString as a JSON object
     * @return list of general search contacts
     */
    public List<SearchResponseGeneral> getGeneralSearch(JSONObject jsonString) {
        SearchResponseGeneral responseGeneral;
        // generalList stays null until "searchResults" and its "results" array are read. So a
        // missing wrapper yields null, while an empty "results" array yields an empty list.
        List<SearchResponseGeneral> generalList = null;
        JSONArray availArr = null;
        if (jsonString == null) {
            return null;
        }
        try {
            JSONObject mainJson = jsonString.getJSONObject("searchResults");
            availArr = mainJson.getJSONArray("results");
            generalList = new ArrayList<SearchResponseGeneral>(
                    availArr.length());
            for (int f = 0; f < availArr.length(); f++) {
                responseGeneral = new SearchResponseGeneral();

                // If element f is not a JSON object, this throws and the loop stops. Entries
                // already added to generalList are kept.
                if (availArr.getJSONObject(f).has("id")) {
                    responseGeneral.setId(availArr.getJSONObject(f).getString("id"));
                } else {
                    responseGeneral.setId("");
                }

                if (availArr.getJSONObject(f).has("uniqueId")) {
                    responseGeneral.setUniqueId(availArr.getJSONObject(f).getString("uniqueId"));
                } else {
                    responseGeneral.setUniqueId("");
                }
                if (availArr.getJSONObject(f).has("name")) {
                    responseGeneral.setName(availArr.getJSONObject(f).getString("name"));
                } else {
                    responseGeneral.setName("");
                }
                if (availArr.getJSONObject(f).has("firstName")) {
                    responseGeneral.setFirstName(availArr.getJSONObject(f).getString("firstName"));
                } else {
                    responseGeneral.setFirstName("");
                }
                if (availArr.getJSONObject(f).has("lastName")) {
                    responseGeneral.setLastName(availArr.getJSONObject(f).getString("lastName"));
                } else {
                    responseGeneral.setLastName("");
                }
                String specilityName = "";
                if (availArr.getJSONObject(f).has("specialtyName")) {
                    specilityName = availArr.getJSONObject(f).getString("specialtyName");
                }
                responseGeneral.setSpecilityName(specilityName);

                if (availArr.getJSONObject(f).has("phone")) {
                    responseGeneral.setPhNumber(availArr.getJSONObject(f).getString("phone"));
                } else {
                    responseGeneral.setPhNumber("");
                }

                String specilityAmaCode = "";

                if (availArr.getJSONObject(f).has("specialtyAmaCode")) {
                    specilityAmaCode = availArr.getJSONObject(f).getString("specialtyAmaCode");
                }
                responseGeneral.setSpecialtyAmaCode(specilityAmaCode);

                String faxNum = "";

                if (availArr.getJSONObject(f).has("fax")) {
                    faxNum = availArr.getJSONObject(f).getString("fax");
                }
                responseGeneral.setFaxNumber(faxNum);

                if (availArr.getJSONObject(f).has("thumbnailImageURI")) {

                    String thumbImage = availArr.getJSONObject(f).getString("thumbnailImageURI");
                    // Values that StringUtils.isNotEmpty rejects are stored as "", so the
                    // thumbnail is never left unset.
                    if (StringUtils.isNotEmpty(thumbImage)) {
                        responseGeneral.setThumbnailImageURI(thumbImage);
                    } else
                        responseGeneral.setThumbnailImageURI("");
                } else {
                    responseGeneral.setThumbnailImageURI("");
                }

                // Credentials are read but not kept for search results
                if (availArr.getJSONObject(f).has("credentials")) {
                    String credentials = availArr.getJSONObject(f).getString("credentials");
                }

                // Only this list path clears credentials. singleContact and getMatchContactList
                // both store the value from the JSON.
                responseGeneral.setCredentials("");
                String type = "";

                if (availArr.getJSONObject(f).has("type")) {
                    type = availArr.getJSONObject(f).getString("type");
                }
                responseGeneral.setType(type);

                if (availArr.getJSONObject(f).has("locationDateTime")) {
                    responseGeneral.setLocationDateTime(availArr.getJSONObject(f).getString("locationDateTime"));
                } else {
                    responseGeneral.setLocationDateTime("");
                }

                generalList.add(responseGeneral);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns whatever was parsed before the failure. For example, with five results where
            // the element at index 2 fails, the list holds only the two entries from indices 0 and
            // 1.
            return generalList;
        }

        return generalList;
    }

    /***
     * This method is to parse the Single Contact
     * @param jsonString
     * @return  SingleContact
     */
    public SearchResponseGeneral singleContact(JSONObject jsonString) {
        // The result object is built before the null check, but a null input still returns null
        // rather than an empty object.
        SearchResponseGeneral responseGeneral = new SearchResponseGeneral();
        if (jsonString == null) {
            return null;
        }
        JSONObject jsonObject1;
        try {
            // A missing or non-object "contact" throws here. The caller then gets an object with
            // no field set, not null.
            jsonObject1 = jsonString.getJSONObject("contact");

            if (jsonObject1.has("id")) {
                responseGeneral.setId(jsonObject1.getString("id"));
            } else {
                responseGeneral.setId("");
            }

            if (jsonObject1.has("uniqueId")) {
                responseGeneral.setUniqueId(jsonObject1.getString("uniqueId"));
            } else {
                responseGeneral.setUniqueId("");
            }
            if (jsonObject1.has("name")) {
                responseGeneral.setName(jsonObject1.getString("name"));
            } else {
                responseGeneral.setName("");
            }
            if (jsonObject1.has("firstName")) {
                responseGeneral.setFirstName(jsonObject1.getString("firstName"));
            } else {
                responseGeneral.setFirstName("");
            }
            if (jsonObject1.has("lastName")) {
                responseGeneral.setLastName(jsonObject1.getString("lastName"));
            } else {
                responseGeneral.setLastName("");
            }
            String specilityName = "";
            if (jsonObject1.has("specialtyName")) {
                specilityName = jsonObject1.getString("specialtyName");
            }
            responseGeneral.setSpecilityName(specilityName);

            if (jsonObject1.has("phone")) {
                responseGeneral.setPhNumber(jsonObject1.getString("phone"));
            } else {
                responseGeneral.setPhNumber("");
            }

            String specilityAmaCode = "";
            if (jsonObject1.has("specialtyAmaCode")) {
                specilityAmaCode = jsonObject1.getString("specialtyAmaCode");
            }
            responseGeneral.setSpecialtyAmaCode(specilityAmaCode);

            String faxNum = "";
            if (jsonObject1.has("fax")) {
                faxNum = jsonObject1.getString("fax");
            }
            responseGeneral.setFaxNumber(faxNum);

            if (jsonObject1.has("thumbnailImageURI")) {
                String thumbImage = jsonObject1.getString("thumbnailImageURI");
                if (StringUtils.isNotEmpty(thumbImage)) {
                    responseGeneral.setThumbnailImageURI(thumbImage);
                } else {
                    responseGeneral.setThumbnailImageURI("");
                }

            } else {
                responseGeneral.setThumbnailImageURI("");
            }

            if (jsonObject1.has("credentials")) {
                responseGeneral.setCredentials(jsonObject1.getString("credentials"));
            } else {
                responseGeneral.setCredentials("");
            }

            if (jsonObject1.has("type")) {
                responseGeneral.setType(jsonObject1.getString("type"));
            } else {
                responseGeneral.setType("");
            }

            if (jsonObject1.has("locationDateTime")) {
                responseGeneral.setLocationDateTime(jsonObject1.getString("locationDateTime"));
            } else {
                responseGeneral.setLocationDateTime("");
            }

            // statusMessage is parsed only by this single-contact path in this class.
            if (jsonObject1.has("statusMessage")) {
                responseGeneral.setStatusMsg(jsonObject1.getString("statusMessage"));
            } else {
                responseGeneral.setStatusMsg("");
            }

            if (jsonObject1.has("statusTypeName")) {
                responseGeneral.setStatusTypeName(jsonObject1.getString("statusTypeName"));
            } else {
                responseGeneral.setStatusTypeName("");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike getDetailVoiceMessage, a failure returns the partly filled object. Fields
            // read before the failing key are set and later ones are not.
            return responseGeneral;
        }
        return responseGeneral;
    }

    /***
     * This method is to parse the Match contact list from a JSON object
     * @param jsonString
     * @return  Match contact list
     */

    public List<SearchResponseGeneral> getMatchContactList(JSONObject jsonString) {
        SearchResponseGeneral responseGeneral;
        List<SearchResponseGeneral> contactsList = null;
        JSONArray matchArr = null;
        if (jsonString == null) {
            return null;
        }
        JSONObject jsObj;
        try {
            // The array sits at the top level here, not under a wrapper object as in
            // getGeneralSearch. A missing "phoneMatchResults" leaves contactsList null.
            matchArr = jsonString.getJSONArray("phoneMatchResults");
            contactsList = new ArrayList<SearchResponseGeneral>(matchArr.length());

            for (int i = 0; i < matchArr.length(); i++) {

                // Each element must hold a "searchResult" object. An element without one throws
                // and ends the loop, and entries added before it are kept.
                jsObj = matchArr.getJSONObject(i).getJSONObject("searchResult");
                responseGeneral = new SearchResponseGeneral();
                if (jsObj.has("id")) {
                    responseGeneral.setId(jsObj.getString("id"));
                } else {
                    responseGeneral.setId("");
                }

                if (jsObj.has("firstName")) {
                    responseGeneral.setFirstName(jsObj.getString("firstName"));
                } else {
                    responseGeneral.setFirstName("");
                }

                if (jsObj.has("lastName")) {
                    responseGeneral.setLastName(jsObj.getString("lastName"));
                } else {
                    responseGeneral.setLastName("");
                }

                if (jsObj.has("phone")) {
                    responseGeneral.setPhNumber(jsObj.getString("phone"));
                } else {
                    responseGeneral.setPhNumber("");
                }

                // Status defaults to "Available" here, not "". That happens both when the key is
                // absent and when StringUtils.isNotEmpty rejects its value.
                if (jsObj.has("statusTypeName")) {
                    String status = jsObj.getString("statusTypeName");
                    if (StringUtils.isNotEmpty(status)) {
                        responseGeneral.setStatusTypeName(status);
                    } else {
                        responseGeneral.setStatusTypeName("Available");
                    }
                } else {
                    responseGeneral.setStatusTypeName("Available");
                }

                if (jsObj.has("uniqueId")) {
                    responseGeneral.setUniqueId(jsObj.getString("uniqueId"));
                } else {
                    responseGeneral.setUniqueId("");
                }

                if (jsObj.has("name")) {
                    responseGeneral.setName(jsObj.getString("name"));
                } else {
                    responseGeneral.setName("");
                }

                if (jsObj.has("specialtyName")) {
                    responseGeneral.setSpecilityName(jsObj.getString("specialtyName"));
                } else {
                    responseGeneral.setSpecilityName("");
                }

                if (jsObj.has("specialtyAmaCode")) {
                    responseGeneral.setSpecialtyAmaCode(jsObj.getString("specialtyAmaCode"));
                } else {
                    responseGeneral.setSpecialtyAmaCode("");
                }

                if (jsObj.has("fax")) {
                    responseGeneral.setFaxNumber(jsObj.getString("fax"));
                } else {
                    responseGeneral.setFaxNumber("");
                }

                if (jsObj.has("thumbnailImageURI")) {
                    String thumbnailImage = jsObj.getString("thumbnailImageURI");
                    // This filter differs from the other parsers. A value that contains the text
                    // "null" anywhere, not only one equal to it, is stored as "".
                    if (thumbnailImage != null && !thumbnailImage.contains("null")) {
                        responseGeneral.setThumbnailImageURI(thumbnailImage);
                    } else {
                        responseGeneral.setThumbnailImageURI("");
                    }

                } else {
                    responseGeneral.setThumbnailImageURI("");
                }

                if (jsObj.has("credentials")) {
                    responseGeneral.setCredentials(jsObj.getString("credentials"));
                } else {
                    responseGeneral.setCredentials("");
                }

                if (jsObj.has("type")) {
                    responseGeneral.setType(jsObj.getString("type"));
                } else {
                    responseGeneral.setType("");
                }

                if (jsObj.has("locationDateTime")) {
                    responseGeneral.setLocationDateTime(jsObj.getString("locationDateTime"));
                } else {
                    responseGeneral.setLocationDateTime("");
                }

                // "searchRequest" is a sibling of "searchResult" in the same element. Without it,
                // setContactRequest is never called for this entry.
                if (matchArr.getJSONObject(i).has("searchRequest")) {
                    JSONObject contactRequest = matchArr.getJSONObject(i).getJSONObject("searchRequest");
                    ContactRequest contactReq = new ContactRequest();
                    if (contactRequest.has("firstName")) {
                        contactReq.setContactFirstName(contactRequest.getString("firstName"));
                    } else {
                        contactReq.setContactFirstName("");
                    }
                    if (contactRequest.has("lastName")) {
                        contactReq.setContactLastName(contactRequest.getString("lastName"));
                    } else {
                        contactReq.setContactLastName("");
                    }
                    if (contactRequest.has("phoneNumber")) {
                        contactReq.setContactphoneNumber(contactRequest.getString("phoneNumber"));
                    } else {
                        contactReq.setContactphoneNumber("");
                    }
                    if (contactRequest.has("type")) {
                        contactReq.setContactType(contactRequest.getString("type"));
                    } else {
                        contactReq.setContactType("");
                    }
                    responseGeneral.setContactRequest(contactReq);
                }

                contactsList.add(responseGeneral);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Same partial-result rule as getGeneralSearch: entries parsed before the failing
            // element are returned.
            return contactsList;
        }

        return contactsList;

    }

}
