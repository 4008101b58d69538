/*
 * Shows the reply choices of a SecureText as a vertical list of tappable rows, parsed from its MCR
 * string. The first tap on a row highlights it and shows its tap-to-send text, and clears any
 * earlier highlight. A second tap on the highlighted row sends it. To send, the view re-parses the
 * choices, picks the one at the row's position in mcrItems, and passes it to the chat activity as
 * an MCRItem.
 */
package com.telderio.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.adapter.ChatAdapter;
import com.telderio.logs.VSTLogger;
import com.telderio.securetext.SecureTextChatActivity;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.wrapper.SecureText;

import java.util.Vector;

public class MCRResponsesView extends LinearLayout {
    
    private SecureText secTxt;
    private SecureTextChatActivity chatActivity;
    private LinearLayout rootLayout;
    private ChatAdapter adapter;
    private OnClickListener rowClickListener;
    /**
     * Rows in the order they were added; sendResponse() uses a row's position here as the index
     * into the parsed choices.
     */
    private Vector<Pair<RelativeLayout, Boolean>> mcrItems;
    private RelativeLayout mcrItem;
    /**
     * The highlighted row, or null before the first tap.
     */
    private Pair<RelativeLayout, Boolean> curItem;
    
    public MCRResponsesView(Context context) {
        super(context);
    }
    
    public MCRResponsesView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public MCRResponsesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
    
    /**
     * Must run before any other use. createHandlers has to come before addResponses because each
     * row takes rowClickListener when it is inflated; without it the rows would get a null listener.
     */
    public void init(SecureTextChatActivity chatActivity, SecureText secTxt, ChatAdapter adapter){
	this.chatActivity = chatActivity;
	this.secTxt = secTxt;
	this.adapter = adapter;
	this.mcrItems = new Vector<Pair<RelativeLayout, Boolean>>();
	createHandlers();
	LayoutInflater inflater = (LayoutInflater) chatActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	rootLayout = (LinearLayout) inflater.inflate(R.layout.mcr_layout, this, false);
	this.addView(rootLayout);
	addResponses();
    }

    /**
     * Needs chatActivity, rootLayout and rowClickListener from init(). Each parsed pair becomes
     * one row labelled with its first element. Each call appends more rows to both the layout and
     * mcrItems.
     */
    public void addResponses(){
	LayoutInflater inflater = (LayoutInflater)chatActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	Vector<Pair<String, String>> vMCRChoices = VSTHelper.get().parseMCRResponses(secTxt.getMcr());
        int len = vMCRChoices.size();      
        for(int i=0; i< len; i++){
            Pair<String, String> p = vMCRChoices.elementAt(i);
            mcrItem  = (RelativeLayout) inflater.inflate(R.layout.mcr_item, rootLayout, false);
            TextView textView =(TextView) mcrItem.findViewById(R.id.mcr_item_tv_msg_id);
            textView.setText(p.first);
            mcrItem.setOnClickListener(rowClickListener);
            mcrItems.add(new Pair<RelativeLayout, Boolean>(mcrItem, false));
            rootLayout.addView(mcrItem);
        }
    }
    
    private void createHandlers(){
	rowClickListener = new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		Pair<RelativeLayout, Boolean> mcr = findMCRItem(v);
		if(mcr == null){
		    return;
		}
		if(curItem != null && curItem.first == v){
		    sendResponse(curItem.first);
		    return;
		}
		if(curItem != null){
		    curItem.first.setBackground(chatActivity.getResources().getDrawable(R.drawable.mcr_rounded_item_white));
		    TextView tv = (TextView)curItem.first.findViewById(R.id.tap_to_send_tv_id);
		    tv.setVisibility(View.GONE);
		}
		curItem = mcr;
		curItem.first.setBackgroundResource(R.drawable.mcr_rounded_item_red);
		TextView tv = (TextView)curItem.first.findViewById(R.id.tap_to_send_tv_id);
		tv.setVisibility(View.VISIBLE);
		
	    }
	};
    }
    
    private Pair<RelativeLayout, Boolean> findMCRItem(View v){
	int len = mcrItems.size();
	for(int i=0; i<len; i++){
	    if(mcrItems.elementAt(i).first == v){
		return mcrItems.elementAt(i);
	    }
	}
	return null;
    }
    
    /**
     * Finds the row's position, and idx stays 0 if the row is not in mcrItems. It then re-parses
     * the choices and takes the pair at that position. For the third row, idx is 2 and the MCRItem
     * gets the third pair's text and id. Any exception is logged and not rethrown.
     */
    private void sendResponse(RelativeLayout mcrItem){
	try{
	int idx = 0;
	int count = mcrItems.size();
	for(int i=0; i<count; i++){
	    if(mcrItem == mcrItems.elementAt(i).first){
		idx = i;
		break;
	    }
	}
	
	Vector<Pair<String, String>> vMCRChoices = VSTHelper.get().parseMCRResponses(secTxt.getMcr());
	Pair<String, String> mcrChoice = vMCRChoices.elementAt(idx);
	MCRItem mcrResponse = new MCRItem(secTxt, mcrChoice.first, mcrChoice.second, idx);
	chatActivity.sendMCRResponse(mcrResponse);
	}catch(Exception ex){
	    VSTLogger.e(this.getClass().getSimpleName() + " sendResponse()", ex.getMessage());
	}
    }
    
}
