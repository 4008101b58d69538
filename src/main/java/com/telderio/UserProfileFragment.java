/*
 * Shows one contact's profile screen (a physician, staff or external user, or a group) with a
 * favorite toggle, conversation and voice-message counts, covering physician, phone numbers,
 * address and, for groups, a member list. onCreateView reads the selected contact from the shared
 * VSTDataTransporter profile, maps its type string to an int code, binds every view and then calls
 * displayDetails. Groups load their members on a background thread and render through
 * displayInternalGroupDetails; other contacts are rendered once setContactDetails has stored a
 * detail and getContactDetailsFromDB picks a layout by type code. Before opening another profile,
 * the code overwrites the shared selected profile, because the next detail screen reads it. A
 * network receiver shows an offline or service-error banner and lives only between onResume and
 * onPause.
 */
package com.telderio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONServiceURL;
import com.telderio.loaders.AddRemoveFavoriteContactLoader;
import com.telderio.logs.VSTLogger;
import com.telderio.securetext.ActivitySelectedUserConversations;
import com.telderio.securetext.NewSecureTextMessageActivity;
import com.telderio.securetext.SecureTextChatActivity;
import com.telderio.ui.components.RoundedPhotoBuilder;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.components.VSTPhotoPresenceBtn;
import com.telderio.ui.components.VSTSwitcher;
import com.telderio.ui.contacts.VoceraOrganizationNumber;
import com.telderio.ui.controllers.ContactDetailsController;
import com.telderio.ui.helpers.TODO;
import com.telderio.ui.helpers.VSTDBHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.UserPresenceHelper;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.PhoneUtil;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;
import com.telderio.util.VectorUtil;
import com.telderio.wrapper.ExternalUserInfo;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureTextContacts;
import com.telderio.wrapper.UserContactDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Implements MyScrollViewInterface so that scroll position can open or close the popup dialog;
 * view clicks go through the clickHandler field rather than this class's own onClick.
 */
public class UserProfileFragment extends Fragment implements MyScrollViewInterface, View.OnClickListener {
	
	/**
	 * onAttach casts the host activity to this interface, so any activity hosting the fragment
	 * must implement it or attaching fails with a ClassCastException.
	 */
	public interface OnVoiceCall{
		void onVCall(final String number, final String dispalyName);
	}
	
	public static final String TAG = "UserProfileFragment";
	
	/**
	 * Banner shown by NetworkReceiver when the device is offline or a service error is broadcast;
	 * displayDetails also passes it to the controller.
	 */
	public RelativeLayout errorHolder;
	private TextView tvError;
	
    /**
     * Codes returned by getContactType and kept in contact_type; -1 means an unrecognised type.
     * displayAnonymousUser passes the literal 2, which matches EXTERNAL_USER, so changing these
     * values changes which image branch it takes.
     */
    private static final int PHYSICIAN_USER = 0,
    					STAFF_USER = 1,
    					EXTERNAL_USER = 2,
    					EXTERNAL_GROUP = 3,
    					INTERNAL_GROUP = 4;
    
    /**
     * Starts as the selected profile's id; for groups displayDetails strips everything up to the
     * colon, so from then on it holds only the numeric group id that the database lookups use.
     */
    private String contactId;
    /**
     * Keeps the id exactly as it was read, before any group prefix is stripped, so the favorite
     * callback can compare it with the shared profile's id.
     */
    private String selectedProfileId;
    private String contactType;
    private String contact_name;
    /**
     * Comma-joined organization names. Several paths can replace it later
     * (displayInternalGroupDetails, dispplayParentOrganizations), and the member list adapter
     * falls back to it for rows without an organization.
     */
    private String contact_parent_name;
    private String contact_status;
    /**
     * Thumbnail URI of the contact; displayProfileImage prepends the service base URL when the
     * value does not start with "http".
     */
    private String contact_image_uri;
    private String contact_status_type;
    /**
     * Signed-in user's id and names, read from the USER_DETAIL preferences in onCreateView; the
     * names fill the invite texts in sendEmail and sendSMS.
     */
    private String owner;
    private String ownerFirstName;
    private String ownerLastName;
    /**
     * Set only by displayContactDetails when the office number passes validation, already
     * reformatted; onOfficePhoneClicked ignores it when it is empty or shorter than 9 characters.
     */
    private String officePhoneNumber;
    private String jobTitle;

    private ImageView ivOfficePhone;
    
    private LinearLayout multipleVoceraNumberLayout;
    private LinearLayout officePhoneLayout;
    private LinearLayout officeFaxLayout;
    private LinearLayout addressLayout;
    
    private TextView tvOfficePhoneTitle;
    private TextView tvOfficePhone, jobTitleText;
    private TextView tvOfficeFax;
    private TextView tvHeader;
    private TextView tvContactUserName;
    private TextView tvContactUserOrganization;
    private TextView tvContactUserStatus;
    private TextView tvVoceraNumber, tvVoceraNumberTitle;
    private TextView tvSecureText,tvSecureTextTitle,tvVoiceMessage,tvVoiceMessageTitle;
    private ImageView ivVoceraNumber;
    private VSTPhotoPresenceBtn ivUserProfile;
    private LinearLayout groupContactsHolder;
    private VSTPhotoPresenceBtn ivGroupIcon;
    private ListView mListView;
    private ImageButton ibSecureText;
    public RelativeLayout messageDetailsLayout;
    public RelativeLayout textMessagesLayout;
    public RelativeLayout voiceMessagesLayout;
    public RelativeLayout contactDetailsLayout;
    public RelativeLayout informationLayout;
    public RelativeLayout covering_physician_layout;
    public RelativeLayout secureText;
    
    private TextView addressText;

    public RelativeLayout covering_physician_holder;
    private TextView tvCPName;
    private TextView tvCPOrganization;
    private TextView tvCPStatus;
    private VSTPhotoPresenceBtn ivCoveringPhysician;

    private ImageView btnBack;
    /**
     * Detail record for the shown contact; stays null until setContactDetails is called, and
     * getContactDetailsFromDB shows the anonymous layout while it is null.
     */
    private UserContactDetail mContactDetail;
    /**
     * Defaults to 0, the PHYSICIAN_USER code, until getIntentExtras stores the mapped type.
     */
    private int contact_type = 0;
    private ContactAdapter mAdapter;
    private View.OnClickListener clickHandler;

    /**
     * secureTextCount is refreshed by displayMessageDetails and decides whether tapping the
     * conversation row opens the existing conversation list or a new message screen; while still 0
     * the new message screen opens.
     */
    private int secureTextCount = 0, voiceMsgCount = 0;
    
    /**
     * Value that onVocerNumberClicked hands to the controller; displayContactDetails fills it with
     * a formatted number, with organization names for external users, or with "Private Number",
     * and tells the controller which kind it is through setVoceraNumber.
     */
    private String networkNumber;

    public RelativeLayout favoriteLayout;
    private VSTSwitcher favoriteSwitcher;
    /**
     * isFavorite seeds the switch in displayFavorite; isFromConversation records the
     * FROM_CONVERSATION extra; isOrganizationGroup is passed to the favorite loader.
     */
    boolean isFavorite, isFromConversation, isOrganizationGroup;

    private UserPresenceHelper userHelper;
    private ContactDetailsController controller;
    
    /**
     * Given to every organization number row built in displayContactDetails; each row reports its
     * external user id through it.
     */
    private IAction organizationCallHandler;
    /**
     * Member list for groups. The background loader and displayGroupContacts write it, and the
     * list click handler indexes it by row position, which lines up only because the adapter is
     * built from the same filtered list.
     */
    private List<SearchResponseGeneral> mGroupContactList;
    private VSTPrefMgr prefMgr;
    
    private TextView residencyText;
    private TextView felloshipText;
    
    /**
     * Popup opened from onScrollChanged; null means none is showing, which stops a second one from
     * being opened.
     */
    private PopupDialog dlg;
    /**
     * Starts true; displayDetails sets it false for every non-group contact before passing it to
     * the controller.
     */
    boolean isGroup = true;

    private Bundle bundle;
    private NetworkReceiver networkReceiver;
    private Thread t;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The controller has to exist before getIntentExtras runs, because that method hands it
    	// the contact id.
    	controller = new ContactDetailsController((VSTFragmentActivity)getActivity(),this);	
    	userHelper = UserPresenceHelper.get();
        View view = inflater.inflate(R.layout.contact_details, container, false);
        
        // Keeps this fragment instance and its fields across activity recreation, so the resolved
        // contact state is not read again on rotation.
        setRetainInstance(true);
        getIntentExtras();
        // Handlers are created before instantiateUI because the views copy the clickHandler field
        // when listeners are attached; binding first would register a null listener.
        createHandlers();
        instantiateUI(view);
        
        // Must exist before any display method runs, since the premium checks in
        // displayVoiceMessages and displayCoveringPhysician read it.
        prefMgr = new VSTPrefMgr();


        displayDetails();
        // Missing keys give empty strings, so the invite texts still build when no user details
        // were saved.
        SharedPreferences sharedPreferencear = getActivity().getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS);

        owner = sharedPreferencear.getString("staffId", "");
        ownerFirstName = sharedPreferencear.getString("FirstName", "");
        ownerLastName = sharedPreferencear.getString("LastName", "");

        // On touch down the list asks its parents not to intercept, so it can scroll inside the
        // enclosing scroll view; returning false leaves normal list handling and item clicks
        // intact, and ACTION_UP also calls performClick for accessibility.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        view.performClick();
                        break;
                }
                return false;
            }
        });

        // Opens another profile for the tapped group member. The position indexes
        // mGroupContactList, and the tapped entry is stored as the shared selected profile before
        // the activity starts, because the next screen's getIntentExtras reads it from there.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mGroupContactList != null){
					SearchResponseGeneral response;
					Intent detailIntent = new Intent(getActivity(), UserDetailActivity.class);
					response = mGroupContactList.get(position);
					if(response != null){
						// A member whose status type is ExternalGroup is sent with the type
						// InternalGroup; every other member keeps its own type.
						if(response.getStatusTypeName().equals("ExternalGroup")) {
                            detailIntent.putExtra("TYPE","InternalGroup");
                        } else {
                            detailIntent.putExtra("TYPE", response.getType());
                        }
						detailIntent.putExtra("CONTACT_NAME", response.getName());
						// The key is spelled COTNACT_PARENT, and onCoveringPhysicianClicked uses
						// the same spelling.
						detailIntent.putExtra("COTNACT_PARENT", response.getOrganizationName());
						detailIntent.putExtra("CONTACT_IMAGE_URI", response.getImageURI());
						detailIntent.putExtra("CONTACT_STATUS", response.getStatusMsg());
						detailIntent.putExtra("CONTACT_STATUS_TYPE", response.getStatusTypeName());
						detailIntent.putExtra("ID", response.getId());
						detailIntent.putExtra("ACTIVITY", "CONTACT");
						// Starting through the top activity with FLAG_ACTIVITY_NEW_TASK lets the
						// launch work from whichever activity is currently in front.
						detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						VSTDataTransporter.get().setSelectedContactProfile(response);
						VSTActivityMgr.get().getVSTTopActivity().startActivity(detailIntent);
					}
				}
			}
		});
        
        return view;
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Registration here pairs with unregistering in onPause, so the banner updates only while
    	// the screen is visible.
    	registerNetworkReceiver();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	unregisterNetworkReceiver();
    }
    
    OnVoiceCall onVoiceCall;
    @Override
    public void onAttach(Activity activity) {
 	   	// The cast runs before super.onAttach, so a host that lacks OnVoiceCall fails right away.
 	   	onVoiceCall = (OnVoiceCall)activity;
 	   	super.onAttach(activity);
    }
    
    /**
     * Takes its data from the shared selected profile rather than from intent extras, so that
     * profile must be set, and not null, before this fragment is created. contactId is set first
     * because getContactType may look it up.
     */
    private void getIntentExtras() {

        SearchResponseGeneral response = VSTDataTransporter.get().getSelectedContactProfile();

        contactId = response.getId();
        selectedProfileId = contactId;
        // The controller gets the id in its original form; displayDetails may later strip a group
        // prefix from the local copy only.
        controller.setContactId(contactId);

        if (contactId != null && contactId.startsWith("email")) {

        }

        contactType = response.getType();
        isOrganizationGroup = response.isOrganizationGroup();
        contact_name = response.getName();

        contact_parent_name = response.getOrganizationNamesWithComma();

        contact_status = response.getStatusMsg();
        contact_status_type = response.getStatusTypeName();

        contact_image_uri = response.getThumbnailImageURI();

        // Runs after contactId is assigned because getContactType falls back to a lookup by this
        // id when the type string is empty.
        contact_type = getContactType(contactType);

        jobTitle = response.getJobTitle();

        Intent intent = getActivity().getIntent();

        // When FROM_CONVERSATION is present and true, the favorite state comes from the local
        // database; when it is present but false, isFavorite keeps its default false. Without the
        // extra, the profile's own flag is used.
        if(intent != null && intent.hasExtra("FROM_CONVERSATION")) {
            isFromConversation = intent.getBooleanExtra("FROM_CONVERSATION", false);

            if(isFromConversation) {
                isFavorite = DBHelper.getInstance().checkFavoriteContact(contactId);
            }

            // Removing the extra means a later read of the same activity intent takes the profile
            // branch instead.
            intent.removeExtra("FROM_CONVERSATION");
        } else {
            isFavorite = response.isContactFavorite();
        }

    }

    /**
     * Maps a type string to a code, ignoring case for the exact names. For example
     * "NonPhysicianUser" gives STAFF_USER, "OrganizationalGroup" gives INTERNAL_GROUP, and any
     * other string that contains "group" in any case, such as "group:12", gives EXTERNAL_GROUP.
     * Empty strings, strings containing "null" and unknown names give -1.
     */
    private int getContactType(String type) {

        // With no type on the profile, the type comes from the presence helper's cached details
        // for contactId when there are any.
        if (type == null || type.length() == 0) {
            TODO.todo("Fix this in UserPresenceHelper");

            UserContactDetail detail = UserPresenceHelper.get().getUserDetails(contactId);
            if (detail != null) {
                type = detail.getType();
            }
        }
        // The "null" check rejects a type that holds the word null as text.
        if(type != null && type.contains("null") == false && type.length() > 0 ) {

            if (type.equalsIgnoreCase("PhysicianUser")) {
                return PHYSICIAN_USER;
            } else if (type.equalsIgnoreCase("StaffUser") || type.equalsIgnoreCase("NonPhysicianUser")) {
                return STAFF_USER;
            } else if (type.equalsIgnoreCase("ExternalUser")) {
                return EXTERNAL_USER;
            } else if (type.equalsIgnoreCase("InternalGroup") || type.equalsIgnoreCase("OrganizationalGroup")) {
                return INTERNAL_GROUP;
            } else if (type.contains("ExternalGroup") || type.toLowerCase().contains("group")) {
                return EXTERNAL_GROUP;
            }
        }

        return -1;
    }


    /**
     * The covering-physician views are bound only for physician and staff contacts; for the other
     * types those fields stay null. This works because displayCoveringPhysician and
     * hideCoveringPhysician are only reached from the physician and staff display paths.
     */
    private void instantiateUI(View v) {
        instantiateTitle(v);
        instantiateUserDetails(v);
        instantiateFavorite(v);
        instantiateSecureTextMessages(v);
        instantiateGroupContacts(v);
        instantiateVoiceMessages(v);
        if(contact_type == PHYSICIAN_USER || contact_type == STAFF_USER)
            instantiateCoveringPhysician(v);
        instantiateContactDetails(v);
        instantiateInformation(v);

    }

    private void instantiateTitle(View v) {
        tvHeader = (TextView) v.findViewById(R.id.txtHeader);

        errorHolder = (RelativeLayout) v.findViewById(R.id.offlineHeader);
        tvError = (TextView) v.findViewById(R.id.txtoffline);

        btnBack = (ImageView) v.findViewById(R.id.viewHeaderButton);
        btnBack.setOnClickListener(clickHandler);
        btnBack.setVisibility(View.VISIBLE);


    }

    private void instantiateUserDetails(View v) {

        ivUserProfile = (VSTPhotoPresenceBtn) v.findViewById(R.id.user_icon);
        ivGroupIcon = (VSTPhotoPresenceBtn) v.findViewById(R.id.group_icon);
        tvContactUserName = (TextView) v.findViewById(R.id.contact_name_tv);
        tvContactUserOrganization = (TextView) v.findViewById(R.id.organization_tv);
        jobTitleText = (TextView) v.findViewById(R.id.job_tv);
        tvContactUserStatus = (TextView) v.findViewById(R.id.status_tv);

        // The organization line is made visible only when a parent name exists; displayUserDetails
        // may show it later from the database.
        if(contact_parent_name != null && !contact_parent_name.trim().isEmpty()){
            tvContactUserOrganization.setVisibility(View.VISIBLE);
        }

    }

    private void instantiateFavorite(View v) {
        favoriteLayout = (RelativeLayout) v.findViewById(R.id.favorite_holder);
        favoriteSwitcher = (VSTSwitcher) v.findViewById(R.id.favorite_switch);

        // The switcher reports its new state as a Boolean; other payloads are ignored.
        favoriteSwitcher.setHandler(new IAction() {

            @Override
            public void doAction(Object data) {
                if(data != null && data instanceof Boolean) {
                    onFavoriteClicked((Boolean) data);
                }
            }

        });
    }

    private void instantiateSecureTextMessages(View v) {

        messageDetailsLayout = (RelativeLayout) v.findViewById(R.id.messages_holder);
        textMessagesLayout = (RelativeLayout) v.findViewById(R.id.secure_text_holder);

        tvSecureText = (TextView) v.findViewById(R.id.secure_text_tv);
        tvSecureText.setOnClickListener(clickHandler);
        tvSecureTextTitle = (TextView) v.findViewById(R.id.secure_text_title_tv);
        tvSecureTextTitle.setOnClickListener(clickHandler);
        ibSecureText = (ImageButton) v.findViewById(R.id.send_secure_text_ib);
        ibSecureText.setOnClickListener(clickHandler);

    }

    private void instantiateGroupContacts(View v) {

        groupContactsHolder = (LinearLayout) v.findViewById(R.id.group_contacts_holder);
        mListView = (ListView) v.findViewById(R.id.contact_holder_lv);

    }

    private void instantiateVoiceMessages(View v) {

        voiceMessagesLayout = (RelativeLayout) v.findViewById(R.id.voice_message_holder);
        tvVoiceMessage = (TextView) v.findViewById(R.id.voice_message_tv);
        tvVoiceMessage.setOnClickListener(clickHandler);
        tvVoiceMessageTitle = (TextView) v.findViewById(R.id.voice_message_title_tv);
        tvVoiceMessageTitle.setOnClickListener(clickHandler);

    }

    private void instantiateCoveringPhysician(View v) {

        covering_physician_holder = (RelativeLayout) v.findViewById(R.id.covering_physician_holder);
        covering_physician_layout = (RelativeLayout) v.findViewById(R.id.covering_user_layout_holder);
        tvCPName = (TextView) v.findViewById(R.id.covering_user_name_tv);
        tvCPOrganization = (TextView) v.findViewById(R.id.covering_user_organization_tv);
        tvCPStatus = (TextView) v.findViewById(R.id.covering_user_status_tv);
        ivCoveringPhysician = (VSTPhotoPresenceBtn) v.findViewById(R.id.covering_user_icon);
        tvCPName.setOnClickListener(clickHandler);
        tvCPOrganization.setOnClickListener(clickHandler);
        tvCPStatus.setOnClickListener(clickHandler);
        ivCoveringPhysician.setOnClickListener(clickHandler);

    }

    private void instantiateContactDetails(View v) {

        contactDetailsLayout = (RelativeLayout) v.findViewById(R.id.contact_details_holder);
        tvVoceraNumber = (TextView) v.findViewById(R.id.default_number_tv);
        ivVoceraNumber = (ImageView) v.findViewById(R.id.default_number_iv);
        tvVoceraNumberTitle = (TextView) v.findViewById(R.id.default_number_title_tv);
        tvVoceraNumber.setOnClickListener(clickHandler);
        ivVoceraNumber.setOnClickListener(clickHandler);
        tvVoceraNumberTitle.setOnClickListener(clickHandler);

        multipleVoceraNumberLayout = (LinearLayout) v.findViewById(R.id.multiple_organization_number_holder);
        officePhoneLayout = (LinearLayout) v.findViewById(R.id.office_phone_holder);
        tvOfficePhoneTitle = (TextView) v.findViewById(R.id.office_phone_title_tv);
        tvOfficePhone = (TextView) v.findViewById(R.id.office_phone_tv);
        ivOfficePhone = (ImageView) v.findViewById(R.id.office_phone_iv);
        tvOfficePhoneTitle.setOnClickListener(clickHandler);
        tvOfficePhone.setOnClickListener(clickHandler);
        ivOfficePhone.setOnClickListener(clickHandler);

        officeFaxLayout = (LinearLayout) v.findViewById(R.id.office_fax_holder);
        tvOfficeFax = (TextView) v.findViewById(R.id.office_fax_tv);

        addressLayout = (LinearLayout) v.findViewById(R.id.office_address_holder);
        addressText = (TextView) v.findViewById(R.id.address_tv);

    }
    
    private void instantiateInformation(View v){
    	informationLayout = (RelativeLayout) v.findViewById(R.id.information_holder);
    	residencyText = (TextView) v.findViewById(R.id.residency_tv);
    	felloshipText = (TextView) v.findViewById(R.id.fellowship_tv);
    }

    /**
     * One click listener sends each view id to its action, so the title, text and icon of a row
     * all behave the same; an id with no case does nothing.
     */
    private void createHandlers() {

        clickHandler = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {

                    case R.id.secure_text_title_tv:
                    case R.id.send_secure_text_ib:
                    case R.id.secure_text_tv:
                        showUserConversations();
                        break;

                    case R.id.voice_message_title_tv:
                    case R.id.voice_message_tv:
                        onVoiceMessageClicked();
                        break;

                    case R.id.default_number_title_tv:
                    case R.id.default_number_tv:
                    case R.id.default_number_iv:
                        onVocerNumberClicked();
                        break;

                    case R.id.office_phone_title_tv:
                    case R.id.office_phone_tv:
                    case R.id.office_phone_iv:
                        onOfficePhoneClicked();
                        break;

                    case R.id.covering_user_name_tv:
                    case R.id.covering_user_organization_tv:
                    case R.id.covering_user_status_tv:
                    case R.id.covering_user_icon:
                        onCoveringPhysicianClicked();
                        break;

                    case R.id.viewHeaderButton:
                        onBackButtonClicked();
                        break;
                }
            }
        };
        
        // Receives an external user id from an organization number row. With no connection it
        // shows a toast and stops; otherwise the id is parsed as an int, for example "42" becomes
        // 42 for getLinkedExternalUserNumber, and a non-numeric id is only logged.
        organizationCallHandler = new IAction() {
			
			@Override
			public void doAction(Object data) {
				
				if(data != null){
					if(controller != null){
						if(!ConnectionDetector.isConnectingToInternet(getActivity())) {
							Toast.makeText(getActivity(), "Unable to connect to Vocera User at the moment. Please try again later.", Toast.LENGTH_LONG).show();
		        			return;
						}
						
						try{
							int externalUserId = Integer.parseInt(data.toString());
							controller.getLinkedExternalUserNumber(externalUserId);
						} catch(NumberFormatException e){
							VSTLogger.e(TAG, "::createHandlers()::organizationCallHandler() data=" + data);
						}
					}
				}		
			}
		};
    }

    private void onBackButtonClicked(){
    	onDestroy();
        getActivity().onBackPressed();
    }

    /**
     * Takes the state from the switch itself, writes it to the local favorites table, then
     * restarts loader 120586805 to sync with the server. restartLoader drops any earlier load with
     * that id, so quick toggles leave only the latest request running.
     */
    private void onFavoriteClicked(boolean newFavState) {
        Bundle mBundle = new Bundle();
        mBundle.putString("CONTACT_ID",contactId);
        boolean addFav = false;

        if(favoriteSwitcher.isOn()){
            addFav = true;
            favoriteSwitcher.switchOnOff(true);
            mBundle.putBoolean("IS_FAVORITE",true);
        }else{
            favoriteSwitcher.switchOnOff(false);
            mBundle.putBoolean("IS_FAVORITE",false);
        }

        DBHelper.getInstance().updateFavoriteContact(contactId,addFav);
        DBHelper.getInstance().favoriteContact_Delete(contactId);

        // When the loader reports back, the shared profile is updated only if it still refers to
        // this contact's original id, so a different profile opened in the meantime is left alone.
        IAction callback = new IAction() {

			@Override
			public void doAction(Object data) {
				
				if(data != null && data instanceof Boolean) {
					SearchResponseGeneral response = VSTDataTransporter.get().getSelectedContactProfile();
					if(response != null && response.getId().equals(selectedProfileId)) {
						response.setIsContact(data.toString());
					}
				}
			}
		};
        AddRemoveFavoriteContactLoader contactLoader = new AddRemoveFavoriteContactLoader(getActivity(),contactId,addFav,false,callback,isOrganizationGroup);
        getActivity().getSupportLoaderManager().restartLoader(120586805,mBundle,contactLoader);
    }
    
    /**
     * Conversation data is keyed by contactId, and edit-mode users are cleared first. With at
     * least one conversation the list for this contact opens; otherwise the new message screen
     * opens with this contact as the only participant.
     */
    private void showUserConversations() {
    	if (contactId != null && contactId.length() > 0) {
    		
    		VSTDataTransporter.get().clearEditModeUsers();
    		
    		if(secureTextCount > 0) {
    			VSTLogger.i(TAG, "Showing existing conversation. contactId:" + contactId);
				Intent intent = new Intent(getActivity(), ActivitySelectedUserConversations.class);
	    		intent.putExtra("MSGS_FOR_USER_ID", contactId);
	    		intent.putExtra("RECEIVER_NAME", contact_name);
	    		VSTActivityMgr.get().getVSTTopActivity().startActivity(intent);
			}else {
				VSTLogger.i(TAG, "No conversation exists. Starting new. contactId:" + contactId);
				
				Vector<String> users = new Vector<String>();
				users.add(contactId);
				VSTDataTransporter.get().setParticipantsIDsASPScreen(users);
				
				Intent intent = new Intent(getActivity(), NewSecureTextMessageActivity.class);
				intent.putExtra("NEW_CHAT_FROM_RECORD",true);
				intent.putExtra("RECEIVER_NAME", contact_name);
		        startActivity(intent);
			}
        }
    }

    /**
     * Builds the extras for the chat screen. Internal groups are addressed as "group:" plus the
     * id, other contacts by the bare id. An existing conversation opens the chat screen with INDEX
     * 1; without one the new message screen gets INDEX -2. The contact is also stored as the
     * picked recipient list in VSTDataTransporter.
     */
    private void onSecureTextClicked() {
    	
    	if (contactId != null && contactId.length() > 0) {
    		
	    	Intent intent = null;
    		String contactStatus = tvContactUserStatus.getText().toString();
            String contactName = tvContactUserName.getText().toString();
            Bundle bundle = new Bundle();
            
            SecureTextContacts contact = new SecureTextContacts();
            if (contact_type == INTERNAL_GROUP) {                
                bundle.putString("TYPE", "GROUP");
                bundle.putString("STAFF_ID", "group:" + contactId);
                contact.setId("group:" + contactId);
            } else {
            	bundle.putString("TYPE", "TEXT");
            	bundle.putString("STAFF_ID", contactId);
            	contact.setId(contactId);
            }

            bundle.putString("status", contactStatus);
            bundle.putString("name", contactName);
            
            if(secureTextCount > 0){
            	intent = new Intent(getActivity(), SecureTextChatActivity.class);
            	bundle.putString("ACTIVITY", "SecureTextActivity");
            	bundle.putInt("INDEX", 1);
            	intent.putExtras(bundle);	
            }else{
            	intent = new Intent(getActivity(), NewSecureTextMessageActivity.class);
            	bundle.putString("ACTIVITY", "NewSecureTextMessageActivity");
            	bundle.putInt("INDEX", -2);
            	intent.putExtras(bundle);
            }

            contact.setName(contactName);
            contact.setType("");
            contact.setStatusTypeName(contactStatus);
            contact.setGroup(contact_parent_name);
            contact.setImageURL(contact_image_uri);

            Vector<SecureTextContacts> secureTextContactList = new Vector<SecureTextContacts>();
            secureTextContactList.add(contact);

            intent.putExtra("CONTACT_DETAILS", "TRUE");
            VSTDataTransporter.get().setPickedSecureTextContacts(secureTextContactList);
            VSTActivityMgr.get().getVSTTopActivity().startActivity(intent);
    	}
    }

    /**
     * networkNumber may hold a phone number, organization names or "Private Number";
     * displayContactDetails tells the controller which by calling setVoceraNumber with true only
     * for a real number.
     */
    private void onVocerNumberClicked() {
        controller.makeCall(networkNumber);
    }

    /**
     * Calls only when the stored office number is non-blank and at least 9 characters long; a
     * five-character value, for example, does nothing.
     */
    private void onOfficePhoneClicked() {

        if(officePhoneNumber != null && !officePhoneNumber.trim().equalsIgnoreCase("")){
            if(officePhoneNumber.length() < 9) {
        		// do nothing
        	} else {
        		controller.makeOfficeCall();
        	}
        }
    }

    /**
     * Opens the covering physician's own profile, but only when a detail record with a non-empty
     * covering id exists. As in the member list, an ExternalGroup status type is sent as the
     * InternalGroup type.
     */
    private void onCoveringPhysicianClicked() {

        if(mContactDetail != null && mContactDetail.getCpId() != null && !mContactDetail.getCpId().equalsIgnoreCase("")){

            Intent intent = new Intent(getActivity(), UserDetailActivity.class);
            if(mContactDetail.getCpStatusTypeName().equals("ExternalGroup")) {
                intent.putExtra("TYPE","InternalGroup");
            } else {
                intent.putExtra("TYPE", this.mContactDetail.getCpType());
            }
            intent.putExtra("CONTACT_NAME", mContactDetail.getCpName());
            intent.putExtra("COTNACT_PARENT", contact_parent_name);
            intent.putExtra("CONTACT_IMAGE_URI", this.mContactDetail.getCpThumbnailImageURI());
            intent.putExtra("CONTACT_STATUS", this.mContactDetail.getCpStatusMessage());
            intent.putExtra("CONTACT_STATUS_TYPE", this.mContactDetail.getCpStatusTypeName());
            intent.putExtra("ID", this.mContactDetail.getCpId());
            intent.putExtra("ACTIVITY", "CONTACT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The detail screen reads its contact from VSTDataTransporter, so the covering
            // physician is stored there before it starts.
            SearchResponseGeneral coveringPhysician = new SearchResponseGeneral();
            coveringPhysician.setId(mContactDetail.getCpId());
            coveringPhysician.setName(mContactDetail.getCpName());
            coveringPhysician.setType(intent.getStringExtra("TYPE"));
            coveringPhysician.setThumbnailImageURI(mContactDetail.getCpThumbnailImageURI());
            coveringPhysician.setStatusMsg(mContactDetail.getCpStatusMessage());
            coveringPhysician.setStatusTypeName(mContactDetail.getCpStatusTypeName());
            VSTDataTransporter.get().setSelectedContactProfile(coveringPhysician);
            VSTActivityMgr.get().getVSTTopActivity().startActivity(intent);
        }
    }

    /**
     * The database query runs off the main thread; its result goes into mGroupContactList and is
     * rendered on the UI thread. If the fragment is no longer attached when the query ends,
     * getActivity is null and nothing is rendered.
     */
    private void getGroupContactsFromDB(final int groupId){

        new Thread(new Runnable() {
            @Override
            public void run() {

                mGroupContactList = DBHelper.getInstance().selectGroupContacts(groupId);
                Activity activity = getActivity();
                if(activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayInternalGroupDetails();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Picks a layout from contact_type using the stored detail record; staffId is only used in the
     * log. Internal groups do nothing here because their layout comes from the group loader. With
     * no detail record, or one whose staff id is empty, only the anonymous layout is shown.
     */
    public void getContactDetailsFromDB(String staffId){
        
    	if(mContactDetail != null && !mContactDetail.getStaffId().isEmpty()) {
    		
    		switch (contact_type) {

	            case PHYSICIAN_USER:
	                displayPhysicianUserDetails(mContactDetail);
	                break;
	            case STAFF_USER:
	                displayStaffUserDetails(mContactDetail);
	                break;
	            case EXTERNAL_USER:
	                displayExternalUserDetails(mContactDetail);
	                break;
	            case EXTERNAL_GROUP:
	                displayExternalGroupDetails(mContactDetail);
	                break;
	            case INTERNAL_GROUP:
	                break;
	            default:
	            	VSTLogger.e(TAG, " Unable to display contact details due to invalid type " + contactType + " staffId:" + staffId);
	                break;
	        }
    	}else {
    		displayAnonymousUser(null);
    	}
    }

    /**
     * Group contacts need a numeric id: "group:17" becomes "17" and then 17 for the member query.
     * The id must be numeric after the prefix is stripped, or parseInt throws. The controller is
     * asked to update details in both branches.
     */
    private void displayDetails() {
    	
    	// Organizations and live groups are both shown with their group members
    	if(contactType != null && (contactType.toLowerCase().contains("organizationalgroup") || contactType.startsWith("group"))){

            // Strip the "group:" prefix to get the numeric group id
            if(contactId.toLowerCase().startsWith("group")){
                int index = contactId.indexOf(":");
                contactId = contactId.substring(index + 1,contactId.length());
            }

            int orgId = Integer.parseInt(contactId);
            getGroupContactsFromDB(orgId);

        }
    	else{
    		isGroup = false;

    	}
    	
    	controller.updateContactDetails(errorHolder, isGroup);
    }

    /**
     * Physician and staff layouts show the same sections, with office phone, fax and address rows
     * included. The shown name and title come from the detail record.
     */
    private void displayPhysicianUserDetails(UserContactDetail contactDetail) {

        displayUserDetails(contactDetail); // Name, Status, Organization

        displayFavorite();
        
        hideGroupContacts();

        displayMessageDetails();
        displayVoiceMessages();

        displayCoveringPhysician(contactDetail);
        displayContactDetails(contactDetail,true);
        displayInformation(contactDetail);
    }

    private void displayStaffUserDetails(UserContactDetail contactDetail) {

        displayUserDetails(contactDetail); // Name, Status, Organization

        displayFavorite();

        displayMessageDetails();
        displayVoiceMessages();

        displayCoveringPhysician(contactDetail);
        displayContactDetails(contactDetail,true);
        displayInformation(contactDetail);
        
        hideGroupContacts();
    }

    /**
     * External users get no covering physician or information sections, and displayContactDetails
     * is told to hide the office phone, fax and address rows.
     */
    private void displayExternalUserDetails(UserContactDetail contactDetail){

        displayUserDetails(contactDetail); // Name, Organization

        displayFavorite();

        displayMessageDetails();
        displayVoiceMessages();

        displayContactDetails(contactDetail,false);
        
        hideGroupContacts();

        hideInformation();
    }
    
    /**
     * External groups hide the message and voice-message sections but keep the favorite switch and
     * the contact number rows.
     */
    private void displayExternalGroupDetails(UserContactDetail contactDetail){
    	displayUserDetails(contactDetail);
    	
    	displayFavorite();
    	
    	hideSecureTextDetails();
    	hideVoiceMessages();
    	displayContactDetails(contactDetail, false);
    	hideInformation();
    }

    /**
     * Runs on the UI thread once the member query ends. When the parent name is missing or holds
     * "null", it is looked up as the group's parent organization and then as the organizations
     * linked to the id, joined by VectorUtil.
     */
    private void displayInternalGroupDetails() {

        tvContactUserName.setText(contact_name);
        tvHeader.setText(contact_name);
        if(contact_parent_name == null || contact_parent_name.isEmpty() || contact_parent_name.contains("null")){
            //Try to find parent.
            String parentName = DBHelper.getInstance().getParentOrganizationName(contactId);
            if(parentName != null && !parentName.isEmpty()) {
                contact_parent_name = parentName;
            }else {
                Vector<String> organizations = DBHelper.getInstance().getOrganizationsNamesFromUserId(contactId);

                contact_parent_name = VectorUtil.getString(organizations);
            }
        }
        tvContactUserOrganization.setText(contact_parent_name);

        displayProfileImage(contact_type);
        displayGroupContacts(mGroupContactList);
        displayFavorite();
        displayMessageDetails();
        hideVoiceMessages();
        hideContactDetails();
        hideInformation();
    }

    /**
     * With a null record the name from the selected profile is used. The image uses the
     * external-user style, and every optional section is hidden, so only the name, organization
     * and picture stay.
     */
    private void displayAnonymousUser(UserContactDetail contactDetail) {

    	if(contactDetail != null) {

    		String name = Utils.getCompleteContactName(contactDetail.getTitle(), 
                    contactDetail.getFirstName(), 
                    contactDetail.getLastName(), 
                    contactDetail.getCredentials());
    		tvContactUserName.setText(name);
    		tvHeader.setText(name);
        }else {
        	tvContactUserName.setText(contact_name);
        	tvHeader.setText(contact_name);
        }

        if(contact_parent_name != null && !contact_parent_name.trim().equalsIgnoreCase("")) {
            tvContactUserOrganization.setText(contact_parent_name);
        }else {
            tvContactUserOrganization.setText("");
        }

        displayProfileImage(2);

        hideFavorite();
        hideSecureTextDetails();
        hideVoiceMessages();
        hideGroupContacts();
        hideInformation();
        hideContactDetails();

    }

	/**
	 * run() executes the body on the calling thread, so contact_parent_name is already updated
	 * when displayUserDetails reads it next. The full list replaces the current value only when
	 * the current value is null or sorts before it: "A" is replaced by "A, B", while "Zeta" is
	 * kept over "Alpha, Zeta".
	 */
	private void dispplayParentOrganizations(final UserContactDetail contactDetails){

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                String allOrgs = Utils.getAllParentOrgnizationNames(contactDetails);

                if(contact_parent_name == null || contact_parent_name.compareTo(allOrgs) < 0) {
                    contact_parent_name = allOrgs;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvContactUserOrganization.setText(contact_parent_name);
                    }
                });
            }
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.run();

    }

    /**
     * Fills the name from title, first and last name and credentials, then the organization,
     * status and job title. The status message from the selected profile wins over the record's
     * own message, and rows without data keep their layout visibility.
     */
    private void displayUserDetails(UserContactDetail contactDetail) {

        String name = Utils.getCompleteContactName(   contactDetail.getTitle(),
                contactDetail.getFirstName(),
                contactDetail.getLastName(),
                contactDetail.getCredentials());

        tvContactUserName.setText(name);
        tvHeader.setText(name);

        dispplayParentOrganizations(contactDetail);

        if(contact_parent_name != null && !contact_parent_name.trim().isEmpty()){
            tvContactUserOrganization.setVisibility(View.VISIBLE);
            tvContactUserOrganization.setText(contact_parent_name);
        } else {

            // With no parent name, the organizations linked to the staff id are joined, and the
            // line stays hidden when that gives nothing.
            Vector<String> organizations = DBHelper.getInstance().getOrganizationsNamesFromUserId(contactDetail.getStaffId());
            String orgString = VectorUtil.getString(organizations);
            if(orgString != null && orgString.length() > 0) {
                tvContactUserOrganization.setVisibility(View.VISIBLE);
                tvContactUserOrganization.setText(orgString);
            }
        }



        if(contact_status != null && contact_status.length() > 0) {
            tvContactUserStatus.setVisibility(View.VISIBLE);
            tvContactUserStatus.setText(contact_status.trim());
        }else {
            if(contactDetail.getStatusMessage() != null && contactDetail.getStatusMessage().length() > 0) {
                tvContactUserStatus.setVisibility(View.VISIBLE);
                tvContactUserStatus.setText(contactDetail.getStatusMessage());
            }
        }

        if(jobTitle != null && !jobTitle.isEmpty()) {
            jobTitleText.setVisibility(View.VISIBLE);
            jobTitleText.setText(jobTitle);
        }

        displayProfileImage(contact_type);
    }

    /**
     * Turns the profile's status type into a presence code, ignoring case: "available" gives 1,
     * "busy" gives 3, and anything else, null included, gives 2.
     */
    private int getStatus() {

        int status = 2;

        if(contact_status_type!= null && contact_status_type.equalsIgnoreCase("available")) {
            status = 1;
        }else if(contact_status_type != null && contact_status_type.equalsIgnoreCase("busy")) {
            status = 3;
        }

        return status;
    }

    /**
     * A relative URI such as "/img/a.png" gets the base URL added in front and is stored back into
     * the field. Users load their photo with a presence badge; groups show the fixed group
     * drawable instead. Unknown codes such as -1 change nothing.
     */
    private void displayProfileImage(int type) {

        if(!contact_image_uri.toLowerCase().startsWith("http")){
            contact_image_uri = JSONServiceURL.BASE_URL + contact_image_uri;
        }

        switch (type) {

            case PHYSICIAN_USER:
            case STAFF_USER:
                RoundedPhotoBuilder.loadPhoto(contact_image_uri, ivUserProfile, R.drawable.missing_profile, null, 50);
                // Only physician and staff users get a live presence from getStatus; external
                // users always get the group presence value.
                int status = getStatus();
                ivUserProfile.setPresenceAndApply(status);
                ivUserProfile.setVisibility(View.VISIBLE);
                ivGroupIcon.setVisibility(View.GONE);
                break;

            case EXTERNAL_USER:
                RoundedPhotoBuilder.loadPhoto(contact_image_uri, ivUserProfile, R.drawable.missing_profile, null, 50);
                ivUserProfile.setPresenceAndApply(VSTPhotoPresenceBtn.GROUP);
                ivUserProfile.setVisibility(View.VISIBLE);
                ivGroupIcon.setVisibility(View.GONE);
                break;
            case INTERNAL_GROUP:
            case EXTERNAL_GROUP:
            	ivGroupIcon.setVisibility(View.VISIBLE);
            	ivUserProfile.setVisibility(View.GONE);
            	RoundedPhotoBuilder.loadPhoto("drawable://" + R.drawable.ic_group, ivGroupIcon, R.drawable.ic_group, null, 50);
            	ivGroupIcon.setPresenceAndApply(VSTPhotoPresenceBtn.GROUP);
            	break;
            default:
                break;
        }
    }

    /**
     * The switch is set from isFavorite, so it shows the state captured in getIntentExtras and not
     * the result of a later toggle.
     */
    private void displayFavorite() {

        favoriteLayout.setVisibility(View.VISIBLE);

        if (isFavorite) {
            favoriteSwitcher.switchOnOff(true);
        }else {
            favoriteSwitcher.switchOnOff(false);
        }

    }

    /**
     * The section appears only for premium users whose contact has a covering id. The organization
     * comes from the database, or from the contact's own parent name when the lookup is empty, and
     * the status line is hidden when there is no message.
     */
    private void displayCoveringPhysician(UserContactDetail contactDetail){

        if(contactDetail != null && contactDetail.getCpId() != null && !contactDetail.getCpId().equalsIgnoreCase("") && prefMgr.isPremiumUser(getActivity())) {

            covering_physician_holder.setVisibility(View.VISIBLE);

            String name = contactDetail.getCpName();

            if(name != null && name.length() > 0) {
                tvCPName.setText(name);
            }else {
                tvCPName.setText("");
            }

            String organization = DBHelper.getInstance().getOrganizationsListFromUserId(contactDetail.getCpId());

            if(organization != null && organization.length() > 0) {
                tvCPOrganization.setText(organization);
            }else {
                tvCPOrganization.setText("" + contact_parent_name);
            }

            if(contactDetail.getCpStatusMessage() != null && contactDetail.getCpStatusMessage().length() > 0 ) {
                tvCPStatus.setText(contactDetail.getCpStatusMessage());
            }else {
                tvCPStatus.setVisibility(View.GONE);
            }

            int presence = Utils.getStatusTypeId(contactDetail.getCpStatusTypeName(), "");

            // The group placeholder is chosen from the shown contact's type, and the covering
            // physician's thumbnail is always appended to the base URL.
            boolean isGroup = Utils.isContactExternalGroup(contactDetail.getType());

            if(isGroup){
                RoundedPhotoBuilder.loadPhoto(JSONServiceURL.BASE_URL + contactDetail.getCpThumbnailImageURI(), ivCoveringPhysician, R.drawable.group_icon, null, 50);
            }else {
                RoundedPhotoBuilder.loadPhoto(JSONServiceURL.BASE_URL + contactDetail.getCpThumbnailImageURI(), ivCoveringPhysician, R.drawable.missing_profile, null, 50);
            }

            ivCoveringPhysician.setPresenceAndApply(presence);

            covering_physician_layout.setVisibility(View.VISIBLE);
        }else{
            hideCoveringPhysician();
        }
    }

    /**
     * A new adapter is built each time, so the list always shows the current filtered
     * mGroupContactList.
     */
    private void showGroupContacts(){
        groupContactsHolder.setVisibility(View.VISIBLE);
        mAdapter = new ContactAdapter(getActivity(), mGroupContactList);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Entries with a null or empty name are dropped, so three members with one unnamed give two
     * rows, and the filtered copy replaces the field that the click handler indexes. Rendering
     * goes through the UI thread when called from elsewhere; an empty or null list hides the
     * section.
     */
    public void displayGroupContacts(List<SearchResponseGeneral> mGroupContactList){
        this.mGroupContactList = mGroupContactList;
        if(mGroupContactList != null && mGroupContactList.size() > 0) {
            ArrayList<SearchResponseGeneral> groupContactsList = new ArrayList<SearchResponseGeneral>(mGroupContactList.size());
            for(SearchResponseGeneral response : mGroupContactList)
            {
                if(response.getName() != null && !response.getName().isEmpty())
                {
                    groupContactsList.add(response);
                }
            }

            this.mGroupContactList = groupContactsList;

        	if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
        		showGroupContacts();
        	}else {
        		Activity activity = getActivity();
        		if(activity != null) {
        			activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	showGroupContacts();
                        }
                    });
                }
        	}
        } else {
            groupContactsHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Also refreshes secureTextCount, which the conversation click path reads; for groups the
     * count is keyed by the numeric id.
     */
    private void displayMessageDetails() {

        messageDetailsLayout.setVisibility(View.VISIBLE);
        secureTextCount = VSTDBHelper.get().getConversationNumberForContactId(contactId);
        if(secureTextCount > 0) {
            tvSecureText.setText(secureTextCount + " existing conversations");
        }else {
            tvSecureText.setText("0 existing conversations");
        }
    }

    /**
     * Non-premium users never see the voice-message section; for premium users the count is read
     * from the local database.
     */
    private void displayVoiceMessages() {

        if(prefMgr.isPremiumUser(getActivity())) {
            voiceMessagesLayout.setVisibility(View.VISIBLE);
            voiceMsgCount = DBHelper.getInstance().getVoiceMessageCount(contactId);
            if(voiceMsgCount > 0) {
                tvVoiceMessage.setText(voiceMsgCount + " voice messages");
            }else {
                tvVoiceMessage.setText("0 voice messages");
            }
        } else {
            hideVoiceMessages();
        }
    }

    /**
     * Replaces the number used by the network-number row's call action without changing the shown
     * text.
     */
    public void setNetworkNumber(String networkNumber){
        this.networkNumber = networkNumber;
    }
    
    /**
     * Three cases set networkNumber. A valid number on a non-external contact is shown in US
     * format as callable. An external user shows joined organization names, else the parent name,
     * else "Private Number". Everything else, external groups included, shows "Private Number".
     * Only the first case marks the value as a callable number.
     */
    private void displayContactDetails(UserContactDetail contactDetail,boolean isExternal) {

        contactDetailsLayout.setVisibility(View.VISIBLE);

        if(contactDetail.getNetworkNumber() != null && contactDetail.getNetworkNumber().length() > 0 &&
                PhoneUtil.isValidPhoneNumber(contactDetail.getNetworkNumber()) && !contactDetail.getType().equalsIgnoreCase("ExternalUser") && !contactDetail.getType().equalsIgnoreCase("ExternalGroup") ) {
            networkNumber = Utils.convertToUSPhoneNumberFormat(contactDetail.getNetworkNumber());

            controller.setVoceraNumber(true); ;
        }else if(contactDetail.getType().equalsIgnoreCase("ExternalUser")) {
             Vector<String> organizations = DBHelper.getInstance().getOrganizationsNamesFromUserId(contactDetail.getStaffId());
            String orgString = VectorUtil.getString(organizations);

            if(orgString != null && orgString.contains("null") == false && orgString.length() > 0) {
                networkNumber = orgString;
            }else {
                if(contact_parent_name != null && contact_parent_name.length() > 0) {
                    networkNumber = contact_parent_name;
                }else {
                    networkNumber = "Private Number";
                }
            }
            controller.setVoceraNumber(false); ;
        }else {
        	 networkNumber = "Private Number";
             controller.setVoceraNumber(false);
        }
        
       
        
        tvVoceraNumber.setText(networkNumber);

        if(contactDetail.getExternalUserInfoList() != null && contactDetail.getExternalUserInfoList().size() > 0) {

            // Sorts the record's own list in place, using ExternalUserInfo's natural order, before
            // one row per entry is added.
            Collections.sort(contactDetail.getExternalUserInfoList());

            for(ExternalUserInfo externalInfo : contactDetail.getExternalUserInfoList()) {

                VoceraOrganizationNumber phoneNumber = new VoceraOrganizationNumber(getActivity(),
                        externalInfo.getExternalUserInfoId(),
                        externalInfo.getGroupName(),
                        externalInfo.getVoiceNumber(),
                        organizationCallHandler);

                multipleVoceraNumberLayout.addView(phoneNumber);
            }

            multipleVoceraNumberLayout.setVisibility(View.VISIBLE);

        }else {
            hideExternalUserInfoList();
        }

        // When true, office phone, fax and address rows are filled; an invalid phone or fax shows
        // an empty text, and the phone icon is hidden so there is nothing to tap.
        if(isExternal){

            if(contactDetail.getOfficeNumber() != null && contactDetail.getOfficeNumber().length() > 0 && PhoneUtil.isValidPhoneNumber(contactDetail.getOfficeNumber())) {
                officePhoneNumber = Utils.convertToUSPhoneNumberFormat(contactDetail.getOfficeNumber());
                tvOfficePhone.setText(officePhoneNumber);
                ivOfficePhone.setVisibility(View.VISIBLE);
            }else {
                ivOfficePhone.setVisibility(View.GONE);
                tvOfficePhone.setText("");
            }

            if(contactDetail.getFaxNumber() != null && contactDetail.getFaxNumber().length() > 0 && PhoneUtil.isValidPhoneNumber(contactDetail.getFaxNumber())) {
                String faxNumber = Utils.convertToUSPhoneNumberFormat(contactDetail.getFaxNumber());
                tvOfficeFax.setText(faxNumber);
            }else {
                tvOfficeFax.setText("");
            }

            addressText.setText(getOfficeAddress(contactDetail));
        } else {
            officePhoneLayout.setVisibility(View.GONE);
            officeFaxLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A value of the literal text "null" counts as missing and leaves the field empty.
     */
    private void displayInformation(UserContactDetail contactDetail){
    	informationLayout.setVisibility(View.VISIBLE);
    	if(contactDetail.getFellowship() != null && !contactDetail.getFellowship().equalsIgnoreCase("null")){
    		felloshipText.setText(contactDetail.getFellowship());
    	}else{
    		felloshipText.setText("");
    	}
    	
    	if(contactDetail.getResidency() != null && !contactDetail.getResidency().equalsIgnoreCase("null")) {
    		residencyText.setText(contactDetail.getResidency());
    	}else{
    		residencyText.setText("");
    	}
    }

    /**
     * Use to hide Favorite layout
     */
    private void hideFavorite(){
        favoriteLayout.setVisibility(View.GONE);
    }

    /**
     * Use to hide all messages from contacts(Secure text & recent voice message)
     */
    private void hideSecureTextDetails() {
        messageDetailsLayout.setVisibility(View.GONE);
    }

    private void hideVoiceMessages() {
        voiceMessagesLayout.setVisibility(View.GONE);
    }

    private void hideCoveringPhysician() {
        covering_physician_holder.setVisibility(View.GONE);
    }

    private void hideContactDetails() {
        contactDetailsLayout.setVisibility(View.GONE);
    }
    
    private void hideInformation(){
    	informationLayout.setVisibility(View.GONE);
    }

    private void hideGroupContacts(){
        groupContactsHolder.setVisibility(View.GONE);
    }

    private void hideExternalUserInfoList() {
        multipleVoceraNumberLayout.setVisibility(View.GONE);
    }

     /**
     * Open up email Application so that user can sent the invitations
     */

    protected void sendEmail() {
        // The subject and body use the signed-in user's names from onCreateView; if no app can
        // handle the chooser, a toast is shown instead.
        String subject = "" + ownerFirstName +
                " " + ownerLastName + " has sent you an invite";
        String textMessage = " "
                + "I would like to invite your to join my network on Vocera.\n\n\n Regards,\n"+ownerFirstName+" "+ownerLastName+"";

        Intent sendIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
        try {
        	VSTActivityMgr.get().getVSTTopActivity().startActivity(Intent.createChooser(sendIntent,
                    "Choose an email client from..."));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(getActivity(), "No email client installed.",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Open up sms application so the user can sent the invite to that phone
     */
    protected void sendSMS() {
        // Opens a messaging app with the invite text already filled in the body.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        String textMessage = " "
                + "I would like to invite your to join my network on Vocera.\n\n\n Regards,\n"+ownerFirstName+" "+ownerLastName+"";

        sendIntent.putExtra("sms_body", textMessage);
        sendIntent.setType("vnd.android-dir/mms-sms");
        VSTActivityMgr.get().getVSTTopActivity().startActivity(sendIntent);
    }

    /**
     * Shows an error dialog when data could not be retrieved; confirming closes the screen.
     */

    protected void errorDialog() {

        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle("Unable to retrieve data");
        ad.setMessage("Please try again Later");
        // Not cancelable, so the back key cannot close it; only the button closes the screen.
        ad.setCancelable(false);
        ad.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
                dialog.dismiss();
            }
        });

        ad.create().show();
    }
    
    /**
     * Use to handle scroll of contact details
     * 
     */

    @Override
	public void onScrollChanged(MyScrollView scrollView, int scrollX, int scrollY,int oldl, int oldt) {
    	// At the very top (both offsets 0) the popup opens once, because dlg is null only when no
    	// popup is showing. When both offsets are positive, a visible popup is closed. Other
    	// positions, such as x 0 with y 40, change nothing.
    	if(scrollX == 0 && scrollY == 0 && dlg == null) {
			FragmentManager ft = getFragmentManager();
			ft.beginTransaction();
			dlg = new PopupDialog();
			// The dialog reads the contact's id and fields as soon as its view is built.
			SearchResponseGeneral profile = VSTDataTransporter.get().getSelectedContactProfile();
			dlg.PopupDialogId(contactId, profile.getUniqueId(), profile.getFirstName(), profile.getLastName(), profile.getTitle(),
					profile.getName(), profile.getType(), profile.getPhNumber(), profile.getFaxNumber(), profile.getLocationDateTime(),
					profile.getIsContact(), profile.getThumbnailImageURI(), profile.getCredentials(), profile.getStatusTypeName());
			dlg.setCancelable(true);
			dlg.show(ft, "popup");
		} else if(scrollX > 0 && scrollY > 0) {
			if(dlg != null && dlg.isVisible()) {
				dlg.dismiss();
				dlg= null;
			}
		}
	}

    /**
     * Clearing the reference allows the next scroll to the top to open a fresh popup.
     */
    public void onDialogDismiss() {
    	 dlg = null;
    }

    /**
     * Builds street lines, then "city, state, zip". Street "1 Main St", city "Springfield", state
     * "IL" and zip "62701" give "1 Main St\nSpringfield, IL, 62701". Empty parts are skipped, a
     * missing zip leaves a trailing ", ", and a null record gives "".
     */
    private String getOfficeAddress(UserContactDetail contactDetail){

        String fullAddress = "";

        if(contactDetail != null) {
            if(contactDetail.getOffstreet() != null && contactDetail.getOffstreet().length() > 0){
                fullAddress += contactDetail.getOffstreet() +"\n";
            }
            if(contactDetail.getOffstreet_2() != null && contactDetail.getOffstreet_2().length() > 0){
                fullAddress += contactDetail.getOffstreet_2() + "\n";
            }

            if(contactDetail.getOffcity() != null && contactDetail.getOffcity().length() > 0){
                fullAddress += contactDetail.getOffcity()+ ", ";
            }
            if(contactDetail.getOffstate() != null && contactDetail.getOffstate().length() > 0){
                fullAddress += contactDetail.getOffstate() + ", ";
            }
            if(contactDetail.getOffzip() != null && contactDetail.getOffzip().length() > 0){
                fullAddress += contactDetail.getOffzip();
            }
        }

        return fullAddress;
    }
    
    /**
     * Backs the group member list. Its inflater comes from the application context obtained
     * through UtilityClass.
     */
    private class ContactAdapter extends BaseAdapter {

        private LayoutInflater mInflator;
        private Context mContext = UtilityClass.getAppContext();
        private List<SearchResponseGeneral> mList;
        private String imageUri = "";

        public ContactAdapter(Context context, List<SearchResponseGeneral> list) {

            this.mList = list;

            mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            // A null list counts as empty rather than failing.
            if(mList != null) {
            	return mList.size();
            }else {
            	return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from positions instead.
            return 0;
        }

        /**
         * Reuses a recycled row's ViewHolder when one is passed in, otherwise inflates list_item
         * and tags it with a new holder. Rows are filled from the member at this position.
         */
        @Override
        public View getView(int position,  View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            imageUri = "";
            SearchResponseGeneral response = mList.get(position);
            imageUri = response.getImageURI();

            if(imageUri.contains(JSONServiceURL.BASE_URL) == false) {
                imageUri = JSONServiceURL.BASE_URL + imageUri;
            }

            if(convertView == null)
            {
                convertView = mInflator.inflate(R.layout.list_item, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.contactName);
                holder.userIcon = (VSTPhotoPresenceBtn) convertView.findViewById(R.id.userImageView);
                holder.groupIcon = (VSTPhotoPresenceBtn) convertView.findViewById(R.id.groupImageView);
                holder.statusMessageTxt = (TextView) convertView.findViewById(R.id.statusMessageTxt);
                holder.organizationName = (TextView) convertView.findViewById(R.id.txtParentGroup);
                convertView.setTag(holder);
            }else
            {
                holder = (ViewHolder) convertView.getTag();
            }



            holder.nameText.setText(response.getName());

            // The status message line shows only for non-group members with a non-blank message;
            // the non-group branch below then replaces it with the status type text.
            if(response.getStatusMsg() != null && !response.getStatusMsg().trim().equalsIgnoreCase("") && !VSTDataTransporter.get().isGroup("", response)) {
                holder.statusMessageTxt.setVisibility(View.VISIBLE);
                holder.statusMessageTxt.setText(response.getStatusMsg());
            } else {
                holder.statusMessageTxt.setVisibility(View.GONE);
            }

            // The organization line comes from the member itself, else from the parent name unless
            // it holds "null" or is "GROUP", else from the group's name. The fallback is written
            // back into the member, so later binds of that row use its own value.
            if(response.getOrganizationName() != null && !response.getOrganizationName().trim().isEmpty()){
                holder.organizationName.setText(response.getOrganizationName());
                holder.organizationName.setVisibility(View.VISIBLE);
            } else if(contact_parent_name != null && !contact_parent_name.contains("null") && !contact_parent_name.isEmpty() && !contact_parent_name.equalsIgnoreCase("GROUP")){

                response.setOrganizationName(contact_parent_name);
                holder.organizationName.setText(response.getOrganizationName());
                holder.organizationName.setVisibility(View.VISIBLE);

            }else if(contact_name != null && !contact_name.isEmpty()) {

                response.setOrganizationName(contact_name);
                holder.organizationName.setText(response.getOrganizationName());
                holder.organizationName.setVisibility(View.VISIBLE);
            }else{
                holder.organizationName.setVisibility(View.GONE);
            }

            // Any type containing "group", ignoring case, is drawn with the group icon and no
            // status line.
            boolean isInternalGroup = response.getType().toLowerCase(Locale.ENGLISH).contains("group");
            
            if(isInternalGroup)
            {
            	holder.userIcon.setVisibility(View.GONE);
                holder.groupIcon.setVisibility(View.VISIBLE);
                RoundedPhotoBuilder.loadPhoto("drawable://" + R.drawable.ic_group, holder.groupIcon, R.drawable.ic_group, null, 50);

                holder.statusMessageTxt.setVisibility(View.GONE);
                holder.userIcon.setPresenceAndApply(VSTPhotoPresenceBtn.GROUP);
            }else
            {	
            	holder.userIcon.setVisibility(View.VISIBLE);
                holder.groupIcon.setVisibility(View.GONE);
                // Presence codes: "available" gives 1, "busy" gives 3, "unavailable" gives 2, and
                // any other status, such as "offline", keeps 4. The lowercased status name becomes
                // the visible status line.
                String status = response.getStatusTypeName().toLowerCase();
                holder.statusMessageTxt.setVisibility(View.VISIBLE);
                holder.statusMessageTxt.setText(status);
                
                int statusType = 4;
                if(status.equals("available"))
                {
                    statusType = 1;
                }else if(status.equals("busy"))
                {
                    statusType = 3;
                }else if(status.equalsIgnoreCase("unavailable"))
                {
                    statusType = 2;
                }

                RoundedPhotoBuilder.loadPhoto(response.getThumbnailImageURI(),holder.userIcon,R.drawable.missing_profile,null,50);
                holder.userIcon.setPresenceAndApply(statusType);
            }

            return convertView;
        }

        /**
         * Caches the row's views in the row tag so recycled rows skip findViewById.
         */
        public class ViewHolder
        {
            private TextView nameText;
            private TextView statusMessageTxt;
            private VSTPhotoPresenceBtn userIcon, groupIcon;
            private TextView organizationName;
        }
    }

	/**
	 * Must be called before getContactDetailsFromDB, which otherwise falls back to the anonymous
	 * layout.
	 */
	public void setContactDetails(UserContactDetail contactDetail) {
		mContactDetail = contactDetail;		
	}
	
	private void onVoiceMessageClicked(){
	}
	
	@Override
	public void onClick(View v) {
	}	
	
	/**
	 * Builds a new receiver for each registration and listens for connectivity, Wi-Fi state,
	 * "NO_NETWORK" and the app's service error action. From Android 13 on an export flag has to be
	 * passed; this code passes RECEIVER_EXPORTED. Nothing is registered when the fragment is
	 * detached.
	 */
	private void registerNetworkReceiver() {
    	networkReceiver = new NetworkReceiver();
	    IntentFilter filter = new IntentFilter("NO_NETWORK");
	    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	    filter.addAction("com.telderio.api.error");
	    if(getActivity() != null) {
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getActivity().registerReceiver(networkReceiver, filter,Context.RECEIVER_EXPORTED);
		    } else {
				getActivity().registerReceiver(networkReceiver, filter);
			}
	    }
    }
    
    private void unregisterNetworkReceiver() {
    	if(networkReceiver != null)
    		getActivity().unregisterReceiver(networkReceiver);
    }
    
    /**
     * Any listened action rechecks connectivity: online hides the banner, offline shows the
     * no-network text. setSelected(true) turns on the marquee state of the text. displayErrorTitle
     * then runs, so a service error can still show the banner while online.
     */
    private class NetworkReceiver extends BroadcastReceiver {
    	@Override
		public void onReceive(Context context, Intent intent) {
    		if(ConnectionDetector.isConnectingToInternet(getActivity())) {
    			tvError.setSelected(false);
    			errorHolder.setVisibility(View.GONE);
    			errorHolder.refreshDrawableState();
    			errorHolder.invalidate();
    		} else {
    			tvError.setText(context.getResources().getString(R.string.no_network_error_msg));
    			tvError.setSelected(true);
    			errorHolder.setVisibility(View.VISIBLE);
    			errorHolder.refreshDrawableState();
    			errorHolder.invalidate();
    		}
    		
    		displayErrorTitle(getActivity(), intent);
    	}
    }
    
    /**
     * Handles only the service error action. An ERROR_TYPE of 0, 1 or 2 picks the no-network,
     * service-call or SSL certificate message. Any other value keeps the current text, but the
     * banner is still shown whenever the extra is present.
     */
    private void displayErrorTitle(Context context, Intent intent) {
    	
    	if(intent != null && intent.getAction().equals("com.telderio.api.error")){
        	
        	if(intent.hasExtra("ERROR_TYPE")){
        		int typeFlag = intent.getIntExtra("ERROR_TYPE", -1);
        		switch(typeFlag){
        			case 0:
        				tvError.setText(context.getResources().getString(R.string.no_network_error_msg));
        				break;
        			case 1:
        				tvError.setText(context.getResources().getString(R.string.service_call_error_msg));
        				break;
    				case 2:
        				tvError.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
        				break;
        		}
        		errorHolder.setVisibility(View.VISIBLE);
        	}
    	}
    }
    
	
	
}
