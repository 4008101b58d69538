/*
 * A header widget built in code for one Activity. It is a RelativeLayout that inflates a title bar
 * and stacks sub-header panels under it: status message, phone, and filter/search. The constructor
 * builds the parts in a fixed order, because later panels use the click listeners and view ids
 * that earlier steps set. Public methods then switch panel visibility and swap the single view
 * held on each side of the title. Taps on the status panel open ActivityUserStatus for a result,
 * and taps on the phone panel open CallRoutingDashBoardActivity.
 */
package com.telderio.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.ActivityUserStatus;
import com.telderio.MainActivity;
import com.telderio.R;
import com.telderio.callrouting.CallRoutingDashBoardActivity;
import com.telderio.ui.managers.RM;
import com.telderio.ui.managers.VSTActivityLauncher;

public class VSTTitle extends RelativeLayout{

	//member obejcts
	//btns
	private ImageView btnBack , btnPrecense , btnDropDownStatusMsg , btnHandset , btnDropDownPhone , btnFilter;
	//title labels
	private TextView titleLabel , tvCallStatus , tvPrecense , tvPhoneLabel , tvPhoneNumber , tvError;
	//Layouts
	//title layout
	private RelativeLayout titleLauout;
	/**
	 * Holds at most one view at a time, because every setter calls removeAllViews before addView.
	 */
	private LinearLayout leftHolder;
	private LinearLayout rightHolder;
	private RelativeLayout errorHolder;
	//subheader layout
	private RelativeLayout headerStatusMsg;
	private RelativeLayout headerPhone;
	private RelativeLayout headerFilterSearch;
	
	/**
	 * Set only outside edit mode. It is used to launch activities, to finish on back, and to read
	 * resources.
	 */
	private Activity activity;
	/**
	 * 10 dip converted to pixels through RM. It becomes the left padding of leftHolder and the
	 * right padding of rightHolder.
	 */
	private int leftRightOffset;
	
	/**drop down on click listeners**/
	private View.OnClickListener dropDownPhoneListener;
	private View.OnClickListener dropDownStatusListener;
	private View.OnClickListener filterListener;
	
	public VSTTitle(Activity a) {
		super(a);
		// In the layout editor preview nothing is built, so every field stays null there.
		if(!this.isInEditMode()){
			this.activity = a;
			this.leftRightOffset = RM.get(a).dipToPixels(10);
			this.setId(129846);
			//set bg
			this.setBackgroundColor(a.getResources().getColor(R.color.vst_title_bg));			
			
			// Must run before the panels are inflated. setOnClickListener reads the listener
			// fields at call time, so calling it later would attach null listeners.
			createhHandlers();
			
			//get layout inflator to inflate the header title layout
			LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Inflated with a null root, so the XML root's layout params are not applied. They are
			// set explicitly on the following lines.
			this.titleLauout = (RelativeLayout) inflater.inflate(R.layout.title_bar_layout, null);
			// An id is needed because the status and filter panels use BELOW with this view's
			// getId(). Without an id the rule has no anchor.
			this.titleLauout.setId(7812);
			this.titleLauout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			this.addView(this.titleLauout);
			
			instantiateTitleComponents();
			//instantiate header msg layout
			instantiateHeaderMsg(inflater);
			//instantiate header phone layout
			instantiateHeaderPhone(inflater);
			//instantiate header filter search panel
			instantiateHeaderFilterSearch(inflater);
			//instantiate error message
			instantiateErrorMsg();
			
			// These are RelativeLayout params, so ALIGN_PARENT_TOP only takes effect when the
			// parent is a RelativeLayout.
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_TOP);
			this.setLayoutParams(lp);
			
		}
	}
	
	
	/**==================================================**/
	/**======================ClickHandlers===============**/
	/**==================================================**/
	
	private void createhHandlers(){
		// Shared by the phone panel and its four child views, so a tap anywhere in that panel
		// opens the call routing screen.
		this.dropDownPhoneListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDropDownPhoneClicked();
				
			}
		};
		
		// Shared by the status panel and its three child views.
		this.dropDownStatusListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDropDownStatusClicked();
			}
		};
		
		//TODO filter listener here
		
	}
	
	private void onDropDownPhoneClicked(){
		// The launch goes through VSTActivityLauncher rather than calling activity.startActivity
		// directly.
		Intent intent = new Intent(this.activity , CallRoutingDashBoardActivity.class);
		VSTActivityLauncher.get().startActivity(this.activity, intent);
	}
	
	private void onDropDownStatusClicked(){
		// ActivityUserStatus returns StatusMessage and StatusTypeId, the keys MainActivity reads.
		Intent i = new Intent(this.activity , ActivityUserStatus.class);
		// The result comes back to the host activity's onActivityResult, tagged with
		// STATUS_REQUESTCODE.
		VSTActivityLauncher.get().startActivityForResult(this.activity, i, MainActivity.STATUS_REQUESTCODE);
	}
	
	/**==================================================**/
	
	//instantiate title bar
	private void instantiateTitleComponents(){
		
		//left side button holder
		this.leftHolder = (LinearLayout) this.titleLauout.findViewById(R.id.title_bar_left_holder);
		//right side button holder
		this.rightHolder = (LinearLayout) this.titleLauout.findViewById(R.id.title_bar_right_holder);
		//set paddings
		this.leftHolder.setPadding(this.leftRightOffset, 0, 0, 0);
		this.rightHolder.setPadding(0, 0 , this.leftRightOffset, 0);
		
		//create the back button
		this.btnBack = new ImageView(this.activity);
		//set the btn background
		this.btnBack.setBackgroundResource(R.drawable.btn_back);
		this.btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back closes the host activity rather than popping any view state.
				activity.finish();
				
			}
		});
	
		//title label
		this.titleLabel = (TextView) this.titleLauout.findViewById(R.id.title_bar_label);
	}
	
	//this method instantiate header msg
	private void instantiateHeaderMsg(LayoutInflater inflater){
		
		// A child with its own click listener consumes its taps. So the panel's listener fires
		// only for taps that land outside the icon, text and dropdown.
		this.headerStatusMsg = (RelativeLayout) inflater.inflate(R.layout.dashboard_header_status_msg_layout, null);
		this.headerStatusMsg.setOnClickListener(this.dropDownStatusListener);
		// This id anchors the phone panel's BELOW rule. instantiateHeaderMsg must therefore run
		// before instantiateHeaderPhone.
		this.headerStatusMsg.setId(112233);
		
		this.btnPrecense = (ImageView) this.headerStatusMsg.findViewById(R.id.dashboard_header_status_msg_precense_icon);
		this.btnPrecense.setOnClickListener(this.dropDownStatusListener);
		
		this.tvCallStatus = (TextView) this.headerStatusMsg.findViewById(R.id.dashboard_header_status_msg_precense_tv);
		this.tvCallStatus.setOnClickListener(this.dropDownStatusListener);
		
		this.btnDropDownStatusMsg = (ImageView) this.headerStatusMsg.findViewById(R.id.dashboard_header_status_msg_dropdown_btn);
		this.btnDropDownStatusMsg.setOnClickListener(this.dropDownStatusListener);
		
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(BELOW , this.titleLauout.getId());
		this.headerStatusMsg.setLayoutParams(lp);
		this.addView(this.headerStatusMsg);
		
	}
	
	private void instantiateHeaderFilterSearch(LayoutInflater inflater){
		//inflate the filter layout 
		this.headerFilterSearch = (RelativeLayout) inflater.inflate(R.layout.dashboard_header_filter_search_layout, null);
		//filter button 
		this.btnFilter = (ImageView) this.headerFilterSearch.findViewById(R.id.dashboard_header_filter_search_filter_icon);
		this.btnFilter.setOnClickListener(this.filterListener);
		//set the layers rules
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, RM.get(this.activity).dipToPixels(50));
		lp.addRule(BELOW, this.titleLauout.getId());
		this.headerFilterSearch.setLayoutParams(lp);
		this.addView(this.headerFilterSearch);
	}
	
	private void instantiateHeaderPhone(LayoutInflater inflater){
		this.headerPhone = (RelativeLayout) inflater.inflate(R.layout.dashboard_header_phone_layout, null);
		this.headerPhone.setOnClickListener(this.dropDownPhoneListener);
		
		//handset icon
		this.btnHandset = (ImageView) this.headerPhone.findViewById(R.id.dashboard_header_phone_icon);
		this.btnHandset.setOnClickListener(this.dropDownPhoneListener);
		
		this.tvPhoneLabel = (TextView) this.headerPhone.findViewById(R.id.dashboard_header_phone_tv_label);
		this.tvPhoneLabel.setOnClickListener(dropDownPhoneListener);
		
		this.tvPhoneNumber = (TextView) this.headerPhone.findViewById(R.id.dashboard_header_phone_tv_value);
		this.tvPhoneNumber.setOnClickListener(dropDownPhoneListener);
		
		this.btnDropDownPhone = (ImageView) this.headerPhone.findViewById(R.id.dashboard_header_phone_dropdown_btn);
		this.btnDropDownPhone.setOnClickListener(dropDownPhoneListener);
		
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Stacks the phone panel under the status panel, so the order is title, status, phone.
		lp.addRule(BELOW , this.headerStatusMsg.getId());
		this.headerPhone.setLayoutParams(lp);
		this.addView(this.headerPhone);
	}
	
	private void instantiateErrorMsg(){
		// The error bar lives inside the inflated title layout, not as a separate child. Its
		// initial colour can be replaced through setErrorBarbackgroundColor.
		this.errorHolder = (RelativeLayout) this.titleLauout.findViewById(R.id.title_bar_error_msg_holder);
		this.errorHolder.setBackgroundColor(this.activity.getResources().getColor(R.color.service_header_color));
		this.tvError = (TextView) this.errorHolder.findViewById(R.id.title_bar_error_msg_tv);
	}
	
	/**=========Header Related Public Methods============**/
	public void showHideErrorBar(boolean isShowing){
		// GONE rather than INVISIBLE, so a hidden error bar takes no space and the views below
		// move up.
		if(isShowing){
			this.errorHolder.setVisibility(View.VISIBLE);
		}else{
			this.errorHolder.setVisibility(View.GONE);
		}
	}
	
	public void setErrorBarbackgroundColor(int color){
		this.errorHolder.setBackgroundColor(color);
	}
	
	public void setErrormsg(String msg){
		this.tvError.setText(msg);
	}
	
	//this method is aimed to show the sub header views
	public void showSubHeaders(){
		// Only the status and phone panels are toggled here. No method in this class changes the
		// filter panel's visibility.
		showHeaderStatusMsgLayout();
		showHeaderPhoneLayout();		
	}
	
	//this method is aimed to hide the sub header views
	public void hideSubHeaders(){
		hideHeaderStatusMsgLayout();
		hideHeaderPhoneLayout();
	}
	
	public void showHeaderStatusMsgLayout(){
		this.headerStatusMsg.setVisibility(View.VISIBLE);
	}
	
	public void hideHeaderStatusMsgLayout(){
		this.headerStatusMsg.setVisibility(View.GONE);
	}
	
	public void showHeaderPhoneLayout(){
		this.headerPhone.setVisibility(View.VISIBLE);
	}
	
	public void hideHeaderPhoneLayout(){
		this.headerPhone.setVisibility(View.GONE);
	}
	
	/**=========Left and Right Button Related Methods=====**/
	
	//show left button
	public void showBtnBack(){
		
		// Replaces whatever view the left holder had with btnBack and makes the holder visible.
		setAndShowLeftBtn(this.btnBack);
	}
	
	//hide back btn
	public void hideBtnBack(){
		// Hides the whole left holder, whichever view it currently contains.
		this.leftHolder.setVisibility(View.GONE);
	}
	
	//public method to set left button
	public void setLeftBtn(View v){
		// A null view is ignored and the old view stays. Visibility is not touched, so a hidden
		// holder stays hidden after the swap.
		if(v != null){
			this.leftHolder.removeAllViews();
			this.leftHolder.addView(v);
		}
	}
	
	//public method to set right button
	public void setRightBtn(View v){
		if(v != null){
			this.rightHolder.removeAllViews();
			this.rightHolder.addView(v);
		}
	}
	
	
	/**
	 * Unlike setLeftBtn, this also makes the holder visible before replacing its content.
	 */
	public void setAndShowLeftBtn(View v){
		if(v != null){
			this.leftHolder.setVisibility(View.VISIBLE);
			this.leftHolder.removeAllViews();
			this.leftHolder.addView(v);
		}
	}
	
	public void showLeftBtn(){
		this.leftHolder.setVisibility(View.VISIBLE);
	}
	
	//hide the left button and keep it in the models
	public void hideLeftBtn(){
		// Only visibility changes, so showLeftBtn later shows the same view again.
		this.leftHolder.setVisibility(View.GONE);
	}
	
	public void showRightBtn(View v){
		// Only changes visibility and shows whatever view rightHolder already contains.
		this.rightHolder.setVisibility(View.VISIBLE);
	}
	
	public void setAndShowRightBtn(View v){
		// As with the left side, a null view leaves both content and visibility unchanged.
		if(v != null){			
			this.rightHolder.removeAllViews();
			this.rightHolder.addView(v);
			this.rightHolder.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideRightBtn(){
		this.rightHolder.setVisibility(View.GONE);
	}
	
	
	//method to set/change title label text
	public void setTitleLabelText(String text){
		this.titleLabel.setText(text);
	}
	
	//method to get the title label text
	public String getTitleLabelText(){
		// getText returns a CharSequence, possibly styled, so it is flattened to a plain String
		// here.
		return this.titleLabel.getText().toString();
	}
	
	public Activity getTitleVSTActivity(){
		return this.activity;
	}
	
	public void setTypeFace(int type){
		// With a null Typeface, Android picks the default family in the given style, so type is a
		// Typeface style constant such as Typeface.BOLD.
		this.titleLabel.setTypeface(null, type);
	}
}
