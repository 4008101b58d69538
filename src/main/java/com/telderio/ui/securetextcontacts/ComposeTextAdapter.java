/*
 * Renders the compose screen's recipient list from SecureTextContacts entries, binding a contact
 * row, a group row or a search summary row. Each getView first calls saveLVState on the
 * IComposeMessage callback. It then binds a recycled row through a ViewHolder kept in the view
 * tag. Visibility of every view is reset per branch because rows are reused. Checkmarks reflect
 * the selection held in VSTDataTransporter, and removeAllContacts empties the list passed to the
 * constructor.
 */
package com.telderio.ui.securetextcontacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.RoundedPhotoBuilder;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.components.VSTPhotoPresenceBtn;
import com.telderio.ui.managers.UserPresenceHelper;
import com.telderio.wrapper.SecureTextContacts;

import java.util.List;
import java.util.Locale;

public class ComposeTextAdapter extends BaseAdapter {

	private final String TAG = "SecureTextContactsAdapter";
	private  LayoutInflater inflater = null;
	private  VSTFragmentActivity activity;
	private List<SecureTextContacts> secureTextContactsList;
	private ComposeTextController controller;
	private UserPresenceHelper userHelper;
	private IComposeMessage composeMsgs;
	
	public ComposeTextAdapter(VSTFragmentActivity activity, ComposeTextController controller,
							  IComposeMessage composeMsgs, List<SecureTextContacts> secureTextContactsList) {
		this.composeMsgs = composeMsgs;
		this.activity = activity;
		this.controller = controller;
		this.secureTextContactsList = secureTextContactsList;
		this.userHelper = UserPresenceHelper.get();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list is reported as empty so the list draws nothing.
		return secureTextContactsList != null ? secureTextContactsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return secureTextContactsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids.
		return position;
	}
    
	/**
	 * Cached child views of one row, looked up once per inflation.
	 */
	static class ViewHolder {
        ImageView checkmark;
        TextView name;
        TextView message;
		TextView orgName;
        VSTPhotoPresenceBtn profilePic;
        VSTPhotoPresenceBtn groupIcon;
		TextView firstLine;
		TextView secondLine;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		composeMsgs.saveLVState();
		if (convertView == null) {
			// Inflating against the parent without attaching gives the row the parent's layout
			// parameters and leaves attachment to the list.
			convertView = inflater.inflate(R.layout.secure_text_contact_item, parent, false);
			holder = new ViewHolder();
			holder.profilePic = (VSTPhotoPresenceBtn) convertView.findViewById(R.id.imageIcon);
			holder.groupIcon = (VSTPhotoPresenceBtn) convertView.findViewById(R.id.imageGroupIcon);
			holder.name = (TextView) convertView.findViewById(R.id.txtName);
			holder.message = (TextView) convertView.findViewById(R.id.txtMessege);
			holder.orgName = (TextView) convertView.findViewById(R.id.txtOrganizationName);
			holder.checkmark = (ImageView) convertView.findViewById(R.id.secure_text_contact_item_check_mark);
			holder.firstLine = (TextView)convertView.findViewById(R.id.search_contacts_first_line);
			holder.secondLine = (TextView)convertView.findViewById(R.id.search_contacts_second_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Undo a hidden picture left by a group or summary row before rebinding.
		holder.profilePic.setVisibility(View.VISIBLE);
		SecureTextContacts contact = secureTextContactsList.get(position);
		if (contact != null) {
			int maxResults = contact.getMaxResultSearchContacts();
			// Zero marks an ordinary entry; any other count means the row summarizes a search.
			if (maxResults == 0) {
				holder.name.setVisibility(View.VISIBLE);
				holder.message.setVisibility(View.VISIBLE);
				holder.orgName.setVisibility(View.VISIBLE);
				holder.checkmark.setVisibility(View.VISIBLE);
				holder.firstLine.setVisibility(View.GONE);
				holder.secondLine.setVisibility(View.GONE);
				holder.name.setText(contact.getFirstAndLastName());

				String organizationsNames = contact.getOrganizationNamesWithComma();

				if (organizationsNames != null && organizationsNames.length() > 0) {
					holder.orgName.setText(organizationsNames);
					holder.orgName.setVisibility(View.VISIBLE);
				} else {
					holder.orgName.setVisibility(View.GONE);
				}

				// The subtitle appears only for non-group entries whose status message is not
				// blank after trimming, so a whitespace-only message hides it.
				if(contact.getStatusMsg()!=null && !contact.getStatusMsg().trim().equalsIgnoreCase("") &&
						!contact.getType().toLowerCase().contains("group")){
					holder.message.setVisibility(View.VISIBLE);
					holder.message.setText(contact.getStatusMsg());
				} else {
					holder.message.setVisibility(View.GONE);
				}

				// Any type containing "group", ignoring case in the English locale, is treated as
				// a group.
				boolean isGroup = (contact.getType().toLowerCase(Locale.ENGLISH).contains("group")) ? true : false;
				if (isGroup) {
					holder.groupIcon.setVisibility(View.VISIBLE);
					holder.profilePic.setVisibility(View.GONE);
					// Groups show the built-in group drawable and the GROUP presence instead of a
					// personal photo.
					RoundedPhotoBuilder.loadPhoto("drawable://" + R.drawable.ic_group, holder.groupIcon, R.drawable.ic_group, null, 50);
					// set presence
					holder.groupIcon.setPresenceAndApply(VSTPhotoPresenceBtn.GROUP);
				} else {
					holder.groupIcon.setVisibility(View.GONE);
					holder.profilePic.setVisibility(View.VISIBLE);
					int statusCode;
					String status = contact.getStatusTypeName().toLowerCase();
					// "available" maps to presence code 1, "busy" to 3 and any other status name
					// to 2; an exact "ExternalUser" type then overrides this with 4.
					if (status.equalsIgnoreCase("available")) {
						statusCode = 1;
					} else if (status.equalsIgnoreCase("busy")) {
						statusCode = 3;
					} else {
						statusCode = 2;
					}
					if (contact.getType().equals("ExternalUser")) {
						statusCode = 4;
					}
					String photoUrl = contact.getImageURL();
					try {
						// URLs starting with "http" load directly; other values are server paths
						// joined to BASE_URL. A failed or null URL is only logged, and the
						// presence code is still applied.
						if (photoUrl.startsWith("http")) {
							RoundedPhotoBuilder.loadPhoto(photoUrl, holder.profilePic, R.drawable.missing_profile, null, 50);
						} else {
							RoundedPhotoBuilder.loadPhoto(JSONServiceURL.BASE_URL + photoUrl, holder.profilePic, R.drawable.missing_profile, null, 50);
						}
					} catch (Exception e) {
						VSTLogger.e("ComposeTextAdapter", "Exception", e);
					}

					// set presence
					holder.profilePic.setPresenceAndApply(statusCode);
				}

				// set checkmark for selected contacts
				if (VSTDataTransporter.get().isSecureContactSelected(contact.getId())) {
					holder.checkmark.setVisibility(View.VISIBLE);
				} else {
					holder.checkmark.setVisibility(View.GONE);
				}
				holder.message.setText(contact.getStatusMsg());
			} else {
				// Summary row: only the two text lines stay visible.
				holder.name.setVisibility(View.GONE);
				holder.message.setVisibility(View.GONE);
				holder.orgName.setVisibility(View.GONE);
				holder.profilePic.setVisibility(View.GONE);
				holder.groupIcon.setVisibility(View.GONE);
				holder.checkmark.setVisibility(View.GONE);
				holder.firstLine.setVisibility(View.VISIBLE);
				holder.secondLine.setVisibility(View.VISIBLE);
				// Text is written only at 100 or more matches.
				if (maxResults >= 100) {
					holder.firstLine.setText("More than 100 matches found");
					holder.secondLine.setText("Try to narrow your search criteria");
				}
			}
		}
		
		return convertView;
	}

	/**
	 * Empties the caller's list in place and tells the list to redraw.
	 */
	public void removeAllContacts() {
		secureTextContactsList.clear();
		notifyDataSetChanged();
	}
}
