/*
 * Composes and sends a new secure text. Recipients are picked as chips in a picker widget that is
 * fed by a debounced directory search. The body, subject, attachment, priority, schedule and
 * location come from the view and from a companion attachments panel. On send, the picked contacts
 * are rebuilt into nameStaffIdMap and reduced to one recipient string: either a single id (plain,
 * or with an email:, sms: or group: prefix) or a multi: list joined with pipes. A background
 * thread posts the JSON message, or when offline builds a local response, and hands the result to
 * the main-thread handler, which stores the messages and opens the chat screen. These paths share
 * fields (STAFF_ID, nameStaffIdMap, the file lists, priority, location), so setSecureTextContact
 * must run before the recipient string is built, and initView must bind the views before anything
 * else touches them.
 */
package com.telderio.securetext;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONHelper;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.ADialog;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.customview.VoceraEditText;
import com.telderio.ui.helpers.DUser;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.managers.UserPresenceHelper;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.ui.securetextcontacts.AddRecipientsActivity;
import com.telderio.ui.securetextcontacts.ComposeTextAdapter;
import com.telderio.ui.securetextcontacts.ComposeTextController;
import com.telderio.ui.securetextcontacts.IComposeMessage;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.UtilityClass;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextAttachments;
import com.telderio.wrapper.SecureTextByteArray;
import com.telderio.wrapper.SecureTextContacts;
import com.telderio.wrapper.StaffGroupMember;
import com.telderio.wrapper.UserContactDetail;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.map.util.ISO8601Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the footer icons and the send button, as the text watcher of
 * the recipient search field, and as the IComposeMessage receiver to which the compose controller
 * delivers search results through proccessData.
 */
public class NewSecureTextsChatFragment extends Fragment implements OnClickListener, TextWatcher, IComposeMessage {

	private static final String TAG = "NewSecureTextsChatFragment";
	/**
	 * Adapter over the latest search results; it is replaced on every proccessData call and
	 * emptied before each debounced search runs.
	 */
	private ComposeTextAdapter adapter;
	private JSONParse parser;
	private Button btn_send;
	private VoceraEditText editMessageText;
	private VoceraEditText etSubject;
	private ImageView imgvw_show_contacts;
	private ImageView imgvw_attachement;
	private ImageView imgvw_priority;
	private ImageView imgvw_clock;
	private ImageView imgvw_location;
	private ImageView imgvw_chat;
	private JSONHelper helper;
	private ToggleButton toggleButton;
	private FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	/**
	 * Priority sent with the message as a string; "0" leaves the priority icon unselected and any
	 * other value selects it. A forwarded message may overwrite it from FW_MESSAGE_PRIORITY.
	 */
	public String priority = "0";
	/**
	 * Request code for the recipients screen; onActivityResult also compares the returned result
	 * code against this same value.
	 */
	public static final int CONTACT_REQUESTCODE = 2;
	/**
	 * Scheduled delivery time as handed over by the panel; null or empty means send now, and only
	 * a non-empty value adds the scheduled key.
	 */
	private String scheduledDeliverdDatetime;
	/**
	 * Location kept as decimal strings; an empty latitude means no location metadata is sent. Both
	 * values are cleared after a send that produced a response.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Sender of a forwarded message, taken from FW_FROM; when non-empty it goes into the metadata
	 * as forwardedFrom.
	 */
	private String fwdFrom;
	/**
	 * Text last inserted by setQuickMSG; the body watcher keeps the chat icon selected only while
	 * the trimmed body equals it.
	 */
	private String quickMessage;
	private ADialog dlg;
	/**
	 * RULES preferences, read once in onCreateView for the default expiration.
	 */
	private SharedPreferences saveRulesPreferance;

	/**
	 * Whether the screen was opened to start a chat from a record; read from the extras and used
	 * when naming existing participants.
	 */
	private boolean newChatFromRecord;
	public  ListView secureContactListView;
	/**
	 * Contacts behind the current result list, index for index, so a list position picks the right
	 * entry in the click listeners; the list may end with a limit entry.
	 */
	private List<SecureTextContacts>  secureContactsSearch = new ArrayList<SecureTextContacts>();
	private List<SecureTextContacts> secureContacts = new ArrayList<SecureTextContacts>();
	/**
	 * Last contact chosen from the result list; without_docBeatUser reads the id from this field,
	 * not from its own arguments.
	 */
	private SecureTextContacts secureTextContacts;

	private DBHelper database;
	/**
	 * Marker that postExecute compares case-insensitively with a contact's docBeat flag; parseData
	 * sets "Yes", which matches.
	 */
	private static final String docBeat_User = "YES";
	/**
	 * Flag value given to the organisation-group contacts built in fetchOrganizationGroup.
	 */
	private static final String New_User = "New_User";

	/**
	 * Current recipient id. It is set from the STAFF_ID extra, by list clicks, and by
	 * setSecureTextContact, which leaves it holding the last picked contact's id (with group: for
	 * groups). isUserPresentinContact compares picked contacts against it.
	 */
	private String STAFF_ID;
	/**
	 * Maps a recipient id (plain, or prefixed email:, sms: or group:) to its upper-cased display
	 * name. setSecureTextContact clears and refills it, and the first name stored for an id is the
	 * one kept.
	 */
	private Map<String, String> nameStaffIdMap = new HashMap<String, String>();
	/**
	 * Local path of the attached image. A non-empty list is what hasImageAttachment reports, and
	 * the list is passed on to the chat screen.
	 */
	public ArrayList<String> localFileList = new ArrayList<String>();
	/**
	 * Server file names sent as the attachments array. An upload keeps one entry, a forwarded
	 * message may supply several, and the handler may add the name the server returned.
	 */
	public ArrayList<String> serverFileList = new ArrayList<String>();
	/**
	 * Image bytes, one entry per upload; only a DELETE operation clears it.
	 */
	private ArrayList<SecureTextByteArray> secureByteImage = new ArrayList<SecureTextByteArray>();
	private LinearLayout moreFooterIconsLayout;
	private ImageView btnShowFooterMoreIcons;
	private ImageView btnHideFooterMoreIcons;
	private OnClickListener showHideFooterMoreIconsListener;
	/**
	 * Host activity seen through INewMessage; onAttach sets it with a cast, so the host must
	 * implement that interface.
	 */
	public INewMessage newMessageInterface;
	/**
	 * Search field of the picker widget. Typing here drives the debounced contact search, and the
	 * Done action adds a typed address or number.
	 */
	public EditText edit_To;
	/**
	 * Runs directory loading and searches, and calls back proccessData with the results.
	 */
	private ComposeTextController controller;
	private UserColorController colorController;
	private TextView tvSearchContacts;
	private UserPresenceHelper userHelper;
	/**
	 * Expiration value as a string: RULES defaultNetworkExpiration, or "604800" when that key is
	 * absent. priorityExpirationMessage overwrites it, and offline sends attach it unless it is
	 * "0".
	 */
	private String expirationSpan;
	private SharedPreferences userDetailPrefs;
	/**
	 * Receiver name from the extras, starting as empty. It becomes a participant's name when a
	 * chat from a record brings a participant whose first and last names are empty.
	 * sendNewMsgBtnClicked declares a local variable with the same name.
	 */
	private String receiverName;
	private UserPickerWidget userPickerWidget;
	private int USER_LOADER = 7571764;

	/**
	 * Counts only the local file list. Attachments that came with a forwarded message fill
	 * serverFileList alone, so they do not satisfy this check.
	 */
	public boolean hasImageAttachment()
	{
		if(localFileList.size()<=0)
		{
			return false;
		}
		else
		{
			return true;
		}

	}
	
	/**
	 * Builds the view and then fills it from the launching intent. The order matters: initView
	 * binds the widgets that the forward block writes to, and database is set before
	 * fetchOrganizationGroup reads it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		receiverName = "";
		
		userHelper= UserPresenceHelper.get();
		// The controller needs the host as a VSTFragmentActivity and this fragment as its
		// IComposeMessage callback; the directory loader starts at once.
		controller = new ComposeTextController((VSTFragmentActivity) getActivity(), this);
		controller.startDirectoryContextLoader();

		colorController= UserColorController.get(getActivity());

		View rootView = inflater.inflate(R.layout.new_secure_chat, container, false);


        // MODE_MULTI_PROCESS makes Android re-check the preference file on disk when these
        // preferences are fetched, even if this process has already loaded them.
        userDetailPrefs = UtilityClass.getAppContext().getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS);
		saveRulesPreferance = UtilityClass.getAppContext().getSharedPreferences("RULES", Context.MODE_MULTI_PROCESS);

		tvSearchContacts = (TextView) rootView.findViewById(R.id.new_st_fragment_search_contacts_id);

		// Default expiration: the stored rule when present, otherwise the fixed "604800" string.
		if(saveRulesPreferance.contains("defaultNetworkExpiration")){
			expirationSpan = saveRulesPreferance.getString("defaultNetworkExpiration", "");
		}else{
			expirationSpan = "604800";
		}
        // Keeps this fragment instance across configuration changes, so recipients, priority and
        // file lists survive a rotation.
        setRetainInstance(true);
        initView(rootView);
        // Forwarding: the message text is trimmed into the body, and the optional attachment list,
        // priority and coordinates are copied over.
        if (getActivity().getIntent().hasExtra("FW_MESSAGE")) {
        	String fwMessage = getActivity().getIntent().getStringExtra("FW_MESSAGE");
        	String fwdFrom = getActivity().getIntent().getStringExtra("FW_FROM");
        	editMessageText.setText(fwMessage.trim());
        	this.fwdFrom = fwdFrom;
        	// The forwarded list replaces serverFileList outright. The icon shows as selected only
        	// if the first name is non-blank. Because setClickable(false) runs after initView set
        	// the listener, the icon itself stops reacting to taps.
        	if(getActivity().getIntent().hasExtra("FW_MESSAGE_ATTACHMENT")){
        		serverFileList = getActivity().getIntent().getStringArrayListExtra("FW_MESSAGE_ATTACHMENT");
        		if(serverFileList.size() > 0 && serverFileList.get(0).trim().length() > 0 ){
        			imgvw_attachement.setSelected(true);
            	}else{
            		imgvw_attachement.setSelected(false);
            	}
        		imgvw_attachement.setClickable(false);
        		imgvw_attachement.setFocusable(false);
        	} 
        	// A forwarded priority, longitude and latitude, when present, replace the defaults, so
        	// they go out with the new message.
        	if(getActivity().getIntent().hasExtra("FW_MESSAGE_PRIORITY")){
        		String forwardMSGPriority = getActivity().getIntent().getStringExtra("FW_MESSAGE_PRIORITY");
        		priority = forwardMSGPriority;
        	}
        	if(getActivity().getIntent().hasExtra("FW_MESSAGE_LONGITUDE")){
        		String forwardMSGLongitude = getActivity().getIntent().getStringExtra("FW_MESSAGE_LONGITUDE");
        		longitude = forwardMSGLongitude;
        	}
        	if(getActivity().getIntent().hasExtra("FW_MESSAGE_LATITUDE")){
        		String forwardMSGLatitude = getActivity().getIntent().getStringExtra("FW_MESSAGE_LATITUDE");
        		latitude = forwardMSGLatitude;
            }
        }
        // On the keyboard's Done action, the typed text is checked as an address or number and
        // added as a picked recipient when valid; the result list is hidden either way. Returning
        // false lets the default Done handling run as well.
        edit_To.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {

				    String contactInfo = edit_To.getText().toString();

                    checkEmailPhoneNumberValid(contactInfo);

                    secureContactListView.setVisibility(View.GONE);

				}
				return false;
			}
		});
        database = DBHelper.getDatabaseObj();

        
		fetchOrganizationGroup();
		
		// Extras are read again for three cases: a chat from a record, a preset recipient id, and
		// contacts picked before this screen opened.
		Bundle extrasBundle = getActivity().getIntent().getExtras();

		if (extrasBundle != null) {

            receiverName = extrasBundle.getString("RECEIVER_NAME");
		
			newChatFromRecord = extrasBundle.getBoolean("NEW_CHAT_FROM_RECORD");
			
			// STAFF_ID is seeded from the extras only when CONTACT_DETAILS is "TRUE", in any case;
			// isUserPresentinContact later matches picked contacts against it.
			String contactDetails = extrasBundle.getString("CONTACT_DETAILS");
			if(contactDetails != null && contactDetails.equalsIgnoreCase("TRUE"))
			{
				STAFF_ID = extrasBundle.getString("STAFF_ID");
			}
			
			// The first contact already in the shared picked list is shown as a chip after 2000
			// ms. It is added with addToPickedContactsList false, so only the widget receives it
			// and the shared list is not toggled.
			Vector<SecureTextContacts> solarContacts = VSTDataTransporter.get().getPickedContacts();
			if(solarContacts != null && solarContacts.size() > 0 ){
				final SecureTextContacts secureTextContacts = solarContacts.elementAt(0);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				  @Override
				  public void run() {
				     addContacts(secureTextContacts, null, false);
				  }
				}, 2000);
			}
		}

		// Both checks cast the host to NewSecureTextMessageActivity. When editing a subject or
		// starting a chat from a record, the existing participants are placed in the picker.
		if(((NewSecureTextMessageActivity)getActivity()).isEditSubject() ||
				((NewSecureTextMessageActivity)getActivity()).isNewChatFromRecord()){
            addExistingParticipantsIInASP();
        }
		
		return rootView;
	}

	/**
	 * Uses one of two sources: the edit-mode members if there are any, skipping the device user;
	 * otherwise the stored participant ids, each resolved as a group or a person. Ids whose
	 * details cannot be found are skipped.
	 */
	private void addExistingParticipantsIInASP() {
		// Inserts the existing users and assigns them to the user widget.

		List<StaffGroupMember> editModeUsers = VSTDataTransporter.get().getEditModeUsers();

		if(editModeUsers!=null && editModeUsers.size()>0){
			// The device user id starts empty, so if no device user is stored, the length check
			// below adds no edit-mode members at all.
			String deviceUserId = "";
			DUser dUser = new VSTPrefMgr().getDeviceUser(getActivity());
			if (dUser != null) {
				deviceUserId = dUser.getId();
			}
			for(StaffGroupMember staffGroupMember: editModeUsers){
				if(deviceUserId.length() > 0 && !deviceUserId.equals(staffGroupMember.getId())){
					addExistingContact(staffGroupMember.getFirstName(), staffGroupMember.getLastName(),staffGroupMember.getId());
				}

			}
		}else {
			// Each id is classified by its general response; processGroup fetches that response
			// again to read the group name.
			List<String> participantsIds = VSTDataTransporter.get().getParticipantsIDsASPScreen();
			if (participantsIds != null){
				for (String contactID : participantsIds ) {
					SearchResponseGeneral searchResponseGeneral=userHelper.getGeneralresponse(contactID);
					boolean isGroup=VSTDataTransporter.get().isGroup("", searchResponseGeneral);
					if(isGroup)
					{
						processGroup(contactID);
					}else
					{
						processContact(contactID);
					}
				}
	
			}
		}
	}

	/**
	 * A group carries one name, so it goes in as the first name with an empty last name: a group
	 * named "Ward" gives the chip name "Ward " with a trailing space.
	 */
	private void processGroup(String contactID) {
		SearchResponseGeneral searchResponseGeneral=userHelper.getGeneralresponse(contactID);
		if (searchResponseGeneral != null) {
			addExistingContact(searchResponseGeneral.getName(), "",contactID);

		}	
	}

	/**
	 * Person ids are resolved through the presence helper's contact details; nothing is added when
	 * it returns none.
	 */
	private void processContact(String contactID) {
		UserContactDetail userContactDetail=UserPresenceHelper.get().getUserDetails(contactID);
		if (userContactDetail != null) {
			addExistingContact(userContactDetail.getFirstName(), userContactDetail.getLastName(),contactID);

		}
	}

	/**
	 * Names are joined with one space, so "Ann" and "Lee" give "Ann Lee". In a chat from a record,
	 * a participant whose first and last names are both empty strings takes receiverName instead,
	 * as long as receiverName is not empty.
	 */
	private void addExistingContact(String firstName, String lastName, String contactID) {

		final SecureTextContacts secureTextContacts = new SecureTextContacts();
		
		if(newChatFromRecord && firstName != null && lastName != null && firstName.isEmpty()&& lastName.isEmpty()&& !receiverName.isEmpty()){
			secureTextContacts.setName(receiverName);
		}else{
			secureTextContacts.setName(firstName + " " + lastName);	
		}
		secureTextContacts.setId(contactID);
		// canAddExisting is raised only around this single call and lowered right after it, so
		// later chip additions run with the flag off.
		VSTDataTransporter.get().setCanAddExisting(true);
		addContacts(secureTextContacts, null, false);
        VSTDataTransporter.get().setCanAddExisting(false);


	}

	protected void checkEmailPhoneNumberValid(String contactInfo ) {

        String dataToCheck = isEmailPhoneNumber(contactInfo);

        if (dataToCheck != null){

            if(dataToCheck.startsWith("email"))
            {
               String emailAddress = dataToCheck.substring(dataToCheck.indexOf(":") + 1, dataToCheck.length() );

               addContacts(emailAddress,dataToCheck ,null,null, true);
            }else if(dataToCheck.startsWith("sms"))
            {
                String number = dataToCheck.substring(dataToCheck.indexOf(":") + 1, dataToCheck.length() );
                addContacts(number,dataToCheck ,null,null, true);
            }

        }

    }

    /**
     * Returns "sms:<national number>", "email:<text>" or null. Text that parses as a number is
     * tried only as a phone number, never as an email.
     */
    public static String isEmailPhoneNumber(String contactInfo) {

        String returnData = null;

        if (isNumeric(contactInfo)) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // Parsed with US as the default region and reduced to the national number.
                // "+14155550123" and "4155550123" both yield 4155550123 and become
                // "sms:4155550123", while "12345" has five digits and gives null.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(contactInfo, "US");
                returnData = String.valueOf(phoneNumber.getNationalNumber());
                if (returnData.matches("[0-9]+") && returnData.length() >= 10) {
                    returnData = "sms" + ":" + returnData;
                }else {
                    returnData = null;
                }
            } catch (NumberParseException e) {
                returnData = null;
            }
        }else if(VSTDataTransporter.get().isValidEmailAddress(contactInfo)){
            returnData = "email" + ":" + contactInfo;
        }

        return returnData;
    }

    /**
     * True for anything Double.parseDouble accepts, so "12.5", "-3" and "1e3" count as numeric
     * while "(415) 555-0123" does not. A null argument throws NullPointerException instead of
     * returning false.
     */
    public static boolean isNumeric(String str) {
        try {
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

	/**
	 * Reads the organisation groups from the database and builds a group contact for each one,
	 * with a generated avatar path under BASE_URL.
	 */
	private void fetchOrganizationGroup()
	{
		List<OrganizationalGroup> organizationGroupList =  database.getOrganizationGroup();
		for(int i=0; i < organizationGroupList .size(); i++)
		{
			OrganizationalGroup group = organizationGroupList.get(i);
			SecureTextContacts contacts = new SecureTextContacts();
			contacts.setName(group.getGroupName()+"");
			contacts.setTo("group");
			contacts.setType("GROUP");
			contacts.setDocBeatUser(New_User);
			String[] groupNames = group.getGroupName().split(" ");
			String imgUrl ="";
			if(groupNames.length == 2){
				imgUrl = "/m/img/gen/profile-user-"+
			    (groupNames[0].length()>0?(groupNames[0].charAt(0)+"").toUpperCase(Locale.US):"") +
			    (groupNames[1].length()>0?(groupNames[1].charAt(0)+"").toUpperCase(Locale.US):"") +"-group@2x.png";
			}else{
				imgUrl = "/m/img/gen/profile-user-"+
						(groupNames[0].length()>0?(groupNames[0].charAt(0)+"").toUpperCase(Locale.US):"")+"-group@2x.png";
			}
			
			imgUrl = JSONServiceURL.BASE_URL+imgUrl;
			contacts.setImageURL(imgUrl);
			contacts.setId(group.getGroupId());
			contacts.setGroup(group.getGroupName());
		}

	}

	/**
	 * Returns an empty string until initView has bound the subject field.
	 */
	public String getSubject(){
		if(etSubject != null){
			return etSubject.getText().toString();
		}else{
			return "";
		}
	}

	/**
	 * Enables the host's save button, and only in edit-subject mode. Both the subject watcher and
	 * the recipient watcher call it, so data is whichever text just changed. Saving is allowed if
	 * participants were added, if the subject differs, or if the text without a trailing comma is
	 * a valid email or phone number.
	 */
	public void updateSaveButton(String data){
		

		FragmentActivity activity = getActivity();
		
		if(activity instanceof NewSecureTextMessageActivity){

			NewSecureTextMessageActivity activity2 = (NewSecureTextMessageActivity) activity;
			
			if(activity2.isEditSubject()){
				
				boolean subjectChanged = false;
				boolean isContactsAdded = false;
				boolean updateSendBtnState = false;
				
				if(VSTDataTransporter.get().isNewParticipansAdded() || VSTHelper.get().isSubjectChanged(etSubject.getText().toString())){
					subjectChanged = true;
				}
				
				String name = new String(data);
				
				if(isComma(data))
				{
					userPickerWidget.checkForEmailAndPhone();
					name  = removeComma(name) ;
				}
				
				if(VSTDataTransporter.get().isValidEmailAddress(name) || VSTDataTransporter.get().isValidPhoneNumber(name)){
					isContactsAdded = true;
				}

				if(subjectChanged || isContactsAdded){
					
					updateSendBtnState = true;
				}
				
				activity2.updateSaveButton(updateSendBtnState);
			}
		}
		
	}
	
	public void checkForEmailAndPhone(){
		userPickerWidget.checkForEmailAndPhone();
	}

    /**
     * Drops only one comma, and only from the very last position: "a," becomes "a" and "a,,"
     * becomes "a,". The value must not be empty.
     */
    private String removeComma(String value){
        String string = value ;
        int lastIndex =  string.length() - 1 ;
        char lastChar = Character.valueOf(string.charAt(lastIndex));
        if(lastChar == ','){
            string = string .substring(0, lastIndex);
        }
        return string;
    }

    public boolean isSubjectOnFocuse(){
        return etSubject.hasFocus();
    }

	/**
	 * Binds all views and wires their listeners; it reads the host only for its edit-subject flag.
	 * The focus and text listeners below expect the attachments panel to be registered under its
	 * tag.
	 */
	private void initView(View rootView) {
		 etSubject = (VoceraEditText) rootView.findViewById(R.id.new_secure_chat_subject_et_id);
		VSTHelper.get().disableSuggestionsForSamsungAndNougat(etSubject);
         // Every edit of the subject re-evaluates the edit-mode save button.
         etSubject.addTextChangedListener(new TextWatcher() {
             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
                 updateSaveButton(s.toString());
             }

             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

             }

             @Override
             public void afterTextChanged(Editable s) {

             }
         });

		// The picker widget owns the search field. This fragment is the widget's owner and the
		// field's text watcher, and the field takes focus first.
		userPickerWidget = (UserPickerWidget) rootView
				.findViewById(R.id.new_secure_chat_user_picker_widget);
		userPickerWidget.setFragment(this);
		edit_To = userPickerWidget.getSearchEditText();
		edit_To.requestFocus();
		edit_To.addTextChangedListener(this);

		editMessageText = (VoceraEditText) rootView.findViewById(R.id.editMessageText);
		VSTHelper.get().disableSuggestionsForSamsungAndNougat(editMessageText);
		secureContactListView = (ListView)rootView.findViewById(R.id.listSecureContact);
		imgvw_show_contacts = (ImageView) rootView.findViewById(R.id.imgvw_show_contacts);
		imgvw_show_contacts.setOnClickListener(this);
		
		imgvw_attachement = (ImageView) rootView.findViewById(R.id.imgvw_attachement);
		imgvw_priority = (ImageView) rootView.findViewById(R.id.imgvw_priority);
		imgvw_clock = (ImageView) rootView.findViewById(R.id.imgvw_clock);
		imgvw_location = (ImageView) rootView.findViewById(R.id.imgvw_location);
		imgvw_chat = (ImageView) rootView.findViewById(R.id.imgvw_chat);
		RelativeLayout footer = (RelativeLayout) rootView.findViewById(R.id.footer);

		FragmentActivity activity2 = getActivity();
		
		// In edit-subject mode, the footer with the send and option icons is hidden, and the
		// subject is prefilled from the chat screen's stored subject.
		if(activity2 != null && activity2 instanceof NewSecureTextMessageActivity){
			boolean editSubject  = ((NewSecureTextMessageActivity)activity2).isEditSubject();
			
			if(editSubject){
				footer.setVisibility(View.GONE);
				etSubject.setText(SecureTextChatActivity.getSubject());
			}
		}
		
		moreFooterIconsLayout = (LinearLayout) rootView.findViewById(R.id.rl_attachment_container);
		btnShowFooterMoreIcons = (ImageView) rootView.findViewById(R.id.new_sec_txt_chat_footer_more_btn_id);
		btnHideFooterMoreIcons = (ImageView) rootView.findViewById(R.id.new_sec_txt_chat_footer_hide_more_btn_id);
		// One listener serves both the show and the hide button, because setShowHideFooterIcons
		// decides from the panel's current state.
		createShowHideFooterMoreIconsListener();
		btnShowFooterMoreIcons.setOnClickListener(showHideFooterMoreIconsListener);
		btnHideFooterMoreIcons.setOnClickListener(showHideFooterMoreIconsListener);

		btn_send = (Button) rootView.findViewById(R.id.sendMessageButton);
		/**
		 * Titles of the icon again.
		*/
		rootView.findViewById(R.id.attach_tv_id).setOnClickListener(this);
		// Each icon and its text label share the click handler, so tapping either one opens the
		// same panel tab.
		imgvw_attachement.setOnClickListener(this);
		rootView.findViewById(R.id.priority_tv_id).setOnClickListener(this);
		imgvw_priority.setOnClickListener(this);
		rootView.findViewById(R.id.clock_tv_id).setOnClickListener(this);
		imgvw_clock.setOnClickListener(this);
		rootView.findViewById(R.id.location_tv_id).setOnClickListener(this);
		imgvw_location.setOnClickListener(this);
		rootView.findViewById(R.id.chat_tv_id).setOnClickListener(this);
		imgvw_chat.setOnClickListener(this);
		
		btn_send.setOnClickListener(this);

        helper = new JSONHelper(UtilityClass.getAppContext());

        parser = new JSONParse();

	    // The attachments panel is found by its string-resource tag and hidden at start;
	    // commitAllowingStateLoss avoids the exception a plain commit throws once state has been
	    // saved.
	    fragmentManager = this.getFragmentManager();
        SecureTextsPostAttchmentsFragment fragment = (SecureTextsPostAttchmentsFragment)getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.SECURE_TEXTS_ATTACHMENTS));
		if(fragment!=null)
		{
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(fragment);
			fragmentTransaction.commitAllowingStateLoss();
		}


		editMessageText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                editMessageText.requestFocus();

                showKeyboard();
			}
		});

		// Any focus change of the body, gained or lost, hides the attachments panel if it is
		// showing. The panel is looked up fresh each time and must exist.
		editMessageText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			    FragmentActivity activity = getActivity();
				SecureTextsPostAttchmentsFragment fragmentview = (SecureTextsPostAttchmentsFragment)activity.getSupportFragmentManager().findFragmentByTag(getString(R.string.SECURE_TEXTS_ATTACHMENTS));
				if(fragmentview.isVisible())
				{
					fragmentTransaction =  fragmentManager.beginTransaction();
					fragmentTransaction.hide(fragmentview);
					try {
						fragmentTransaction.commitAllowingStateLoss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
		
		// Keeps the chat icon, and the panel's quick-message icon when it exists, selected only
		// while the trimmed body equals the last quick message. For example, appending "!" to an
		// inserted "On my way" deselects both.
		editMessageText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = editMessageText.getText().toString().trim();
				SecureTextsPostAttchmentsFragment secureTextsPostAttchmentsFragment = (SecureTextsPostAttchmentsFragment)getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.SECURE_TEXTS_ATTACHMENTS));
				if(StringUtils.isNotEmpty(quickMessage) && imgvw_chat != null && StringUtils.isNotEmpty(text) && quickMessage.equals(text)){
					imgvw_chat.setSelected(true);
					if(secureTextsPostAttchmentsFragment.imgvw_quickMsg!= null) {
						secureTextsPostAttchmentsFragment.imgvw_quickMsg.setSelected(true);
					}
				}else{
					imgvw_chat.setSelected(false);
					if(secureTextsPostAttchmentsFragment.imgvw_quickMsg != null) {
						secureTextsPostAttchmentsFragment.imgvw_quickMsg.setSelected(false);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});
	}

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline to show
     * it.
     */
    private void showKeyboard() {

	    FragmentActivity activity = getActivity();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editMessageText, InputMethodManager.SHOW_IMPLICIT);
    }

	/**
	 * isShown is false when the panel or any of its ancestors is hidden. In that case the panel
	 * and the hide button are shown; otherwise they are hidden and the show button returns.
	 */
	public void setShowHideFooterIcons() {
		if(this.moreFooterIconsLayout.isShown() ) {
			this.moreFooterIconsLayout.setVisibility(View.GONE);
			this.btnHideFooterMoreIcons.setVisibility(View.GONE);
			this.btnShowFooterMoreIcons.setVisibility(View.VISIBLE);
		} else {
			this.moreFooterIconsLayout.setVisibility(View.VISIBLE);
			this.btnHideFooterMoreIcons.setVisibility(View.VISIBLE);
			this.btnShowFooterMoreIcons.setVisibility(View.GONE);
		}
	}

	private void createShowHideFooterMoreIconsListener() {
		showHideFooterMoreIconsListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				setShowHideFooterIcons();
			}
		};
	}

	/**
	 * The cast throws ClassCastException if the host does not implement INewMessage.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		newMessageInterface=(INewMessage) activity;
	}
	
	/**
	 * Footer taps open the attachments panel on a tab index: the attachment icon passes 0,
	 * priority 1, clock 2 and location 3, and the chat icon also passes 3. The current body text
	 * goes along to the panel.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgvw_show_contacts:

			Intent intent = new Intent(getActivity(),AddRecipientsActivity.class);
		    startActivityForResult(intent, CONTACT_REQUESTCODE);
		   
			break;

		case R.id.attach_tv_id:
		case R.id.imgvw_attachement:
			hideSoftKeyboard();
			showFragment(0, editMessageText.getText().toString());
			break;
		case R.id.priority_tv_id:
		case R.id.imgvw_priority:
			hideSoftKeyboard();
			showFragment(1, editMessageText.getText().toString());
			break;
		case R.id.clock_tv_id:
		case R.id.imgvw_clock:
			showFragment(2, editMessageText.getText().toString());
			hideSoftKeyboard();
			break;
		case R.id.location_tv_id:
		case R.id.imgvw_location:
			hideSoftKeyboard();
			showFragment(3, editMessageText.getText().toString());
			break;
		case R.id.chat_tv_id:
		case R.id.imgvw_chat:
            hideSoftKeyboard();
			showFragment(3, editMessageText.getText().toString());
			break;
		case R.id.sendMessageButton:
			sendNewMsgBtnClicked();
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the Sending dialog if one was created.
	 */
	public void finishDlg(){
		if(dlg != null){
			dlg.stopDDialog();
		}
	}
	
	
	
	/**
	 * Guards against double taps on send. It is set only once the input passes validation, and a
	 * timer clears it 1500 ms later whatever the send's outcome.
	 */
	private boolean isSendClicked = false;
	
	public void sendNewMsgBtnClicked() {
		if (isSendClicked) {
			return;
		}

		// Pending typed addresses are turned into chips first. Then nameStaffIdMap and STAFF_ID
		// are rebuilt from the picked list, and both feed the recipient string built below.
		userPickerWidget.checkForEmailAndPhone();
		setSecureTextContact(false);
		// This local receiverName holds the picker's display names and shadows the field of the
		// same name.
		String receiverName = userPickerWidget.getPickedUserNames();
		String messageBody = editMessageText.getText().toString().trim();


		// Sending needs a picked recipient plus either a non-blank body or a local attachment.
		if(StringUtils.isNotEmpty(receiverName) && (StringUtils.isNotEmpty(messageBody) || hasImageAttachment())){
			isSendClicked = true;
			dlg = new ADialog(getActivity(),"Sending...");
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null){
				imm.toggleSoftInput(1, 0);
			}

			// This handler is bound to the main looper, since the click runs there.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isSendClicked = false;
				}
			}, 1500);

			// Two or more picked users take the multi path. Every other case goes through the
			// single-recipient branch below.
			if (2 <= userPickerWidget.getPickedUsersListSize()) {
				sortByKeysAscending(nameStaffIdMap);
				// Recipient ids are taken from the map's keys.
				List<String> staffIdlst = new ArrayList<String>(nameStaffIdMap.keySet());


				// Picked ids are appended to the stored participant list unless an equal string is
				// already in it. Participants of an existing thread therefore come first, and no
				// id appears twice by exact match.
				Vector<String> participantsIds = VSTDataTransporter.get().getParticipantsIDsASPScreen();

				if (participantsIds == null) {
					participantsIds = new Vector<String>();
				}
				int  sizestr = staffIdlst.size();
				for (int i = 0; i < sizestr; i++) {

						String participant = staffIdlst.get(i);
						boolean matched = true;
						for (int co = 0; co <  participantsIds.size(); co++)
						{
							String groupParticipant = participantsIds.elementAt(co);
							if(groupParticipant.equals(participant))
							{
								matched = false;
								break;
							}
						}
						if(matched)
							participantsIds.add(participant);

				}
				String staffId= "";

				// Each participant becomes one pipe-separated part. Its map value, looked up after
				// getId_Sms_Email, is prefixed email: or sms: when valid; otherwise the id is
				// kept, with group: when the general response marks it as a group. For example,
				// parts sms:4155550123 and 17 give "multi:sms:4155550123|17".
				for (int i = 0; i < participantsIds.size(); i++) {
					String temp = participantsIds.elementAt(i);
					temp = VSTHelper.get().getId_Sms_Email(temp);
					String contactInfo = nameStaffIdMap.get(temp);
					if(VSTDataTransporter.get().isValidEmailAddress(contactInfo)){
						staffId += "email"+":"+contactInfo ;
					}else if(VSTDataTransporter.get().isValidPhoneNumber(contactInfo)){
						staffId += "sms"+":"+contactInfo ;
					}else  {
						SearchResponseGeneral searchResponseGeneral=userHelper.getGeneralresponse(temp);
						boolean isGroup=VSTDataTransporter.get().isGroup(participantsIds.elementAt(i), searchResponseGeneral);
						if(isGroup)
						{
							staffId+= "group"+":"+temp;
						}else
						{
							staffId +=temp;
						}
					}
					staffId+="|";
		  
				}
				
				// The last pipe is removed before the multi: prefix is added. With no participants
				// the string stays empty and nothing is sent.
				if(staffId != null && staffId.length() > 0) {
					staffId = "multi"+":"+staffId.substring(0, staffId.length() - 1);
					sendNewMessage(staffId);
				}
	
			} else if ( receiverName.length() > 0 ) {

				// Single recipient: a trailing comma is cut, and the text is then sent as email:
				// or sms: when it is a valid address or number.
				String staffId = receiverName;
				if(staffId.substring(staffId.length()-1, staffId.length()).equalsIgnoreCase(","))
				{
					staffId = staffId.substring(0, staffId.length() - 1);
				}
				
				if(VSTDataTransporter.get().isValidEmailAddress(staffId)){
					receiverName = "email"+":"+staffId;
				}else if(VSTDataTransporter.get().isValidPhoneNumber(staffId)){
					receiverName = "sms"+":"+staffId;
				}else {
					// Otherwise, the picked contact matching STAFF_ID supplies the id, prefixed
					// group: when its type contains "group" but is not "externalgroup". Failing
					// that, a chat from a record uses the first stored participant id; in any
					// other case receiverName keeps the display names.
					SecureTextContacts userAdded = isUserPresentinContact();
					if(userAdded != null){
						receiverName = userAdded.getId();
						userHelper.getGeneralresponse(receiverName);
						String type = userAdded.getType().toLowerCase(Locale.ENGLISH);
						if(type.contains("group") && !type.equals("externalgroup") ) {
							receiverName="group"+":"+receiverName;
						}
					}else{
						boolean newChatFromRecord = ((NewSecureTextMessageActivity)getActivity()).isNewChatFromRecord();

						if (newChatFromRecord) {

							List<String> users = VSTDataTransporter.get().getParticipantsIDsASPScreen();
							if(users != null && users.size()>0){
								receiverName = users.get(0);
							}
						}
					}
				}

		        // A location toggle that is still on is switched off once a single-recipient send
		        // starts.
		        if(toggleButton != null){
		        	if(toggleButton.isChecked()){
						toggleButton.setChecked(false);
					}
		        }

		        if(receiverName != null){
		        	sendNewMessage(receiverName);
		        }

			} else {
				Toast.makeText(
						UtilityClass.getAppContext(),
						"Please Select Contact",
						Toast.LENGTH_LONG).show();
			}

		}else if(receiverName != null && !receiverName.isEmpty() && (messageBody == null || messageBody.isEmpty() || !hasImageAttachment())){
			Toast.makeText(
					UtilityClass.getAppContext(),
					"Please Type Message or Add Attachment",
					Toast.LENGTH_LONG).show();

		}else if(receiverName == null || receiverName.isEmpty()){
			Toast.makeText(
					UtilityClass.getAppContext(),
					"Please Select Contact",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Finds the picked contact whose id equals STAFF_ID, ignoring case. Group contacts also match
	 * in the "GROUP:<id>" form, so "group:42" finds a GROUP contact with id 42. Returns null when
	 * nothing matches.
	 */
	private SecureTextContacts isUserPresentinContact() {
		Vector<SecureTextContacts> picked = VSTDataTransporter.get().getPickedContacts();
		for(int i=0; i < picked.size(); i++){
			SecureTextContacts secureTextContacts = picked.get(i);
			if(secureTextContacts.getId().equalsIgnoreCase(STAFF_ID)){
				return secureTextContacts;
			}else if(secureTextContacts.getType().equalsIgnoreCase("GROUP")){
				String id = "GROUP"+":"+secureTextContacts.getId();
				if(id.equalsIgnoreCase(STAFF_ID)){
					return secureTextContacts;
				}
			}
		}
		return null;
	}

	/**
	 * Hides the keyboard only while an EditText has focus. The search field's window token is the
	 * token of the whole window, which every field in it shares.
	 */
	private void hideSoftKeyboard() {

	    if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit_To.getWindowToken(), 0);
        }

	}

	/**
	 * Sorts in place in String natural order and returns the same array. The order goes character
	 * by character, so "10" < "17" < "9".
	 */
	private String[] sortStringArray(String[] stringArray) {
		   Arrays.sort(stringArray, new Comparator<String>() {
		        @Override
		        public int compare(String lhs, String rhs) {
		            return  lhs.compareTo(rhs);
		        }
		    });
		   return stringArray;
		}

	/**
	 * Joins the elements with pipes and cuts the last pipe, so ["5","17"] gives "5|17". The array
	 * must have at least one element, and split always supplies one here.
	 */
	private String convertStringArrayToString(String[] strArr) {

		StringBuilder sb = new StringBuilder();
		for (String str : strArr)
			sb.append(str + "|");

		// remove last delimiter
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Final recipient string, which the send thread reads through the outer instance; the
	 * parameter of sendNewMessage shadows it.
	 */
	private String staff_Id = "";
	private void sendNewMessage(String staff_Id) {


		this.staff_Id = staff_Id;
		// An id starting with a digit is looked up, and a group type other than "externalgroup"
		// gets the group: prefix, so "42" of type "Group" becomes "group:42".
		if(StringUtils.isNotEmpty(this.staff_Id) && Character.isDigit(this.staff_Id.charAt(0)) ){

			SearchResponseGeneral searchResponseGeneral=userHelper.getGeneralresponse(this.staff_Id);
			if(searchResponseGeneral!=null && searchResponseGeneral.getType()!=null)
			{
				String type = searchResponseGeneral.getType().toLowerCase(Locale.ENGLISH);
				if(type.contains("group") && !type.equals("externalgroup"))
				{
					this.staff_Id = "group"+":"+this.staff_Id;
				}
			}

		}
		userDetailPrefs = UtilityClass.getAppContext().getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS);
		// Body and subject are captured on the main thread before the body is cleared, because the
		// send thread runs later.
		final String msg = editMessageText.getText().toString();
		final String subjectofmsg = etSubject.getText().toString();
		// Here the untrimmed body only has to be non-empty. It is cleared at once, so the field is
		// ready again while the send runs in the background.
		if (hasImageAttachment() || StringUtils.isNotEmpty(msg)) {
			editMessageText.setText("");
			

			Runnable rn = new Runnable() {
				@Override
				public void run() {

					try {

						String messageData = null;
						// For a multi send, the user's own staffId is added and the parts are
						// sorted and rejoined, so the same set of people always yields one string.
						// Own id 5 with "multi:17|sms:4155550123" gives
						// "multi:17|5|sms:4155550123".
						if(NewSecureTextsChatFragment.this.staff_Id.startsWith("multi")){
							String className = userDetailPrefs.getString("staffId", "");
							String reqStr = NewSecureTextsChatFragment.this.staff_Id.replace("multi:", "");
							
							String[] strnew = sortStringArray((reqStr + "|" + className).split("\\|"));
							reqStr = "multi"+":"+convertStringArrayToString(strnew);
							messageData = sendMessage(msg.trim(), subjectofmsg, reqStr);
						}else {
							messageData = sendMessage(msg.trim(), subjectofmsg, NewSecureTextsChatFragment.this.staff_Id);
						}

						// A response, real or built offline, clears the location and goes to the
						// main-thread handler under the MESSAGE key. The host is finished
						// afterwards even when messageData is null.
						if(messageData != null){
							latitude="";
							longitude = "";
							
							Message message=new Message();
							Bundle bundle=new Bundle();
							bundle.putCharSequence("MESSAGE", messageData);
						    message.setData(bundle);
							handler.sendMessage(message);
						}

						Activity activity = getActivity();
						if(activity != null ) {
							activity.finish();
						}
					}catch (Exception e) {
						// Any failure, JSON errors included, is only logged with its message.
						VSTLogger.e(getClass().getSimpleName(), e.getMessage());
					}
				}
			};
			
			Thread th = new Thread(rn);
			th.start();
		}
	}

	/**
	 * Online, the JSON is posted to the secure-text endpoint and the response text is returned; a
	 * timeout or any other error is logged, shows a toast, and returns null. Offline, the
	 * recipient is recorded in StaffMap if absent, and a local response is built instead.
	 */
	private String sendMessage(String msg, String subjectofmsg,
			String staffId) throws JSONException {
		String messageData = null;
		JSONObject obj = createSecureMessage(staffId, msg, subjectofmsg);
		String url = JSONServiceURL.BASE_URL	+ "/secure-text.json?api=2";
		VSTLogger.i(TAG, "::sendMessage() " + VSTHelper.get().getWiFiName() + " | " + VSTHelper.get().isOnline() );
		
		if (ConnectionDetector.isConnectingToInternet(UtilityClass.getAppContext())) {
			try {
				messageData = helper.sendSecureText(url, obj, 2);
				VSTLogger.i(TAG, "::sendMessage() Message has been sent.");
			} catch (SocketTimeoutException e) {

				VSTLogger.e(TAG, "::sendMessage() SocketTimeoutException. Unable to send Message", e);
				// After a failed online send, messageData stays null. The handler is then not
				// called, and the activity is still finished. This runs on the send thread, so the
				// toast is shown from the main looper.
				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(UtilityClass.getAppContext(),
						"Unable to send Message", Toast.LENGTH_SHORT).show());
			}catch(Exception e){

				VSTLogger.e(TAG, "::sendMessage() Unable to send Message.", e);
				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(UtilityClass.getAppContext(),
						"Unable to send Message", Toast.LENGTH_SHORT).show());
			}

		} else {

			VSTLogger.i(TAG, "::sendMessage() Not connected to Internet");
			// Offline, prefixed email:, sms: or group: ids are stored with the id itself as the
			// name. Other ids, multi: strings included, are resolved through the stored contact
			// details and skipped if none are found.
			boolean idPresent = database.checkStaffId(staffId,"StaffMap", "staffId");

			//Check if the staffId is present in DB or not
			if(!Boolean.valueOf(idPresent)){

				if(staffId.startsWith("email") || staffId.startsWith("sms") || staffId.startsWith("group")){
					ContentValues offlineData = DBQueries.insertStaffMapOffline(staffId, staffId, "");
					database.dbCreateInsertBind(offlineData, "StaffMap");
				}else{
					SearchResponseGeneral generalInfo = database.getContactDetail(staffId);
					if(generalInfo != null){
						ContentValues offlineData = DBQueries.insertStaffMapOffline(generalInfo.getId(),
								generalInfo.getFirstName(), generalInfo.getLastName());
						database.dbCreateInsertBind(offlineData, "StaffMap");
					}	
				}	
			}

			// The offline result mimics the shape the handler parses: {"text": message with
			// "threadID": ""}.
			JSONObject resultObj = new JSONObject();
			obj.put("threadID", "");
			resultObj.put("text", obj);
			messageData = String .valueOf(resultObj);
		}


		return messageData;
	}

	/**
	 * Builds the outgoing message from the fields. The sender comes from USER_DETAIL staffId; if
	 * none is stored, org.json's put with a null value leaves the from and owner keys out.
	 */
	private JSONObject createSecureMessage(final String staffId,
			final String message, final String subject)throws JSONException {
		String datePosted = ISO8601Utils.format(new Date());
		JSONObject obj = new JSONObject();
		JSONObject metaData = new JSONObject();
		SharedPreferences mSharedPreferences = UtilityClass.getAppContext().getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS);
		String userId = mSharedPreferences.getString("staffId", null);
		obj.put("from", userId);
		obj.put("to", staffId);
		obj.put("owner",userId);
		obj.put("otherParty", staffId);
		// Metadata is sent only when there is a latitude or a forward source. Both cases share one
		// object, so a forwarded message with a location carries all three keys.
		if(latitude != null && !latitude.equalsIgnoreCase("")){
			metaData.put("longitude", longitude);
			metaData.put("latitude", latitude);
			obj.put("metadata", metaData);
		}
		if(fwdFrom != null && fwdFrom.length() > 0 ){
			metaData.put("forwardedFrom", fwdFrom);
			obj.put("metadata", metaData);
		}
		if(priority != null && !priority.equalsIgnoreCase("")){
			obj.put("priority", priority);
		}

		if(scheduledDeliverdDatetime != null && !scheduledDeliverdDatetime.equalsIgnoreCase("")){
			obj.put("scheduled", scheduledDeliverdDatetime);
		}
		
		// Each message gets a fresh random uniqueId, so two sends of the same text stay distinct.
		UUID uuid = UUID.randomUUID();
		obj.put("uniqueId", uuid.toString());
		obj.put("threadSubject", subject);
		// Side effect: the typed subject becomes the chat screen's stored subject.
		SecureTextChatActivity.setSubject(etSubject.getText().toString());
		// Each server file name becomes one object, so ["a.jpg"] gives
		// "attachments":[{"filename":"a.jpg"}].
		if(serverFileList.size() > 0){
			JSONArray attachFilename = new JSONArray();

			for(int i = 0; i < serverFileList.size(); ++i)
			{
				JSONObject file = new JSONObject();
				file.put("filename", serverFileList.get(i));
				attachFilename.put(file);
			}

			obj.put("attachments", attachFilename);
		}
		
		obj.put( "source", "ANDROID");
		obj.put("type", 1);
		obj.put("created", datePosted);
		obj.put("message", message);
		VSTLogger.i(TAG, "Sending secure text priority=" + priority + " scheduled=" + scheduledDeliverdDatetime + " created=" + datePosted);
		return obj;
	}

    /**
     * Shows the attachments panel on the given tab with the current body text. The panel must be
     * registered under its tag; each time, it gets this fragment set as its owner and a fresh
     * transaction is begun.
     */
    private void showFragment(int position, String typedString) {
    	
		FragmentActivity activity = getActivity();
		SecureTextsPostAttchmentsFragment fragment = (SecureTextsPostAttchmentsFragment)activity.getSupportFragmentManager().findFragmentByTag(getString(R.string.SECURE_TEXTS_ATTACHMENTS));

		if (fragment != null) {
	        fragment.setFragment(this);
	        fragmentTransaction = fragmentManager.beginTransaction();
        }

		fragment.seletctedTab(position, typedString);

        fragmentTransaction.show(fragment);

        fragmentTransaction.commitAllowingStateLoss();
        
    }
    
 	/**
 	 * setText runs the body watcher at once, while quickMessage still holds the previous text, so
 	 * the chat icon is set again afterwards from whether msg is empty.
 	 */
 	public void setQuickMSG(String msg) 
 	{
 		editMessageText.setText(msg);
 		quickMessage=msg;
        if (StringUtils.isNotEmpty(msg))
        	imgvw_chat.setSelected(true);
        else
        	imgvw_chat.setSelected(false);
	}
 	
 	/**
 	 * Rebuilds nameStaffIdMap from the shared picked list, prefixing group ids with group:. Each
 	 * entry is named by first and last name when a first name exists, otherwise by its name.
 	 * STAFF_ID ends up as the last contact's id.
 	 */
 	public void setSecureTextContact(boolean addContacts)
 	{
 		try {
			Vector<SecureTextContacts> localSecureContacts = VSTDataTransporter.get().getPickedContacts();
			nameStaffIdMap.clear();

			for(SecureTextContacts temp:localSecureContacts)
			{
				STAFF_ID="";
				
				if(temp.getType().equalsIgnoreCase("GROUP"))
				{
					STAFF_ID= "group"+":";
				}
				STAFF_ID += temp.getId();
				if(temp.getFirstName() != null && temp.getFirstName().length() > 0 ){
					addContacts(temp.getFirstAndLastName(), STAFF_ID, null, temp.getGroups(), addContacts);
				}else{
					addContacts(temp.getName(), STAFF_ID, null, temp.getGroups(), addContacts);
				}
				edit_To.setFreezesText(true);
				edit_To.setFocusable(true);
			}
		} catch (Exception e) {
		}
 		
 		
	}

	/**
	 * Any value other than "0" selects the priority icon.
	 */
	public void setPriorty(String pri)
	{
		priority=pri;
		if (pri.equalsIgnoreCase("0")) {
			imgvw_priority.setSelected(false);
		} else {
			imgvw_priority.setSelected(true);
		}
	}
	
	/**
	 * "NOW", in any case, clears the schedule, so the scheduled key is not sent.
	 */
	public void scheduledDateTime(String scheduledDate)
	{
		if (scheduledDate.equalsIgnoreCase("NOW")) {
			imgvw_clock.setSelected(false);
			scheduledDeliverdDatetime = "";
		} else {
			imgvw_clock.setSelected(true);
			scheduledDeliverdDatetime = scheduledDate;
		}
	}
	
	public void attachLocation(double latit, double longi,ToggleButton toggleBtn)
	{
		// Switched off, the location is dropped again, so it is not sent.
		latitude = toggleBtn.isChecked() ? Double.toString(latit) : "";
		longitude = toggleBtn.isChecked() ? Double.toString(longi) : "";
		// The toggle is kept so that a single-recipient send can switch it off again.
		toggleButton = toggleBtn;
		if (toggleBtn.isChecked()) {
			imgvw_location.setSelected(true);
		} else {
			imgvw_location.setSelected(false);
		}
	}

	/**
	 * Keeps at most one attachment: DELETE empties all lists, and any other operation replaces the
	 * single local and server name. The refresh of the icon and the send button is then posted to
	 * the UI thread.
	 */
	public void uploadAttachImage(final String local,final String server, final byte[] imageByte, final String operation)
	{
		Log.i(TAG , "operation:"+operation);
		Log.i(TAG , "Loal:"+local);
		Log.i(TAG , "Server:"+server);
		Log.i(TAG , "imageByte:"+imageByte);
		
		if(operation.equalsIgnoreCase("DELETE"))
		{
			serverFileList.clear();
			localFileList.clear();
			secureByteImage.clear();
		}
		else
		{
			
			serverFileList.clear();
			localFileList.clear();
			serverFileList.add(server);
			localFileList.add(local);
			SecureTextByteArray temp = new SecureTextByteArray();
			temp.setImageByte(imageByte);
			secureByteImage.add(temp);
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				if(localFileList.size()>0  && serverFileList.size()>0)
				{
					imgvw_attachement.setSelected(true);
				}else {
					imgvw_attachement.setSelected(false);
				}
				
				// Send stays enabled while there is an attachment or a non-blank body.
				if (!hasImageAttachment() && (editMessageText.getText().toString().trim() == null || editMessageText.getText().toString().trim() == "" || editMessageText.getText().toString().trim().equalsIgnoreCase("")))
				{
					btn_send.setEnabled(false);
				} else {
					btn_send.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Stores priority and updates the icon and expirationSpan; the icon is off only for "0" with
	 * an unchanged expiration. With span "604800": "0" with 604800 turns it off, "0" with 86400
	 * turns it on and sets span "86400", and "1" turns it on. Other priorities change neither the
	 * icon nor the span.
	 */
	public void priorityExpirationMessage(String pri,int expTime)
	{
		priority = pri;
		String exptime = Integer.toString(expTime);
		
		Log.i("PRIORITY","" + expirationSpan);
		if(priority.equalsIgnoreCase("0") && expirationSpan.equalsIgnoreCase(exptime))
		{
			imgvw_priority.setSelected(false);
			expirationSpan = exptime;
		}
		else if(priority.equalsIgnoreCase("1")  && expirationSpan.equalsIgnoreCase(exptime))
		{
			imgvw_priority.setSelected(true);
			expirationSpan = exptime;
		}
		else if(priority.equalsIgnoreCase("0") && !expirationSpan.equalsIgnoreCase(exptime))
		{
			imgvw_priority.setSelected(true);
			expirationSpan = exptime;
		}
		else if(priority.equalsIgnoreCase("1") && !expirationSpan.equalsIgnoreCase(exptime))
		{
			imgvw_priority.setSelected(true);
			expirationSpan = exptime;
		}
	
		
	}

	/**
	 * The result list is visible whenever the field has text. Input longer than 300 characters is
	 * cut to its first 300; that setText re-enters the watchers once with 300 characters, which
	 * passes.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		int size = s.length();

		if (size == 0) {

			secureContactListView.setVisibility(View.GONE);

		} else {

			secureContactListView.setVisibility(View.VISIBLE);

			if (size > 300) {

				edit_To.setText(s.toString().subSequence(0, 300));

			}
		}

	}

	
	@Override
	public void onResume() {
		super.onResume();
    }


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}



	/**
	 * Each change re-checks the save button, and text ending in a comma skips the search entirely.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		final String txt =  s.toString() ;
		
		updateSaveButton(s.toString());

        if(!isComma(s.toString())){

        	// Counts pending searches so only the last one within the delay runs.
        	searchCount.incrementAndGet();

        	// Worked case of the debounce: three keystrokes 100 ms apart raise the count to 1, 2
        	// and 3. Their tasks, each 500 ms later, bring it down to 2, 1 and 0, so only the last
        	// task searches, using the newest text.
        	Handler handler = new Handler();
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int noOfCalls =  searchCount.decrementAndGet();
					if(noOfCalls == 0){
						
						// Old results are cleared, and the searching label is shown only for
						// non-empty text, before the controller searches.
						if(adapter != null){
                            adapter.removeAllContacts();
                        }

						if (txt.length() > 0) {
							tvSearchContacts.setVisibility(View.VISIBLE);
						}else {
							tvSearchContacts.setVisibility(View.GONE);
						}
						controller.searchContacts(txt, -1);
					}
				}
			}, 500);
        }
	}
	
	/**
	 * The first name stored for an id is kept, upper-cased. The contact built here keeps the name
	 * as given, for its chip.
	 */
	private void addContacts(String name, String staffID, ImageView img, Vector<String> listGroups, boolean addToPickedContactsList){
		if(!nameStaffIdMap.containsKey(staffID)){
			nameStaffIdMap.put(staffID, name.toUpperCase(Locale.ENGLISH));
		}
		
		List<String> staffIdlst = new ArrayList<String>(nameStaffIdMap.keySet());
		int  sizestr2 = staffIdlst.size();

		String staffIDs = "";
		for (int i = sizestr2 - 1; i >= 0; i--) {
			staffIDs += staffIdlst.get(i) + "|";
		}
		
		SecureTextContacts addsecureTextContacts = new SecureTextContacts();
		addsecureTextContacts.setName(name);
		addsecureTextContacts.setId(staffID);
        addsecureTextContacts.setGroups(listGroups);

        addContacts(addsecureTextContacts, img, addToPickedContactsList);
    }

    /**
     * With the picked-list flag, the shared list toggles the contact: result 1 adds a chip and
     * anything else removes it. Without the flag the chip is only added. Clearing the search field
     * afterwards re-runs the watchers, which hides the list and schedules an empty search.
     */
    private void addContacts(SecureTextContacts secureTextContacts, ImageView img, boolean addToPickedContactsList){

		  if(addToPickedContactsList){
            int flag = VSTDataTransporter.get().addRemovePickedSecureTextContacts(secureTextContacts, img);
			  if(flag == 1){
                  userPickerWidget.addRoundedEditText(secureTextContacts);
			  } else {
                  userPickerWidget.removePickedContact(secureTextContacts);
			  }
        
		  } else {
              userPickerWidget.addRoundedEditText(secureTextContacts);
		  }

        edit_To.setText("");


	}
	
	/**
	 * Returns a new LinkedHashMap that iterates in the keys' natural order, so {b, a} iterates a
	 * then b. The argument map is left as it was.
	 */
	public static <K extends Comparable,V extends Comparable> Map<K,V> sortByKeys(Map<K,V> map){
        List<K> keys = new LinkedList<K>(map.keySet());
        Collections.sort(keys);

        //LinkedHashMap will keep the keys in the order they are inserted
        //which is currently sorted on natural ordering
        Map<K,V> sortedMap = new LinkedHashMap<K,V>();
        for(K key: keys){
            sortedMap.put(key, map.get(key));
        }

        return sortedMap;
    }
	
	/**
	 * Gives the same result as sortByKeys, ordering with an explicit compareTo comparator; the
	 * argument map is not changed.
	 */
	public static <K extends Comparable,V extends Comparable> Map<K,V> sortByKeysAscending(Map<K,V> map){
        List<K> keys = new LinkedList<K>(map.keySet());
        Collections.sort(keys,new Comparator<K>() {
			@Override
			public int compare(K o1, K o2) {
				return o1.compareTo(o2);
			}
        	
        });

        //LinkedHashMap will keep the keys in the order they are inserted
        //which is currently sorted on natural ordering
        Map<K,V> sortedMap = new LinkedHashMap<K,V>();
        for(K key: keys){
            sortedMap.put(key, map.get(key));
        }

        return sortedMap;
    }

	/**
	 * Classifies text as "EMAIL", "NUMBER" or the string "NULL". The email check comes first;
	 * numbers are parsed with US as the default region and judged by libphonenumber's validity
	 * rules.
	 */
	private String checkMailOrPhoneNumber(String contactInfo) {
		if (VSTDataTransporter.get().isValidEmailAddress(contactInfo)) {
			return "EMAIL";
		}
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber phoneNumber = null;
		try {
			phoneNumber = phoneUtil.parse(contactInfo, "US");
			PhoneNumberUtil.normalizeDigitsOnly(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
		} catch (NumberParseException e) {
			e.printStackTrace();
		}
		if (phoneUtil.isValidNumber(phoneNumber)) {
			return "NUMBER";
		}
		return "NULL";
	}

    /**
     * Created with the default constructor, so it is bound to the looper of the thread that built
     * the fragment. It receives the send result under the MESSAGE key and turns it into stored
     * messages.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
        	super.handleMessage(msg);
        	
        	Vector<SecureText> secureTextList= new Vector<SecureText>();
        	
        	String messageData = msg.getData().getString("MESSAGE");
        	// Connectivity is checked again here rather than carried over from the send, and it
        	// decides between parsing a server list and a single offline message.
        	boolean isOnline = ConnectionDetector.isConnectingToInternet(UtilityClass.getAppContext());
        	try {
	        	 JSONObject messageObject = new JSONObject(messageData);
	        	 if(isOnline){
	        		 secureTextList = parser.getSecureTextList(messageObject);	 
	        	 }else{
	        		 secureTextList.add(parser.getSecureTextDataOffline(messageObject));
	        	 }
	        	 
        	} catch (JSONException e) {
        		VSTLogger.e(getClass().getSimpleName(), e.getMessage());
        	}
        	
        	// A parse error leaves the list empty, so nothing is stored and no chat screen opens.
        	if(secureTextList != null){
        		int size = secureTextList.size();
				for (int i = 0; i < size; i++) {
					SecureText secureText = secureTextList.get(i);
					secureText.setSource("ANDROID");
					if(!isOnline){
						secureText.setMode("OFFLINE_SEND");
						// Offline messages carry expirationSpan unless it is "0".
						if(!expirationSpan.equalsIgnoreCase("0")){
							secureText.setExpiration(expirationSpan);
						}
					}else{
						secureText.setMode("SEND");
                    }
					ArrayList<SecureTextAttachments> secAtt =  secureText.getSecureTxtAttachment();
					// A message with attachments keeps exactly one. It uses the first name in
					// serverFileList if there is one; otherwise it uses the server's first name,
					// which is also added to serverFileList so the database row and the chat
					// screen see it.
					if(!secAtt.isEmpty()){
						ArrayList<SecureTextAttachments> attList = new ArrayList<SecureTextAttachments>();
						SecureTextAttachments attachment = new SecureTextAttachments();
						if(serverFileList.size() != 0 ){
							attachment.setFilename(serverFileList.get(0));
							attList.add(attachment);
						}else{
							attachment.setFilename(secAtt.get(0).getFilename());// add attachment name.
							attList.add(attachment);
							serverFileList.add(secAtt.get(0).getFilename());
						}
						secureText.setSecureTxtAttachment(attList);
					}
					// Online rows are inserted only if they are not yet stored. Offline rows take
					// their id from getLastSecTxtId and go to the unsent store.
					if(isOnline){
                        boolean checkSecTxt = database.checkSecureIdPresentStatus(secureText);
                        if(!checkSecTxt){
                        	ContentValues contentValuesTextMessage = DBQueries.insertSecureTextQueryWithAttchment(secureText, serverFileList, secureText.getMode());
                            database.dbCreateInsertBind(contentValuesTextMessage, "secureTexts");
                        }
					}else{
						String lastSecureTextId = DBHelper.getInstance().getLastSecTxtId();
						secureText.setSecureTextId(lastSecureTextId);
						ContentValues contentValuesTextMessage = DBQueries.insertSecureTextQueryWithAttchment(secureText, serverFileList, secureText.getMode());
						database.dbInsertUnsentMsg(contentValuesTextMessage, "secureTexts");
					}
					// The chat screen opens only after the last message, with its type taken from
					// the recipient prefix: "multi:5|17" gives MULTI, "group:42" gives GROUP, and
					// "17" gives TEXT.
					if(i == secureTextList.size() - 1){
						if(secureText.getTo().startsWith("email")){
							sendNewUserMessage("EMAIL", ""+secureText.getTo(), secureText, UtilityClass.getAppContext());
						}else if(secureText.getTo().startsWith("sms")){
							sendNewUserMessage("SMS", ""+secureText.getTo(), secureText, UtilityClass.getAppContext());
						}
						else if(secureText.getTo().startsWith("group")){
							sendNewUserMessage("GROUP", ""+secureText.getTo(), secureText, UtilityClass.getAppContext());
						}
						else if(secureText.getTo().startsWith("multi")){
							sendNewUserMessage("MULTI", ""+secureText.getTo(), secureText, UtilityClass.getAppContext());
						}
						else{
							sendNewUserMessage("TEXT", ""+secureText.getTo(), secureText, UtilityClass.getAppContext());
						}
					}
           		 }
           	}
        }

	// Starts the chat screen with the thread, subject, type and both file lists, then ends the
	// host without a transition animation. A null context falls back to the application context.
	private void sendNewUserMessage(String type, String staffId, SecureText secText, Context context){

		if(context == null){
            context = UtilityClass.getAppContext();
        }
        Intent intent = new Intent(context, SecureTextChatActivity.class);
        intent.putExtra("STAFF_ID", staffId);
        intent.putExtra("ACTIVITY", "NewSecureTextMessageActivity");
        intent.putExtra("THREAD_ID", secText.getThreadId());
        intent.putExtra("THREAD_SUBJECT", secText.getThreadSubject());
        intent.putExtra("TYPE", type);
        intent.putExtra("LOCAL_FILE_NAME", localFileList);
		intent.putExtra("SERVER_FILE_NAME", serverFileList);
        intent.putExtra("TERMINATED", secText.isTerminated());
		startActivity(intent);
		
		if (getActivity() != null) {
			getActivity().overridePendingTransition(0, 0);
			getActivity().finish();
		}
        
    }
    };

	/**
	 * Empty IComposeMessage callback.
	 */
	@Override
	public void saveLVState() {
	}

	/**
	 * Receives search results. Ids in the controller's not-allowed list are dropped, and the rest
	 * become secureContactsSearch. A fresh adapter is built from the same filtered list, so list
	 * positions line up with that list.
	 */
	@Override
	public void proccessData(List<SearchResponseGeneral> resultsList) {
		
		Activity activity = getActivity();
		
        tvSearchContacts.setVisibility(View.GONE);

		List<SearchResponseGeneral> generalListRuleEffctive =  new ArrayList<SearchResponseGeneral>();

        secureContactsSearch.clear();

		for(SearchResponseGeneral general:resultsList){

			Vector<String> listStrings = controller.getNotAllowGroupText();
			boolean isExistContact = true;

			// The not-allowed list is fetched again for each result and matched by exact id.
			for(int groupCount =0;groupCount  < listStrings.size(); groupCount++) {

				String notAllowId=listStrings.elementAt(groupCount);

				if(notAllowId.equals(general.getId()))
				{
					isExistContact = false;
					break;
				}
			}

			if(isExistContact){

				generalListRuleEffctive.add(general);

			}

		}

		for(SearchResponseGeneral general : generalListRuleEffctive) {

            SecureTextContacts secTxtCont = new SecureTextContacts();
            
            secTxtCont.setId(general.getId());
            secTxtCont.setType(general.getType());
            secTxtCont.setName(general.getName());
            secTxtCont.setFirstName(general.getFirstName());
            secTxtCont.setLastName(general.getLastName());
            secTxtCont.setOrganizations(general.getOrganizations());

            secureContactsSearch.add(secTxtCont);
        }

        // When the filtered list holds 100 or more results, a trailing entry carrying only the
        // limit 100 is added to both lists.
        if(generalListRuleEffctive.size() >= 100) {
        	// The limit entry makes both lists one longer, so the adapter and secureContactsSearch
        	// end with it at the same position.
        	SearchResponseGeneral general=new SearchResponseGeneral();
            general.setMaxResultSearchContacts(100);
			generalListRuleEffctive.add(general);
			SecureTextContacts limitContact = new SecureTextContacts();
			limitContact.setMaxResultSearchContacts(100);
			secureContactsSearch.add(limitContact);
        }

		// Taps on the limit entry (a non-zero max) do nothing. Any other tap hides the list, sets
		// STAFF_ID and toggles the contact in the picked list.
		secureContactListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                secureTextContacts = secureContactsSearch.get(position);

                if(secureTextContacts.getMaxResultSearchContacts() == 0){

                    ImageView imageView = (ImageView) view
                            .findViewById(R.id.secure_text_contact_item_check_mark);

                    secureContactListView.setVisibility(View.GONE);

                    STAFF_ID = secureTextContacts.getId();

                    // Storing the value of Staff Id and its corresponding
                    // name
                    addContacts(secureTextContacts, imageView, true);

                    adapter.notifyDataSetChanged();

                }
            }
        });

		final List<SecureTextContacts> finalListValue = generalListRuleEffctive == null ? null : null;
		
		// The adapter is created and attached on the UI thread.
		activity.runOnUiThread(new Runnable() {
		    @Override
			public void run() {
                List<SecureTextContacts> listValue = parseData(generalListRuleEffctive);
                adapter = new ComposeTextAdapter((VSTFragmentActivity) getActivity(), controller, NewSecureTextsChatFragment.this,listValue);
                secureContactListView.setAdapter(adapter);

		    }

		});

	}

	
/**
 * Copies each response into a contact marked "Yes" for the docBeat flag. The organisation name
 * fills both the group and the organisation name, and the max-result value is carried over so the
 * limit entry stays recognisable.
 */
private List<SecureTextContacts> parseData(List<SearchResponseGeneral> resultsList) {
	List<SecureTextContacts> localContact = new ArrayList<SecureTextContacts>();
	
	for (int index = 0; index < resultsList.size(); index++) {
		
		SecureTextContacts secTxtContact = new SecureTextContacts();
		
		SearchResponseGeneral general = resultsList.get(index);
		secTxtContact.setName(general.getName());
		secTxtContact.setId(general.getId());
		secTxtContact.setStatusMsg(general.getStatusMsg());
		secTxtContact.setType(general.getType());
		secTxtContact.setDocBeatUser("Yes");
		secTxtContact.setImageURL(general.getThumbnailImageURI());
		secTxtContact.setStatusTypeName(general.getStatusTypeName());
		secTxtContact.setGroup(general.getOrganizationName());
		secTxtContact.setOrganizationName(general.getOrganizationName());
		secTxtContact.setFirstName(general.getFirstName());
		secTxtContact.setLastName(general.getLastName());
		secTxtContact.setOrganizations(general.getOrganizations());
		secTxtContact.setMaxResultSearchContacts(general.getMaxResultSearchContacts());

		localContact.add(secTxtContact);
	}
	return localContact;
}



/**
 * Returns at once when no top activity is tracked. With results, the list is shown, and taps
 * either add the contact directly (docBeat flag "YES", in any case) or route it by type through
 * without_docBeatUser. With no results, the list is hidden.
 */
private void postExecute(){

	if(VSTActivityMgr.get().getVSTTopActivity() == null ){
		return;
	}

	if (secureContactsSearch.size() > 0 && secureContactsSearch != secureContacts) {

        secureContactListView.setVisibility(View.VISIBLE);

		secureContactListView.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			ImageView imageView = (ImageView) view
					.findViewById(R.id.secure_text_contact_item_check_mark);

			secureContactListView.setVisibility(View.GONE);

			secureTextContacts = secureContactsSearch.get(position);

			if(secureTextContacts.getDocBeatUser().equalsIgnoreCase(docBeat_User))
			{
				STAFF_ID = secureTextContacts.getId();

				// Storing the value of Staff Id and its corresponding
				// name
				addContacts(secureTextContacts, imageView, true);
				adapter.notifyDataSetChanged();
				
			}
			else
			{
				// Contact is not a DocBeat user
				without_docBeatUser(secureTextContacts.getType(),
						secureTextContacts.getName(),
						secureTextContacts.getId(), imageView);
				
			}
		}

	});
	} else {

		secureContactListView.setVisibility(View.GONE);
	}

}

/**
 * Adds a non-docBeat contact under an id prefixed by its type: EMAIL gives "email:<id>" named by
 * first and last name, PHONE gives "sms:<id>", GROUP gives "group:<id>"; other types add nothing.
 * The id comes from secureTextContacts, which the click sets just before the call; value is only
 * logged.
 */
private void without_docBeatUser(String type, String v_Name,
		String value, ImageView imageView) {

	Log.i("NEW MSG_Type", type);
	Log.i("NEW MSG_Name", v_Name);
	Log.i("NEW MSG_To", value);

	if (type.equalsIgnoreCase("EMAIL")) {

		// The search field shows the name only briefly, because addContacts clears it again.
		edit_To.setText(secureTextContacts.getFirstAndLastName());
		STAFF_ID = "email" + ":" + secureTextContacts.getId();

		// Storing the value of Staff Id and its corresponding name
		addContacts(secureTextContacts.getFirstAndLastName(), STAFF_ID, imageView, secureTextContacts.getGroups(), true);
		this.secureContactsSearch.clear();
		adapter.notifyDataSetChanged();
	}
	else 
		if(type.equalsIgnoreCase("PHONE")){

		String no = secureTextContacts.getId();

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance(); 

		try {
			Phonenumber.PhoneNumber proto = phoneUtil.parse(no, "US");
			phoneUtil.format(proto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

		} catch (NumberParseException e) {
			e.printStackTrace();
		}

			STAFF_ID = "sms" + ":" + secureTextContacts.getId();

			addContacts(secureTextContacts.getName(), STAFF_ID, imageView, secureTextContacts.getGroups(), true);

			this.secureContactsSearch.clear();

			adapter.notifyDataSetChanged();

	} else if (type.equalsIgnoreCase("GROUP")) {

		STAFF_ID = "group" + ":" + secureTextContacts.getId();

		// Storing the value of Staff Id and its corresponding name
		addContacts(secureTextContacts.getName(), STAFF_ID, imageView, secureTextContacts.getGroups(), true);
		this.secureContactsSearch.clear();
		adapter.notifyDataSetChanged();
	}

}
/**
 * Number of debounced search tasks still pending.
 */
private AtomicInteger searchCount = new AtomicInteger(0);

	private boolean isComma(String data){

		String string = new String(data.trim()) ;
		int lastIndex =  string.length() - 1 ;
		
		if(lastIndex >= 0 ){

			char lastChar = Character.valueOf(string.charAt(lastIndex));
			
			if(lastChar == ','){
				return true;
			} else{
				return false;
			}

		}
		
		return false;
	}

	/**
	 * The result list is hidden on any return. The chips are rebuilt only when the result code
	 * equals CONTACT_REQUESTCODE, 2, and data came back: the widget is reset and refilled from the
	 * shared picked list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (secureContactListView != null) {
			secureContactListView.setVisibility(View.GONE);
		}

		if (resultCode == CONTACT_REQUESTCODE && data != null) {
			userPickerWidget.reset();
			
			// Storing the value of Staff Id and its corresponding name
			setSecureTextContact(false);
		}
	}

	/**
	 * Fragments receive no key events of their own, so this runs only when the host forwards them.
	 * Delete with an empty body removes the selected chips, unless the subject has focus and still
	 * holds text.
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_DEL) {

			if(editMessageText!=null && etSubject!=null && editMessageText.getText().toString().length()==0){
						
			     if(!isSubjectOnFocuse() || (etSubject.getText().toString().length()==0))
                 {
               	 if(userPickerWidget!=null)
               	 {
               		 userPickerWidget.deleteSelectedItems();
               	 }
                 }
		}
			
		}
	}
}
