/*
 * Opens the chat screen from a notification tap, then closes itself. The STAFF_ID extra sets the
 * chat type by its prefix: "group7" gives GROUP, "multi7" gives MULTI, and anything else gives
 * TEXT.
 */
package com.telderio.securetext;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telderio.ui.components.VSTFragmentActivity;

public class SecureTextActivityNotification extends VSTFragmentActivity
{
	private Intent mIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			// When extras exist, STAFF_ID must be present, since startsWith is called on it.
			String STAFF_ID = extras.getString("STAFF_ID");
			mIntent = new Intent(this, SecureTextChatActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("STAFF_ID", STAFF_ID);
			if (STAFF_ID.startsWith("group"))
			{
				mIntent.putExtra("TYPE", "GROUP");
			}
			else if (STAFF_ID.startsWith("multi"))
			{
				mIntent.putExtra("TYPE", "MULTI");
			}
			else
			{
				mIntent.putExtra("TYPE", "TEXT");
			}
			mIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			// CLEAR_TOP removes activities above an existing chat screen in the task, and the
			// ACTIVITY extra names this class.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("ACTIVITY", "SecureTextActivityNotification");
			startActivity(mIntent);
			finish();
		}
		else
		{
			Log.d("MainActivity", "Failed to display Notification");
			finish();
		}
	}

	@Override
	public void finish()
	{
		super.finish();
	}
}
