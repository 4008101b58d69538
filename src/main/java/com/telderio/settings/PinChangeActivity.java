/*
 * Hosts the PIN reset flow in a single frame and reacts to callbacks from its fragments. onCreate
 * flags the PIN screen as running in AppPINController and reads whether a temporary PIN must be
 * replaced. On a fresh start it also adds a PinResetFragment. Later callbacks either push a new
 * reset fragment onto the back stack or pop entries, and pinChanged clears the temporary-PIN flag
 * and closes. onDestroy lowers the running flag again.
 */
package com.telderio.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telderio.CustomFragmentActivity;
import com.telderio.R;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.ui.managers.VSTPopupLauncher;

/**
 * Screen for changing the app PIN. It shows the PinResetFragment to put in
 * a new pin, replacing the frame content again once the security question
 * has been answered.
 */
public class PinChangeActivity extends CustomFragmentActivity
		implements PinChangeSecretQuestion.OnPinSecurityAnswerComplete,
		PinResetFragment.OnPinChangeSuccessfully {

	private static final String TAG = PinChangeActivity.class.getSimpleName();
	public static final String QUESTION_SECURITY = "security_question";
	private FragmentTransaction mFragmentTransaction;
	private FrameLayout mFrameForSecurityQuestion;
	private PinResetFragment mPinResetFragment;
	private boolean changePINAfterLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VSTLogger.d(TAG, "::onCreate()");
		// Raised here and lowered in onDestroy, so it spans the activity's whole life.
		AppPINController.get().setPINActivityRunning(true);

		// Must run before setContentView; Android rejects window feature requests once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.change_pin);
		
		changePINAfterLogin = false;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getBoolean returns false when the extra is missing, so only callers that set it get
			// the forced-change mode.
			changePINAfterLogin = bundle.getBoolean("CHANGE_PIN_AFTER_LOGIN");
		}
		if (changePINAfterLogin) {
			VSTPopupLauncher.get().showPopup(
					"VST",
					"You have a temporary PIN.\nPlease set a permanent PIN.",null,
					"OK", null);
			
			VSTLogger.i(TAG, "::onCreate() Showing pop for temporary PIN.");
		}

		final TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(getResources().getString(R.string.pin_security_change_pin));

		mFrameForSecurityQuestion = (FrameLayout) findViewById(R.id.pin_security_question_frame);

		// After recreation the fragment manager restores the fragment already in the frame, so
		// adding another here would stack a duplicate.
		if (savedInstanceState != null) return;
		mPinResetFragment = new PinResetFragment();
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		mFragmentTransaction.add(R.id.pin_security_question_frame, mPinResetFragment);
		mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
	}

	@Override
	public void onPinSecurityAnswered() {
		VSTLogger.d(TAG, "::onPinSecurityAnswered()");
		mPinResetFragment = new PinResetFragment();
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Replaces whatever the frame holds and records the swap on the back stack under the
		// fragment's class name, so Back returns to the previous fragment.
		mFragmentTransaction.replace(mFrameForSecurityQuestion.getId(), mPinResetFragment);
		mFragmentTransaction.addToBackStack(mPinResetFragment.getClass().getSimpleName());
		mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Forwards key releases to the reset fragment when it is the one in the frame; either way,
		// the activity's own onKeyUp result is returned.
		Fragment fragment = getSupportFragmentManager().findFragmentById(mFrameForSecurityQuestion.getId());
		if (fragment != null) {
			String fragmentNameString = fragment.getClass().getSimpleName();
			if (fragmentNameString.equalsIgnoreCase("PinResetFragment")) {

				if (((PinResetFragment) fragment).onKeyUp(keyCode, event))
					return super.onKeyUp(keyCode, event);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Marks the temporary PIN as replaced in StartupMgr, then closes the screen.
	 */
	public void pinChanged() {
		VSTLogger.d(TAG, "::pinChanged()");
		StartupMgr.get().setTmpPIN(false);
		finish();
	}

	@Override
	public void onPinChanged() {
		VSTLogger.d(TAG, "::onPinChanged()");
		// Pops every back stack entry down to and including the one named after
		// PinChangeSecretQuestion; if no entry has that name, nothing is popped.
		getSupportFragmentManager().popBackStackImmediate(PinChangeSecretQuestion.class.getSimpleName(),
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	public void onBackPressed() {
		// In forced-change mode Back is swallowed, so the screen can only be left by finishing,
		// for example through pinChanged.
		if(!changePINAfterLogin){
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VSTLogger.d(TAG, "::onDestroy()");
		AppPINController.get().setPINActivityRunning(false);
	}

}
