package com.telderio.json;

import com.telderio.wrapper.AdvanceHospital_PharmacySearch;
import com.telderio.wrapper.AdvancePhysicianSearchList;
import com.telderio.wrapper.ContactRequest;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class Is Used For Handling The JSON Parsing According To Specific Requirements..
 * 
 */
public class JSONParse {

	/**
	 * Builds one SearchResponseGeneral per array element from its "searchResult" object, attaching
	 * a ContactRequest when the element also has "searchRequest". A null array returns null, and
	 * an empty array returns an empty list.
	 */
	public List<SearchResponseGeneral> getMatchContactListOnly(JSONArray searchMatchesJSONArray) {

		if (searchMatchesJSONArray == null) {
			return null;
		}

		List<SearchResponseGeneral> list = null;
		SearchResponseGeneral match_Materical = null;
		JSONObject jsonObject = null;
		JSONObject temp_object = null;
		JSONObject getSearchRequestObject = null;

		try {
			list = new ArrayList<SearchResponseGeneral>(searchMatchesJSONArray.length());

			for (int i = 0; i < searchMatchesJSONArray.length(); ++i) {

				jsonObject = searchMatchesJSONArray.getJSONObject(i);

				// Every element must have "searchResult". Without it a JSONException ends the
				// loop, and the caller gets only the entries parsed before that element.
				temp_object = jsonObject.getJSONObject("searchResult");
				match_Materical = new SearchResponseGeneral();

				// Place All The Information Into An Array/List
				if (temp_object.has("id")) {
					match_Materical.setId(temp_object.getString("id"));
				} else {
					match_Materical.setId("");
				}

				if (temp_object.has("firstName")) {
					match_Materical.setFirstName(temp_object.getString("firstName"));
				} else {
					match_Materical.setFirstName("");
				}

				if (temp_object.has("lastName")) {
					match_Materical.setLastName(temp_object.getString("lastName"));
				} else {
					match_Materical.setLastName("");
				}

				if (temp_object.has("phone")) {
					match_Materical.setPhNumber(temp_object.getString("phone"));
				} else {
					match_Materical.setPhNumber("");
				}

				if (temp_object.has("statusTypeName")) {

					String status_type_name = temp_object.getString("statusTypeName");
					// A status that is absent, or whose text is "null" in any letter case, is
					// shown as "Available". The other search methods below store the raw status or
					// "".
					if (status_type_name == null || status_type_name.equalsIgnoreCase("null")) {
						match_Materical.setStatusTypeName("Available");
					} else {

						match_Materical.setStatusTypeName(status_type_name);

					}

				} else {
					match_Materical.setStatusTypeName("Available");
				}

				if (temp_object.has("uniqueId")) {
					match_Materical.setUniqueId(temp_object.getString("uniqueId"));
				} else {
					match_Materical.setUniqueId("");
				}

				if (temp_object.has("name")) {
					match_Materical.setName(temp_object.getString("name"));
				} else {
					match_Materical.setName("");
				}

				if (temp_object.has("specialtyName")) {
					match_Materical.setSpecilityName(temp_object.getString("specialtyName"));
				} else {
					match_Materical.setSpecilityName("");
				}

				if (temp_object.has("specialtyAmaCode")) {
					match_Materical.setSpecialtyAmaCode(temp_object.getString("specialtyAmaCode"));
				} else {
					match_Materical.setSpecialtyAmaCode("");
				}

				if (temp_object.has("fax")) {
					match_Materical.setFaxNumber(temp_object.getString("fax"));
				} else {
					match_Materical.setFaxNumber("");
				}

				if (temp_object.has("thumbnailImageURI")) {

					String image = temp_object.getString("thumbnailImageURI");
					// This drops any URI that contains the text "null" anywhere, not only one
					// equal to it. Such URIs and absent keys are both stored as "".
					if (image != null && !image.contains("null")) {
						match_Materical.setThumbnailImageURI(image);

					} else {
						match_Materical.setThumbnailImageURI("");
					}

				} else {
					match_Materical.setThumbnailImageURI("");
				}

				if (temp_object.has("credentials")) {
					match_Materical.setCredentials(temp_object.getString("credentials"));
				} else {
					match_Materical.setCredentials("");
				}

				if (temp_object.has("type")) {
					match_Materical.setType(temp_object.getString("type"));
				} else {
					match_Materical.setType("");
				}

				if (temp_object.has("locationDateTime")) {
					match_Materical.setLocationDateTime(temp_object.getString("locationDateTime"));
				} else {
					match_Materical.setLocationDateTime("");
				}

				// "searchRequest" is optional. When it is absent, setContactRequest is never
				// called, so the result keeps whatever default SearchResponseGeneral gives it.
				if (searchMatchesJSONArray.getJSONObject(i).has("searchRequest")) {

					getSearchRequestObject = searchMatchesJSONArray.getJSONObject(i).getJSONObject("searchRequest");

					ContactRequest mContactRequest = new ContactRequest();
					if (getSearchRequestObject.has("firstName")) {

						mContactRequest.setContactFirstName(getSearchRequestObject.getString("firstName"));
					} else {

						mContactRequest.setContactFirstName("");
					}

					if (getSearchRequestObject.has("lastName")) {

						mContactRequest.setContactLastName(getSearchRequestObject.getString("lastName"));
					} else {

						mContactRequest.setContactLastName("");
					}

					if (getSearchRequestObject.has("phoneNumber")) {

						mContactRequest.setContactphoneNumber(getSearchRequestObject.getString("phoneNumber"));
					} else {

						mContactRequest.setContactphoneNumber("");
					}

					if (getSearchRequestObject.has("type")) {

						mContactRequest.setContactType(getSearchRequestObject.getString("type"));

					} else {

						mContactRequest.setContactType("");
					}

					match_Materical.setContactRequest(mContactRequest);

				}

				list.add(match_Materical);
			}
		} catch (JSONException e) {
			// After an exception the method still returns the list. It may be partly filled, so
			// callers cannot tell a truncated result from a complete one.
			e.printStackTrace();
		}

		return list;
	}


	/**
	 * Reads searchResults.results into AdvancePhysicianSearchList entries. Returns null for a null
	 * response, for a missing "results" key, or when "searchResults" itself is missing.
	 */
	public List<AdvancePhysicianSearchList> getAdvancePhysicianSearchList(JSONObject responseObject) {

		if (responseObject == null) {
			return null;
		}

		List<AdvancePhysicianSearchList> list = null;
		AdvancePhysicianSearchList searchList_Materical = null;
		JSONObject jsonObject = null;
		JSONArray resultsJSONArray = null;

		try {

			// A missing "searchResults" throws here, before the list exists, so the method returns
			// null rather than an empty list.
			jsonObject = responseObject.getJSONObject("searchResults");

			// A missing "results" also returns null, while an empty "results" array returns an
			// empty list. Callers must handle both.
			if (!jsonObject.has("results")) {
				return null;
			}

			resultsJSONArray = jsonObject.getJSONArray("results");

			list = new ArrayList<AdvancePhysicianSearchList>(resultsJSONArray.length());

			for (int i = 0; i < resultsJSONArray.length(); ++i) {
				searchList_Materical = new AdvancePhysicianSearchList();

				if (resultsJSONArray.getJSONObject(i).has("id")) {
					searchList_Materical.setId(resultsJSONArray.getJSONObject(i).getString("id"));
				} else {
					searchList_Materical.setId("");
				}

				if (resultsJSONArray.getJSONObject(i).has("uniqueId")) {
					searchList_Materical.setUniqueId(resultsJSONArray.getJSONObject(i).getString("uniqueId"));
				} else {
					searchList_Materical.setUniqueId("");
				}

				if (resultsJSONArray.getJSONObject(i).has("name")) {
					searchList_Materical.setName(resultsJSONArray.getJSONObject(i).getString("name"));
				} else {
					searchList_Materical.setName("");
				}

				if (resultsJSONArray.getJSONObject(i).has("latitude")) {
					searchList_Materical.setLatitude(resultsJSONArray.getJSONObject(i).getString("latitude"));
				} else {
					searchList_Materical.setLatitude("");
				}

				if (resultsJSONArray.getJSONObject(i).has("longitude")) {
					searchList_Materical.setLongitude(resultsJSONArray.getJSONObject(i).getString("longitude"));
				} else {
					searchList_Materical.setLongitude("");
				}

				if (resultsJSONArray.getJSONObject(i).has("firstName")) {
					searchList_Materical.setFirstName(resultsJSONArray.getJSONObject(i).getString("firstName"));
				} else {
					searchList_Materical.setFirstName("");
				}

				if (resultsJSONArray.getJSONObject(i).has("lastName")) {
					searchList_Materical.setLastName(resultsJSONArray.getJSONObject(i).getString("lastName"));
				} else {
					searchList_Materical.setLastName("");
				}

				// Unlike getMatchContactListOnly, this method stores the status verbatim and
				// defaults it to "" with no "Available" substitution.
				if (resultsJSONArray.getJSONObject(i).has("statusTypeName")) {
					searchList_Materical.setStatusTypeName(resultsJSONArray.getJSONObject(i).getString("statusTypeName"));
				} else {
					searchList_Materical.setStatusTypeName("");
				}

				if (resultsJSONArray.getJSONObject(i).has("specialtyName")) {
					searchList_Materical.setSpecialtyName(resultsJSONArray.getJSONObject(i).getString("specialtyName"));
				} else {
					searchList_Materical.setSpecialtyName("");
				}

				if (resultsJSONArray.getJSONObject(i).has("phone")) {
					searchList_Materical.setPhone(resultsJSONArray.getJSONObject(i).getString("phone"));
				} else {
					searchList_Materical.setPhone("");
				}

				if (resultsJSONArray.getJSONObject(i).has("specialtyAmaCode")) {
					searchList_Materical.setSpecialtyAmaCode(resultsJSONArray.getJSONObject(i).getString("specialtyAmaCode"));
				} else {
					searchList_Materical.setSpecialtyAmaCode("");
				}

				if (resultsJSONArray.getJSONObject(i).has("thumbnailImageURI")) {

					String image = resultsJSONArray.getJSONObject(i).getString("thumbnailImageURI");
					if (image != null && !image.contains("null")) {
						searchList_Materical.setThumbnailImageURI(image);

					} else {
						searchList_Materical.setThumbnailImageURI("");
					}

				} else {
					searchList_Materical.setThumbnailImageURI("");
				}

				if (resultsJSONArray.getJSONObject(i).has("type")) {
					searchList_Materical.setType(resultsJSONArray.getJSONObject(i).getString("type"));
				} else {
					searchList_Materical.setType("");
				}

				if (resultsJSONArray.getJSONObject(i).has("locationDateTime")) {
					searchList_Materical.setLocationDateTime(resultsJSONArray.getJSONObject(i).getString("locationDateTime"));
				} else {
					searchList_Materical.setLocationDateTime("");
				}

				if (resultsJSONArray.getJSONObject(i).has("docbeatNumber")) {
					searchList_Materical.setDocbeatNumber(resultsJSONArray.getJSONObject(i).getString("docbeatNumber"));
				} else {
					searchList_Materical.setDocbeatNumber("");
				}

				list.add(searchList_Materical);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Reads response.pharmacies, or response.hospitals when there is no "pharmacies" key, into
	 * AdvanceHospital_PharmacySearch entries.
	 */
	public List<AdvanceHospital_PharmacySearch> getHospital_Pharmacy_List(JSONObject responseObject) {

		if (responseObject == null) {
			return null;
		}

		List<AdvanceHospital_PharmacySearch> list = null;
		AdvanceHospital_PharmacySearch p_h_searchList = null;

		JSONObject temp_object = null;
		JSONArray resultsJSONArray = null;

		try {

			temp_object = responseObject.getJSONObject("response");

			// "pharmacies" takes precedence. If both keys are present, hospitals are ignored.
			if (temp_object.has("pharmacies")) {
				resultsJSONArray = temp_object.getJSONArray("pharmacies");
			} else {
				// If neither key exists this throws before the list is created, and the method
				// returns null.
				resultsJSONArray = temp_object.getJSONArray("hospitals");
			}

			list = new ArrayList<AdvanceHospital_PharmacySearch>(resultsJSONArray.length());

			for (int i = 0; i < resultsJSONArray.length(); ++i) {
				p_h_searchList = new AdvanceHospital_PharmacySearch();

				if (resultsJSONArray.getJSONObject(i).has("id")) {
					p_h_searchList.setId(resultsJSONArray.getJSONObject(i).getString("id"));
				} else {
					p_h_searchList.setId("");
				}

				if (resultsJSONArray.getJSONObject(i).has("uniqueId")) {
					p_h_searchList.setUniqueId(resultsJSONArray.getJSONObject(i).getString("uniqueId"));
				} else {
					p_h_searchList.setUniqueId("");
				}

				if (resultsJSONArray.getJSONObject(i).has("name")) {
					p_h_searchList.setName(resultsJSONArray.getJSONObject(i).getString("name"));
				} else {
					p_h_searchList.setName("");
				}

				// phone

				if (resultsJSONArray.getJSONObject(i).has("phone")) {
					p_h_searchList.setPhone(resultsJSONArray.getJSONObject(i).getString("phone"));
				} else {
					p_h_searchList.setPhone("");
				}

				if (resultsJSONArray.getJSONObject(i).has("latitude")) {
					p_h_searchList.setLatitude(resultsJSONArray.getJSONObject(i).getString("latitude"));
				} else {
					p_h_searchList.setLatitude("");
				}

				if (resultsJSONArray.getJSONObject(i).has("longitude")) {
					p_h_searchList.setLongitude(resultsJSONArray.getJSONObject(i).getString("longitude"));
				} else {
					p_h_searchList.setLongitude("");
				}

				if (resultsJSONArray.getJSONObject(i).has("state")) {
					p_h_searchList.setState(resultsJSONArray.getJSONObject(i).getString("state"));
				} else {
					p_h_searchList.setState("");
				}

				if (resultsJSONArray.getJSONObject(i).has("city")) {
					p_h_searchList.setCity(resultsJSONArray.getJSONObject(i).getString("city"));
				} else {
					p_h_searchList.setCity("");
				}

				if (resultsJSONArray.getJSONObject(i).has("type")) {
					p_h_searchList.setType(resultsJSONArray.getJSONObject(i).getString("type"));
				} else {
					p_h_searchList.setType("");
				}

				if (resultsJSONArray.getJSONObject(i).has("locationDateTime")) {
					p_h_searchList.setLocationDateTime(resultsJSONArray.getJSONObject(i).getString("locationDateTime"));
				} else {
					p_h_searchList.setLocationDateTime("");
				}

				// zip

				if (resultsJSONArray.getJSONObject(i).has("zip")) {
					p_h_searchList.setZip(resultsJSONArray.getJSONObject(i).getString("zip"));
				} else {
					p_h_searchList.setZip("");
				}

				// fax

				if (resultsJSONArray.getJSONObject(i).has("fax")) {
					p_h_searchList.setFax(resultsJSONArray.getJSONObject(i).getString("fax"));
				} else {
					p_h_searchList.setFax("");
				}
				// address

				if (resultsJSONArray.getJSONObject(i).has("address1")) {
					// Only "address1" is read into the address field. Any other address lines in
					// the element are not copied.
					p_h_searchList.setAddress(resultsJSONArray.getJSONObject(i).getString("address1"));
				} else {
					p_h_searchList.setAddress("");
				}

				list.add(p_h_searchList);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

}
