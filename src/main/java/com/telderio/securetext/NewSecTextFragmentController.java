/*
 * Keeps the list of contacts picked for a new secure text and toggles each contact by id. It
 * starts from the vector held by VSTDataTransporter, or an empty one when that is null.
 */
package com.telderio.securetext;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.controllers.VSTAbstrController;
import com.telderio.wrapper.SecureTextContacts;

import java.util.Vector;

public class NewSecTextFragmentController extends VSTAbstrController {

	private Vector<SecureTextContacts> pickedContacts;
	
	public NewSecTextFragmentController(Activity activity) {
		
		super (activity);
		
		pickedContacts = getPickedSecureTextContactsVector();
		if(pickedContacts == null){
			
			pickedContacts = new Vector<SecureTextContacts>( );
		}
	}
	
	@Override
	public void cleanUp() {
		
	}
	
	public Vector<SecureTextContacts> getPickedSecureTextContactsVector(){
		
		VSTDataTransporter dataTransporter = VSTDataTransporter.get();
		return dataTransporter.getPickedContacts();
	}

	public void resetPickedSecureTextContacts(){
		
		if(pickedContacts != null){
			
			// Clears the existing vector in place and does not replace it.
			pickedContacts.removeAllElements();	
		}else{
			
			pickedContacts = new Vector<SecureTextContacts>( );
		}
	}
	
	public boolean addRemovePickedSecureTextContacts(SecureTextContacts stc, ImageView selectImageView){
		
		String docId = stc.getId();
		
		// Contacts match by getId(), so a second pick of the same id removes it. Removing inside
		// the loop is followed by an immediate return, so iteration never continues over the
		// changed vector.
		for (SecureTextContacts contact : pickedContacts) {
			
			if(contact.getId().equals(docId)){
				
				pickedContacts.remove( contact );
				
				if(selectImageView != null){
					
					selectImageView.setVisibility( View.GONE );
				}
				return false;
			}
		}
		
		pickedContacts.add( stc );
		
		if(selectImageView != null){
		
			selectImageView.setVisibility( View.VISIBLE );
		}
		
		// True means the contact was added and false means it was removed. The optional ImageView
		// is shown or hidden to match.
		return true;
	}
}
