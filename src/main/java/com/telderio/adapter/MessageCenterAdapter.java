/*
 * Backs a list of message conversations: it keeps the caller's SecureText list sorted by that
 * type's natural ordering and binds each entry to a row showing a contact name, the message text,
 * a display date and an unread marker. Callers find an entry by its other-party value with
 * getPosOfId or getPosOfIdNew. They then update it in place, append a new entry or remove one;
 * each of these re-sorts where order could change and calls notifyDataSetChanged so the list
 * redraws. A position is only good until the next sort. onRefreshScreen also writes a read flag to
 * the database through DBHelper.
 */
package com.telderio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telderio.R;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.Utils;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.UserContactDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class MessageCenterAdapter extends BaseAdapter {
    public List<SecureText> securetextlist = null;
    private FragmentActivity context;
    /**
     * Holds the caller's list by reference, not a copy, so the sorts and edits below also change
     * the caller's list, and positions are indexes into it.
     */
    private List<SecureText> secureTextsList;
    private String owner;
    private DBHelper database;
    private DisplayImageOptions options;
    private DisplayImageOptions optionGroup;
    private ImageLoader imageLoader;
    private DisplayImageOptions optionAudio;
    UserContactDetail userDetails;
    private LayoutInflater inflater = null;

    public MessageCenterAdapter(FragmentActivity activity, List<SecureText> securetextlist, String owner) {
        context = activity;
        secureTextsList = securetextlist;
        this.owner = owner;
        database = DBHelper.getDatabaseObj();
        imageLoader = ImageLoader.getInstance(); // imageloader for Secure Text
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        // Each of the three option sets uses one drawable for stub, empty-URI and failed loads,
        // caches in memory and on disk, and rounds corners with radius 10; the three differ only
        // in that drawable.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.img_email_sms)
                .showImageForEmptyUri(R.drawable.img_email_sms)
                .showImageOnFail(R.drawable.img_email_sms).cacheInMemory()
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
        optionGroup = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.group_multi)
                .showImageForEmptyUri(R.drawable.group_multi)
                .showImageOnFail(R.drawable.group_multi).cacheInMemory()
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
        optionAudio = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_play_button)
                .showImageForEmptyUri(R.drawable.ic_play_button)
                .showImageOnFail(R.drawable.ic_play_button).cacheInMemory()
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
        // Sorted here so the first draw already follows SecureText's natural ordering; the sort
        // reorders the caller's list in place.
        Collections.sort(secureTextsList);

    }

    @Override
    public int getCount() {
        return secureTextsList.size();
    }

    @Override
    public Object getItem(int i) {
        return secureTextsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an id no longer names the same entry after a re-sort or
        // a removal.
        return i;
    }

    /**
     * Removes without re-sorting, which is enough because deleting one element leaves a sorted
     * list sorted; an out-of-range position throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {

        secureTextsList.remove(position);

        notifyDataSetChanged();
    }

    /**
     * Marks one entry read. It first sets the entry's flag to the string "true" and redraws, then
     * writes the same flag for the entry's owner id through a DBQueries statement; any exception,
     * including a bad position, is printed and not rethrown.
     */
    public void onRefreshScreen(int position) {
        try {
            secureTextsList.get(position).setRead("true"); // true
            // means
            // read
            // false
            // means
            // unread
            notifyDataSetChanged();
            String query = DBQueries.updateSingleVoiceMessage(
                    secureTextsList.get(position).getSecureTextOwnerId(),
                    "true");// True
            // mean
            // read
            // false
            // mean
            // unread
            database.dbCreateInsert(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds a row's child views, found once per inflated row and kept as the row's tag, so
     * recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView name;
        public TextView message;
        public TextView time;
        public ImageView userImage;
        public ImageView unreadMsgImg;
    }

    private void setDefaultImage(ImageView imageStatus) {
        Picasso.get()
                .load(R.drawable.img_email_sms)
                .into(imageStatus);
    }

    private void setDefaultImageForMulti(ImageView imageStatus) {
        Picasso.get()
                .load(R.drawable.group_multi)
                .into(imageStatus);
    }

    private void setDefaultImageForAudio(ImageView imageStatus) {
        Picasso.get()
                .load(R.drawable.ic_play_button)
                .into(imageStatus);
    }

    @SuppressWarnings({"deprecation", "unused"})
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row whose ViewHolder is already in its tag;
        // otherwise a new row is inflated and its views are cached.
        View vi = convertView;
        // Fetched on every bind.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        SecureText securetext;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.secure_text_item, null);

            holder = new ViewHolder();

            holder.name = (TextView) vi.findViewById(R.id.txtName);
            holder.message = (TextView) vi.findViewById(R.id.txtMessege);
            holder.time = (TextView) vi.findViewById(R.id.txtTime);
            holder.unreadMsgImg = (ImageView) vi
                    .findViewById(R.id.imageStatus);// unread
            // messages
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Every field below is set again on each call because a recycled row still shows the
        // previous entry's values.
        securetext = secureTextsList.get(position);

        holder.message.setText(securetext.getMessage());
        // Shows "Today" when created is null; otherwise Utils formats the created value for
        // display.
        String date = "Today";
        if (securetext.getCreated() != null)// Secure-Text
        {
            date = Utils.getDisplayDate(securetext.getCreated());
        }
        holder.time.setText("" + date);

        // The other-party value picks the naming rule. The prefixes "sms", "email" and "multi"
        // (case-sensitive) each go to a Utils formatter, any other non-null value except the text
        // "null" (any case) is looked up as a staff id, and null or "null" reach the last branch.
        if (securetext.getOtherParty() != null && securetext.getOtherParty().startsWith("sms")) // Check
        // otherparty
        // contains
        // sms
        // or
        // not
        {

            String smsContactName = Utils.getDisplaySmsContactName(securetext
                    .getOtherParty()); // Get sms contact name
            holder.name.setText(smsContactName);// set sms contact name
        } else if (securetext.getOtherParty() != null && securetext.getOtherParty().startsWith(
                "email")) // check otherparty contains email or
        // not
        {
            String emailName = Utils.getDisplayEmail(securetext.getOtherParty());// get
            // email
            // contact
            // name

            holder.name.setText(emailName);// set email contact name
        } else if (securetext.getOtherParty() != null && securetext.getOtherParty().startsWith("multi")) {
            String groupName = Utils.getmultiHeaderNames(securetext.getOtherParty(), owner, database);
            holder.name.setText(groupName);

        } else if (securetext.getOtherParty() != null
                && !securetext.getOtherParty().equalsIgnoreCase("null")) {
            // The lookup result is used without a null check, here and in addAdapterNew, so
            // getStaffMapDetails must return an object even for an unknown id.
            SecureTextContactInfo contact = database.getStaffMapDetails(securetext
                    .getOtherParty());
            // First and last names are joined with one space, skipping a part that is null or the
            // text "null". First F with last L gives "F L", a null first with last L gives "L",
            // and both missing leaves the empty string that triggers the fallback below.
            String newContactName = "";
            if (contact.getFirstName() != null
                    && !contact.getFirstName().equalsIgnoreCase("null")) {
                newContactName = contact.getFirstName();
            }

            if (contact.getLastName() != null
                    && !contact.getLastName().equalsIgnoreCase("null")) {
                if (contact.getFirstName() != null
                        && !contact.getFirstName().equalsIgnoreCase("null"))
                    newContactName = newContactName + " "
                            + contact.getLastName();
                else
                    newContactName = contact.getLastName();
            }


            if (newContactName != null && newContactName.length() > 0)
                holder.name.setText(newContactName);// set staff contact name
            else {
                // With no usable staff name, the name comes from the voicemail lookup keyed by the
                // entry's owner id rather than by the other party.
                String otherPartyName = database.getNameOfVoiceMailId(securetext.getSecureTextOwnerId());
                holder.name.setText(otherPartyName);// set staff contact name
            }
            if (securetext.getMessageType() != null && securetext.getMessageType().equalsIgnoreCase("1")) {

            } else {
                String imageUri = contact.getImageURI();// get
                // image(other
                // party)
                if (imageUri != null) {
                    imageUri.equalsIgnoreCase("");
                }
            }

        } else {
            // Reached for a literal "null" other party. Message types "1" and "4" show the
            // voicemail sender's name. Other types show "Unknown".
            if (securetext.getOtherParty() != null
                    && securetext.getOtherParty().equalsIgnoreCase("null")) {

                if (securetext.getMessageType() != null && (securetext.getMessageType().equalsIgnoreCase("1") || securetext.getMessageType().equalsIgnoreCase("4")))
                    holder.name.setText(database.getNameOfVoiceMailId(securetext.getSecureTextOwnerId()));
                else
                    holder.name.setText("Unknown");
            }
        }

        // The unread marker is hidden for type "1" whatever the read flag. Otherwise it is hidden
        // when read, trimmed and ignoring case, is anything but null, "null" or "false", so "true"
        // hides it while null or " FALSE " shows it.
        if (securetext.getType() != null
                && securetext.getType().equalsIgnoreCase("1")) { // check message
            // type
            holder.unreadMsgImg
                    .setVisibility(View.INVISIBLE);
        } else if (securetext.getRead() != null
                && !securetext.getRead().trim().equalsIgnoreCase("null")
                && !securetext.getRead().trim().equalsIgnoreCase("false")) { // already
            // read

            holder.unreadMsgImg
                    .setVisibility(View.INVISIBLE);
        } else {
            holder.unreadMsgImg
                    .setVisibility(View.VISIBLE);
        }

        return vi;
    }

    /**
     * Copies created, message, read, other party and image URL from bean into the entry already at
     * position, keeping that object in the list. It then re-sorts, so the entry may move to a new
     * index; a bad position is printed and ignored.
     */
    public void updateAdapter(SecureText bean, int position) {
        try {
            SecureText secureTextBean = secureTextsList.get(position);
            secureTextBean.setCreated(bean.getCreated());
            secureTextBean.setMessage(bean.getMessage());
            secureTextBean.setRead(bean.getRead());
            secureTextBean.setOtherParty(bean.getOtherParty());
            secureTextBean.setImageUrl(bean.getImageUrl());
            secureTextsList.set(position, secureTextBean);
            Collections.sort(secureTextsList);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void removeAdapter(int position) {
        secureTextsList.remove(position); // remove only the object in the position
        Collections.sort(secureTextsList);
        this.notifyDataSetChanged();
    }

    /**
     * Scans for the first entry whose other party equals the argument ignoring case, else returns
     * -1. A null argument throws NullPointerException, while an entry with a null other party
     * simply does not match.
     */
    public int getPosOfId(String otherParty) {
        for (int i = 0; i < secureTextsList.size(); i++) {

            if (otherParty.equalsIgnoreCase(secureTextsList.get(i)
                    .getOtherParty())) {
                return i;
            }
        }
        return -1;
    }

    public void addAdapter(SecureText bean) {

        secureTextsList.add(bean);

        Collections.sort(secureTextsList);
        this.notifyDataSetChanged();
    }

    /**
     * Same search as getPosOfId, but returns -1 instead of throwing when the list itself is null.
     */
    public int getPosOfIdNew(String otherParty) {
        if (secureTextsList != null) {
            for (int i = 0; i < secureTextsList.size(); i++) {

                if (otherParty.equalsIgnoreCase(secureTextsList.get(i)
                        .getOtherParty())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Appends a new SecureText built from bean rather than bean itself, with from and to swapped:
     * a bean from X to Y is stored as from Y to X. The list is then re-sorted, so the new entry
     * need not end up last.
     */
    public void addAdapterNew(SecureText bean) {


        SecureText beanSecure = new SecureText();
        beanSecure.setTo(bean.getFrom());
        beanSecure.setFrom(bean.getTo());
        beanSecure.setMessage(bean.getMessage());
        beanSecure.setType(bean.getType());
        beanSecure.setOtherParty(bean.getOtherParty());
        beanSecure.setOwner(bean.getOwner());
        beanSecure.setRead(bean.getRead());
        beanSecure.setCreated(bean.getCreated());
        beanSecure.setUpdated(bean.getUpdated());
        beanSecure.setSent(bean.getSent());
        // Scheduled is copied only when non-empty; otherwise the new object keeps its constructor
        // default.
        String scheduled = bean.getScheduled();
        if (!TextUtils.isEmpty(scheduled)) {
            beanSecure.setScheduled(bean.getScheduled());
        }
        beanSecure.setNotified(bean.getNotified());
        beanSecure.setFromDeleted(bean.getFromDeleted());
        beanSecure.setToDeleted(bean.getToDeleted());
        beanSecure.setMessageType(bean.getMessageType());
        // An image URL on bean wins; when it is null or empty, the staff record for the other
        // party supplies one.
        if (bean.getImageUrl() != null && bean.getImageUrl().length() > 0) {
            beanSecure.setImageUrl(bean.getImageUrl());
        } else {
            SecureTextContactInfo objContact = database.getStaffMapDetails(bean
                    .getOtherParty());// Get contact details
            beanSecure.setImageUrl(objContact.getImageURI());
        }
        beanSecure.setMode(bean.getMode());
        beanSecure.setOtherParty(bean.getOtherParty());

        secureTextsList.add(beanSecure);

        Collections.sort(secureTextsList);
        this.notifyDataSetChanged();
    }

    /**
     * Like updateAdapter, but copies from, to (unswapped, unlike addAdapterNew), updated, sent,
     * notified and both deleted flags, and leaves image URL, type, message type and mode as they
     * were; a bad position is printed and ignored.
     */
    public void updateAdapterNew(SecureText bean, int position) {
        try {
            SecureText secureTextBean = secureTextsList.get(position);
            secureTextBean.setMessage(bean.getMessage());
            secureTextBean.setOtherParty(bean.getOtherParty());
            secureTextBean.setFrom(bean.getFrom());
            secureTextBean.setTo(bean.getTo());
            secureTextBean.setRead(bean.getRead());
            secureTextBean.setCreated(bean.getCreated());
            secureTextBean.setUpdated(bean.getUpdated());
            secureTextBean.setSent(bean.getSent());
            String scheduled = bean.getScheduled();
            // An empty incoming scheduled value leaves the existing one in place rather than
            // clearing it.
            if (!TextUtils.isEmpty(scheduled)) {
                secureTextBean.setScheduled(bean.getScheduled());
            }
            secureTextBean.setNotified(bean.getNotified());
            secureTextBean.setFromDeleted(bean.getFromDeleted());
            secureTextBean.setToDeleted(bean.getToDeleted());
            secureTextsList.set(position, secureTextBean);
            Collections.sort(secureTextsList);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
