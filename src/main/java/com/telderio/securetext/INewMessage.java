/*
 * Callbacks the host activity implements so fragments can hand it message text, priority,
 * contacts, attachments, location and schedule times. ClockFragment sends schedules through
 * getScheduleDelivery.
 */
package com.telderio.securetext;

import android.content.Intent;
import android.widget.ToggleButton;

public interface INewMessage {

	public void getMessagesFromFragment(String message);
	
	public void getPriority(String priority);

	public void getContact(Intent img);
	public void getAttachmentFile(String mimeType,String type, byte[] data, String fileName);
	public void getPriorityExpiration(String priority,int expiration);
	
	/**
	 * ClockFragment passes either "NOW" or a UTC timestamp of the form yyyy-MM-dd'T'HH:mm:ss'Z'.
	 */
	public void getScheduleDelivery(String postOn);
	
	public boolean hasImageAttachment();
	
	public void getLocation(double latitude,double longtitutde,ToggleButton toggleButton);
}
