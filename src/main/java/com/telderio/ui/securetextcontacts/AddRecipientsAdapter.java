/*
 * Renders recipient-picker rows from a list of search results. Each row is either a single contact
 * or group, or a summary line when the entry carries a nonzero max-result count. Every getView
 * call may first ask the ContactsTabController for another block of contacts, but only when the
 * activity has neither favorites nor a search filter active; it then calls the activity's
 * saveLVState. Rows are recycled through a ViewHolder stored as the view tag, so each branch
 * resets the visibility of every view it relies on. Checkmarks come from the shared
 * VSTDataTransporter selection, and removeAllContacts empties the same list the adapter was built
 * with.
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
import com.telderio.ui.components.VSTPhotoPresenceBtn;
import com.telderio.ui.contacts.ContactsTabController;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.List;
import java.util.Locale;

public class AddRecipientsAdapter extends BaseAdapter {
    
    /**
     * Created once in the constructor from the activity and reused for every new row.
     */
    private LayoutInflater inflater=null;
    /**
     * Kept across calls and reassigned on each getView to the holder of the row being bound.
     */
    ViewHolder holder = null;
	private List<SearchResponseGeneral> contacts;
	private AddRecipientsActivity act;
	private ContactsTabController controller;
	/**
	 * Chooses the summary-row wording: the favorites variant points the user to the Contacts tab
	 * and invites a tap.
	 */
	private boolean isFavAdpater = false;
	
	public AddRecipientsAdapter(AddRecipientsActivity act, ContactsTabController controller,
								List<SearchResponseGeneral> contacts, boolean isFavoritesAdapter) {
		this.controller = controller;
		this.contacts = contacts;
		this.act = act;
		this.isFavAdpater = isFavoritesAdapter;
		inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int index) {
		// An index at or past the end yields null rather than an exception.
		if (contacts.size() > index) {
			return contacts.get(index);
		} else return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Paging through the controller happens only for the plain contact list; favorites and
		// filtered results are bound without requesting another block.
		if (!act.isFavoritesSelected() && !act.isSearchFilterApplied())
        {
            controller.loadNextContactsBlock(position);
        }
		act.saveLVState();
		// A null convertView means there is no row to recycle: inflate one, look up its child
		// views once and cache them in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.secure_text_contact_item, null);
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
            holder = (ViewHolder) convertView.getTag();
        }
		// A recycled row may carry a picture hidden by a group or summary row, so it is shown
		// again before branching.
		holder.profilePic.setVisibility(View.VISIBLE);
		SearchResponseGeneral res = contacts.get(position);
		if (res != null) {
			int maxResults = res.getMaxResultSearchContacts();
			// Zero marks an ordinary contact entry; any other value turns the row into a summary
			// of how many matches the search had.
			if (maxResults == 0) {
				holder.name.setVisibility(View.VISIBLE);
				holder.message.setVisibility(View.VISIBLE);
				holder.orgName.setVisibility(View.VISIBLE);
				holder.checkmark.setVisibility(View.VISIBLE);
				holder.firstLine.setVisibility(View.GONE);
				holder.secondLine.setVisibility(View.GONE);
				holder.name.setText(res.getName());
				String organizationsNames = res.getOrganizationNamesWithComma();
				if (organizationsNames != null && organizationsNames.length() > 0) {
					holder.orgName.setText(organizationsNames);
					holder.orgName.setVisibility(View.VISIBLE);
				} else {
					holder.orgName.setVisibility(View.GONE);
				}
				// Case-insensitive substring test in the English locale, so a type such as
				// "UserGroup" or "GROUP" counts as a group.
				boolean isGroup = (res.getType().toLowerCase(Locale.ENGLISH).contains("group")) ? true : false;
				if (isGroup) {
					holder.groupIcon.setVisibility(View.VISIBLE);
					holder.profilePic.setVisibility(View.GONE);
					holder.message.setVisibility(View.GONE);
					try {
						// The built-in group drawable goes through the same photo loader, with the
						// group icon as fallback; a failure is only logged.
						RoundedPhotoBuilder.loadPhoto("drawable://" + R.drawable.ic_group, holder.groupIcon, R.drawable.ic_group, null, 50);
					} catch (Exception e) {
						VSTLogger.e("AddRecipientsAdapter", "", e);
					}
					// set presence
					holder.groupIcon.setPresenceAndApply(VSTPhotoPresenceBtn.GROUP);
				} else {
					holder.groupIcon.setVisibility(View.GONE);
					holder.profilePic.setVisibility(View.VISIBLE);
					holder.message.setVisibility(View.VISIBLE);
					// Sets the status message
					if ((res.getStatusMsg() != null) && (!res.getStatusMsg().isEmpty())) {
						holder.message.setText(res.getStatusMsg().trim());
					} else {
						holder.message.setText(res.getStatusTypeName());
					}
					// The presence code comes from the status name: "available" gives 1, "busy"
					// gives 3 and any other name gives 2.
					int statusCode;
                    String status = res.getStatusTypeName().toLowerCase();
                    if (status.equalsIgnoreCase("available")) {
                        statusCode = 1;
                    } else if (status.equalsIgnoreCase("busy")) {
						statusCode = 3;
					} else {
						statusCode = 2;
					}
                    // Case-sensitive exact match; an external user gets code 4 whatever its status
                    // name.
                    if (res.getType().equals("ExternalUser")) {
                        statusCode = 4;
                    }
					String photoUri = res.getThumbnailImageURI();
					try {
						// A URI starting with "http" is used as is; anything else is joined to
						// BASE_URL, so "/img/a.png" becomes BASE_URL + "/img/a.png". A null URI
						// throws inside the try and is only logged, and presence is still applied
						// below.
						if (photoUri.startsWith("http")) { 
							RoundedPhotoBuilder.loadPhoto(photoUri, holder.profilePic, R.drawable.missing_profile, null, 50);
						} else {
							RoundedPhotoBuilder.loadPhoto(JSONServiceURL.BASE_URL + photoUri, holder.profilePic, R.drawable.missing_profile, null, 50);
						}
					} catch (Exception e) {
						VSTLogger.e("AddRecipientAdapter", "Error loading photo", e);
					}
					holder.profilePic.setPresenceAndApply(statusCode);
				}

				// set checkmark for selected contacts
				if (VSTDataTransporter.get().isSecureContactSelected(res.getId())) {
					holder.checkmark.setVisibility(View.VISIBLE);
				} else {
					holder.checkmark.setVisibility(View.GONE);
				}
			} else {
				// Summary row: hide every contact view and show only the two text lines.
				holder.name.setVisibility(View.GONE);
				holder.message.setVisibility(View.GONE);
				holder.orgName.setVisibility(View.GONE);
				holder.profilePic.setVisibility(View.GONE);
				holder.groupIcon.setVisibility(View.GONE);
				holder.checkmark.setVisibility(View.GONE);
				holder.firstLine.setVisibility(View.VISIBLE);
				holder.secondLine.setVisibility(View.VISIBLE);
				// Below 100, only the favorites adapter writes text; for example, 42 gives "42
				// matches found in Contacts tab". At 100 or more, the favorites adapter invites a
				// tap and the other asks for a narrower search.
				if (maxResults < 100) {
					if (isFavAdpater) {
						holder.firstLine.setText(maxResults + " matches found in Contacts tab");
						holder.secondLine.setText("Tap to see results");
					}
				} else {
					if (isFavAdpater) {
						holder.firstLine.setText("More than 100 matches found in Contacts tab");
						holder.secondLine.setText("Tap to see results");
					} else {
						holder.firstLine.setText("More than 100 matches found");
						holder.secondLine.setText("Try to narrow your search criteria");
					}
				}
			}
		}
        return convertView;
    }
	
///////////////////////////////////////////////////////////////////////
// HELPER CLASS
///////////////////////////////////////////////////////////////////////
	static class ViewHolder {
        public VSTPhotoPresenceBtn profilePic;
        public VSTPhotoPresenceBtn groupIcon;
        public TextView name;
        public TextView message;
		public TextView orgName;
        public ImageView checkmark;
		public TextView firstLine;
		public TextView secondLine;
    }
	
	/**
	 * Clears the list shared with the caller, then redraws the now empty list.
	 */
	public void removeAllContacts() {
		contacts.clear();
		notifyDataSetChanged();
	}
}
