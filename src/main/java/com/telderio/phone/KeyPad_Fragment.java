/*
 * Shows a dial pad that builds a number in an EditText and then starts a call with it. The digit,
 * star and hash keys append to the text, a long press on zero appends '+', and the delete key
 * drops the last character. The call key first checks that there is text, then checks the number
 * with libphonenumber, then reads the stored dial-out choice. One value sends the number to the
 * host activity through OnCallbuttonClicked when the device is online; any other value places a
 * phone call through call(). The host activity must implement OnCallbuttonClicked, because
 * onAttach casts it.
 */
package com.telderio.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telderio.R;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.Utils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class KeyPad_Fragment extends Fragment implements View.OnClickListener{


	private EditText mainEditBox;
	private ImageButton oneBtn;
	private ImageButton twoBtn;
	private ImageButton threeBtn;
	private ImageButton fourBtn;
	private ImageButton fiveBtn;
	private ImageButton sixBtn;
	private ImageButton sevenBtn;
	private ImageButton eightBtn;
	private ImageButton nineBtn;
	private ImageButton zeroBtn;
	private ImageButton deleteBtn;
	private ImageButton callBtn;
	private ImageButton starBtn;
	private ImageButton hashBtn;
	
	String voicMailToken;

	
	OnCallbuttonClicked mOnCallbuttonClicked;
	// Container Activity must implement this interface
	public interface OnCallbuttonClicked {
		public void onCall(String dialNumber);
		
	}

	@Override
	public void onAttach(Activity activity) {
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		mOnCallbuttonClicked = (OnCallbuttonClicked) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.keypad_fragment, container, false);

		mainEditBox = (EditText)view.findViewById(R.id.digits);
		oneBtn = (ImageButton)view.findViewById(R.id.one);
		twoBtn = (ImageButton)view.findViewById(R.id.two);
		threeBtn = (ImageButton)view.findViewById(R.id.three);
		fourBtn = (ImageButton)view.findViewById(R.id.four);
		fiveBtn= (ImageButton)view.findViewById(R.id.five);
		sixBtn= (ImageButton)view.findViewById(R.id.six);
		sevenBtn= (ImageButton)view.findViewById(R.id.seven);
		eightBtn= (ImageButton)view.findViewById(R.id.eight);
		nineBtn= (ImageButton)view.findViewById(R.id.nine);
		zeroBtn = (ImageButton)view.findViewById(R.id.zero);
		deleteBtn = (ImageButton)view.findViewById(R.id.dltBtn);
		callBtn = (ImageButton)view.findViewById(R.id.call);
		starBtn = (ImageButton)view.findViewById(R.id.star);
		hashBtn=(ImageButton)view.findViewById(R.id.pound);
		
		
		zeroBtn.setOnLongClickListener(new View.OnLongClickListener() {
            
	         @Override
	         public boolean onLongClick(View v) {
	        	 // Returning true consumes the long press, so the click handler does not also
	        	 // append a 0.
	        	 String editStr = mainEditBox.getText().toString();
	             mainEditBox.setText(editStr.concat("+"));
	             return true;
	         }

	     });
		
		
		oneBtn.setOnClickListener(this);
		twoBtn.setOnClickListener(this);
		threeBtn.setOnClickListener(this);
		fourBtn.setOnClickListener(this);
		fiveBtn.setOnClickListener(this);
		sixBtn.setOnClickListener(this);
		sevenBtn.setOnClickListener(this);
		eightBtn.setOnClickListener(this);
		nineBtn.setOnClickListener(this);
		zeroBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		callBtn.setOnClickListener(this);
		starBtn.setOnClickListener(this);
		hashBtn.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView tv=(TextView) getActivity().findViewById(R.id.HeaderName);
		tv.setText("Keypad");

		Button editBtn=(Button) getActivity().findViewById(R.id.imageEditButton1);
		Button doneBtn=(Button) getActivity().findViewById(R.id.imageDoneButton1);
		
		// This screen has no edit mode, so it hides the same header buttons that
		// Favourite_Fragment shows.
		editBtn.setVisibility(View.GONE);
		doneBtn.setVisibility(View.GONE);
		
	}
	
	@Override
	public void onClick(View v) {
		// The text is read once before the branch, and each key replaces the whole text with that
		// value plus one character, whatever the cursor position.
		String editStr = mainEditBox.getText().toString();
		int length;
		int id = v.getId();
		if (id == R.id.one) {
			mainEditBox.setText(editStr.concat("1"));
		} else if (id == R.id.two) {
			mainEditBox.setText(editStr.concat("2"));
		} else if (id == R.id.three) {
			mainEditBox.setText(editStr.concat("3"));
		} else if (id == R.id.four) {
			mainEditBox.setText(editStr.concat("4"));
		} else if (id == R.id.five) {
			mainEditBox.setText(editStr.concat("5"));
		} else if (id == R.id.six) {
			mainEditBox.setText(editStr.concat("6"));
		} else if (id == R.id.seven) {
			mainEditBox.setText(editStr.concat("7"));
		} else if (id == R.id.eight) {
			mainEditBox.setText(editStr.concat("8"));
		} else if (id == R.id.nine) {
			mainEditBox.setText(editStr.concat("9"));
		} else if (id == R.id.zero) {
			mainEditBox.setText(editStr.concat("0"));
		} else if (id == R.id.star) {
			mainEditBox.setText(editStr.concat("*"));
		} else if (id == R.id.pound) {
			mainEditBox.setText(editStr.concat("#"));
		} else if (id == R.id.dltBtn) {
			length = editStr.length();
			// An empty box is left alone, which keeps substring from getting an end of -1.
			if (length != 0)
				mainEditBox.setText(editStr.substring(0, length - 1));
		} else if (id == R.id.call) {
			if(mainEditBox.getText().toString().length()>0){
				
				// The choice is read on every press of the call key, so a changed setting applies
				// to the next call. An unset key counts as the default, which takes the phone-call
				// path.
				SharedPreferences sp_UserInfo =getActivity().getSharedPreferences("USER_DETAIL",Activity.MODE_MULTI_PROCESS);
				String str_diaOut=sp_UserInfo.getString("DIAL_OUT","Use my Phone");	
			
				// Validation runs before the route is chosen, so an invalid number reaches neither
				// path.
				if(isValidPhoneNumber(mainEditBox.getText().toString())){
					if(str_diaOut.equalsIgnoreCase("Use Northwind")){ 
						// When ConnectionDetector reports no connection, the number is not passed
						// on and the user gets a prompt about Wi-Fi settings instead.
						if (ConnectionDetector
									.isConnectingToInternet((getActivity()))) {
							mOnCallbuttonClicked.onCall(mainEditBox.getText().toString());
													} else {
							Utils.alertForWIFISettings(
									getString(R.string.alert_WIFIdisabled_title),
									getString(R.string.alert_WIFIdisabled_msg),
									getActivity());
						}
					}else{
						call();
					}
				}else{
					Utils.alertDialog("Please make sure you have entered correct Number", getActivity());
				}
			}else{
				Toast.makeText(getActivity(), "Please Enter Number to Call", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	private void call(){
		Uri number = Uri.parse("tel:"+mainEditBox.getText().toString());
		Intent callIntent = new Intent(Intent.ACTION_CALL, number); 
        try {
            startActivity(callIntent);
        } catch (SecurityException e) {
            // Without the permission, open the dialer with the number filled in instead.
            startActivity(new Intent(Intent.ACTION_DIAL, number));
        }
	}
	
	private boolean isValidPhoneNumber(String phoneNumber){
		boolean isValid = false;
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		String isoCode = "US";//default region
		Phonenumber.PhoneNumber phoneNumberProto = null;
		try {
			// A number without a leading '+' is read as a US number; one with '+' and a country
			// code is read by that code.
			phoneNumberProto = phoneUtil.parse(phoneNumber, isoCode);

			String nationalFormat = phoneUtil.format(phoneNumberProto,PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
			PhoneNumberUtil.normalizeDigitsOnly(nationalFormat);
			// Only isValidNumber decides the result. Text that cannot be parsed at all, such as a
			// lone '#', lands in the catch and returns false.
			if (phoneUtil.isValidNumber(phoneNumberProto)) {
				isValid = true;
			}
		} catch (NumberParseException e) {
			e.printStackTrace();
		}
		return isValid;
	}

}
