/*
 * Lets the user pick a saved quick message or type a new one, and hands the choice back to the
 * caller as an activity result. On creation the list is filled from the stored messages, sorted by
 * first letter. Tapping a row returns that message unchanged. The header Done button saves the
 * typed text with the existing messages and returns it trimmed. Both paths end in
 * showQuickMessage, which sets result code 1 with a quickmsg extra and closes the screen.
 */
package com.telderio.securetext;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.ui.components.VSTActivity;
import com.telderio.ui.helpers.VSTHelper;

import java.util.Arrays;
import java.util.Comparator;

public class QuickMessageActivity extends VSTActivity implements View.OnClickListener, AdapterView.OnItemClickListener 
{
	private Button done;
	private ListView list;
	/**
	 * Used as the result code, not a request code; QuickMessageFragment.onActivityResult compares
	 * resultCode against its own constant of 1.
	 */
	private static final int QUICK_MSG_REQUESTCODE = 1;
	private SharedPreferences quickMSG_pref;
	private SharedPreferences.Editor quickMSGEditor;
	private String[] quickMSGArray ;
	private EditText message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.status_messages);
		
		((TextView)findViewById(R.id.txtHeader)).setText("Quick Message");
		list = (ListView) findViewById(R.id.status_msgList);
		list.setOnItemClickListener(this);
		message = (EditText) findViewById(R.id.txtmsg);
		message.setHint("Add custom Quick Message for future use.");
		VSTHelper.get().disableSuggestionsForSamsungAndNougat(message);
		done  =(Button) findViewById(R.id.btnHeaderButton);
		done.setVisibility(View.VISIBLE);
		done.setText("Done");
		done.setOnClickListener(this);
		// Must run after list is assigned, because it sets the list's adapter.
		getQuickMsgFromPref();
	}
	
	private void getQuickMsgFromPref()
	{
		quickMSG_pref = getSharedPreferences("QUICK_MESSAGE", MODE_PRIVATE);
		quickMSGEditor = quickMSG_pref.edit();
		quickMSG_pref.getString("QUICK_MESSAGE", "");
		quickMSGArray = new VSTPrefMgr().getQuickMessagesFromPreferences(this);		
		// Sort messages by their first non-blank character, ignoring case
		Arrays.sort(quickMSGArray, new Comparator<String>()
		{
			@Override
			public int compare(String obj1, String obj2) 
			{
				// Only the first character decides the order, and Arrays.sort on objects is
				// stable, so messages that share a first letter keep their stored order; for
				// example "ok", "Be late", "on my way" become "Be late", "ok", "on my way". Each
				// message needs a non-blank character, because charAt(0) is read after trim.
				String str1 =""+obj1.trim().charAt(0);
				String str2 =""+obj2.trim().charAt(0);
				return str1.compareToIgnoreCase(str2);
			}
		});
		MessageAdapter adapter = new MessageAdapter();
		list.setAdapter(adapter);	
	}
	
	@Override
	public void onClick(View view) 
	{
		// Blank or whitespace-only text does nothing and the screen stays open; otherwise the
		// trimmed text is stored together with the current array before it is returned.
		if(message.getText().toString().trim().length()>0)
		{
			new VSTPrefMgr().setQuickMessagesInPreferences(this, quickMSGArray, message.getText().toString().trim());	
			showQuickMessage(message.getText().toString().trim());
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
				// Rows are inflated once and reused; each row shows the trimmed message, while
				// onItemClick returns the untrimmed array entry.
				convertView = getLayoutInflater().inflate(R.layout.quick_msg_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText(quickMSGArray[position].trim());
			return convertView;
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> adapter, final View view, final int pos, final long id)
	{
		showQuickMessage(quickMSGArray[pos]);
	}
	
	private void showQuickMessage(String msg)
	{
		Intent intent = new Intent();
		intent.putExtra("quickmsg",msg);
		setResult(QUICK_MSG_REQUESTCODE, intent);
		finish();
	}
}
