/*
 * Binds contact search results to list rows for the contacts screen, reusing each row's child
 * views through a ViewHolder kept in the view tag. Every getView call first asks the controller to
 * load the next contact block at that position, unless favorites are shown or a search filter is
 * active, so scrolling drives paging. It then saves the list scroll state through the activity. A
 * row shows either a full contact entry or a two-line summary of search match counts, chosen by
 * the item's max-result value. The list is held by reference, so clearing or updating it here
 * changes the caller's list too.
 */
package com.telderio.ui.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.ui.components.RoundedPhotoBuilder;
import com.telderio.ui.components.VSTPhotoPresenceBtn;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.List;
import java.util.Locale;

public class ContactsTabAdapter extends BaseAdapter {
    
    private ContactsTabController controller;
    private ContactsTabActivity act;
    private List<SearchResponseGeneral> contacts;
    private LayoutInflater inflater = null;
    /**
     * Chooses the summary-row wording: the favorites adapter points the user to the Contacts tab,
     * while the other adapter only shows the 100-or-more warning.
     */
    private boolean isFavAdpater = false;
    
    public ContactsTabAdapter(ContactsTabActivity act, ContactsTabController controller, List<SearchResponseGeneral> contacts, boolean isFavAdpater) {
        this.controller = controller;
        this.contacts = contacts;
        this.act = act;
        this.isFavAdpater = isFavAdpater;
        inflater = (LayoutInflater) act.getSystemService(act.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int pos) {
        return contacts.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup group) {
        // Paging is skipped on the favorites view and during a search, where the list is not the
        // paged contact list.
        if (!act.isFavoritesSelected() && !act.isSearchFilterApplied()){
            controller.loadNextContactsBlock(pos);
        }
        // Runs on every row bind, so the saved scroll state follows the latest rendered position.
        act.saveLVState();
            
        ViewHolder holder;
        SearchResponseGeneral contact = null;
        // A position past the end leaves contact null, and the row is then returned without
        // rebinding.
        if(pos < contacts.size()) {
            contact = contacts.get(pos);
        }
        // Child views are looked up once when a row is inflated; recycled rows get them back from
        // the tag.
        if(view==null) {
            view = inflater.inflate(R.layout.list_item, group, false);
            holder = new ViewHolder();
            holder.iconsHolder = (RelativeLayout)view.findViewById(R.id.groupUserImageViewHolder);
            holder.nameText = (TextView)view.findViewById(R.id.contactName);
            holder.userIcon = (VSTPhotoPresenceBtn)view.findViewById(R.id.userImageView);
            holder.groupIcon = (VSTPhotoPresenceBtn)view.findViewById(R.id.groupImageView);
            holder.statusMessageTxt = (TextView)view.findViewById(R.id.statusMessageTxt);
            holder.organizationName = (TextView)view.findViewById(R.id.txtParentGroup);
            holder.arrow = (ImageView)view.findViewById(R.id.voice_msg_item_arrow);
            holder.lineOne = (TextView)view.findViewById(R.id.found_contacts_line_one_id);
            holder.lineTwo = (TextView)view.findViewById(R.id.found_contacts_line_two_id);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        // Rows whose contact is missing or has no id are returned as inflated or recycled, with no
        // field rebound.
        if (contact!=null && contact.getId()!=null && !contact.getId().isEmpty()){
            int maxResultSearchcontacts = contact.getMaxResultSearchContacts();
            // Zero marks an ordinary contact or group; any other value marks a summary row
            // carrying a search match count.
            if(maxResultSearchcontacts == 0) {
                holder.iconsHolder.setVisibility(View.VISIBLE);
                holder.userIcon.setVisibility(View.VISIBLE);
                holder.groupIcon.setVisibility(View.VISIBLE);
                holder.statusMessageTxt.setVisibility(View.VISIBLE);
                holder.organizationName.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.lineOne.setVisibility(View.GONE);
                holder.lineTwo.setVisibility(View.GONE);
                holder.nameText.setText(contact.getName());
                // Set parent group
                String oName = contact.getOrganizationNamesWithComma();
                if(oName!=null && oName.length()>0) {
                    holder.organizationName.setText(oName);
                    holder.organizationName.setVisibility(View.VISIBLE);
                } else {
                    holder.organizationName.setVisibility(View.GONE);
                }
                // Any type containing "group" in any case, such as "OrganizationalGroup" or
                // "ExternalGroup", gets the fixed group icon and no status line.
                boolean isGroup = contact.getType().toLowerCase(Locale.ENGLISH).contains("group");
                
                if(isGroup) {
                    holder.groupIcon.setVisibility(View.VISIBLE);
                    holder.userIcon.setVisibility(View.GONE);
                    holder.statusMessageTxt.setVisibility(View.GONE);
                    RoundedPhotoBuilder.loadPhoto("drawable://" + R.drawable.ic_group, holder.groupIcon, R.drawable.ic_group, null, 50);
                    holder.groupIcon.setPresenceAndApply(VSTPhotoPresenceBtn.GROUP);
                }
                else {
                    holder.groupIcon.setVisibility(View.GONE);
                    holder.userIcon.setVisibility(View.VISIBLE);
                    holder.statusMessageTxt.setVisibility(View.VISIBLE);
                    // A non-empty status message is shown trimmed; otherwise the status type name
                    // stands in for it.
                    if(contact.getStatusMsg()!=null && !contact.getStatusMsg().isEmpty()){// Set status message
                        holder.statusMessageTxt.setText(contact.getStatusMsg().trim());
                    } else {
                        holder.statusMessageTxt.setText(contact.getStatusTypeName());
                    }
                    int presNumber = 0;
                    // Only "available" and "busy" get their own presence; any other status type
                    // name falls back to UNAVAILABLE.
                    String status = contact.getStatusTypeName().toLowerCase();
                    if(status.equalsIgnoreCase("available")){
                        presNumber = VSTPhotoPresenceBtn.AVAILABLE;
                    } else if(status.equalsIgnoreCase("busy")){
                        presNumber = VSTPhotoPresenceBtn.BUSY;
                    } else {
                        presNumber = VSTPhotoPresenceBtn.UNAVAILABLE;
                    }
                    // The exact type "ExternalUser" overrides the status-based presence with the
                    // GROUP indicator.
                    if(contact.getType().equals("ExternalUser")){
                        presNumber = VSTPhotoPresenceBtn.GROUP;
                    }
                    RoundedPhotoBuilder.loadPhoto(contact.getThumbnailImageURI(), holder.userIcon, R.drawable.missing_profile, null, 50);
                    holder.userIcon.setPresenceAndApply(presNumber);
                }
            } else { // for text line display
                holder.iconsHolder.setVisibility(View.GONE);
                holder.userIcon.setVisibility(View.GONE);
                holder.groupIcon.setVisibility(View.GONE);
                holder.statusMessageTxt.setVisibility(View.GONE);
                holder.organizationName.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.GONE);
                holder.lineOne.setVisibility(View.VISIBLE);
                holder.lineTwo.setVisibility(View.VISIBLE);
                // For example, 42 on the favorites adapter shows "42 matches found in Contacts
                // tab"; exactly 100 already takes the "More than 100" branch.
                if(maxResultSearchcontacts < 100) {
                    if(isFavAdpater){
                        holder.lineOne.setText(maxResultSearchcontacts + " matches found in Contacts tab");
                        holder.lineTwo.setText("Tap to see results");
                    }
               } else {
                    if(isFavAdpater){
                        holder.lineOne.setText("More than 100 matches found in Contacts tab");
                        holder.lineTwo.setText("Tap to see results");
                    } else {
                        holder.lineOne.setText("More than 100 matches found");
                        holder.lineTwo.setText("Try to narrow your search criteria");
                    }
                }
            }
        }
        return view;
    }

    /**
     * Empties the list the adapter was built with and redraws, so the caller holding that list
     * sees it empty as well.
     */
    public void removeAllContacts(){
        contacts.clear();
        this.notifyDataSetChanged();
    }
    
    /**
     * Caches a row's child views so rebinding a recycled row needs no findViewById calls.
     */
    public class ViewHolder {
        private RelativeLayout iconsHolder;
        private TextView nameText;
        private VSTPhotoPresenceBtn userIcon;
        private VSTPhotoPresenceBtn groupIcon;
        private TextView statusMessageTxt;
        private TextView organizationName;
        private ImageView arrow;
        private TextView lineOne;
        private TextView lineTwo;
    }

    /**
     * Sets the isContact flag of the first contact whose id matches to "true" or "false"; the list
     * is not redrawn here. Null or empty ids and an empty list change nothing.
     */
    public void updateContactForFavorite(String contactId, boolean isFav) {
    	if(contactId!=null && !contactId.isEmpty()) {
	    	if(contacts!= null && contacts.size() > 0) {
		    	int i = -1;
		    	for(SearchResponseGeneral c : contacts) {
		    		// Counts along with the for-each loop so the matching element can be fetched
		    		// by index.
		    		i++;
		    		if(contactId.equals((c.getId()))) {
		    			contacts.get(i).setIsContact(Boolean.toString(isFav));
		    			break;
		    		}
		    	}
	    	}
    	}
    }
}
