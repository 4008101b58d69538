/*
 * Places an outgoing call through a TwilioConnect obtained from SingleTonForPhone and shows the
 * in-call keypad, mute and hang-up controls. onCreateView reads the token and number from the
 * fragment arguments, wires the controls and starts a worker thread that polls until the Twilio
 * device is initialised, then calls connect once with this fragment as the callback. On connect it
 * registers a local receiver for "local_phne_reciver" whose broadcasts mute the call. On
 * disconnect it unregisters that receiver and tells the host activity through onHangupButtonClick.
 * onDestroy interrupts the worker, unregisters the receiver and clears the callback if it is still
 * this one.
 */
package com.telderio.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.R;
import com.telderio.messagecenter.SingleTonForPhone;
import com.telderio.messagecenter.TwilioConnect;
import com.telderio.util.CustomLogs;

public class VoicemailTwilioScreen extends Fragment implements OnClickListener,
		TwillioCallback {

	private RelativeLayout hangupBtn, hangUpBtnDial, numberPadLayoutDuration,
			 dialPadButtonLayout,muteBtnLayout;
	private Button openDialPadButton;
	private RelativeLayout mainDialPadLayout, callTimerLayout;
	private TextView timerText;
	private TextView callDurationText;

	/**
	 * Worker started by initThread; onDestroy interrupts it, and its loop checks that flag on each
	 * pass.
	 */
	Thread thread;
	Runnable runnable;
	/**
	 * Set in onAttach; onTwillioDisconnected null-checks it before use.
	 */
	onHangupButtonClick hangUpButtonClick;
	String number, voicMailToken;
	/**
	 * Set once a connection is reported; registerPhonereciver unregisters any existing instance
	 * before creating a new one.
	 */
	private LocalPhoneReceiver localPhoneReceiver;

	private long startTime = 0L;
	long timeInMillies = 0L;
	long timeSwap = 0L;
	long finalTime = 0L;

	
	/**
	 * Activity will use this interface to speak with his owner
	 * */
	public interface onHangupButtonClick {

		public void onHangUp();
	}

	/**
	 * Null until onCreateView runs, which is why hangUpMain, disconnectCall and onDestroy check it
	 * before use.
	 */
	TwilioConnect phone;

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException unless the host activity implements
		// onHangupButtonClick.
		hangUpButtonClick = (onHangupButtonClick) activity;
		super.onAttach(activity);
	}

	private void registerPhonereciver() {
		// Unregistering first keeps an earlier receiver from staying registered if
		// onTwillioConnected fires more than once.
		if (localPhoneReceiver != null)
			unregisterPhoneReciver();

		localPhoneReceiver = new LocalPhoneReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				localPhoneReceiver, new IntentFilter("local_phne_reciver"));
	}

	private void unregisterPhoneReciver() {
		if (localPhoneReceiver == null)
			return;

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				localPhoneReceiver);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.voicecall_screen, container, false);
		// getArguments() must be non-null here; a missing key yields a null token or number that
		// is passed on unchanged.
		voicMailToken = getArguments().getString("voiceToken");
		number = getArguments().getString("phoneNumber");

		hangupBtn = (RelativeLayout) rootView.findViewById(R.id.hangupLyout);
		hangUpBtnDial = (RelativeLayout) rootView
				.findViewById(R.id.hangUpRelativeDial);
		muteBtnLayout = (RelativeLayout) rootView.findViewById(R.id.muteBtnLayout);
		
		
		openDialPadButton = (Button) rootView
				.findViewById(R.id.openDialPadButton);
		 
		 
		phone = SingleTonForPhone.getInstance(getActivity(), voicMailToken);

		ImageButton one = (ImageButton) rootView.findViewById(R.id.one);
		ImageButton two = (ImageButton) rootView.findViewById(R.id.two);
		ImageButton three = (ImageButton) rootView.findViewById(R.id.three);
		ImageButton four = (ImageButton) rootView.findViewById(R.id.four);
		ImageButton five = (ImageButton) rootView.findViewById(R.id.five);
		ImageButton six = (ImageButton) rootView.findViewById(R.id.six);
		ImageButton seven = (ImageButton) rootView.findViewById(R.id.seven);
		ImageButton eight = (ImageButton) rootView.findViewById(R.id.eight);
		ImageButton nine = (ImageButton) rootView.findViewById(R.id.nine);

		// All nine digit buttons share onClick, which forwards each button's tag as the digit.
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);
		six.setOnClickListener(this);
		seven.setOnClickListener(this);
		eight.setOnClickListener(this);
		nine.setOnClickListener(this);

		callTimerLayout = (RelativeLayout) rootView
				.findViewById(R.id.callTimerLayout);
		mainDialPadLayout = (RelativeLayout) rootView
				.findViewById(R.id.mainDialPadLayout);

		timerText = (TextView) rootView.findViewById(R.id.timerText);
		callDurationText = (TextView) rootView
				.findViewById(R.id.callDurationText);

		numberPadLayoutDuration = (RelativeLayout) rootView
				.findViewById(R.id.numberPadLayoutDuration);
		dialPadButtonLayout = (RelativeLayout) rootView
				.findViewById(R.id.dialPadButtonLayout);
		

		// This tap shows the keypad and hides the timer; dialPadButtonLayout and openDialPadButton
		// do the reverse.
		numberPadLayoutDuration.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mainDialPadLayout.setVisibility(View.VISIBLE);
				callTimerLayout.setVisibility(View.GONE);

			}
		});
		muteBtnLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				toggleMute();
			}
		});
		dialPadButtonLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mainDialPadLayout.setVisibility(View.GONE);
				callTimerLayout.setVisibility(View.VISIBLE);

			}
		});

		openDialPadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mainDialPadLayout.setVisibility(View.GONE);
				callTimerLayout.setVisibility(View.VISIBLE);

			}
		});

		// Both hang-up controls only disconnect; the host learns of the end through
		// onTwillioDisconnected.
		hangupBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				disconnectCall();

			}
		});
		hangUpBtnDial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				disconnectCall();
			}
		});
		
	 

		// Started after phone and number are assigned, because the worker reads both.
		initThread();

		return rootView;
	}

	private void toggleMute() {
		
		// The new state is chosen from what phone reports, not from a local flag, so the control
		// cannot drift from the call's real mute state.
		if(!phone.isMuted()) phone.setMuted();
		else phone.unMute();
		
		setMuteBg();
	}
	
	private void setMuteBg(){
		
		// The background is read back from phone after the change, so it shows the state that
		// actually took effect.
		if(phone.isMuted())muteBtnLayout.setBackgroundResource(R.drawable.mute_btn);
		else muteBtnLayout.setBackgroundResource(R.drawable.black_btn);
	}

	private void initThread() {

		runnable = new Runnable() {

			@Override
			public void run() {

				// wait until the Twilio device is ready, then place the call once
				while (true) {

					// isInterrupted checks the flag without clearing it, so an interrupt from
					// onDestroy ends the loop even before the device is ready.
					if (thread.isInterrupted())
						break;

					// Once the device is ready, connect is called a single time and the loop
					// exits, so each thread places at most one call.
					if (phone.isTwilioAndDeviceInitialised()) {
						phone.connect(number, timerText, callDurationText,
								VoicemailTwilioScreen.this);
						break;
					}

				}
			}
		};

		thread = new Thread(runnable);
		
		thread.start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupting stops a connect that is still pending. Clearing the callback stops
		// TwilioConnect from calling back into this destroyed fragment; a newer call screen's
		// callback stays.
		if (thread != null)
			thread.interrupt();
 
		unregisterPhoneReciver();
		if (phone != null && phone.getTwillioCallback() == this)
			phone.setTwillioCallback(null);
	}

	/**
	 * Notifies the host before disconnecting, and does neither when phone has not been obtained
	 * yet.
	 */
	public void hangUpMain() {
		if (phone != null) {
			hangUpButtonClick.onHangUp();
			disconnectCall();
		}
	}

	public void disconnectCall() {
		if (phone != null)
			phone.disconnect();
	}

	@Override
	public void onClick(View v) {
		// Each digit button needs a non-null tag; a button tagged "5" sends the string "5" to
		// listenButton.
		String digits = v.getTag().toString();
		phone.listenButton(digits);

	}

	/**
	 * It is called by TwilioConnect if it successfully created connection
	 * 
	 * */
	@Override
	public void onTwillioConnected() {

		// The mute receiver is live only between connect and disconnect, so mute broadcasts act
		// only on an active call.
		registerPhonereciver();
	}

	@Override
	public void onTwillioDisconnected() {
		unregisterPhoneReciver();
		if (hangUpButtonClick != null)
			hangUpButtonClick.onHangUp();
	}

	@Override
	public void onTwillioDeclined(final String message) {
		// Toast must run on the UI thread, so the message is posted there in case this callback
		// arrives on another thread.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
						.show();

			}
		});

	}

	private class LocalPhoneReceiver extends BroadcastReceiver {
		private static final String TAG = "LocalPhoneReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {

			CustomLogs.d(TAG, "-------------- LocalPhoneReceiver ");
			
			// setMuted is used rather than a toggle, so repeated broadcasts leave the call muted
			// instead of flipping it back.
			if (phone.isTwilioAndDeviceInitialised()){
				phone.setMuted();
				setMuteBg();
			}
 
		}

	}

	private Handler myHandler = new Handler();

	private Runnable updateTimerMethod = new Runnable() {
		public void run() {
			timeInMillies = SystemClock.uptimeMillis() - startTime;
			finalTime = timeSwap + timeInMillies;

			int seconds = (int) (finalTime / 1000);
			int minutes = seconds / 60;
			int hours = minutes / 60;
			seconds = seconds % 60;
			minutes = minutes % 60;

			timerText.setText("" + hours + ":" + minutes + ":"
					+ String.format("%02d", seconds));

		 
			myHandler.postDelayed(this, 0);
		}

	};
}
