/*
 * Lets the user pick the notification tone and the vibration pattern for either the high or the
 * normal priority notification type, chosen by a boolean extra on the launching intent. onCreate
 * loads the saved tone and vibration indexes from SettingsController into both a saved and a
 * current copy. Taps on the list, the switch images and results from the vibration sub-screen
 * change only the current copy, and most of them also write it back to SettingsController at once.
 * closeActivity compares current against saved to decide the result handed back to the caller. A
 * vibration index of -1 means vibration is off, and 999 marks a cancelled vibration choice.
 */
package com.telderio.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.adapter.PushNotificationSoundAdapter;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.managers.TonesVibrationsMgr;
import com.telderio.ui.settings.SettingsController;

import java.util.Arrays;
import java.util.List;

public class PushNotificationSoundActivity extends VSTFragmentActivity implements AdapterView.OnItemClickListener{

	private static final String TAG = "PushNotificationSoundActivity";
	/**
	 * Request code for the vibration pattern sub-screen; onActivityResult acts only on results
	 * carrying this code.
	 */
	public static final int VIBRATION_REQUEST_CODE = 4344;
	/**
	 * The current indexes follow the user's edits, while the saved ones keep the values loaded in
	 * onCreate so that closeActivity can tell whether anything changed.
	 */
	private int currentToneIndex;
	private int savedToneIndex;
	private int currentVibrationIndex;
	private int savedVibrationIndex;
	private boolean isHighPriority;
	private PushNotificationSoundAdapter adapter;
	private String selectedTone = "";
	private List<String> soundList;
	private TextView selVibration;
	private RelativeLayout rlVibrationPatterns;
	private ListView listNotificationSound;
	private ImageView switchOn;
	private ImageView switchOff;
	private TextView tvVibrationPattern;
	private ImageView btnArrow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Built before the layout is inflated because the vibration row gets this listener both
		// here and each time enableVibrationRow turns the row back on.
		startVibrationScreenListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentVibrationPatterns = new Intent(PushNotificationSoundActivity.this,VibrationPatternsActivity.class);
				
				intentVibrationPatterns.putExtra("HIGHT_PRIORITY_NOTIFICATION_SOUND_TYPE", isHighPriority);
				// True only when no pattern was saved (-1) and the switch has just been turned on,
				// since enableVibrationRow then sets the current index to 0.
				intentVibrationPatterns.putExtra("VIBRATION_ENABLED", savedVibrationIndex == -1 && currentVibrationIndex == 0);
				startActivityForResult(intentVibrationPatterns,
						                            VIBRATION_REQUEST_CODE);
				
			}
		};
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none and this line would then throw.
		isHighPriority = getIntent().getExtras().getBoolean("HIGHT_PRIORITY_NOTIFICATION_SOUND_TYPE");
		
		setContentView(R.layout.tone_vibration_layout);
		selVibration = (TextView) findViewById(R.id.tone_vibration_sel_vibration_tv_id);
		tvVibrationPattern = (TextView)findViewById(R.id.vibration_pattern_tv_id);
		btnArrow = (ImageView)findViewById(R.id.tone_vibration_header_vibration_back_btn_id);
		rlVibrationPatterns = (RelativeLayout) findViewById(R.id.tone_vibration_header_row_vibrations_id);
		rlVibrationPatterns.setOnClickListener(startVibrationScreenListener);
		
		switchOn = (ImageView)findViewById(R.id.tone_vibration_header_switch_on_id);
		switchOff = (ImageView)findViewById(R.id.tone_vibration_header_switch_off_id);
		ImageView viewHeaderButton = (ImageView) findViewById(R.id.viewHeaderButton);
		viewHeaderButton.setVisibility(View.VISIBLE);

		viewHeaderButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				closeActivity();
				finish();
			}
		});
		// The visible "on" image turns vibration off and the "off" image turns it on, because
		// enableVibrationRow swaps which of the two is shown.
		switchOn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enableVibrationRow(false);
			}
		});
		switchOff.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enableVibrationRow(true);
			}
		});
		listNotificationSound = (ListView) findViewById(R.id.languageList);
		
		
		TextView headerTxt = (TextView) findViewById(R.id.txtHeader);
		
		if (isHighPriority) {
			headerTxt.setText("Set High Notification");
			savedToneIndex = SettingsController.get()
					.getHighRingtoneFromPref();
			
			currentToneIndex = savedToneIndex;
			
			savedVibrationIndex = SettingsController.get()
					.getHighVibrationFromPref();
			currentVibrationIndex = savedVibrationIndex;
		} else {
			headerTxt.setText("Set Normal Notification");
			savedToneIndex = SettingsController.get().getNormalRingtoneFromPref();
			currentToneIndex = savedToneIndex;
			savedVibrationIndex = SettingsController.get().getNormalVibrationFromPref();
			currentVibrationIndex = savedVibrationIndex;
		}
		
		// Any saved index of 0 or above shows the row as enabled and stores that index again
		// through updateVibrationText; -1 shows it disabled.
		enableVibrationRow(savedVibrationIndex > -1);
		
		selectedTone = SettingsController.get().getSelectedToneName(isHighPriority);
		soundList = Arrays.asList(TonesVibrationsMgr
				.get().getNotificationSoundNames());
		
		adapter = new PushNotificationSoundAdapter(this, soundList,Arrays.asList(TonesVibrationsMgr
				.get().getSoundFileNamesNormal()), selectedTone);
		listNotificationSound.setAdapter(adapter);
		
		listNotificationSound.setOnItemClickListener(this);
		
	}

	/**
	 * Shows the matching switch image, greys the row and detaches its click listener when off,
	 * then always ends by rendering and storing the current vibration index.
	 */
	private void enableVibrationRow(boolean isEnabled) {

		if (isEnabled) {
			switchOn.setVisibility(View.VISIBLE);
			switchOff.setVisibility(View.GONE);
			tvVibrationPattern.setTextColor(Color.BLACK);
			selVibration.setTextColor(Color.BLACK);
			btnArrow.setVisibility(View.VISIBLE);
			rlVibrationPatterns.setOnClickListener(startVibrationScreenListener);
			// Turning vibration on with nothing saved picks the first pattern, so saved -1 gives
			// current 0; a saved 3 gives current 3.
			currentVibrationIndex = savedVibrationIndex == -1 ? 0 : savedVibrationIndex;
			
		} else {
			switchOn.setVisibility(View.GONE);
			switchOff.setVisibility(View.VISIBLE);
			tvVibrationPattern.setTextColor(Color.GRAY);
			selVibration.setTextColor(Color.GRAY);
			btnArrow.setVisibility(View.INVISIBLE);
			rlVibrationPatterns.setOnClickListener(null);
			
			currentVibrationIndex = -1;
		}
		
		updateVibrationText(currentVibrationIndex);

	}
	
	/**
	 * updates the text on vibration row and also stores the vibration in the SettingsController.
	 * 999 marks a cancelled selection and shows the saved pattern; -1 means no vibration.
	 * @param vibrationIndex vibrationIndex on which the text on row is updated and value is stored
	 */
	private void updateVibrationText(int vibrationIndex) {
		// This cancel branch only shows the saved pattern's name (or None) and stores nothing.
		if (vibrationIndex == 999) {
			selVibration
			.setText(savedVibrationIndex == -1 ? "None" : TonesVibrationsMgr.get()
					.getVibrationPatternNames()[savedVibrationIndex]);
		} else if(vibrationIndex == -1) {
			selVibration.setText("None");
			if (isHighPriority) {
				SettingsController.get().setmHighVibrationIndex(-1);

			} else {
				SettingsController.get().setmNormalVibrationIndex(-1);

			}
		} else {
			// Indexes by the field currentVibrationIndex, not the parameter; each caller shown
			// passes that same field.
			selVibration
			.setText(TonesVibrationsMgr.get()
					.getVibrationPatternNames()[currentVibrationIndex]);
			if (isHighPriority) {
				SettingsController.get().setmHighVibrationIndex(currentVibrationIndex);

			} else {
				SettingsController.get().setmNormalVibrationIndex(currentVibrationIndex);

			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		if(view != null){
			// The earlier row's check mark is cleared only when a tone name was selected when the
			// screen opened.
			if(selectedTone != null && !selectedTone.equalsIgnoreCase("")){
				// getChildAt counts from the first visible row, so the adapter index is shifted by
				// getFirstVisiblePosition; a scrolled-off row returns null and is skipped.
				View prevSelectedView = listNotificationSound.getChildAt(currentToneIndex - listNotificationSound.getFirstVisiblePosition());
				if (prevSelectedView != null) {
					CheckedTextView prevSelectedLbl = (CheckedTextView)prevSelectedView.findViewById(R.id.selected);
					prevSelectedLbl.setChecked(false);					
				}				
			}
			CheckedTextView lbl = (CheckedTextView)view.findViewById(R.id.selected);
			if(lbl.isChecked()){
				lbl.setChecked(false);
			}else{
				lbl.setChecked(true);
			}
			// The choice is stored and the screen closes at once, so with saved 2 and a tap on 5
			// the caller gets RESULT_OK with RINGTONE_INDEX 5.
			currentToneIndex = position;
			
			if (isHighPriority) {
				SettingsController.get().setmHighRingToneIndex(position);
			} else {
				SettingsController.get().setmNormalRingToneIndex(position);
			}
			
			closeActivity();
			
		}
	}
	
	/**
	 * Assigned in onCreate before any view can use it.
	 */
	private OnClickListener startVibrationScreenListener;
	
	@Override
	protected void onDestroy() {
		// Stops any tone preview still playing when the screen goes away.
		TonesVibrationsMgr.get().stopSelectedSound();
		super.onDestroy();
	};
	
	@Override
	protected void onResume() {
		// Runs after onActivityResult, so a cancelled sub-screen (index 999) shows the saved
		// pattern's name here.
		updateVibrationText(currentVibrationIndex);
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == VIBRATION_REQUEST_CODE && data != null) {
			// Falls back to 1 when the result carries no VIBRATION_INDEX.
			currentVibrationIndex = data.getIntExtra("VIBRATION_INDEX", 1);
			updateVibrationText(currentVibrationIndex);
			// A 999 result skips saving the vibration and starting the loader for this priority.
			if (currentVibrationIndex != 999) {
				SettingsController.get().setVibration(currentVibrationIndex);
				
				if (isHighPriority) {
					
					SettingsController.get().startHighVibrationLoader(PushNotificationSoundActivity.this);
				} else {
					SettingsController.get().startNormalVibrationLoader(PushNotificationSoundActivity.this);
				}
			}
		} else {
			// The index stays 999 after this, so closeActivity, finding it unlike the saved index,
			// reports VIBRATION_INDEX 999 with RESULT_OK.
			currentVibrationIndex = 999;
		}
	}
	
	private void closeActivity() {
		Intent intent = new Intent();
		
		// Only when both tone and vibration are unchanged does the caller get RESULT_CANCELED with
		// no extras.
		if (savedToneIndex == currentToneIndex  && savedVibrationIndex == currentVibrationIndex) {
			setResult(RESULT_CANCELED, intent);	
		} else {
			// 999 tells the caller the ringtone is unchanged
			if (savedToneIndex == currentToneIndex) {
				intent.putExtra("RINGTONE_INDEX", 999);
			} else {
				intent.putExtra("RINGTONE_INDEX", currentToneIndex);	
			}			
			// The vibration index is sent even when only the tone changed.
			intent.putExtra("VIBRATION_INDEX", currentVibrationIndex);
			setResult(RESULT_OK, intent);
		}
		
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through closeActivity so that a result is always set before the screen
		// finishes.
		closeActivity();
	}
	
}
