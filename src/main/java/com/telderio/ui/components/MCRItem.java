/*
 * Holds one chosen multiple-choice reply: its text, its id, its position in the parsed choice list
 * and the SecureText it answers; the two id getters read straight from that SecureText.
 */
package com.telderio.ui.components;

import com.telderio.wrapper.SecureText;

public class MCRItem {
    private String response;
    private String responseId;
    private SecureText secTxt;
    private int resIndex;
    
    /**
     * MCRResponsesView.sendResponse() passes the tapped row's position as resIndex.
     */
    public MCRItem(SecureText secTxt, String response, String responseId, int resIndex){
	this.secTxt = secTxt;
	this.response = response;
	this.responseId = responseId;
	this.resIndex = resIndex;
    }
    
    public String getResponse(){
	return response;
    }
	
    public String getResponseId(){
	return responseId;
    }

    public String getSecureTextId(){
	return secTxt.getSecureTextId();
    }
    
    public int getResIndex(){
	return resIndex;
    }
    
    public String getUniqueId(){
	return secTxt.getUniqueId();
    }
    
    public SecureText getSecureText(){
	return secTxt;
    }
    
}
