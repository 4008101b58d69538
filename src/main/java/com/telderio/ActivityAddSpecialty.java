/*
 * Shows the user's chosen specialties as a list, lets each one be deleted through a confirm
 * dialog, and opens ActivityGetSpecialties to add more. Names and IDs are two parallel lists read
 * from SpecialtyController. They are read again after a successful pick and deduplicated before
 * being shown. Tapping Done joins the names with newlines, packs them and both lists into the
 * result intent, and finishes.
 */
package com.telderio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.ui.controllers.SpecialtyController;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Edits the selected specialties, kept in SpecialtyController, as two lists, names and IDs. Done
 * returns both lists, plus the names joined into one string, to the caller.
 */
public class ActivityAddSpecialty extends CustomFragmentActivity implements View.OnClickListener{

	private static final String TAG = "ActivityAddSpecialty";
	private ListView addSpecialityList;
	private Button done;
	/**
	 * Newline-joined names built by selectedSpeciality just before the result is set; it is unset
	 * until Done is tapped.
	 */
	private String specialityName;	
	private String specialtyName;
	private ArrayAdapter<String> adapter;
	/**
	 * The delete dialog removes a name from this list and an ID at the tapped position from
	 * addSpecialityID, so the two lists are expected to share positions.
	 */
	private List<String> addSpecialityName = new ArrayList<String>();
	private List<Integer> addSpecialityID = new ArrayList<Integer>();
	private int specialtyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.specialities);
		init();	

		// The selected specialties are kept in SpecialtyController, filled by ActivityEditProfile.
		addSpecialityID = SpecialtyController.get(this).getSpecialtyIds();
		addSpecialityName = SpecialtyController.get(this).getSpecialityNames();
		addSpecialtyInList();
		Log.d(TAG, "AddSp. onCreate() Names:"+addSpecialityName.toString());
		Log.d(TAG, "AddSp. onCreate() IDs:"+addSpecialityID.toString());
	}

	private void init()
	{
		TextView textViewHeader = (TextView)findViewById(R.id.txtHeader);
		textViewHeader.setText("Specialties");		
		addSpecialityList = (ListView)findViewById(R.id.specialityList);
		done = (Button)findViewById(R.id.btnHeaderButton);	
		done.setOnClickListener(this);
		done.setVisibility(View.VISIBLE);
		done.setText("Done");
		TextView textViewAddSpeciality = (TextView)findViewById(R.id.txtAddSpeciality);
		textViewAddSpeciality.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		if (viewId == R.id.txtAddSpeciality) {
			startGetSpecialties();
		} else if (viewId == R.id.btnHeaderButton) {
			// Order matters: selectedSpeciality must fill specialityName before startEditProfile
			// packs it, and finish comes last so that the result set there is delivered.
			selectedSpeciality();
			startEditProfile();
			finish();
		}
	}
	private void startGetSpecialties()
	{
		Intent intent = new Intent(this, ActivityGetSpecialties.class);
		// onActivityResult matches request code 1; results returned with any other code are
		// ignored there.
		startActivityForResult(intent, 1);
	}

	private void startEditProfile()
	{
		// This intent is never started; setResult returns it, with the specialty extras, as result
		// data to the activity that launched this one.
		Intent intent = new Intent(this,ActivityEditProfile.class);
		Bundle bundle = new Bundle();
		bundle.putString("Activity", "Speciality");
		bundle.putString("SpecialtyName",""+specialityName);
		// The casts require the lists from SpecialtyController to be ArrayList instances; any
		// other List type throws ClassCastException here.
		bundle.putStringArrayList("SpecialtyNameList", (ArrayList<String>) addSpecialityName);
		bundle.putStringArrayList("SpecialtyNameList", (ArrayList<String>) addSpecialityName);
		bundle.putIntegerArrayList("SpecialtyId", (ArrayList<Integer>) addSpecialityID);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);		
	}
	//Shows the specialty list; tapping an item asks to delete it

	protected void addSpecialtyInList() {

		//	For removing duplicate values in  Speciality Name list

		Set<String> nameList = new LinkedHashSet<String>();
		// LinkedHashSet drops duplicates and keeps insertion order, so both lists stay aligned.
		nameList.addAll(addSpecialityName);
		addSpecialityName.clear();
		addSpecialityName.addAll(nameList);
		
		//	For removing duplicate values in  Speciality Id list

		Set<Integer> idList = new LinkedHashSet<Integer>();
		idList.addAll(addSpecialityID);
		addSpecialityID.clear();
		addSpecialityID.addAll(idList);

		// The adapter wraps addSpecialityName itself, so removing from that list and calling
		// notifyDataSetChanged updates the rows. Each call builds a new adapter and listener that
		// replace the previous ones.
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, android.R.id.text1,addSpecialityName);
		addSpecialityList.setAdapter(adapter);
		addSpecialityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {		

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				// position indexes addSpecialityName directly because the adapter shows that list
				// in the same order.
				String specialityname =addSpecialityName.get(position);
				alertDialog("Do you want to delete?",specialityname,position);		
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the one used by startGetSpecialties. The pick was added to
		// SpecialtyController by ActivityGetSpecialties or GetSubSpecialtiesFragment.
		if(requestCode==1 && resultCode == RESULT_OK){
			addSpecialityName = SpecialtyController.get(this).getSpecialityNames();
			addSpecialityID = SpecialtyController.get(this).getSpecialtyIds();

			addSpecialtyInList();	
		} 
	}	

	private void selectedSpeciality(){
		specialityName="";
		if(addSpecialityName !=null && addSpecialityName.size() != 0){		
			// Each name is prefixed with a newline, and the first newline is cut off afterwards:
			// [Cardiology, Oncology] gives "\nCardiology\nOncology", then "Cardiology\nOncology".
			// An empty or null list leaves the empty string.
			for (int i = 0; i < addSpecialityName.size(); i++) {
				specialityName = specialityName +  "\n" +addSpecialityName.get(i);
			}
			specialityName =  specialityName.substring(1);
		}
	}
	
	public void alertDialog(String alert, final String specialityName, final int specialityid){ 
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setMessage(alert)
			.setCancelable(false) 
			.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// remove(Object) drops the first entry equal to the name. The same name is
					// also deleted through SpecialtyController, which onCreate and
					// onActivityResult read the lists from.
					addSpecialityName.remove(specialityName);	
					SpecialtyController.get(ActivityAddSpecialty.this).deleteSpecialty(specialityName);
					// specialityid is an int, so this calls List.remove(int) and removes the ID at
					// the tapped position, not an ID equal to that number. For example, tapping
					// row 1 of IDs [7, 12] leaves [7].
					addSpecialityID.remove(specialityid);
					Log.d(TAG, "After deletiong of "+ specialtyId);
					Log.d(TAG, "Names:"+addSpecialityName.toString());
					Log.d(TAG, "IDs:"+addSpecialityID.toString());
					adapter.notifyDataSetChanged();
					if(dialog!=null){
						dialog.dismiss();
					}
				}		
			});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int id) {
		          if(dialog!=null){
		           dialog.dismiss();
		          }
		      }
		  });
		AlertDialog alert1 = builder.create(); alert1.show(); 
	}
}
