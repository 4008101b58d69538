/*
 * Binds the messages of one secure-text conversation to list rows, splitting them into sent rows
 * (type "1") and received rows, and keeps expiring messages counting down until they are removed.
 * getView reuses a Holder per row to show the text, attachments, delivery status, presence and an
 * expiry label. Each expiring message gets a MyCount timer whose ticks update the expiry labels
 * registered in the static mdataExpiration list. When a timer ends, or a message is already past
 * expiry, group and multi-party messages are deleted locally. Other messages go through one
 * fixed-id delete loader that queues requests, and the row is removed once the loader finishes.
 */
package com.telderio.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.FileDownloaderActivity;
import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONHelper;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.securetext.SecureTextChatActivity;
import com.telderio.securetext.SecureTextImageAttchmentActivity;
import com.telderio.securetext.StaffMapController;
import com.telderio.securetext.singleton.VoceraClipboard;
import com.telderio.ui.components.MCRResponsesView;
import com.telderio.ui.components.RoundedPhotoBuilder;
import com.telderio.ui.components.VSTPhotoPresenceBtn;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.VSTNotificationMgr;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.DateUtil;
import com.telderio.util.Utils;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextAttachments;
import com.telderio.wrapper.SecureTextContactInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {
	private static final String TAG = "ChatAdapter";

	/**
	 * Shared database handle, taken in the constructor; used for staff lookups while binding rows
	 * and for deleting expired rows.
	 */
	private DBHelper database;

	/**
	 * Backing list for the adapter. It is public and is changed in place by the add, set and
	 * remove methods here, so every change here is followed by notifyDataSetChanged to keep the
	 * ListView in step.
	 */
	public List<SecureText> secureTextList;

	private JSONHelper jsonHelper;

	/**
	 * Position of the row most recently bound in getView, returned by getPosition.
	 */
	private int position;

	// DisplayImageOptions have options for the displayImage() method.
	private DisplayImageOptions options;

	// SecureTextChatActivity instance
	private SecureTextChatActivity chatAct;

	private LayoutInflater inflater;

	/**
	 * Most recently started countdown; every started countdown is also kept in myCounterArray so
	 * that stopAllTimers can cancel them all.
	 */
	private MyCount counter;

	/**
	 * Presence code for the logged-in user, shown on sent rows; falls back to 0 when the stored
	 * status is not a number.
	 */
	private int senderStatus;

	/**
	 * Relative image path of the logged-in user, appended to the service base URL when sent rows
	 * load the sender photo.
	 */
	private String loggedInUserImageUri;

	/**
	 * Every MyCount started by setExpirationTiming. stopAllTimers cancels them but does not empty
	 * the list.
	 */
	ArrayList<MyCount> myCounterArray = new ArrayList<MyCount>(0);

	/**
	 * Presence watcher for the conversation's other party, made or remade in addSecureText; its
	 * callback redraws the list.
	 */
	private StaffMapController smc;

	/**
	 * Row view returned by the latest getView call.
	 */
	private View mView;
	private String isDocBeatUser;

	/**
	 * View type codes from getItemViewType: a message whose type is "1" is sent, any other type is
	 * received.
	 */
	private static final int ITEM_SENT = 1;
	private static final int ITEM_RECEIVED = 2;

	/* custom code for countdown */
	private static ArrayList<ExpirationDetails> mdataExpiration = new ArrayList<ExpirationDetails>();

	/**
	 * Pairs a message uniqueId with the expiry TextView of the row that currently shows it, plus
	 * the message text.
	 */
	public class ExpirationDetails {
		public String uniqueId;
		public TextView expiration;
		public String text;

		public String getUniqueId() {
			return uniqueId;
		}

		public void setUniqueId(String uniqueId) {
			this.uniqueId = uniqueId;
		}

		public TextView getExpiration() {
			return expiration;
		}

		public void setExpiration(TextView expiration) {
			this.expiration = expiration;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * Clears the static expiry registry before anything else, so labels from an earlier screen
	 * stop receiving tick updates.
	 */
	public ChatAdapter(SecureTextChatActivity chatAct,
			List<SecureText> secureTextList, String isDocBeatUser) {
		if (mdataExpiration != null)
			mdataExpiration.clear();

		this.secureTextList = secureTextList;
		this.chatAct = chatAct;
		jsonHelper = new JSONHelper(this.chatAct);
		inflater = (LayoutInflater) chatAct
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isDocBeatUser = isDocBeatUser;

		// Attachment images are fetched with the session token passed to the downloader, cached in
		// memory and on disk, scaled down by powers of two and replaced by the missing-profile
		// image while loading or when the URI is empty.
		options = new DisplayImageOptions.Builder()
				.extraForDownloader(VSTPrefMgr.getToken()).cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showStubImage(R.drawable.missing_profile)
				.showImageForEmptyUri(R.drawable.missing_profile).build();

		// Status is read from the "USER_DETAIL" preferences with "0" as the default. When that
		// value is not empty it is read again through VSTPrefMgr, so the manager's value is the
		// one that gets parsed.
		SharedPreferences prefs = chatAct.getSharedPreferences("USER_DETAIL",
				Context.MODE_MULTI_PROCESS);
		String userStatus = prefs.getString("StatusTypeId", "0");
		if (StringUtils.isNotEmpty(userStatus)) {
			VSTPrefMgr vstPrefMgr = new VSTPrefMgr();
			userStatus = vstPrefMgr.getUserStatusTypeId(chatAct);
		}
		try {
			senderStatus = Integer.parseInt(userStatus);
		}// try
		catch (NumberFormatException e) {
			VSTLogger.e(TAG, "::ChatAdapter() failed to retrieve user status=" + userStatus + "  " +
					"showing default status as 'Available'.");
			senderStatus = 0;
		}
		// Empty when no image is stored, so the sender photo URL is then just the base URL.
		loggedInUserImageUri = prefs.getString("ImageURL", "");

		database=DBHelper.getDatabaseObj();

	}
	/**
	 * Find and return the {@link SecureText} object in the adapters
	 * secureTextList mapped to the uniqueId.
	 *
	 * @param uniqueId
	 * @return the matching {@link SecureText} or null
	 */
	public synchronized SecureText getObjectForUniqueId(String uniqueId) {
		SecureText txt = null;
		for (int i = secureTextList.size() - 1; i >= 0; i--) {
			txt = secureTextList.get(i);
			if (txt.getUniqueId().trim().equalsIgnoreCase(uniqueId.trim()))
				return txt;
		}
		return null;
	}

	/**
	 * Given a {@link SecureText} object return the position of the same in the
	 * adapters list
	 *
	 * @param cachedSms
	 * @return the index in the list
	 */
	public int getIndexOfObject(SecureText cachedSms) {
		int index = secureTextList.indexOf(cachedSms);
		return index;
	}

	/***
	 * Stop the timer
	 */
	public void stopAllTimers() {
		if (myCounterArray != null) {
			for (int i = 0; i < myCounterArray.size(); i++) {
				MyCount myCount = myCounterArray.get(i);
				myCount.cancel();
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (secureTextList != null) {
			int size = secureTextList.size();
			if (size > 0)
				SecureTextChatActivity.setSubject(secureTextList.get(size - 1)
						.getThreadSubject());
		}
	}

	/**
	 * Replaces the message at position and redraws the list. When the expiration field holds
	 * anything but the literal "null", it also starts a countdown or deletes the message through
	 * setExpirationTiming.
	 */
	public void setMessage(int position, SecureText secureText) {

		// Setting Expiration Time...
		if (!secureText.getExpiration().equalsIgnoreCase("null")) {
			secureText.setUpdated(secureText.getUpdated());
			secureText.setCreated(secureText.getCreated());
			secureText.setRead(secureText.getRead());
			secureText.setDelivered(secureText.getDelivered());

			if (!TextUtils.isEmpty(secureText.getScheduled()))
				secureText.setScheduled(secureText.getScheduled());

			// An out-of-range position is swallowed here: the list is left unchanged, yet the
			// redraw and the expiry handling below still run.
			try {
				this.secureTextList.set(position, secureText);
			} catch (Exception e) {
			}
			ChatAdapter.this.notifyDataSetChanged();

			setExpirationTiming(secureText);
		}// if
		else {
			secureText.setUpdated(secureText.getUpdated());
			secureText.setCreated(secureText.getCreated());

			secureText.setRead(secureText.getRead());
			secureText.setDelivered(secureText.getDelivered());

			if (!TextUtils.isEmpty(secureText.getScheduled()))
				secureText.setScheduled(secureText.getScheduled());

			// Unlike the expiring branch, a bad position throws from here.
			this.secureTextList.set(position, secureText);

			ChatAdapter.this.notifyDataSetChanged();
		}
	}// setMessage()

	/**
	 * Expiration strings are parsed as UTC in the form yyyy-MM-dd'T'HH:mm:ss'Z'; a value in any
	 * other form throws from parseDateTime.
	 */
	private void setExpirationTiming(SecureText secureText) {
		DateTimeZone timeZone = DateTimeZone.forID("UTC");
		DateTimeFormatter formatter = DateTimeFormat.forPattern(
				"yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(timeZone);

		if (StringUtils.isNotEmpty(secureText.getExpiration())) {
			// When Utils.isExpiration accepts the parsed date, a countdown starts; its length
			// comes from Utils.getTodayTimeinSeconds and is handed to CountDownTimer as
			// milliseconds, with a tick every 1000 ms.
			if (Utils.isExpiration(formatter.parseDateTime(
					secureText.getExpiration()).toDate())) {
				long expireTimeInSeconds = Utils.getTodayTimeinSeconds(secureText.getExpiration());
				counter = new MyCount(expireTimeInSeconds, 1000, secureText);
				myCounterArray.add(counter);
				counter.start();
			}// if
			else {
				// deleting multiparty and group messages from db
				if(secureText.getOtherParty().startsWith("multi") || secureText.getOtherParty().startsWith("group")){
					//delete from database
					database.deleteSecureTextRow(secureText.getUniqueId());
					secureTextList.remove(secureText);
					ChatAdapter.this.notifyDataSetChanged();
					return;
				}

				// Offline, the expired one-to-one message stays in the list and database; nothing
				// retries the deletion later.
				if (ConnectionDetector.isConnectingToInternet(chatAct)) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("SECURETEXT", secureText);
					// The id is fixed, so while a delete loader exists, startDeleteLoader queues
					// this bundle. onLoadFinished destroys the loader and starts the next queued one.
					startDeleteLoader(bundle);
				}// if
			}// else
		}// if
	}

	/**
	 * Fixed loader id shared by every server delete request, so only one delete loader exists at a
	 * time.
	 */
	private int DELETE_LOADER = 7624257;

	/**
	 * Delete requests that arrive while the loader with DELETE_LOADER exists; onLoadFinished
	 * starts them one at a time, oldest first.
	 */
	private ArrayList<Bundle> pendingDeleteBundles = new ArrayList<Bundle>();

	/**
	 * initLoader with an id that is already active would reuse that loader instead of running a
	 * new request, so a new bundle is queued whenever the loader exists.
	 */
	private void startDeleteLoader(Bundle bundle) {
		if (chatAct.getSupportLoaderManager().getLoader(DELETE_LOADER) != null)
			pendingDeleteBundles.add(bundle);
		else
			chatAct.getSupportLoaderManager().initLoader(DELETE_LOADER, bundle, getDeleteLoder);
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Callbacks for the fixed-id delete loader. onCreateLoader builds the request and removes
	 * cached attachment files, and onLoadFinished removes the message locally and starts the next
	 * queued request.
	 */
	private LoaderManager.LoaderCallbacks<JSONObject> getDeleteLoder = new LoaderManager.LoaderCallbacks<JSONObject>() {

		// The message of the request now in flight. Requests run one at a time, so onLoadFinished
		// removes the one that onCreateLoader stored.
		SecureText secureTextExpiration;

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle bundle) {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			secureTextExpiration = bundle.getParcelable("SECURETEXT");
			jsonArray.put(secureTextExpiration.getUniqueId().toString());

			SecureText secureText = secureTextExpiration;
			// Cached attachment files are removed before the request goes out. PDFs are looked up
			// under the app files directory in attachements/pdf, and other files are looked up in
			// the image loader's disk cache by their attachment URL.
			if (isAttachmentAvailable(secureText)) {
				int count = secureText.getSecureTxtAttachment().size();
				ArrayList<SecureTextAttachments> attlists = secureText.getSecureTxtAttachment();
				for (int x = 0; x < count; x++) {
					String uri_string = attlists.get(x).getFilename();
					if (uri_string.endsWith(".pdf") || uri_string.endsWith(".PDF")) {
						String file_path = chatAct.getFilesDir() + "/attachements/pdf/" + uri_string;
						File fs = new File(file_path);
						if (fs.exists()) {
							fs.delete();
						}
					} else {
						ImageLoader imageLoader = ImageLoader.getInstance();
						File file = imageLoader.getDiscCache()
								.get(JSONServiceURL
										.getSecureTextAttachment(uri_string));
						if (file.exists()) {
							file.delete();
						}
					}
				}
			}

			try {
				jsonObject.put("uniqueIds", jsonArray);
			} catch (JSONException e) {
				VSTLogger.e(getClass().getSimpleName(), e.getMessage());
			}
			Loader<JSONObject> loader = new JSONLoader(chatAct, JSONServiceURL
					.getDeleteURL(), jsonObject, 2, "match_contacts");
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader,
				JSONObject jSONObject) {

			if (secureTextExpiration != null) {

				// removing record from secure_text table
				String uniqueId = secureTextExpiration.getUniqueId();
				if (uniqueId != null && uniqueId.length() > 0)
					database
							.deleteSecureTextRow(secureTextExpiration.getUniqueId());
				// removing record from list view
				secureTextList.remove(secureTextExpiration);
				ChatAdapter.this.notifyDataSetChanged();
			}

			// The loader is destroyed before the next queued bundle is started, so
			// startDeleteLoader finds no loader and calls initLoader instead of queueing again.
			chatAct.getSupportLoaderManager().destroyLoader(
					DELETE_LOADER);
			if (!pendingDeleteBundles.isEmpty())
				startDeleteLoader(pendingDeleteBundles.remove(0));
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> loader) {
		}
	};

	/**
	 * Countdown for one expiring message. Each tick rewrites the expiry labels registered for that
	 * message, and the finish deletes the message the same way setExpirationTiming does for one
	 * already past expiry.
	 */
	public class MyCount extends CountDownTimer {

		private SecureText secureTextExpiration;

		public MyCount(long millisInFuture, long countDownInterval,
				SecureText secureText) {
			super(millisInFuture, countDownInterval);
			secureTextExpiration = secureText;
		}

		@Override
		public void onFinish() {
			cancel();

			// Group and multi-party messages are only removed locally, and the method returns
			// before the network check.
			if(secureTextExpiration.getOtherParty().startsWith("multi") || secureTextExpiration.getOtherParty().startsWith("group")){
				//delete from database
				database.deleteSecureTextRow(secureTextExpiration.getUniqueId());

				// removing record from list view
				secureTextList.remove(secureTextExpiration);
				ChatAdapter.this.notifyDataSetChanged();
				return;
			}

			// One-to-one messages are deleted on the server through the queued delete loader;
			// offline, the user is asked to check the Wi-Fi settings and the message stays.
			if (ConnectionDetector.isConnectingToInternet(chatAct)) {

				Bundle bundle = new Bundle();
				bundle.putParcelable("SECURETEXT", secureTextExpiration);
				startDeleteLoader(bundle);
			} // if
			else
				Utils.alertForWIFISettings(
						chatAct.getString(R.string.alert_WIFIdisabled_title),
						chatAct.getString(R.string.alert_WIFIdisabled_msg),
						chatAct);
		}// onFinish

		@Override
		public void onTick(long millisUntilFinished) {
			try {

				/* custom code for countdown */
				for (int i = 0; i < mdataExpiration.size(); i++) {
					if (mdataExpiration.get(i).getUniqueId()
							.equalsIgnoreCase(secureTextExpiration.getUniqueId())) {
						TextView tv = mdataExpiration.get(i).getExpiration();
						String expire = formatExpireTime(millisUntilFinished);
						if (!expire.isEmpty())
							tv.setText("Expires in " + expire);
					}
				}

			}// try
			catch (Exception e) {
				VSTLogger.e("MyCount.onTick exception", e.getMessage());
			}
		}// onTick()
	}// MyCount class

	@Override
	public int getCount() {
		return secureTextList != null ? secureTextList.size() : 0;
	}// getCount()

	@Override
	public int getViewTypeCount() {
		return 4;
	}// getViewTypeCount()

	@Override
	public int getItemViewType(int position) {
		SecureText item = secureTextList.get(position);
		return item.getType().equalsIgnoreCase("1") ? ITEM_SENT : ITEM_RECEIVED;
	}

	@Override
	public SecureText getItem(int position) {
		return secureTextList.get(position);
	}// getItem()

	@Override
	public long getItemId(int position) {
		return position;
	}// getItemId()

	/**
	 * Only redraws the list: each checkbox state is rebound from the message's checkStatus in
	 * getView.
	 */
	public void invisibleDeleteBtn() {
		ChatAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Cached child views of one row. Some fields exist in only one layout: userImageSender,
	 * alertStatus, deliverdStatus and txtOffline are filled only for sent rows, and
	 * userImageReceiver and tvGroupMemberName only for received rows. The others stay null.
	 */
	private static class Holder {
		TextView txtTime;
		CheckBox deleteBtnLeft;
		public VSTPhotoPresenceBtn userImageSender, userImageReceiver;

		TextView txtMessage, textReadStatus, txtOffline, txtExpiration;
		ImageView alertStatus, deliverdStatus, readStatusEye, scheduleImage,
				priorityImage;
		LinearLayout imageAttachmentLayout, mainChatLayout,mcrView;
		RelativeLayout messageDetailsLayout, sysMsgLayout;
		TextView txtSysMsg, tvSysMsgContent, tvSysMsgExpTime, tvGroupMemberName;
		ImageView ivSysIcon;
	}// Holder class

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView = convertView;

		this.position = position;
		int type = getItemViewType(position);
		SecureText secureText = secureTextList.get(position);
		final boolean isAvailable = isAttachmentAvailable(secureText);
		boolean isSystem = VSTHelper.get().isSystemGeneratedMessage(secureText);
		boolean isScheduled = StringUtils.isNotEmpty(secureText.getScheduled());
		boolean isOtherPartyChecked = false;
		// Default presence code for received rows, replaced by the sender's looked-up presence
		// below; external users are forced back to 4 further down.
		int otherPartyStatus = 4;

		SecureTextContactInfo secureTextContactInfo = new SecureTextContactInfo();

		if (convertView == null) {
			Holder holder = new Holder();
			switch (type) {
				case ITEM_SENT:
					rootView = inflater.inflate(R.layout.row_secure_text_sender,
							parent, false);
					holder.txtTime = (TextView) rootView
							.findViewById(R.id.secure_text_chat_sender_timestamp_tv);
					holder.txtSysMsg = (TextView) rootView
							.findViewById(R.id.secure_text_chat_send_system_msg_tv);
					holder.sysMsgLayout = (RelativeLayout) rootView.findViewById(R.id.secure_text_chat_send_sys_msg_holder);
					holder.tvSysMsgContent = (TextView) rootView
							.findViewById(R.id.secure_text_chat_send_sys_text_tv);
					holder.messageDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.secure_text_chat_sender_status_container);
					holder.ivSysIcon = (ImageView) rootView.findViewById(R.id.secure_text_chat_send_exl_iv);
					holder.deleteBtnLeft = (CheckBox) rootView
							.findViewById(R.id.secure_text_chat_sender_delete_cb);
					holder.userImageSender = (VSTPhotoPresenceBtn) rootView
							.findViewById(R.id.secure_text_chat_sender_profile_iv);
					holder.mainChatLayout = (LinearLayout) rootView
							.findViewById(R.id.secure_text_chat_sender_text_holder);
					holder.txtMessage = (TextView) rootView
							.findViewById(R.id.secure_text_chat_sender_text_tv);

					holder.imageAttachmentLayout = (LinearLayout) rootView
							.findViewById(R.id.secure_text_chat_sender_attachment_holder);

					holder.textReadStatus = (TextView) rootView
							.findViewById(R.id.secure_text_chat_sender_read_status_tv);
					holder.readStatusEye = (ImageView) rootView
							.findViewById(R.id.secure_text_chat_sender_status_read_iv);
					holder.alertStatus = (ImageView) rootView
							.findViewById(R.id.secure_text_chat_sender_status_alerted_iv);
					holder.deliverdStatus = (ImageView) rootView
							.findViewById(R.id.secure_text_chat_sender_status_delivered_iv);
					holder.scheduleImage = (ImageView) rootView
							.findViewById(R.id.secure_text_chat_sender_scheduled_iv);
					holder.priorityImage = (ImageView) rootView
							.findViewById(R.id.secure_text_chat_sender_status_priority_iv);
					holder.txtExpiration = (TextView) rootView
							.findViewById(R.id.secure_text_chat_sender_expiration_time_tv);
					holder.txtOffline = (TextView) rootView
							.findViewById(R.id.secure_text_chat_sender_offline_msg_tv);
					holder.mcrView = (LinearLayout)rootView.findViewById(R.id.mcr_holder);
					holder.tvSysMsgExpTime = (TextView) rootView
							.findViewById(R.id.secure_text_chat_send_sys_time_exp_tv);

					/**
					 * Add one attachment child view per attachment.
					 */
					if(isAvailable && !isSystem){
						holder.imageAttachmentLayout.setVisibility(View.VISIBLE);
						int attachementCount = secureText.getSecureTxtAttachment()
								.size();

						/**
						 * looping for attachements and add image with delete image
						 */
						for (int i = 0; i < attachementCount; i++) {
							RelativeLayout imageChild = (RelativeLayout) inflater
									.inflate(R.layout.attachment_imgeswith_deleteicon,
											null);
							ImageView deleteImageView = (ImageView)imageChild.findViewById(R.id.deleteImage);
							deleteImageView.setVisibility(View.GONE);
							holder.imageAttachmentLayout.addView(imageChild);
						}

					}// if

					break;

				case ITEM_RECEIVED:
					rootView = inflater.inflate(
							R.layout.row_secure_text_receiver, parent, false);
					holder.txtTime = (TextView) rootView
							.findViewById(R.id.secure_text_chat_receiver_time_tv);
					holder.txtSysMsg = (TextView) rootView
							.findViewById(R.id.secure_text_chat_rec_system_msg_tv);
					holder.sysMsgLayout = (RelativeLayout) rootView.findViewById(R.id.secure_text_chat_rec_sys_msg_holder);
					holder.tvSysMsgContent = (TextView) rootView.findViewById(R.id.secure_text_chat_rec_sys_text_tv);
					holder.mainChatLayout = (LinearLayout) rootView
							.findViewById(R.id.secure_text_chat_receiver_text_holder);
					holder.messageDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.secure_text_chat_receiver_status_container);
					holder.ivSysIcon = (ImageView) rootView.findViewById(R.id.secure_text_chat_rec_exl_iv);
					holder.txtMessage = (TextView) rootView
							.findViewById(R.id.secure_text_chat_receiver_text_tv);
					holder.tvGroupMemberName = (TextView) rootView.findViewById(R.id.secure_text_chat_receiver_group_member_tv);

					holder.userImageReceiver = (VSTPhotoPresenceBtn) rootView
							.findViewById(R.id.secure_text_chat_receiver_profile_iv);
					holder.deleteBtnLeft = (CheckBox) rootView
							.findViewById(R.id.secure_text_chat_receiver_profile_chb);

					holder.readStatusEye = (ImageView) rootView
							.findViewById(R.id.secure_text_chat_receiver_status_read_iv);

					holder.textReadStatus = (TextView) rootView
							.findViewById(R.id.secure_text_chat_receiver_status_read_tv);
					holder.scheduleImage = (ImageView) rootView
							.findViewById(R.id.secure_text_chat_receiver_status_schedule_iv);
					holder.priorityImage = (ImageView) rootView
							.findViewById(R.id.secure_text_chat_receiver_status_priority_iv);
					holder.txtExpiration = (TextView) rootView
							.findViewById(R.id.secure_text_chat_receiver_status_expiration_tv);

					holder.imageAttachmentLayout = (LinearLayout) rootView
							.findViewById(R.id.secure_text_chat_receiver_attachment_holder);

					holder.mcrView = (LinearLayout)rootView.findViewById(R.id.mcr_holder);

					holder.tvSysMsgExpTime = (TextView) rootView
							.findViewById(R.id.secure_text_chat_rec_sys_time_exp_tv);

					if (isAvailable && !isSystem) {
						holder.imageAttachmentLayout.setVisibility(View.VISIBLE);
						int attachementCount = secureText.getSecureTxtAttachment()
								.size();

						for (int i = 0; i < attachementCount; i++) {
							RelativeLayout imageChild = (RelativeLayout) inflater
									.inflate(R.layout.attachment_imgeswith_deleteicon,
											null);
							ImageView deleteImageView = (ImageView)imageChild.findViewById(R.id.deleteImage);
							deleteImageView.setVisibility(View.GONE);
							holder.imageAttachmentLayout.addView(imageChild);
						}
					}
					break;
			}// switch
			rootView.setTag(holder);
		}

		Holder holder = (Holder) rootView.getTag();

		// System messages never show the multiple-choice response panel.
		if(isSystem){
			if(holder.mcrView != null)
				holder.mcrView.setVisibility(View.GONE);
		}
		else{
			try {
				if(holder.mcrView!=null){
					// A question message gets a fresh response view each bind: old children are
					// removed before init, so recycled rows do not keep the choices of another
					// message.
					if (secureText.isMCR()) {
						holder.mcrView.setVisibility(View.VISIBLE);
						// MCR QUESTION
						MCRResponsesView mcrView = (MCRResponsesView) holder.mcrView
								.findViewById(R.id.mcr_responses_view);
						mcrView.removeAllViews();
						mcrView.init(chatAct, secureText, this);
					} else if (secureText.isMCRResponse()) {
						holder.mcrView.setVisibility(View.GONE);
						// MCR RESPONSE --- set these responses read to default. do this only when reponse is not delivered(not sent to server) --to show alert icon
						if(! StringUtils.isNotEmpty(secureText.getDelivered()))
							secureText.setRead("");
					} else{
						holder.mcrView.setVisibility(View.GONE);
					}
				}
				else{
					holder.mcrView.setVisibility(View.GONE);
				}
			}// try
			catch (Exception e) {
				VSTLogger.e(TAG, "::getView() MCR", e);
			}


			// Rows with an attachment use a plain bubble and have copy-on-long-press removed;
			// text-only rows take their bubble from getTheChatbubleImageId and copy the message
			// text to the clipboard on long press.
			if (isAvailable) {
				if (type == ITEM_SENT) {
					holder.mainChatLayout.setBackgroundResource(R.drawable.chat_bubble_light_blue);
					holder.messageDetailsLayout.setBackgroundResource(R.drawable.chat_bubble_light_blue);
				}
				else{
					holder.mainChatLayout.setBackgroundResource(R.drawable.chat_bubble_grey);
					holder.messageDetailsLayout.setBackgroundResource(R.drawable.chat_bubble_grey);
				}
				holder.txtMessage.setOnLongClickListener(null);
			} else {
				int chatBubleImageId = getTheChatbubleImageId(type);
				holder.mainChatLayout.setBackgroundResource(chatBubleImageId);


				holder.txtMessage.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {

						VoceraClipboard voceraClipboard = VoceraClipboard.getInstance(chatAct);
						voceraClipboard.copyText(secureText.getMessage());

						Toast.makeText(chatAct, chatAct.getString(R.string.clipboard_copy),
								Toast.LENGTH_SHORT).show();
						// Returning false leaves the long press unconsumed, so other long-press
						// handling still runs.
						return false;
					}
				});
			}

            // An attachment with blank text hides the text view. Otherwise the trimmed text is
            // shown, and responses get a heading line, so "Yes" becomes "Your Response\nYes".
            if (secureText.getMessage().trim().length() == 0 && isAvailable) {
                holder.txtMessage.setVisibility(View.GONE);
            } else {
				String message=secureText.getMessage().trim();
				if(secureText.isMCRResponse())
					message="Your Response\n"+message;

                holder.txtMessage.setText(message);
                holder.txtMessage.setVisibility(View.VISIBLE);
            }


			// Linkify the message
			holder.txtMessage.setAutoLinkMask(Linkify.ALL);
			Linkify.addLinks(holder.txtMessage, Linkify.ALL);
			holder.txtMessage.setFocusable(false);

			//for multiple delete
			if(holder.deleteBtnLeft==null){
				VSTLogger.e(TAG, "Source:"+secureText.getSource() + " msg:"+secureText.getMessage());
			}
			// The checkbox shows the string "true" or "false" held in checkStatus; any other value
			// parses as unchecked.
			holder.deleteBtnLeft.setChecked(Boolean.parseBoolean(secureText.getCheckStatus()));
			final Holder clickHolder = holder;
			holder.deleteBtnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(clickHolder.deleteBtnLeft.isChecked())
						secureText.setCheckStatus("true");
					else
						secureText.setCheckStatus("false");
					// Writes back at the position this row was bound for; if the list changes
					// before the click, that index may hold a different message.
					secureTextList.set(position, secureText);

				}
			});

			// textReadStatus
			if (secureText.getType().equalsIgnoreCase("1")) {
				// Sent

				// Sender`s
				RoundedPhotoBuilder.loadPhoto(JSONServiceURL.BASE_URL+loggedInUserImageUri,
						holder.userImageSender, -1, null);

				// The status helpers run in the order scheduled, notified, delivered, read, each
				// one overwriting the text and icons. The last one that applies wins: a message
				// that is both delivered and read shows the read text and eye icon.
				boolean isNotified = StringUtils.isNotEmpty(secureText
						.getNotified());
				boolean isDelivered = StringUtils.isNotEmpty(secureText
						.getDelivered());

				boolean isRead = StringUtils.isNotEmpty(secureText.getRead());

				holder.textReadStatus.setText("");
				holder.readStatusEye.setVisibility(View.GONE);
				holder.alertStatus.setVisibility(View.GONE);
				holder.deliverdStatus.setVisibility(View.GONE);
				holder.scheduleImage.setVisibility(View.GONE);

				if (isScheduled) {
					scheduled(holder, position);

				}
				if (isNotified) {

					alert(holder, position, isScheduled);

				}
				if (isDelivered) {
					delivered(holder, position, isScheduled);

				}
				if (isRead) {

					read(holder, position, isScheduled);

				}
				// With no status text yet and connectivity up, the row falls back to the notified
				// label and alert icon.
				if (holder.textReadStatus.getText().toString().length() == 0&&SecureTextChatActivity.isConnectivityUp()) {
					holder.textReadStatus.setText(R.string.notified);
					holder.readStatusEye.setVisibility(View.GONE);
					holder.alertStatus.setVisibility(View.VISIBLE);

					if (isScheduled)
						holder.scheduleImage.setVisibility(View.VISIBLE);
				}
				if (secureText.getPriority().equalsIgnoreCase("1"))
					holder.priorityImage.setVisibility(View.VISIBLE);
				else
					holder.priorityImage.setVisibility(View.GONE);

				// Offline-sent messages show a marker; getMode may be null here.
				if (secureText.getMode() != null &&
						secureText.getMode().equalsIgnoreCase("OFFLINE_SEND"))
					holder.txtOffline.setVisibility(View.VISIBLE);
				else
					holder.txtOffline.setVisibility(View.GONE);
			}
			// Received
			else {
				// Sender details come from the staff table by the message's from id; the row needs
				// a non-null result, because its staff id, status and names are read without
				// checks.
				SecureTextContactInfo secureTextContactInfo2
						= database.getStaffMapDetails(secureText.getFrom());
				secureTextContactInfo = secureTextContactInfo2;

				isOtherPartyChecked = true;
				otherPartyStatus = StaffMapController
						.getPresence(secureTextContactInfo2.getStatusTypeName());

				/**
				 * Set the receiver i.e. profile
				 * image/attachment/messag/readstatus
				 */
				if(! isSystem) {
					// Staff ids starting with "sms" or "email" show a lock image instead of a
					// photo.
					if (secureTextContactInfo2.getStaffId().startsWith("sms") ||
							secureTextContactInfo2.getStaffId().startsWith("email"))
						holder.userImageReceiver.setBackgroundResource(R.drawable.contact_lock);
					else {
						// Set receiver`s profile image

						String imageURI = secureTextContactInfo2.getImageURI();

						if (StringUtils.isNotEmpty(imageURI)) {
							RoundedPhotoBuilder.loadPhoto(JSONServiceURL.BASE_URL
											+ imageURI,
									holder.userImageReceiver,
									R.drawable.missing_profile, null);
						} else {

							RoundedPhotoBuilder.loadPhoto("",
									holder.userImageReceiver,
									R.drawable.missing_profile, null);

							VSTLogger.e(TAG,
									"::getView() Image URL not found. Showing default image profile for receiver.");
						}// else

					}
				}

				holder.readStatusEye.setVisibility(View.GONE);

				if (secureText.getPriority().equalsIgnoreCase("1"))
					holder.priorityImage.setVisibility(View.VISIBLE);
				else
					holder.priorityImage.setVisibility(View.GONE);


				// Setting senders name with in group chat
				if(!isSystem && secureText.getOtherParty().startsWith("group")){

					// checking if sender is staffMap or not
					SecureTextContactInfo secureTextContactInfoGroup
							= database.getStaffMapDetails(secureTextList.get(position).getFrom());

					holder.tvGroupMemberName.setVisibility(View.VISIBLE);
					holder.tvGroupMemberName.setText(StringUtils.getContactUserFullName("",
							secureTextContactInfoGroup.getFirstName(), secureTextContactInfoGroup.getLastName(), ""));
					holder.userImageReceiver.setVisibility(View.VISIBLE);
					RoundedPhotoBuilder.loadPhoto(JSONServiceURL.BASE_URL+secureTextContactInfoGroup.getImageURI(),
							holder.userImageReceiver, -1, null);
				}

				// Setting senders name with in MultiParty chat
				if(!isSystem && secureText.getOtherParty().startsWith("multi")){

					// checking if sender is staffMap or not
					SecureTextContactInfo secureTextContactInfoStaffMap
							= database.getStaffMapDetails(secureTextList.get(position).getFrom());
					if(secureTextContactInfoStaffMap.getStaffId()!=null &&
							! secureTextContactInfoStaffMap.getStaffId().toLowerCase().startsWith("email") &&
							! secureTextContactInfoStaffMap.getStaffId().toLowerCase().startsWith("sms"))
					{
						holder.tvGroupMemberName.setVisibility(View.VISIBLE);
						holder.tvGroupMemberName.setText(secureTextContactInfoStaffMap.getFirstName()+" "+
								secureTextContactInfoStaffMap.getLastName());

						holder.userImageReceiver.setVisibility(View.VISIBLE);
						RoundedPhotoBuilder.loadPhoto(JSONServiceURL.BASE_URL+secureTextContactInfoStaffMap.getImageURI(),
								holder.userImageReceiver, -1, null);
					}
					else
						holder.tvGroupMemberName.setVisibility(View.GONE);

				}
			}

			/** Prepare Attachement layout if attchement is available **/
			if (isAvailable) {
				if (holder.imageAttachmentLayout.getChildCount() == 0) {
					RelativeLayout imageChild = (RelativeLayout) inflater
							.inflate(R.layout.attachment_imgeswith_deleteicon,
									null);
					ImageView deleteImageView = (ImageView)imageChild.findViewById(R.id.deleteImage);
					deleteImageView.setVisibility(View.GONE);
					holder.imageAttachmentLayout.addView(imageChild);
				}

				int attachementCount = secureText.getSecureTxtAttachment().size();
				holder.imageAttachmentLayout.setVisibility(View.VISIBLE);
				// prepareAttachementLayout returns the holder's own layout, so this reassignment
				// keeps the same view.
				holder.imageAttachmentLayout = prepareAttachementLayout(
						secureText.getSecureTxtAttachment(),
						holder,type,
						attachementCount);
			} else{
				holder.imageAttachmentLayout.setVisibility(View.GONE);
			}

			rootView.setTag(holder);
			holder.imageAttachmentLayout.invalidate();
		}

		// Delivered expiring messages register their expiry label here. The registration below
		// runs for every expiring message as well; addExpirationTimer drops the earlier entry for
		// the same TextView, so the row keeps one entry.
		if(StringUtils.isNotEmpty(secureText.getExpiration()) && StringUtils.isNotEmpty(secureText.getDelivered())){
			/* custom code for countdown */
			ExpirationDetails expDetails = new ExpirationDetails();
			expDetails.setUniqueId(secureText.getUniqueId());
			holder.txtExpiration.setVisibility(View.VISIBLE);
			expDetails.setExpiration(holder.txtExpiration);
			expDetails.setText(secureText.getMessage());
			addExpirationTimer(expDetails);
		}
		else
			holder.txtExpiration.setVisibility(View.GONE);

		// Prepare timestamp of the SecureText sms sent.
		String createdTimeInStr = secureText.getCreated();
		String sentTimeInStr = secureText.getSent();
		String timeinMilis = "";

		// The created time is shown when present. Otherwise the sent time is used for received
		// rows (type "2") or when it is set; with neither, the timestamp is blank.
		if(StringUtils.isNotEmpty(createdTimeInStr))
			timeinMilis = Utils.getDisplayDateTime(createdTimeInStr);
		else if(secureText.getType().equals("2") || StringUtils.isNotEmpty(sentTimeInStr))
			timeinMilis = Utils.getDisplayDateTime(sentTimeInStr);

		holder.txtTime.setText(timeinMilis);

		// System messages count down in their own time label, other messages in the row's expiry
		// label.
		if (StringUtils.isNotEmpty(secureText.getExpiration())){
			/* custom code for countdown */
			ExpirationDetails expDetails = new ExpirationDetails();
			expDetails.setUniqueId(secureText.getUniqueId());
			if(isSystem){
				holder.tvSysMsgExpTime.setVisibility(View.VISIBLE);
				expDetails.setExpiration(holder.tvSysMsgExpTime);
			}// if
			else{
				holder.txtExpiration.setVisibility(View.VISIBLE);
				expDetails.setExpiration(holder.txtExpiration);
			}// else

			expDetails.setText(secureText.getMessage());
			addExpirationTimer(expDetails);
		}// if
		else{
			// Clearing both labels stops a recycled row from showing another message's countdown
			// text.
			holder.tvSysMsgExpTime.setText("");
			holder.txtExpiration.setText("");
		}// else

		// A sent message whose scheduled time is still ahead hides its expiry label.
		if(isScheduled && secureText.getType().equalsIgnoreCase("1") && isStillScheduled(secureText))
			holder.txtExpiration.setVisibility(View.GONE);

		if(isSystem){
			//set it show system message
			holder.mainChatLayout.setVisibility(View.GONE);
			holder.txtSysMsg.setVisibility(View.VISIBLE);

			holder.sysMsgLayout.setVisibility(View.VISIBLE);
			if(holder.userImageReceiver!=null)
				holder.userImageReceiver.setVisibility(View.GONE);
			if(holder.userImageSender!=null)
				holder.userImageSender.setVisibility(View.GONE);
			holder.tvSysMsgContent.setText(secureText.getMessage());
		}
		else{
			holder.mainChatLayout.setVisibility(View.VISIBLE);
			holder.txtSysMsg.setVisibility(View.GONE);
			holder.sysMsgLayout.setVisibility(View.GONE);
			if(type==ITEM_RECEIVED){
				if(holder.userImageReceiver!=null)
					holder.userImageReceiver.setVisibility(View.VISIBLE);
			}// if
			else{
				if(holder.userImageSender!=null)
					holder.userImageSender.setVisibility(View.VISIBLE);
			}// else

			// Only received rows set this flag, so received rows show the other party's presence
			// and sent rows show the logged-in user's presence.
			if(isOtherPartyChecked){
				int receiverStatus = otherPartyStatus;
				if(secureTextContactInfo != null && secureTextContactInfo.getType()!=null &&
						secureTextContactInfo.getType().equals("ExternalUser"))
					receiverStatus=4;
				holder.userImageReceiver.setPresenceAndApply(receiverStatus);
			}
			else
				holder.userImageSender.setPresenceAndApply(senderStatus);
		}// else

		mView = rootView;
		return rootView;
	}// getView()

	/**
	 * Check whether the scheduled message is still to be delivered or not
	 */
	private boolean isStillScheduled(SecureText secureText){
		String s=secureText.getScheduled();
		boolean stillScheduled=false;
        if(s != null)
            if(!secureText.getScheduled().contains("null")) {

                Date scheduledDate = DateUtil.parseXmlDateTime_UTC(secureText.getScheduled());
                Date today = new Date();
                if(scheduledDate!=null && scheduledDate.compareTo(today)>=0)
                    stillScheduled=true;
            }
		return stillScheduled;
	}//isStillScheduled()

	/**
	 * Add the expiration timer to the list of expiration list
	 * @param expdet
	 */
	private void addExpirationTimer(ExpirationDetails expdet) {

        try {
            for (int i = 0; i < mdataExpiration.size(); i++) {
                if (mdataExpiration.get(i).getExpiration() == expdet
                        .getExpiration()) {
                    mdataExpiration.remove(i);
                    break;
                }
            }// for
            for (int i = 0; i < mdataExpiration.size(); i++) {
                if (mdataExpiration.get(i).getUniqueId()
                        .equalsIgnoreCase(expdet.getUniqueId())) {
                    mdataExpiration.get(i).setExpiration(expdet.getExpiration());
                    return;
                }
            }// for
            mdataExpiration.add(expdet);
        }
        catch (Exception ex) {
            VSTLogger.e("ChatAdapter.addExpirationTimer exception", ex.getMessage());
        }
    }// addExpirationTimer()

	/**
	 * Shows read status for a particular SecureText instance on the chat screen
	 *
	 * @param holder
	 * @param position
	 */
	private void read(Holder holder, int position, boolean isScheduled) {

		holder.alertStatus.setVisibility(View.GONE);
		holder.deliverdStatus.setVisibility(View.GONE);

		if (isScheduled)
			holder.scheduleImage.setVisibility(View.VISIBLE);

		holder.readStatusEye.setVisibility(View.VISIBLE);
		holder.textReadStatus.setText(R.string.readStatus);
	}

	/**
	 * Same as read, but it leaves the schedule icon as it is.
	 */
	private void readSchedule(Holder holder, int position) {

		holder.alertStatus.setVisibility(View.GONE);
		holder.deliverdStatus.setVisibility(View.GONE);
		holder.readStatusEye.setVisibility(View.VISIBLE);
		holder.textReadStatus.setText(R.string.readStatus);

	}
	/**
	 * Shows delivered status for a particular SecureText instance on the chat screen
	 * @param holder
	 * @param position
	 * @param isScheduled
	 */
	private void delivered(Holder holder, int position, boolean isScheduled) {
		holder.alertStatus.setVisibility(View.GONE);

		if (isScheduled)
			holder.scheduleImage.setVisibility(View.VISIBLE);

		holder.readStatusEye.setVisibility(View.GONE);
		holder.deliverdStatus.setVisibility(View.VISIBLE);

		holder.textReadStatus.setText(R.string.deliveredStatus);
	}

	/**
	 * Shows Notified or alerted status for a particular SecureText instance on the chat screen
	 * @param holder
	 * @param position
	 * @param isScheduled
	 */
	private void alert(Holder holder, int position, boolean isScheduled) {
		holder.textReadStatus.setText(R.string.notified);
		holder.readStatusEye.setVisibility(View.GONE);
		holder.alertStatus.setVisibility(View.VISIBLE);

		if (isScheduled)
			holder.scheduleImage.setVisibility(View.VISIBLE);

	}

	/**
	 * Shows scheduled status for a particular SecureText instance on the chat screen
	 * @param holder
	 * @param position
	 */
	private void scheduled(Holder holder, int position) {
		holder.alertStatus.setVisibility(View.INVISIBLE);

		holder.scheduleImage.setVisibility(View.VISIBLE);
		Date date = DateUtil.parseXmlDateTime_UTC(secureTextList.get(position)
				.getScheduled());

		String day = "";
		String time = "";

		if (DateUtil.isToday(date))
			day = chatAct.getString(R.string.today);
		else if (DateUtil.isTomorrow(date))
			day = chatAct.getString(R.string.tomorrow);
		else
			day = DateUtil.formatShortDate(date);

		time = DateUtil.formatShortTime(date);

		holder.textReadStatus.setText(chatAct.getString(R.string.scheduledFor,
				day, time));

	}//scheduled()

	/**
	 * Prepare Layout for attachment of each SecureText instance
	 * @param attList
	 * @param holder
	 * @param type
	 * @param attachmentSize
	 * @return the attachment layout of the holder
	 */
	private LinearLayout prepareAttachementLayout(
			List<SecureTextAttachments> attList, Holder holder,
			int type, int attachmentSize) {
		VSTLogger.d(TAG, "prepareAttachementLayout");
		Log.i(TAG, "Has attachment preparing layout ");

		for (int i = 0; i < attachmentSize; i++) {

			String filename = attList.get(i).getFilename();
			VSTLogger.d(TAG, "prepareAttachementLayout:"+filename);

			RelativeLayout imageChild = (RelativeLayout) holder.imageAttachmentLayout
					.getChildAt(i);
			if (imageChild != null) {
				ImageView chatSendAttachmentImageView = (ImageView) imageChild
						.findViewById(R.id.attachment_iv);

				// Only the .pdf and .PDF endings are treated as PDF, so a name like "a.Pdf" is
				// loaded as an image.
				if(filename.endsWith(".pdf")||filename.endsWith(".PDF")){
					chatSendAttachmentImageView
							.setBackgroundResource(R.drawable.pdf_stub);
					chatSendAttachmentImageView.setTag(filename);
					chatSendAttachmentImageView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									String filePath = (String) view.getTag();
									// The local PDF path joins the external storage path, the app
									// files directory path, "/attachements/pdf/" and the file
									// name.
									String directoryPath = Environment
											.getExternalStorageDirectory()
											.getAbsolutePath()
											+ chatAct.getFilesDir() + "/attachements/pdf/";
									File file = new File(directoryPath + filePath);
									// A missing file is downloaded by FileDownloaderActivity when
									// online. NEW_TASK is set because the start comes from a click
									// listener that runs outside the activity's own code path.
									if(!file.exists()){//download from server
										if (ConnectionDetector.isConnectingToInternet(chatAct)) {
											Intent intent = new Intent(
													chatAct,
													FileDownloaderActivity.class);
											intent.putExtra("FILE_PATH", filePath);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											chatAct.startActivity(intent);
										} else
											Toast.makeText(chatAct,
													"need internet connection",
													Toast.LENGTH_SHORT).show();

									}//if
									else {//open file
										// NO_HISTORY keeps the viewer off the back stack, and the
										// read grant lets it open the provider URI; without a PDF
										// app the exception is logged and a toast is shown.
										Intent intent = new Intent(Intent.ACTION_VIEW);
										// The viewer reads it through the manifest's FileProvider
										// (file: URIs may not leave the app from Android 7 on).
										intent.setDataAndType(FileProvider.getUriForFile(chatAct,
												"com.telderio.fileprovider", file),
												"application/pdf");
										intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
												| Intent.FLAG_GRANT_READ_URI_PERMISSION);
										try {
											chatAct.startActivity(intent);
										} catch (Exception e) {
											VSTLogger.i(getClass().getSimpleName(),e.getMessage());
											Toast.makeText(chatAct, "no application found to open PDF", Toast.LENGTH_SHORT).show();
										}
									}//else
								}
							});
				}//if
				else{

					VSTLogger.d(TAG, "prepareAttachementLayout: IMAGE");
					if (type == ITEM_SENT) {

						if (new File(filename).exists()) {
							filename = "file://" + filename;
						} else if (filename.contains("googleusercontent.com")) {
							// do nothing for picasa-database
							Log.i(TAG, "URI PICASA:null");
						} else if (filename
								.contains("com.google.android.gallery3d.provider")) {
							// do nothing for picasa-gallery
							Log.i(TAG, "URI PICASA:null");

						} else
							filename = JSONServiceURL
									.getSecureTextAttachment(filename);

						VSTLogger.d(TAG, "prepareAttachementLayout: SENT type URI="+filename);

					}
					else {

						filename = JSONServiceURL
								.getSecureTextAttachment(filename);
						VSTLogger.d(TAG, "prepareAttachementLayout: OTHER type URI="+filename);
					}

					// The tag carries the final URI to the click handler, which opens the image
					// viewer only for a non-blank URI.
					chatSendAttachmentImageView.setTag(filename);
					chatSendAttachmentImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String uri = (String) v.getTag();

							if (uri != null && uri.trim().length() != 0) {
								Log.i(TAG, "URI " + uri);
								Intent imageIntent = new Intent(chatAct,
										SecureTextImageAttchmentActivity.class);
								imageIntent.putExtra("FILE_PATH", uri);
								chatAct.startActivity(imageIntent);

							}
						}
					});
					RoundedPhotoBuilder.loadPhoto(filename, chatSendAttachmentImageView, -1, options);
				}

			} else {
				VSTLogger.e(TAG, "prepareAttachementLayout: layout is NULL");
			}// if
		}// for
		return holder.imageAttachmentLayout;
	}//prepareAttachementLayout()

	/**
	 * Fetches one attachment image in the background. params[0] is the file path and params[1] is
	 * the row view; a progress dialog covers the fetch, and the delete icon is shown only when a
	 * bitmap comes back.
	 */
	public class GetAttachmentTask extends AsyncTask<Object, Void, Bitmap> {
		private ProgressDialog progressDialog;
		private View view;
		private Bitmap bitmap;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(chatAct, "",
					chatAct.getString(R.string.please_wait));
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			view = (View) params[1];
			Log.e(TAG, "VIEW--" + view);
			Log.e(TAG, "FILE_PATH--" + (String) params[0]);
			try {

				// IO and URI errors are logged, and the bitmap stays null, which leads to the
				// failure branch in onPostExecute.
				bitmap = getAttachmentImage((String) params[0]);
			} catch (IOException e) {
				VSTLogger.e(getClass().getSimpleName(),e.getMessage());
			} catch (URISyntaxException e) {
				VSTLogger.e(getClass().getSimpleName(),e.getMessage());
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null && view != null) {
				((ImageView) view.findViewById(R.id.attachment_iv))
						.setImageBitmap(bitmap);
				((ImageView) view.findViewById(R.id.deleteImage))
						.setVisibility(View.VISIBLE);
				progressDialog.dismiss();

			} else {
				((ImageView) view.findViewById(R.id.deleteImage))
						.setVisibility(View.GONE);
				progressDialog.dismiss();

			}

		}
	}

	/**
	 * Downloads the attachment bytes through JSONHelper and decodes them; undecodable bytes give
	 * null from BitmapFactory.
	 */
	public Bitmap getAttachmentImage(String FILE_PATH) throws IOException,
			URISyntaxException {
		byte[] outPutImg = jsonHelper.getSecureTextAttachment(FILE_PATH, null,
				1);
		Log.e(TAG, "OUTPUT_STRING" + outPutImg);
		return BitmapFactory.decodeByteArray(outPutImg, 0, outPutImg.length);
	}//getAttachmentImage()


	/**
	 * True when the list is non-null and non-empty and its first entry has a non-empty file name;
	 * later entries are not checked.
	 */
	private boolean isAttachmentAvailable(SecureText secureText) {
		return secureText.getSecureTxtAttachment() != null
				&& secureText.getSecureTxtAttachment().size() > 0
				&& StringUtils.isNotEmpty(secureText.getSecureTxtAttachment()
				.get(0)
				.getFilename());
	}//isAttachmentAvailable()


	/**
	 * Sent bubbles are light blue when isDocBeatUser equals "true" ignoring case, and green
	 * otherwise; received bubbles are always grey.
	 */
	private int getTheChatbubleImageId(int type) {
		int chatBubbleImageId = R.drawable.chat_bubble_grey;
		if (type == ITEM_SENT) {
			if(isDocBeatUser!=null && isDocBeatUser.equalsIgnoreCase("true"))
				chatBubbleImageId = R.drawable.chat_bubble_light_blue;
			else
				chatBubbleImageId = R.drawable.chat_bubble_green;

		} else {
			chatBubbleImageId = R.drawable.chat_bubble_grey;
		}
		return chatBubbleImageId;
	}


	/**
	 * Removes by index in array order. Each removal shifts later items down, so each index refers
	 * to the list as it stands after the earlier removals.
	 */
	public void deleteMessageAtPosition(int[] arrayOfPositionTodelete) {
		int len = arrayOfPositionTodelete.length;
		for (int i = 0; i < len; i++)
			secureTextList.remove(arrayOfPositionTodelete[i]);
		notifyDataSetChanged();

	}// deleteMessageAtPosition()


	/**
	 * Add the SecureText instance to ChatActivity screens chat list
	 *
	 * @param secureText
	 * @param isNotifyDataSet
	 */
	public void addSecureText(SecureText secureText, boolean isNotifyDataSet) {

		if (!Utils.isMessageNotEmpty(secureText)) {
			VSTLogger.i(TAG, "::addSecureText() empty message received. type="+secureText.getType()+
					" threadId="+secureText.getThreadId()+" secureTextOwnerId="+secureText.getSecureTextOwnerId());
			return;
		}

		VSTLogger.i(TAG, "::addSecureText() type="+secureText.getType()+" threadId="+secureText.getThreadId()+
				" secureTextOwnerId="+secureText.getSecureTextOwnerId());

		secureText.setCreated(secureText.getCreated());
		secureText.setUpdated(secureText.getUpdated());
		secureText.setSent( secureText.getSent());

		if (!TextUtils.isEmpty(secureText.getScheduled()))
			secureText.setScheduled(secureText.getScheduled());

		secureText.setNotified(secureText.getNotified());
		secureText.setDelivered(secureText.getDelivered());
		secureText.setRead(secureText.getRead());
		secureText.setFromDeleted(secureText.getFromDeleted());
		secureText.setToDeleted(secureText.getToDeleted());

		this.secureTextList.add(secureText);

		if (isNotifyDataSet) {
			notifyDataSetChanged();
		}

		// getMode must be non-null here, because equalsIgnoreCase is called on it directly.
		if (!secureText.getMode().equalsIgnoreCase("OFFLINE_SEND") &&
				StringUtils.isNotEmpty(secureText.getExpiration())) {
			setExpirationTiming(secureText);
		}// if

		VSTNotificationMgr.get().setCurActivityThreadId(
				secureText.getThreadId());

		// Staff status update from the chat screen here.
		if (isNotifyDataSet) {
			String otherParty = secureTextList.get(secureTextList.size() - 1)
					.getOtherParty();
			// A new controller is made when none exists or when toRecreate reports that the other
			// party needs one; its callback redraws the list when presence data arrives.
			if (smc == null || smc.toRecreate(otherParty))
				smc = new StaffMapController(chatAct, new IAction() {
					@Override
					public void doAction(Object param) {
						ChatAdapter.this.notifyDataSetChanged();
					}// doAction()
				}, otherParty);
		}
	}// Add the SecureText to the List view

	/**
	 * Add the SecureText to the list view
	 *
	 * @param secureText
	 */
	public void addSecureTextMsgReceive(SecureText secureText) {

		if (!Utils.isMessageNotEmpty(secureText)) {
			VSTLogger.i(TAG, "::addSecureTextMsgReceive() empty message received. type="+secureText.getType()+
					" threadId="+secureText.getThreadId()+" secureTextOwnerId="+secureText.getSecureTextOwnerId());
			return;
		}

		VSTLogger.i(TAG, "::addSecureTextMsgReceive() message="+secureText.getMessage()+" type="+secureText.getType());

		secureText.setCreated(secureText.getCreated());
		secureText.setUpdated(secureText.getUpdated());
		secureText.setSent(secureText.getSent());

		if (!TextUtils.isEmpty(secureText.getScheduled()))
			secureText.setScheduled(secureText.getScheduled());

		secureText.setNotified(secureText.getNotified());
		secureText.setDelivered(secureText.getDelivered());
		secureText.setRead(secureText.getRead());
		secureText.setFromDeleted(secureText.getFromDeleted());
		secureText.setToDeleted(secureText.getToDeleted());

		try {
			//making sure if received message is for this chat screen or not
			if(secureTextList.isEmpty() || secureText.getThreadId().equals(secureTextList.get(0).getThreadId()))
				secureTextList.add(secureText);
			notifyDataSetChanged();

			// setting expiration time for one to one msgs
			if (secureText.getExpiration()!=null&&!secureText.getExpiration().equalsIgnoreCase("null")) {
				setExpirationTiming(secureText);
			}
		}catch (Exception e){VSTLogger.e(getClass().getSimpleName(),e.getMessage());}

		String threadId = secureText.getThreadId();
		if (threadId == null)
			threadId = "";
		// With messages in the list, the current thread for notifications is set only when the
		// message belongs to this conversation; with an empty list it is always set, using "" for
		// a null thread id.
		if (secureTextList!=null && secureTextList.size() > 0)
		{
			if(secureText.getThreadId().equals(secureTextList.get(0).getThreadId()))
				VSTNotificationMgr.get().setCurActivityThreadId(threadId);
		}
		else
			VSTNotificationMgr.get().setCurActivityThreadId(threadId);
	}// addSecureTextMsgReceive()


	/**
	 * Format time for the given time interval in milliseconds
	 * @param millis
	 * @return the formatted time, or an empty string for 30 days or more
	 */
	public String formatExpireTime(long millis) {
		long time = millis / 1000;
		String seconds = Integer.toString((int) (time % 60));
		String minutes = Integer.toString((int) ((time % 3600) / 60));

		String s = "";

		if (time < 60) {
			if (time==1)s = "1 second";
			else s = seconds + " seconds";}
		else if (time < 3600) {
			if (minutes.equals("1")) s = "1 minute";
			else s = minutes + " minutes";}
		else if (time < 3600 * 24) {
			int nhours = (int) ((time + (60 * 30)) / (60 * 60));
			if (nhours == 1) s = "1 hour";
			else s = nhours + " hours";}
		else if (time < 3600 * 24 * 30) {
			int ndays = (int) ((time + (60 * 60 * 12)) / (60 * 60 * 24));
			if (ndays == 1) s = "1 day";
			else s = ndays + " days";}
		return s;
	}

	/**
	 * Reset the list of messages
	 */
	public void resetMsgList() {
		secureTextList.clear();
	}// resetMsgList()

	/**
	 * Positions must be in ascending order, because subtracting the loop index makes up for the
	 * earlier removals. For ["2","5"], index 2 goes first, then 5 - 1 = 4, which is the message
	 * that was at 5. A value that is not a number throws NumberFormatException.
	 */
	public synchronized void removeMessages(ArrayList<String> positions) {
		for (int i = 0; i < positions.size(); i++) {
			int currentPosition = i;
			int tPosition = Integer.parseInt(positions.get(i)) - currentPosition;
			secureTextList.remove(tPosition);
		}// for

		notifyDataSetChanged();
	}// removeMessages()

	/**
	 * An invalid position is logged and ignored, and the list is still redrawn.
	 */
	public void removeMessage(int position) {
		try{
			secureTextList.remove(position);
		}
		catch (Exception e){
			VSTLogger.i(TAG,"::removeMessage()", e);
		}

		notifyDataSetChanged();}// removeMessage()

	/**
	 * Removes by equals and skips both the removal and the redraw when the list is null or empty.
	 */
	public void removeMessage(SecureText secureText) {
		if(secureTextList == null || secureTextList.isEmpty())
			return;
		secureTextList.remove(secureText);
		notifyDataSetChanged();
	}
}// ChatAdapter class
