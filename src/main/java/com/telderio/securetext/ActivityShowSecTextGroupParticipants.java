/*
 * Shows the participants of a secure text conversation in a list, and lets the user open a
 * participant's or group's profile or go on to edit the subject. onCreate reads the intent extras,
 * builds the layout (which also creates the click and fetch callbacks), then loadMembers fills the
 * shared contacts list from one of three sources: a single sms or email recipient, the ids stored
 * in the database under the given key, or the chat-member list held by VSTDataTransporter. Ids
 * with no cached or local profile are fetched over the network when online, and each reply is
 * appended by the handler callback, which then refreshes the adapter. A network receiver
 * registered in onResume and removed in onPause drives the title bar's error message.
 */
package com.telderio.securetext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telderio.R;
import com.telderio.UserDetailActivity;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.RoundedPhotoBuilder;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.components.VSTPhotoPresenceBtn;
import com.telderio.ui.components.VSTTitle;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.UserPresenceHelper;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.Utils;
import com.telderio.util.VectorUtil;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.StaffGroupMember;
import com.telderio.wrapper.UserContactDetail;

import java.util.List;
import java.util.Vector;

public class ActivityShowSecTextGroupParticipants extends VSTFragmentActivity {
	private static final String TAG = "ActivityShowSecTextGroupParticipants";
	/**
	 * EDIT_SUBJECT is set to true on the intent to NewSecureTextMessageActivity, and
	 * FROM_CONVERSATION on the intent to UserDetailActivity.
	 */
	public static final String EDIT_SUBJECT = "EDIT_SUBJECT";
	public static final String FROM_CONVERSATION = "FROM_CONVERSATION";
	public static final String NEW_CHAT_FROM_RECORD = "NEW_CHAT_FROM_RECORD";

	private VSTTitle title;
	private ListView lvParticipants;
	/**
	 * Rows shown by the adapter. loadMembers appends to this list or replaces it with the shared
	 * chat-member list, and the handler callback appends fetched contacts on the UI thread.
	 */
	private List<StaffGroupMember> contacts;
	private NetworkConnectionReceiver networkReceiver;
	private Adapter adapter;
	private LayoutInflater layoutInflater;
	private View.OnClickListener clickListnerEdit;
	private AdapterView.OnItemClickListener listnerGroupParticipantsList;
	/**
	 * Receives each UserContactDetail fetched by retreiveContactDetails and turns it into a new
	 * row.
	 */
	private IAction handler;

	/**
	 * Passed to retreiveContactDetails with handler; it only refreshes the list. It is created
	 * only when the intent has extras.
	 */
	private IAction hCount;
	/**
	 * Raw participant ids, handed on to the next screen by onSubjectClicked.
	 */
	private Vector<String> ids;
	private UserPresenceHelper userHelper;
	private ImageView ivEdit;
	private TextView tvSubject;
	/**
	 * True when the rows came from VSTDataTransporter's chat-member list, so that finish resets
	 * that shared list.
	 */
	private boolean isChatMembers = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ids = new Vector<String>();// holds participants ids in case of group chat
		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userHelper = UserPresenceHelper.get();
		contacts = new Vector<StaffGroupMember>();
		Bundle extra = getIntent().getExtras();
		boolean isTerminated = false;

		if(extra != null){
			String temp = "";
			temp = extra.getString("TERMINATED");

			// Only the value "TRUE", in any case, marks the chat as terminated; a missing or empty
			// value keeps the live layout.
			if(temp != null && !temp.isEmpty() && temp.equalsIgnoreCase("TRUE")){
				isTerminated = true;
			}
		}

		// Must run before loadMembers, because it sets lvParticipants and creates handler, and
		// loadMembers uses both.
		buildLayout(isTerminated);

		// With no extras, no members are loaded and no adapter is attached, so the list stays
		// empty.
		if (extra != null) {
			hCount = new IAction() {
				@Override
				public void doAction(final Object data) {
					adapter.notifyDataSetChanged();
				}
			};

			loadMembers(extra);
		}
	}

	/**
	 * Chooses the row source from the "currentUserStaffId" extra, builds a StaffGroupMember for
	 * each participant it can resolve now, and then attaches a new adapter over contacts.
	 */
	private void loadMembers(Bundle extra)
	{
		String from = extra.getString("currentUserStaffId");

		if(from != null && from.length() > 0)
		{
			DBHelper mDb = DBHelper.getDatabaseObj();
			StaffGroupMember mObj = null;
			SecureTextContactInfo info = null;
			String name = null;
			SearchResponseGeneral rgeneral = null;

			if(from.equalsIgnoreCase("sms") || from.equalsIgnoreCase("email"))
			{
				mObj = new StaffGroupMember();
				name = extra.getString(from);
				mObj.setFirstName(name);
				mObj.setType(from);
				ids.add(name);

				contacts.add(mObj);
			}
			else
			{
				List<String> listIds = mDb.getUserIds(from);

				// Clears any earlier ids so that loading again does not duplicate rows.
				if(ids == null)
					ids = new Vector<String>();
				else
					ids.removeAllElements();

				if(listIds != null)
					ids.addAll(listIds);

				if(ids != null)
				{
					int count = ids.size();

					for(int i=0;i<count;i++)
					{
						String tempId = ids.get(i);

						// Each id is normalised before the email and phone checks, but the raw id
						// is still the one used for the lookups below.
						tempId = VSTHelper.get().getId_Sms_Email(tempId);

						boolean isEmail = VSTDataTransporter.get().isValidEmailAddress(tempId);
						boolean isPhone = VSTDataTransporter.get().isValidPhoneNumber(tempId);

						// Neither email nor phone means a staff or group id. It is resolved from
						// the presence helper's cache, then from StaffMapController, then from the
						// network when online, and otherwise from the local staff map.
						if(!isEmail && !isPhone)
						{
							rgeneral = userHelper.getGeneralresponse(ids.get(i));

							if(rgeneral == null)
								rgeneral = StaffMapController.getContactOrGroup(ids.get(i));

							if(rgeneral == null)
							{
								// The fetch runs asynchronously, so this row is appended later by
								// handler and hCount, not in this loop.
								if(ConnectionDetector.isConnectingToInternet(ActivityShowSecTextGroupParticipants.this))
								{
									Bundle b = new Bundle();
									b.putString("ID", ids.get(i));
									VSTDataTransporter.get().retreiveContactDetails(this, b, handler, hCount);
								}
								else
								{
									// Offline: builds the row from the locally stored staff map
									// details.
									info = mDb.getStaffMapDetails(ids.get(i));

									mObj = new StaffGroupMember();

									mObj.setFirstName(info.getFirstName());
									mObj.setLastName(info.getLastName());
									mObj.setImageUri(info.getImageURI());
									mObj.setId(info.getStaffId());
									mObj.setTitle(info.getTitle());
									mObj.setCredentials(info.getCredentials());
									mObj.setName(info.getName());

									String discrim = info.getStaffDiscrim();

									// The anonymous flag is set only when the discriminator is not
									// blank, and it is true only for "ExternalUser".
									if(discrim != null && discrim.trim().length() > 0)
										mObj.setAnonymous(discrim.equalsIgnoreCase("ExternalUser"));

									String org = VectorUtil.getString(mDb.getOrganizationsNamesFromUserId(ids.get(i)));
									// Organizational groups keep the joined organization names
									// when they are non-empty; otherwise the subgroup's parent
									// organization is looked up.
									if (discrim != null && discrim.equals("OrganizationalGroup")) {
										mObj.setParentOrganization(getParentOrgForSubGroups(info.getStaffId(), org, info.getName()));
									} else {
										mObj.setParentOrganization(org);
									}

									mObj.setStatusMessage(info.getStatusMsg());

									contacts.add(mObj);
								}
							}
							else
							{
								mObj = new StaffGroupMember();

								mObj.setFirstName(rgeneral.getFirstName());
								mObj.setName(rgeneral.getName());
								mObj.setLastName(rgeneral.getLastName());
								// Builds the row from the cached search response.
								if (rgeneral.getType().equals("OrganizationalGroup"))
								{
									mObj.setParentOrganization(getParentOrgForSubGroups(rgeneral.getId(),rgeneral.getOrganizationName(),mObj.getName()));
								}
								else
								{
									String org = rgeneral.getOrganizationNamesWithComma();

									// Prefers the comma-joined organization list, and falls back
									// to the single organization name when the list is null, empty
									// or the literal text "null".
									if(org == null || org.equals("") || org.equals("null"))
										org = rgeneral.getOrganizationName();

									mObj.setParentOrganization(org);
								}
								mObj.setImageUri(rgeneral.getImageURI());
								mObj.setType(rgeneral.getType());
								mObj.setStatusTypeName(rgeneral.getStatusTypeName());
								mObj.setTitle(rgeneral.getTitle());
								mObj.setCredentials(rgeneral.getCredentials());
								mObj.setId(rgeneral.getId());
								// Rows built from a cached response are always marked as not
								// anonymous.
								mObj.setAnonymous(false);
								mObj.setStatusMessage(rgeneral.getStatusMsg());

								contacts.add(mObj);
							}
						}
						else
						{
							// Email or phone recipient. The normalised id becomes the first name,
							// and the type is "email" for a valid address and "sms" otherwise.
							mObj = new StaffGroupMember();
							mObj.setFirstName(tempId);

							if(isEmail)
								mObj.setType("email");
							else
								mObj.setType("sms");

							contacts.add(mObj);
						}
					}
				}
			}
		}
		else { //if from goes null
			// Without a staff key, the rows can only come from the chat-member list, and only when
			// the extra carries the matching marker value.
			String temp = extra.getString("VIEW_SECURE_TEXT_CHAT_MEMBERS");
			if (temp != null && temp.equals("VIEW_SECURE_TEXT_CHAT_MEMBERS")) {
				contacts = VSTDataTransporter.get().getChatMembers();
				isChatMembers = true;

				// With no chat members there is nothing to show; finish also resets the shared
				// list, because isChatMembers is already true.
				if(contacts == null || contacts.size() == 0) {
					this.finish();
				}
			}
		}

		// Created after contacts is filled or replaced. The adapter reads the contacts field on
		// every call, so later appends show after notifyDataSetChanged.
		adapter = new Adapter();

		lvParticipants.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		// Replaces the shared chat-member list with an empty vector whenever this screen loaded
		// its rows from it.
		if (isChatMembers) {
			Vector<StaffGroupMember> memVector = new Vector<>();
			VSTDataTransporter.get().setChatMembers(memVector);
		}
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered on every resume and paired with the unregister in onPause.
		registerNetworkReceiver();
		// The subject is read again on each resume, so a change made on another screen shows when
		// the user returns here.
		String subject = SecureTextChatActivity.getSubject();
		tvSubject.setText(subject);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterBroadcastReceiver();
	}

	/*
	 * Checks whether the member is an actual staff member with an id,
	 * rather than an email or sms recipient.
	 */
	public boolean isValidUser(StaffGroupMember obj) {
		String id = obj.getId();
		// Ids that start with "email" or "sms" are rejected. For example, "sms:555" is rejected
		// and "1234" is accepted.
		return ((obj != null) && (id != null) && id.length() > 0 &&  !id.startsWith("email") && !id.startsWith("sms"));
	}

	/**
	 * Binds contacts to the row layout. getItem and getItemId return placeholders, and the click
	 * listener reads contacts by position instead.
	 */
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// View-holder pattern: child views are looked up once per inflated row and reused
			// through the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = layoutInflater.inflate(R.layout.user_item_view, null);

				holder.rightBtn = (ImageView)convertView.findViewById(R.id.user_item_view_right_btn_id);
				holder.userIcon = (VSTPhotoPresenceBtn)convertView.findViewById(R.id.user_item_view_photo_btn_id);
				holder.groupIcon = (VSTPhotoPresenceBtn)convertView.findViewById(R.id.user_item_view_group_btn_id);
				holder.lockedIcon = (ImageView)convertView.findViewById(R.id.user_item_view_locked_btn_id);
				holder.userName = (TextView)convertView.findViewById(R.id.user_item_view_label_one_id);
				holder.organizationName = (TextView)convertView.findViewById(R.id.user_item_view_label_two_id);
				holder.callStatus = (TextView)convertView.findViewById(R.id.user_item_view_label_three_id);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			StaffGroupMember dto = contacts.get(position);
			// Reset to visible because a recycled row may have hidden them for an earlier
			// participant.
			holder.organizationName.setVisibility(View.VISIBLE);
			holder.callStatus.setVisibility(View.VISIBLE);

			// The right arrow appears only for real staff members, matching the rows that respond
			// to a click.
			if(!isValidUser(dto)) {
				holder.rightBtn.setVisibility(View.GONE);
			} else {
				holder.rightBtn.setVisibility(View.VISIBLE);
			}

			// Presence comes from the status type stored in the local staff map for this id.
			int presence = StaffMapController.getPresence(DBHelper.getInstance().getStaffMapDetails(dto.getId()).getStatusTypeName());
			boolean isLocked = false;

			// Email and sms recipients are drawn with the lock icon and without presence or
			// organization.
			if("email".equalsIgnoreCase(dto.getType()) || "sms".equalsIgnoreCase(dto.getType()))
				isLocked = true;

			if(isLocked)
			{
				holder.userIcon.setVisibility(View.GONE);
				holder.groupIcon.setVisibility(View.GONE);
				holder.lockedIcon.setVisibility(View.VISIBLE);
				holder.lockedIcon.setBackgroundResource(R.drawable.contact_lock);
			}
			else
			{
				// Any type that contains "group" in any case, such as "OrganizationalGroup", gets
				// the fixed group icon and GROUP presence.
				if(dto.getType() != null && dto.getType().toLowerCase().contains("group"))
				{
					holder.userIcon.setVisibility(View.GONE);
					holder.lockedIcon.setVisibility(View.GONE);
					holder.groupIcon.setVisibility(View.VISIBLE);
					RoundedPhotoBuilder.loadPhoto("drawable://" + R.drawable.ic_group, holder.groupIcon, R.drawable.ic_group, null, 50);
					holder.groupIcon.setPresenceAndApply(VSTPhotoPresenceBtn.GROUP);
				}
				else
				{
					String photoUri = dto.getImageUri();
					// The fallback runs for a null or empty string. It tries the
					// cached full image, then the thumbnail.
					if(photoUri == null || photoUri.isEmpty()){
						final SearchResponseGeneral dto1 = userHelper.getGeneralresponse(dto.getId());
						if (dto1 != null) {
							photoUri =dto1.getImageURI();
							if(photoUri == null || photoUri.isEmpty())
							{
								photoUri =dto1.getThumbnailImageURI();
							}
						}
						if(photoUri == null)
							photoUri = "";
					}

					// Any URI that does not already contain BASE_URL gets BASE_URL prepended to
					// the resolved image URI. For example "x/p.png" becomes BASE_URL +
					// "x/p.png".
					if(!photoUri.contains(JSONServiceURL.BASE_URL)){
						photoUri = JSONServiceURL.BASE_URL + photoUri;
					}

					holder.userIcon.setVisibility(View.VISIBLE);
					holder.groupIcon.setVisibility(View.GONE);
					holder.lockedIcon.setVisibility(View.GONE);
					RoundedPhotoBuilder.loadPhoto(photoUri, holder.userIcon, R.drawable.missing_profile, null, 50);

					if (dto.getType() != null && dto.getType().equals("ExternalUser")) {
						// External users get the same fixed GROUP presence that group rows use,
						// whatever the staff map says.
						presence = VSTPhotoPresenceBtn.GROUP;
					}
					holder.userIcon.setPresenceAndApply(presence);
				}
			}

			//display participant name
			String participantName = dto.getName();
			// Falls back to building the name from its parts when the full name is null, empty or
			// contains "null", such as "null Smith".
			if (participantName == null || participantName.contains("null") || participantName.isEmpty()) {
				//if participant full name is missing
				participantName = StringUtils.getContactUserFullName(dto.getFirstName(), dto.getLastName(), dto.getTitle(), dto.getCredentials());
			}
			holder.userName.setText(participantName);

			//display participant call status
			if(dto.getStatusMessage()!=null && dto.getStatusMessage().length()>0){
				holder.callStatus.setText(dto.getStatusMessage());
			}else{
				holder.callStatus.setVisibility(View.GONE);
			}
			String orgName ="";
			orgName = dto.getParentOrganization();
			// Looks up the organization only when the row has none. Groups use the database parent
			// organization of the normalised id, and users use their joined organization names.
			if(TextUtils.isEmpty(dto.getParentOrganization()))
			{
				//if contact is a group
				if(Utils.isContactGroup(dto.getType())){
					orgName = dto.getParentOrganization();
					if (orgName == null || orgName.equals("") || orgName.trim().length() == 0) {
						orgName = DBHelper.getInstance().getParentOrganizationName(VSTHelper.get().getId_Sms_Email(dto.getId()));
					}
				}else{
					orgName = VectorUtil.getString(DBHelper.getInstance().getOrganizationsNamesFromUserId(dto.getId()));
				}

			}

			// Locked rows never show an organization line, even when one was found.
			if(isLocked)
			{
				holder.organizationName.setVisibility(View.GONE);
			}
			else
			{
				if (orgName != null && orgName.length() > 0) {
					holder.organizationName.setText(orgName);
				} else {
					holder.organizationName.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Child views of one row, cached on the row view's tag.
	 */
	private class Holder {
		private ImageView rightBtn;
		private VSTPhotoPresenceBtn userIcon;
		private VSTPhotoPresenceBtn groupIcon;
		private ImageView lockedIcon;
		private TextView userName;
		private TextView organizationName;
		private TextView callStatus;
	}

	/**
	 * Inflates the screen, creates the listeners before they are attached, adds the back-button
	 * title bar, and switches between the terminated and live views.
	 */
	private void buildLayout(boolean isTerminated)
	{
		try {
			setContentView(R.layout.screen_group_participants);
			createHandlers();

			title = new VSTTitle(this);
			title.hideSubHeaders();
			title.showBtnBack();
			title.setTitleLabelText("Group Participants");

			RelativeLayout parent = (RelativeLayout)findViewById(R.id.title_bar_holder);
			parent.addView(title);

			tvSubject = (TextView)findViewById(R.id.subject_tv);
			TextView editLabel = (TextView)findViewById(R.id.edit_label_tv);
			ivEdit = (ImageView)findViewById(R.id.edit_image_iv);
			View lineSeperator1 = (View)findViewById(R.id.line_seperator_top);
			View lineSeperator2 = (View)findViewById(R.id.line_seperator_bottom);
			lvParticipants = (ListView)findViewById(R.id.group_participants_lv);
			TextView tvUnavailable = (TextView)findViewById(R.id.participants_unavailable_tv);
			TextView tv_50_plus = (TextView)findViewById(R.id.secure_text_chat_50_plus_participants_tv);

			// A terminated chat hides the edit controls and the list and shows the notice views.
			// No listeners are attached, so there is nothing to click.
			if (isTerminated) {
				// Terminated chat conversation
				editLabel.setVisibility(View.GONE);
				ivEdit.setVisibility(View.GONE);
				lineSeperator1.setVisibility(View.VISIBLE);
				tvUnavailable.setVisibility(View.VISIBLE);
				lineSeperator2.setVisibility(View.VISIBLE);
				tv_50_plus.setVisibility(View.VISIBLE);
				lvParticipants.setVisibility(View.GONE);
			} else {
				// Live chat conversation
				editLabel.setVisibility(View.VISIBLE);
				ivEdit.setVisibility(View.VISIBLE);
				lineSeperator1.setVisibility(View.GONE);
				tvUnavailable.setVisibility(View.GONE);
				lineSeperator2.setVisibility(View.GONE);
				tv_50_plus.setVisibility(View.GONE);
				lvParticipants.setVisibility(View.VISIBLE);
				editLabel.setOnClickListener(clickListnerEdit);
				ivEdit.setOnClickListener(clickListnerEdit);
				lvParticipants.setOnItemClickListener(listnerGroupParticipantsList);
			}

		} catch (Exception e) {
			VSTLogger.e(TAG, "::buildLayout()", e);
		}
	}

	/**
	 * Creates the subject-edit click listener, the row click listener and the handler for fetched
	 * contacts. Called from buildLayout before any of them is used.
	 */
	private void createHandlers()
	{
		clickListnerEdit = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onSubjectClicked();
			}
		};
		listnerGroupParticipantsList = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Guards against a position beyond the current list.
				if(contacts!=null && position < contacts.size())
				{
					StaffGroupMember mObj = contacts.get(position);

					// Rows that are not staff members, such as email and sms recipients, do
					// nothing when clicked.
					if(isValidUser(mObj))
					{
						final String uId = mObj.getId();

						// A row whose type or status type is "group" opens the group profile; any
						// other row opens the user profile.
						if(!mObj.getType().equalsIgnoreCase("group") && !mObj.getStatusTypeName().equalsIgnoreCase("group"))
						{
							// Joins the title, first and last name and credentials. For example,
							// "Dr", "Ann", "Lee", "MD" gives "Dr " then "Dr Ann " then "Dr Ann
							// Lee" then "Dr Ann Lee, MD".
							String displayName = "";

							if(mObj.getTitle() != null && mObj.getTitle().length() > 0 )
								displayName = mObj.getTitle().trim() + " ";
							if(mObj.getFirstName() != null && mObj.getFirstName().length() > 0 )
								displayName += mObj.getFirstName() + " ";
							if(mObj.getLastName() != null && mObj.getLastName().length() > 0 )
								displayName += mObj.getLastName();
							if(mObj.getCredentials() != null && mObj.getCredentials().length() > 0 )
								displayName += ", " +mObj.getCredentials();

							Intent intent = new Intent(ActivityShowSecTextGroupParticipants.this, UserDetailActivity.class);
							intent.putExtra(ActivityShowSecTextGroupParticipants.FROM_CONVERSATION, true);
							intent.putExtra("ID", uId);

							// A row that is "ExternalGroup" in both fields is sent with the type
							// "InternalGroup".
							if (mObj.getStatusTypeName().equals("ExternalGroup") && mObj.getType().equals("ExternalGroup"))
								intent.putExtra("TYPE", "InternalGroup");
							else
								intent.putExtra("TYPE", mObj.getType());

							intent.putExtra("CONTACT_NAME", displayName);
							intent.putExtra("CONTACT_STATUS", mObj.getState());

							DBHelper mDb = DBHelper.getInstance();
							SecureTextContactInfo mMap = mDb.getStaffMapDetails(mObj.getId());
							// The status type is taken from the local staff map, not from the row.
							intent.putExtra("CONTACT_STATUS_TYPE", mMap.getStatusTypeName());

							String photoUri = mObj.getImageUri();

							// Without a stored image, the cached thumbnail URI is used when there
							// is one.
							if(photoUri == null || photoUri.isEmpty()) {
								SearchResponseGeneral general = userHelper.getGeneralresponse(uId);
								if(general != null)
									photoUri = general.getThumbnailImageURI();
							}
							intent.putExtra("CONTACT_IMAGE_URI", photoUri);
							intent.putExtra("COTNACT_PARENT", mObj.getParentOrganization());
							intent.putExtra("CONTACT_ANONYMOUS", mObj.isAnonymous());

							// The selected profile is also stored on VSTDataTransporter before the
							// detail screen starts.
							SearchResponseGeneral temp = VSTHelper.get().convertStaffGroupToSRG(mObj);
							VSTDataTransporter.get().setSelectedContactProfile(temp);
							startActivity(intent);
						}
						else
						{
							//group is clicked
							showGroupDetails(mObj);
						}
					}
				}
			}
		};
		// Ignores null data and anything that is not a UserContactDetail. The row is built and
		// added on the UI thread because it changes contacts and the adapter.
		handler = new IAction() {
			@Override
			public void doAction(Object data) {
				if (data != null) {
					if (data instanceof UserContactDetail) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UserContactDetail contactDetail = (UserContactDetail) data;
								StaffGroupMember mObj = null;
								mObj = new StaffGroupMember();

								mObj.setFirstName(contactDetail.getFirstName());
								mObj.setLastName(contactDetail.getLastName());
								mObj.setTitle(contactDetail.getTitle());
								mObj.setCredentials(contactDetail.getCredentials());
								mObj.setName(StringUtils.getContactUserFullName(contactDetail.getFirstName(), contactDetail.getLastName(), contactDetail.getTitle(), contactDetail.getCredentials()));

								mObj.setImageUri(contactDetail.getImageURI());
								mObj.setId(contactDetail.getStaffId());
								mObj.setAnonymous(contactDetail.isAnonymousUser());
								mObj.setType(contactDetail.getType());
								// Organizational groups resolve their parent through
								// getParentOrgForSubGroups; other types use the joined
								// organization names.
								if (contactDetail.getType().equals("OrganizationalGroup"))
								{
									mObj.setParentOrganization(getParentOrgForSubGroups(contactDetail.getStaffId(), Utils.getParentOrganizationNames(contactDetail.getOrganizationalGroups()),mObj.getName()));
								}
								else
								{
									mObj.setParentOrganization(Utils.getParentOrganizationNames(contactDetail.getOrganizationalGroups()));
								}
								mObj.setStatusMessage(contactDetail.getStatusMessage());
								mObj.setStatusTypeName(contactDetail.getStatusName());
								contacts.add(mObj);
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
			}

		};

	}

	/*
	 * show details of GROUP in a profile activity
	 */
	private void showGroupDetails(StaffGroupMember mObj)
	{
		final Intent i = new Intent(this, UserDetailActivity.class);

		// Prefers the cached search response, and converts the row itself when there is none.
		SearchResponseGeneral dto = userHelper.getGeneralresponse(mObj.getId());

		if(dto == null)
			dto = VSTHelper.get().convertStaffGroupToSRG(mObj);

		if(dto != null)
		{
			//show group details
			if(dto.getType() != null && dto.getType().toLowerCase().contains("group"))
				i.putExtra("TYPE", "InternalGroup");
			else
				i.putExtra("TYPE", dto.getType());

			i.putExtra("CONTACT_NAME", dto.getName());

			//Parent organization
			if(dto.getOrganizationName() != null && !dto.getOrganizationName().contains("null") && !dto.getOrganizationName().isEmpty())
				i.putExtra("COTNACT_PARENT", dto.getOrganizationName());
			else
				i.putExtra("COTNACT_PARENT", mObj.getParentOrganization());

			i.putExtra("CONTACT_IMAGE_URI", dto.getImageURI());
			// CONTACT_IMAGE_URI keeps the raw image URI, while PHOTO_URI falls back to the
			// thumbnail when the image URI is empty.
			String photoUri = dto.getImageURI();
			if(photoUri == null || photoUri.length() == 0)
				photoUri = dto.getThumbnailImageURI();
			i.putExtra("PHOTO_URI", photoUri);
			i.putExtra("CONTACT_STATUS", dto.getStatusMsg());
			i.putExtra("CONTACT_STATUS_TYPE", dto.getStatusTypeName());
			i.putExtra("ID", dto.getId());

			VSTDataTransporter.get().setSelectedContactProfile(dto);
			// Started from the top activity tracked by VSTActivityMgr, not from this one.
			VSTActivityMgr.get().getVSTTopActivity().startActivity(i);
		}
		else
		{
			Toast.makeText(this, "Unable to display contact details.", Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * Sets up the network receivers so when the actual connection goes down or
	 * comes back up we're able to show the status bar error messages
	 */
	private void registerNetworkReceiver() {
		// A new receiver is made on each resume. It listens for the app's own "NO_NETWORK" and API
		// error broadcasts as well as connectivity and Wi-Fi state changes.
		networkReceiver = new NetworkConnectionReceiver();
		IntentFilter intentFilter = new IntentFilter("NO_NETWORK");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction("com.telderio.api.error");
		registerReceiver(networkReceiver, intentFilter, Context.RECEIVER_EXPORTED);
	}

	/**
	 * Unregister the network based broadcast receivers. This is intended to be
	 * used as part of the corresponding onPause method.
	 */
	private void unregisterBroadcastReceiver() {
		// Skips the unregister when onResume never registered a receiver.
		if (networkReceiver != null)
			unregisterReceiver(networkReceiver);
	}

	/**
	 * Broadcast receiver used to monitor network based events.
	 */
	private class NetworkConnectionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// First shows or hides the no-network bar from the current connectivity, then lets
			// displayErrorTitle override the message for API error broadcasts.
			if (ConnectionDetector.isConnectingToInternet(ActivityShowSecTextGroupParticipants.this)) {
				title.showHideErrorBar(false);
			} else {
				title.setErrormsg(getResources().getString(R.string.no_network_error_msg));
				title.showHideErrorBar(true);
			}

			displayErrorTitle(ActivityShowSecTextGroupParticipants.this, intent);
		}
	}

	/**
	 * Intent API Error Logic for title bar.
	 */
	private void displayErrorTitle(Context context, Intent intent) {
		if (intent != null) {
			if (intent.getAction().equals("com.telderio.api.error")) {
				if (intent.hasExtra("ERROR_TYPE")) {
					// ERROR_TYPE 0, 1 and 2 choose the network, service-call or SSL message. Any
					// other value keeps the message already set but still shows the bar.
					int type = intent.getIntExtra("ERROR_TYPE", -1);
					switch (type) {
						case 0:
							title.setErrormsg(context.getResources().getString(
									R.string.no_network_error_msg));
							break;
						case 1:
							title.setErrormsg(context.getResources().getString(
									R.string.service_call_error_msg));
							break;
						case 2:
							title.setErrormsg(context.getResources().getString(R.string.ssl_certificate_error_msg));
							break;
					}
					title.showHideErrorBar(true);
				}
			}
		}
	}

	private void onSubjectClicked() {
		// Hands the current rows and ids to VSTDataTransporter, opens the message screen with
		// EDIT_SUBJECT, and closes this screen.
		VSTDataTransporter.get().setEditModeUsers(contacts);
		VSTDataTransporter.get().setParticipantsIDsASPScreen(ids);
		Intent intent = new Intent(ActivityShowSecTextGroupParticipants.this,
				NewSecureTextMessageActivity.class);
		intent.putExtra(EDIT_SUBJECT, true);
		startActivity(intent);
		finish();
	}

	/**
	 * Returns the given organization name if set, else the subgroup's parent organization
	 * ("Group" when it equals the contact's own name), else an empty string.
	 */
	private String getParentOrgForSubGroups(final String staffId, final String organizationName, final String contactName) {
		// Example: with an empty organizationName and a stored subgroup parent of "Cardiology",
		// the contact "Cardiology" gives "Group" and the contact "Nurses" gives "Cardiology".
		String orgPrent = "";
        if(StringUtils.isNotEmpty(organizationName)){
            return organizationName;
        }
        // The stored parent name is trimmed before it is compared with the contact's name.
        final String parentOrg = DBHelper.getInstance().getSubgroupsParentOrganizationName(staffId).trim();
        if (StringUtils.isNotEmpty(parentOrg)) {
            if (parentOrg.equals(contactName)) {
                orgPrent = "Group";
            } else {
                orgPrent = parentOrg;
            }
        }else {
			// An empty lookup result is logged, and the method returns an empty string.
			VSTLogger.e(TAG, "Failed to get parent organization for staffId/groupId=" + staffId);
		}
		return orgPrent;
	}
}
