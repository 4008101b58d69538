/*
 * Shows the results of an advanced search, passed in as a JSON string, and uses the ADVANCE_SEARCH
 * extra to choose how to parse and display them. PHYSICIAN results are parsed into physician
 * entries with their own adapter; any other type is parsed as a hospital or pharmacy list. A tap
 * on a row opens the matching detail screen, using the row position to index the list the adapter
 * shows. If parsing yields no list, a server-error alert is shown and no click listener is
 * attached.
 */
package com.telderio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.adapter.AdvanceSearch_PharmcyAdapter;
import com.telderio.adapter.AdvanceSearch_PhysicianAdapter;
import com.telderio.json.JSONParse;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.util.Utils;
import com.telderio.wrapper.AdvanceHospital_PharmacySearch;
import com.telderio.wrapper.AdvancePhysicianSearchList;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceSearchResult extends CustomFragmentActivity implements AdapterView.OnItemClickListener{

	private TextView header;
	ListView listView;
	/**
	 * Raw JSON text taken from the RESPONSE extra.
	 */
	String strResponse;
	private List<AdvanceHospital_PharmacySearch> response;
	private List<AdvancePhysicianSearchList> responsePhysician;
	/**
	 * Search type from the ADVANCE_SEARCH extra, compared case-insensitively. It must be present,
	 * because onCreate and onItemClick call equalsIgnoreCase on it without a null check.
	 */
	private String advanceSearch;
	AdvanceSearch_PharmcyAdapter adapter;
	private AdvanceSearch_PhysicianAdapter adapterPhysician;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advance_searchlist);
		header=(TextView) findViewById(R.id.txtHeader);
		listView=(ListView) findViewById(R.id.adv_search_physician_List);
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			strResponse = (String)extras.get("RESPONSE");
			advanceSearch = (String)extras.get("ADVANCE_SEARCH");
		}
		JSONObject jsSearchResponse = null;
		try {
			// A missing or malformed response only prints the stack trace; jsSearchResponse stays
			// null and is passed to the parser as it is.
			jsSearchResponse = new JSONObject(strResponse);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		JSONParse jsonParse = new JSONParse();

		if(advanceSearch.equalsIgnoreCase("PHYSICIAN")){
			responsePhysician = jsonParse.getAdvancePhysicianSearchList(jsSearchResponse);	
			
			// A null list shows the server-error alert and leaves the item listener unset, so
			// onItemClick is never reached with a null list.
			if(responsePhysician != null){
				adapterPhysician = new AdvanceSearch_PhysicianAdapter(AdvanceSearchResult.this, responsePhysician);

				listView.setAdapter(adapterPhysician);	
				listView.setOnItemClickListener(AdvanceSearchResult.this);
				header.setText("Search Result");
			} else {
				Utils.alertForServerError(getString(R.string.alert_ServerError_title), getString(R.string.alert_ServerError_msg), this);
			}
		}else{
		
			// Every type other than PHYSICIAN, whether PHARMACY, HOSPITAL or anything else, is
			// parsed as a hospital or pharmacy list, and the adapter is also given the type.
			response = jsonParse.getHospital_Pharmacy_List(jsSearchResponse);	

			if(response != null){
				adapter = new AdvanceSearch_PharmcyAdapter(AdvanceSearchResult.this, response,advanceSearch);

				listView.setAdapter(adapter);	
				listView.setOnItemClickListener(AdvanceSearchResult.this);
				((TextView)findViewById(R.id.txtHeader)).setText("PHYSICIAN");

				if(advanceSearch.equalsIgnoreCase("PHARMACY"))
					((TextView)findViewById(R.id.txtHeader)).setText("Search Result");
				else
					((TextView)findViewById(R.id.txtHeader)).setText("Search Result");
			} else {
				Utils.alertForServerError(getString(R.string.alert_ServerError_title), getString(R.string.alert_ServerError_msg), this);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent1;

		// Only PHARMACY, HOSPITAL and PHYSICIAN open a screen; for any other type a tap does
		// nothing.
		if(advanceSearch.equalsIgnoreCase("PHARMACY")){
			// position indexes the same response list that the pharmacy adapter shows.
			String Id = response.get(position).getId();
			intent1 = new Intent(this,PharmacyDetailActivity.class);
			Bundle b = new Bundle();
			b.putString("ID", Id);
			intent1.putExtras(b);
			startActivity(intent1);
		}
		else if(advanceSearch.equalsIgnoreCase("HOSPITAL")){
			String Id = response.get(position).getId();
			intent1 = new Intent(this,HospitalDetailActivity.class);
			Bundle b = new Bundle();
			b.putString("ID", Id);
			intent1.putExtras(b);
			startActivity(intent1);
		} 
		else if(advanceSearch.equalsIgnoreCase("PHYSICIAN")){

			AdvancePhysicianSearchList physician = responsePhysician.get(position);
			intent1 = new Intent(AdvanceSearchResult.this,UserDetailActivity.class);
			intent1.putExtra("ID",physician.getId());
			// The profile screen reads its contact from VSTDataTransporter, not from the extras.
			SearchResponseGeneral profile = new SearchResponseGeneral();
			// Only the ID, name, type and thumbnail URI are copied into the profile.
			profile.setId(physician.getId());
			profile.setName(physician.getName());
			profile.setType(physician.getType());
			profile.setThumbnailImageURI(physician.getThumbnailImageURI());
			VSTDataTransporter.get().setSelectedContactProfile(profile);
			startActivity(intent1);
		}
	}

}
