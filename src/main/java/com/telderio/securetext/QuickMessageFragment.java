/*
 * Hosts the quick message list and the location toggle inside the new message screen, and relays
 * choices to the host through INewMessage. onAttach must have run so the host is known. The
 * attachments fragment must already be registered under the SECURE_TEXTS_ATTACHMENTS tag, because
 * onCreateView reads it without a null check. The list is loaded sorted at creation and loaded
 * again when QuickMessageActivity, opened by the add/edit button, returns. The panel's quick
 * message icon starts selected only if the composer already holds a saved message word for word.
 */
package com.telderio.securetext;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.util.GPSTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Shows saved quick messages next to the compose area. A tap passes the message to the host
 * activity and marks the attachment panel's quick-message state. The page also holds the location
 * toggle (the composer's Location and Quick msg icons both open it), which hands the last known
 * location to the host.
 */
public class QuickMessageFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener 
{
	private INewMessage newMessageInterface;
	/**
	 * Sent as the request code and also expected back as the result code, since
	 * QuickMessageActivity calls setResult with its own constant of 1.
	 */
	private static final int QUICK_MSG_REQUESTCODE = 1;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private ListView lstvw_quick_msgs;
	private Button btn_add_edit_quick_msg;
	private SharedPreferences quickMSG_pref;
	private String[] quickMSGArray ;
	private SecureTextsPostAttchmentsFragment postAttachmentFrag;
	public QuickMessageFragment(){}
	
	private ArrayList<String> al_quick_msgs;
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup containerFrLayout, Bundle savedInstanceState) {
	        // Inflate the layout for this fragment
	        View view = inflater.inflate(R.layout.new_msg_chat, containerFrLayout, false);
	        // Keeps this fragment instance and its fields, such as quickMSGArray and
	        // fragmentManager, across configuration changes of the host activity.
	        setRetainInstance(true);
	        postAttachmentFrag = (SecureTextsPostAttchmentsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.SECURE_TEXTS_ATTACHMENTS));
	        btn_add_edit_quick_msg = (Button) view.findViewById(R.id.btn_add_edit_quick_msg);
	        lstvw_quick_msgs = (ListView) view.findViewById(R.id.lstvw_quick_msgs);
	        btn_add_edit_quick_msg.setOnClickListener(this);	       
	        lstvw_quick_msgs.setOnItemClickListener(this);
	        // A tap (not the composer unchecking it after a send) attaches or drops the location.
	        ((ToggleButton) view.findViewById(R.id.toggleAttchLocation)).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                ToggleButton toggle = (ToggleButton) v;
	                Location location = new GPSTracker(getActivity()).getLocation();
	                // With no known location there is nothing to attach, so the toggle goes back off.
	                if (toggle.isChecked() && location == null) {
	                    toggle.setChecked(false);
	                    return;
	                }
	                // When the toggle is being turned off and no location is known, 0 and 0 are
	                // passed as the coordinates, along with the toggle itself.
	                newMessageInterface.getLocation(location == null ? 0 : location.getLatitude(),
	                        location == null ? 0 : location.getLongitude(), toggle);
	            }
	        });
	        
	        getQuickMsgFromPref();
	        // Stored for onActivityResult, which uses it to hide the attachments panel.
	        fragmentManager = getActivity().getSupportFragmentManager();
			
	        // Runs after getQuickMsgFromPref, so quickMSGArray is loaded before the composer text
	        // is compared with it.
	        if(postAttachmentFrag.imgvw_quickMsg!=null)
	           postAttachmentFrag.imgvw_quickMsg.setSelected(checkIfQuickMessageIsSelected());
	        return view;
	    }
	    
	 /**
	  * Compares the composer text exactly, case and spaces included, with the untrimmed stored
	  * messages; an empty composer or a missing editor gives false.
	  */
	 private boolean checkIfQuickMessageIsSelected(){
		 if(postAttachmentFrag.editMessageText !=null){
			 String currentMessage = postAttachmentFrag.editMessageText.getText().toString();
			 if(StringUtils.isNotEmpty(currentMessage)){
				 for(String message : quickMSGArray){
					 if(message.equals(currentMessage)){
						 return true;
					 }
				 }
			 }
		 }
		 return false;
	 }
	 /**
	  * Replaces the array and sets a fresh adapter on every call, so a reload after
	  * QuickMessageActivity shows any newly saved message; ties on the first character keep stored
	  * order because Arrays.sort on objects is stable.
	  */
	 private void getQuickMsgFromPref()
		{
			quickMSGArray = new VSTPrefMgr().getQuickMessagesFromPreferences(getActivity());
			
			// Sort messages by their first non-blank character, ignoring case
			Arrays.sort(quickMSGArray, new Comparator<String>()
			{
				@Override
				public int compare(String obj1, String obj2) 
				{
					String str1 =""+obj1.trim().charAt(0);
					String str2 =""+obj2.trim().charAt(0);
					return str1.compareToIgnoreCase(str2);
				}
			});
			MessageAdapter adapter = new MessageAdapter();
			lstvw_quick_msgs.setAdapter(adapter);	
		}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host activity must implement INewMessage; any other activity makes this cast throw
		// ClassCastException.
		newMessageInterface = (INewMessage) activity;
	}

	
	
	@Override
	public void onItemClick(final AdapterView<?> adapter, final View view, final int pos, final long id)
	{
		// The panel is marked before the host receives the untrimmed message.
		postAttachmentFrag.quickMsgSelected();
		newMessageInterface.getMessagesFromFragment(quickMSGArray[pos]);
	}

	@Override
	public void onClick(View view) 
	{
		if(view.getId() == R.id.btn_add_edit_quick_msg)
		{
			Intent QMIntent = new Intent(getActivity(),QuickMessageActivity.class);
			startActivityForResult(QMIntent,QUICK_MSG_REQUESTCODE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is what QuickMessageActivity sets both for a tapped message and for a
		// newly typed one; any other result, such as RESULT_CANCELED after a back press, is
		// ignored.
		if(resultCode == QUICK_MSG_REQUESTCODE && data != null)
		{
			// Looked up again here instead of using the field, and hidden only when found.
			SecureTextsPostAttchmentsFragment postAttachmentFrag = 
					(SecureTextsPostAttchmentsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.SECURE_TEXTS_ATTACHMENTS));			
			if(postAttachmentFrag != null)
			{
			    fragmentTransaction = fragmentManager.beginTransaction();
			    fragmentTransaction.hide(postAttachmentFrag);
			    fragmentTransaction.commitAllowingStateLoss();
			}
			if(data != null && data.hasExtra("quickmsg"))
			{
				// Reloads because QuickMessageActivity may have stored a new message before
				// returning.
				getQuickMsgFromPref();	
			}
			// The host gets the message even when the attachments panel was not found.
			newMessageInterface.getMessagesFromFragment(data.getExtras().getString("quickmsg"));
		}
	}
	
	private class MessageAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return quickMSGArray.length;
		}
		@Override
		public Object getItem(int position) 
		{
			return position;
		}
		@Override
		public long getItemId(int i) 
		{
			return i;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{	
				// Rows are recycled and show trimmed text, while onItemClick passes the untrimmed
				// entry.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.quick_msg_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText(quickMSGArray[position].trim());
			return convertView;
		}
	}
}
