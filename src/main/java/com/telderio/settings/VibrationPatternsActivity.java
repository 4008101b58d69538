/*
 * Lets the user pick one of four vibration patterns for either high- or normal-priority
 * notifications, preview each one, and hand the choice back to the caller. The priority extra
 * decides which stored index is read at start and which setter is used when saving. currentIndex
 * follows the selection, while savedIndex keeps the starting value, and closeActivity compares the
 * two to pick the result code. The play and pause listeners share lastIndex so that only one row
 * shows its pause button at a time. Tapping a different row saves it and closes the screen at
 * once.
 */
package com.telderio.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.managers.TonesVibrationsMgr;
import com.telderio.ui.settings.SettingsController;

public class VibrationPatternsActivity extends VSTFragmentActivity{

	/**
	 * Slots 0 to 3 follow the order of getVibrationPatternNames and match the pattern index stored
	 * in settings; playBtn and pauseBtn use the same indexing.
	 */
	private CheckedTextView[] views = new CheckedTextView[4];
	private CheckedTextView curCheckView;
	private boolean isHighPriority = false;
	private boolean isVibrationEnabled = false;

	/**
	 * A value of -1 means no pattern is selected.
	 */
	private int currentIndex;
	/**
	 * This is the index read at start; if the selection on close still equals it, the result is
	 * RESULT_CANCELED.
	 */
	private int savedIndex;

	private ImageView[] playBtn = new ImageView[4];
	private ImageView[] pauseBtn = new ImageView[4];
	private View.OnClickListener playListeners;
	private View.OnClickListener pauseListener;
	private View.OnClickListener checkListeners;
	/**
	 * Holds the row whose preview was last started, or -1 before any play press.
	 */
	private int lastIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lastIndex  = -1;

		// The launching intent must carry extras, because getExtras is dereferenced directly;
		// getBoolean returns false for a missing key.
		this.isHighPriority = getIntent().getExtras().getBoolean("HIGHT_PRIORITY_NOTIFICATION_SOUND_TYPE");
		this.isVibrationEnabled = getIntent().getExtras().getBoolean("VIBRATION_ENABLED");

		if(isHighPriority) {
			currentIndex = savedIndex = SettingsController.get().getHighVibrationFromPref();
		}else{
			currentIndex = savedIndex = SettingsController.get().getNormalVibrationFromPref();
		}

		setContentView(R.layout.vibrations_layout);		

		TextView txtHeader = (TextView)findViewById(R.id.txtHeader);
		txtHeader.setText("Set Vibration Pattern");

		ImageView back = (ImageView) findViewById(R.id.viewHeaderButton);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeActivity();				
			}
		});

		// The listeners must exist before the loop below attaches them to the rows.
		createListeners();

		// Every pattern row uses the same child ids, so each lookup is scoped to its row
		// container.
		views[0] = (CheckedTextView) findViewById(R.id.vibrations_pattern_one).findViewById(R.id.selected);
		views[1]= (CheckedTextView) findViewById(R.id.vibrations_pattern_two).findViewById(R.id.selected);
		views[2]= (CheckedTextView) findViewById(R.id.vibrations_pattern_three).findViewById(R.id.selected);
		views[3]= (CheckedTextView) findViewById(R.id.vibrations_pattern_four).findViewById(R.id.selected);
		
		playBtn[0]= (ImageView) findViewById(R.id.vibrations_pattern_one).findViewById(R.id.img_play);
		playBtn[1]= (ImageView) findViewById(R.id.vibrations_pattern_two).findViewById(R.id.img_play);
		playBtn[2]= (ImageView) findViewById(R.id.vibrations_pattern_three).findViewById(R.id.img_play);
		playBtn[3]= (ImageView) findViewById(R.id.vibrations_pattern_four).findViewById(R.id.img_play);
		
		pauseBtn[0]= (ImageView) findViewById(R.id.vibrations_pattern_one).findViewById(R.id.img_pause);
		pauseBtn[1]= (ImageView) findViewById(R.id.vibrations_pattern_two).findViewById(R.id.img_pause);
		pauseBtn[2]= (ImageView) findViewById(R.id.vibrations_pattern_three).findViewById(R.id.img_pause);
		pauseBtn[3]= (ImageView) findViewById(R.id.vibrations_pattern_four).findViewById(R.id.img_pause);
		
		for(int index = 0; index < 4; index++){
			views[index].setText(TonesVibrationsMgr.get().getVibrationPatternNames()[index]);
			views[index].setOnClickListener(checkListeners);
			playBtn[index].setOnClickListener(playListeners);
			pauseBtn[index].setOnClickListener(pauseListener);
		}

		// With nothing stored but vibration enabled, pattern 0 is pre-checked and currentIndex
		// becomes 0. For example, savedIndex -1 with currentIndex 0 means a plain back press
		// stores 0 and returns RESULT_OK.
		if(currentIndex == -1 && isVibrationEnabled){
			curCheckView = views[0];
			curCheckView.setChecked(true);
			currentIndex = 0;
		}else if(currentIndex > -1){
			curCheckView = views[currentIndex];
			curCheckView.setChecked(true);
		}		
	}
	
	private void createListeners() {
		pauseListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Relies on lastIndex, which the play listener set, to swap that row's buttons
				// back and stop the preview.
				pauseBtn[lastIndex].setVisibility(View.GONE);
				playBtn[lastIndex].setVisibility(View.VISIBLE);
				TonesVibrationsMgr.get().cancelTestVibration();
			}
		};
		playListeners = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the play button of the previously previewed row before switching to the
				// new one.
				if(lastIndex > -1){
					pauseBtn[lastIndex].setVisibility(View.GONE);
					playBtn[lastIndex].setVisibility(View.VISIBLE);
				}
				lastIndex = getBtnPlayIndex(v);
				pauseBtn[lastIndex].setVisibility(View.VISIBLE);
				playBtn[lastIndex].setVisibility(View.GONE);
				TonesVibrationsMgr.get().playTestVibration(lastIndex);
			}
		};
		
		checkListeners = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Tapping the row that is already checked does nothing, and the screen stays open.
				if(curCheckView != v){
					// nothing is checked yet when no pattern was saved and vibration is off
					if(curCheckView != null)
						curCheckView.setChecked(false);	
					// curCheckView is null when nothing was stored and vibration is off, which is
					// why the uncheck above is guarded.
					curCheckView = (CheckedTextView) v;
					curCheckView.setChecked(true);
					currentIndex = getViewIndex(v);
					if(isHighPriority) {
						SettingsController.get().setmHighVibrationIndex(currentIndex);
					} else {
						SettingsController.get().setmNormalVibrationIndex(currentIndex);
					}
					// The index stored just above differs from savedIndex here, so closeActivity
					// stores it again and returns RESULT_OK with the index.
					closeActivity();		
				}
			}
		};
	}

	
	/**
	 * Finds the tapped button by identity; any view that is not a play button maps to 0.
	 */
	private int getBtnPlayIndex(View view){
		for (int index = 0; index < 4; index++) {
			if(view == playBtn[index]) 
				return index;
		}
		return 0;
	}
	
	/**
	 * Finds the tapped row by identity, falling back to 0 in the same way.
	 */
	private int getViewIndex(View v) {
		for (int index = 0; index < 4; index++) {
			if(v == views[index]) 
				return index;
		}
		return 0;
	}
	
	@Override
	protected void onDestroy() {
		// Stops any pattern still vibrating when the screen goes away.
		TonesVibrationsMgr.get().stopSelectedVibration();
		super.onDestroy();
	}

	private void closeActivity() {
		
		Intent returnIntent = new Intent();
		// An unchanged selection returns RESULT_CANCELED with no extra; any other selection is
		// persisted and returned under VIBRATION_INDEX.
		if(currentIndex == savedIndex) {
			setResult(VibrationPatternsActivity.RESULT_CANCELED, returnIntent);
		} else {
			if(isHighPriority) {
				SettingsController.get().setmHighVibrationIndex(currentIndex);
			} else {
				SettingsController.get().setmNormalVibrationIndex(currentIndex);
			}
			returnIntent.putExtra("VIBRATION_INDEX", currentIndex);
			setResult(VibrationPatternsActivity.RESULT_OK, returnIntent);
		}
		finish();
	}		

	@Override
	public void onBackPressed() {
		closeActivity();
	}

}
