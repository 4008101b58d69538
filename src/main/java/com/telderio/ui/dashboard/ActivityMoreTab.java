/*
 * Builds the More Options screen entirely in code. It has a title bar with a cloud connectivity
 * icon, two section headers, three tappable rows that each open another activity, and a dashboard
 * footer pinned to the bottom. Every row hands itself to the shared handler, which passes the
 * row's activity class to goToMenu. A broadcast receiver is registered in onResume and released in
 * onPause. It rechecks connectivity, swaps the cloud icon and shows or hides the title's error
 * bar. onCreate must create the handlers before building the layout, because the footer takes
 * handlerFooter in its constructor.
 */
package com.telderio.ui.dashboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.ActivityEditProfile;
import com.telderio.AdvanceSearchActivity;
import com.telderio.MainActivity;
import com.telderio.MasterMenuScreenActivity;
import com.telderio.R;
import com.telderio.SettingActivity;
import com.telderio.support.SupportActivity;
import com.telderio.ui.components.DashboardFooter;
import com.telderio.ui.components.VSTTitle;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.RM;
import com.telderio.util.ConnectionDetector;

public class ActivityMoreTab extends MasterMenuScreenActivity {
	private RelativeLayout mainLayout;
	private IAction handler;
	private IAction handlerFooter;
	/**
	 * A new receiver is created on every resume, so this always holds the one most recently
	 * registered, and that is the one onPause unregisters.
	 */
	private ActivityMoreTab.noNetworkConnection noNetwork;
	/**
	 * Shared by every MoreTabItem to draw its 1-pixel black bottom divider.
	 */
	private Paint linePaint;
	/**
	 * Kept as a field so the receiver and displayErrorTitle can change the error bar after layout.
	 */
	private VSTTitle title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		linePaint = new Paint();
		linePaint.setColor(0xFF000000);
		linePaint.setStrokeWidth(1);
		linePaint.setStyle(Paint.Style.STROKE);
		// Must run before buildLayout: the footer constructor receives handlerFooter by value, so
		// building first would hand it null.
		createHandlers();
		buildLayout();
		setContentView(mainLayout);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so connectivity and error updates reach this
		// screen only between resume and pause.
		registerNetworkReceiver();
		MainActivity.setCurFooterSelection(DashboardFooter.FOOTER_BTN_MORE);
	}

	private void createHandlers() {
		handler = new IAction() {
			@Override
			public void doAction(Object params) {
				onItemClicked(params);
			}
		};
		handlerFooter = new IAction() {
			@Override
			public void doAction(Object params) {
				// The footer is expected to pass its button id as an Integer; any other type would
				// make this cast throw.
				onFooterBtnSelected((Integer) params);
			}
		};
	}

	private void onItemClicked(Object params) {
		// Only MoreTabItem rows trigger navigation; any other parameter is ignored.
		if (params != null && params instanceof MoreTabItem) {
			goToMenu(this, ((MoreTabItem) params).getActivityClass());
		}
	}

	private void buildLayout() {
		mainLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainLayout.setLayoutParams(mainLayoutParams);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footer = new DashboardFooter(this, handlerFooter, DashboardFooter.FOOTER_BTN_MORE);
		// Explicit ids are needed because RelativeLayout rules refer to siblings by id, so each id
		// must be unique within mainLayout.
		footer.setId(0x369);
		RelativeLayout.LayoutParams foterLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		foterLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footer.setLayoutParams(foterLayoutParams);
		mainLayout.addView(footer);
		
		//title bar
		title = new VSTTitle(this);
		title.setId(0xD10);
		title.setTitleLabelText("More Options");
		title.hideHeaderPhoneLayout();
		title.hideHeaderStatusMsgLayout();
		title.showHideErrorBar(false);
		ImageView cloudImage = new ImageView(this);
		// The receiver finds this icon again through this id to swap its image, so the two must
		// stay in step.
		cloudImage.setId(0xD05);
		cloudImage.setImageResource(R.drawable.cloud_connected);
		title.setAndShowRightBtn(cloudImage);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title.setLayoutParams(titleLayoutParams);
		mainLayout.addView(title);

		LinearLayout userSvHeader = buildHeader("User Services", 0x2209);
		RelativeLayout.LayoutParams userSvHeaderParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Vertical chain: title, user header, edit profile, settings, advanced search, admin header,
		// support. Each view sits BELOW the one before, and the footer is pinned to the bottom.
		userSvHeaderParams.addRule(RelativeLayout.BELOW, title.getId());
		userSvHeader.setLayoutParams(userSvHeaderParams);
		mainLayout.addView(userSvHeader);

		MoreTabItem editProfile = new MoreTabItem(inflater,
				R.drawable.edit_profile_icon, "Edit Profile", ActivityEditProfile.class);
		editProfile.setId(0x462);
		RelativeLayout.LayoutParams profileItemParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		profileItemParams.addRule(RelativeLayout.BELOW, userSvHeader.getId());
		editProfile.setLayoutParams(profileItemParams);
		mainLayout.addView(editProfile);

		MoreTabItem settings = new MoreTabItem(inflater,
				R.drawable.settings_icon, "Settings",
				SettingActivity.class);
		settings.setId(0x399);
		RelativeLayout.LayoutParams settingsParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		settingsParams.addRule(RelativeLayout.BELOW, editProfile.getId());
		settings.setLayoutParams(settingsParams);
		mainLayout.addView(settings);

		MoreTabItem advanceSearch = new MoreTabItem(inflater,
				R.drawable.search, "Advanced Search",
				AdvanceSearchActivity.class);
		advanceSearch.setId(0x39A);
		RelativeLayout.LayoutParams advanceSearchParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		advanceSearchParams.addRule(RelativeLayout.BELOW, settings.getId());
		advanceSearch.setLayoutParams(advanceSearchParams);
		mainLayout.addView(advanceSearch);

		LinearLayout adminHeader = buildHeader("Administrative Services",
				0x220D);
		RelativeLayout.LayoutParams adminSvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adminSvParams.addRule(RelativeLayout.BELOW, advanceSearch.getId());
		adminHeader.setLayoutParams(adminSvParams);
		mainLayout.addView(adminHeader);

		MoreTabItem support = new MoreTabItem(inflater,
				R.drawable.support_icon, "Support",
				SupportActivity.class);
		support.setId(0x23F1);
		RelativeLayout.LayoutParams supportParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		supportParams.addRule(RelativeLayout.BELOW, adminHeader.getId());
		support.setLayoutParams(supportParams);
		mainLayout.addView(support);
	}

	/**
	 * Builds a dark grey section strip with a white 20sp label. Padding is 10dp on the left and
	 * 2dp above and below, converted to pixels by RM.dipToPixels. The id is set here so the next
	 * view in the chain can be placed BELOW it.
	 */
	private LinearLayout buildHeader(String label, int id) {
		LinearLayout header = new LinearLayout(this);
		header.setBackgroundColor(0xFF444444);
		header.setId(id);
		header.setPadding(RM.get(this).dipToPixels(10),
				RM.get(this).dipToPixels(2), 0,
				RM.get(this).dipToPixels(2));

		TextView tv = new TextView(this);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		tv.setTextColor(0xFFFFFFFF);
		tv.setText(label);
		header.addView(tv);
		return header;
	}

	/**
	 * One tappable row inflated from more_tab_item, showing an icon, a label and a right-hand
	 * button. It remembers the activity class to open. Clicks on the row or any of its three
	 * children all reach the same onClick.
	 */
	private class MoreTabItem extends LinearLayout implements
			View.OnClickListener {
		private Class cls;
		private TextView tvLabel;
		private ImageView btnIcon;
		private ImageView btnRight;

		public MoreTabItem(LayoutInflater inflater, int iconRId, String text,
				Class cls) {
			super(ActivityMoreTab.this);
			this.cls = cls;
			RM.get(ActivityMoreTab.this).dipToPixels(5);
			// The 1-pixel bottom padding leaves room for the divider. setWillNotDraw(false) is
			// needed because a LinearLayout skips onDraw by default, and without it the line would
			// never be drawn.
			setPadding(0, 0, 0, 1);
			setWillNotDraw(false);
			RelativeLayout inflatedLayout = (RelativeLayout) inflater.inflate(
					R.layout.more_tab_item, null);
			btnIcon = (ImageView) inflatedLayout.findViewById(R.id.more_tab_icon);
			btnIcon.setImageResource(iconRId);
			tvLabel = (TextView) inflatedLayout.findViewById(R.id.more_icon_tv_label);
			tvLabel.setText(text);
			btnRight = (ImageView) inflatedLayout.findViewById(R.id.more_tab_right_btn);

			// The children get the listener too, so a tap on them opens the row's activity instead
			// of being consumed by the child.
			this.setOnClickListener(this);
			btnIcon.setOnClickListener(this);
			tvLabel.setOnClickListener(this);
			btnRight.setOnClickListener(this);

			addView(inflatedLayout);
		}

		@Override
		public void onClick(View v) {
			if (handler != null) {
				// Passes the row itself, not its class, so onItemClicked can read getActivityClass
				// from it.
				handler.doAction(this);
			}
		}

		/**
		 * Returns the class given at construction, which onItemClicked passes to goToMenu.
		 */
		public Class<Activity> getActivityClass() {
			return cls;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Draws a line along the bottom edge across the full width.
			canvas.drawLine(0, this.getHeight(), this.getWidth(), this
					.getHeight(), linePaint);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releasing the receiver here balances the registration made in each onResume.
		unregisterBroadcastReceiver();
	}
	
	private void registerNetworkReceiver() {
		noNetwork = new noNetworkConnection();
		// Listens for the custom NO_NETWORK action, system connectivity and Wi-Fi state changes,
		// and the app's API error action.
		IntentFilter intentFilter = new IntentFilter("NO_NETWORK");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction("com.telderio.api.error");
		// From Android 13 the receiver is registered with an explicit export flag.
		// RECEIVER_EXPORTED also lets these broadcasts arrive from outside the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(noNetwork, intentFilter,
					Context.RECEIVER_EXPORTED);
		}else {
			registerReceiver(noNetwork,intentFilter);
		}
	}
	
	private void unregisterBroadcastReceiver() {
		// Skips the call when no receiver has been registered yet.
		if (noNetwork != null)
			unregisterReceiver(noNetwork);
		
	}
	
	
	private class noNetworkConnection extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rechecks real connectivity on every broadcast instead of trusting the action. For
			// example, an API error broadcast while online still resets the cloud icon to
			// connected and hides the bar first.
			if (ConnectionDetector.isConnectingToInternet(ActivityMoreTab.this)) {
				ImageView cloudImage = (ImageView) mainLayout
						.findViewById(0xD05);
				cloudImage.setImageResource(R.drawable.cloud_connected);

				title.showHideErrorBar(false);
				
			} else {
				ImageView cloudImage = (ImageView) mainLayout
						.findViewById(0xD05);
				cloudImage.setImageResource(R.drawable.cloud_disconnected);

				title.setErrormsg(ActivityMoreTab.this.context.getResources().getString(R.string.no_network_error_msg));
				title.showHideErrorBar(true);
				
				mainLayout.findViewById(0xD05).setVisibility(View.VISIBLE);

			}
			
			// Runs after the connectivity branch so that an API error message can replace the one
			// just set. For example, when online with ERROR_TYPE 2, the bar is first hidden and
			// then shown with the SSL certificate message.
			displayErrorTitle(ActivityMoreTab.this, intent);
		}
		
	}
	
	/**
	 * Acts only on the com.telderio.api.error action carrying an ERROR_TYPE extra. Values 0, 1 and
	 * 2 choose the no-network, service call and SSL certificate messages. Any other value keeps
	 * the previous message, but the bar is still shown.
	 */
	private void displayErrorTitle(Context context, Intent intent){
		
		if(intent != null){
			if(intent.getAction().equals("com.telderio.api.error")){
				if(intent.hasExtra("ERROR_TYPE")){
					int errorType = intent.getIntExtra("ERROR_TYPE", -1);
					switch (errorType) {
					case 0:
						title.setErrormsg(context.getResources().getString(R.string.no_network_error_msg));
						break;

					case 1:
						title.setErrormsg(context.getResources().getString(R.string.service_call_error_msg));
						break;

					case 2:
						title.setErrormsg(context.getResources().getString(R.string.ssl_certificate_error_msg));
						break;

					default:
						break;
					}
					title.showHideErrorBar(true);
				}
			}
		}
	}
	
}
