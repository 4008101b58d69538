/*
 * Holds the working set of picked contacts for the user picker. The set starts from the shared
 * transporter's list, or is empty. addRemovePickedSecureTextContacts toggles a contact and its
 * marker view, and applyPickedSecureTextContacts hands the set back to the transporter.
 */
package com.telderio.securetext;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.controllers.VSTAbstrController;
import com.telderio.wrapper.SecureTextContacts;

import java.util.Vector;

public class SecTextuserPickerController extends VSTAbstrController 
{
	private Vector<SecureTextContacts> pickedContacts;
	
	public SecTextuserPickerController(final Activity activity)
	{
		super(activity);
		pickedContacts = VSTDataTransporter.get().getPickedContacts();
		if(pickedContacts == null)
		{
			pickedContacts = new Vector<SecureTextContacts>();
		}
	}
	
	@Override
	public void cleanUp()
	{
		
	}
	
	public void addRemovePickedSecureTextContacts(SecureTextContacts contacts,ImageView view)
	{
		// Toggle the contact by id: remove it if already picked, otherwise add it
		String id =contacts.getId();
		boolean matchCheck =false;
		// Contacts match by id, not by object identity; the break right after remove ends the loop
		// before the Vector iterator would throw ConcurrentModificationException.
		for(SecureTextContacts c:pickedContacts)
		{
			if(c.getId().equals(id))
			{
				matchCheck=true;
				pickedContacts.remove(c);
				view.setVisibility(View.GONE);
				break;
			}
		}
		if(!matchCheck)
		{
			pickedContacts.add(contacts);
			view.setVisibility(View.VISIBLE);
		}
	}
	
	public void applyPickedSecureTextContacts()
	{
		VSTDataTransporter.get().setPickedSecureTextContacts(pickedContacts);
	}

}
