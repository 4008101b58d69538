/*
 * Shows search results as rows with a name, an optional specialty line and a thumbnail loaded
 * through the shared ImageLoader. Each result's type string, compared ignoring case, picks the
 * text colour and the placeholder shown while loading or for an empty URI. Physician and
 * physician-user rows use the email/SMS drawable, and hospitals and pharmacies use their own
 * icons. getItem hands back the position, not the result object.
 */
package com.telderio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.wrapper.SearchResponseGeneral;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Set by each instance's constructor.
     */
    private LayoutInflater inflater = null;
    /**
     * Held by reference; getCount and getView read it directly, so changes made through the
     * caller's list show on the next getView.
     */
    List<SearchResponseGeneral> searchResponse = null;
    private ImageLoader imageLoader;
    private DisplayImageOptions options, optionsPharmacy, optionsHospital;

    public SearchAdapter(Activity a, List<SearchResponseGeneral> d) {
        activity = a;
        searchResponse = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        // All three option sets decode at a power-of-two sample size and round corners with radius
        // 10, and none asks for memory or disk caching; they differ only in placeholder.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.img_email_sms)
                .showImageForEmptyUri(R.drawable.img_email_sms)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(10)).build();
        optionsPharmacy = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_pharmacy)
                .showImageForEmptyUri(R.drawable.icon_pharmacy)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(10)).build();
        optionsHospital = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_hospital)
                .showImageForEmptyUri(R.drawable.icon_hospital)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(10)).build();
    }

    public int getCount() {
        return searchResponse.size();
    }

    /**
     * Returns the position boxed as an Integer, so getItem(3) is 3, not the fourth result.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView nameText;
        public TextView specilityText;
        public ImageView image;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        @SuppressWarnings("unused")
        View vi = convertView;
        // Only a missing row is inflated; a recycled row is reused as is.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.search_item, null);
        }
        // A fresh holder is filled on every call, recycled row or not, and is never stored as the
        // view's tag, so each bind repeats the findViewById lookups.
        final ViewHolder holder = new ViewHolder();
        holder.nameText = (TextView) vi.findViewById(R.id.searchName);
        holder.specilityText = (TextView) vi.findViewById(R.id.searchSpecility);
        holder.image = (ImageView) vi.findViewById(R.id.image);
        // colour and placeholder image depend on the result type

        if (searchResponse.get(position).getType()
                .equalsIgnoreCase("Physician")) {

            holder.nameText
                    .setTextColor(activity.getResources().getColor(R.color.docbeat_phy));
            holder.specilityText.setTextColor(activity.getResources().getColor(
                    R.color.docbeat_phy));
            imageLoader.displayImage(searchResponse.get(position)
                    .getThumbnailImageURI(), holder.image, options);

        } else if (searchResponse.get(position).getType()
                .equalsIgnoreCase("Hospital")) {

            holder.nameText.setTextColor(activity.getResources().getColor(
                    R.color.hospital));
            holder.specilityText.setTextColor(activity.getResources().getColor(
                    R.color.hospital));
            imageLoader.displayImage(searchResponse.get(position)
                    .getThumbnailImageURI(), holder.image, optionsHospital);

        } else if (searchResponse.get(position).getType()
                .equalsIgnoreCase("Pharmacy")) {

            holder.nameText.setTextColor(activity.getResources().getColor(
                    R.color.pharmacy));
            holder.specilityText.setTextColor(activity.getResources().getColor(
                    R.color.pharmacy));
            imageLoader.displayImage(searchResponse.get(position)
                    .getThumbnailImageURI(), holder.image, optionsPharmacy);

        } else if (searchResponse.get(position).getType()
                .equalsIgnoreCase("PhysicianUser")) {

            // "PhysicianUser" uses black text but the same placeholder options as "Physician".
            holder.nameText.setTextColor(activity.getResources().getColor(
                    R.color.black));
            holder.specilityText.setTextColor(activity.getResources().getColor(
                    R.color.black));
            imageLoader.displayImage(searchResponse.get(position)
                    .getThumbnailImageURI(), holder.image, options);

        }
        // getType must not be null for the branches above. A type matching none of the four names
        // sets neither colour nor image, so the row keeps what it showed before, while the name is
        // set for every type.
        holder.nameText.setText(searchResponse.get(position).getName());

        // The specialty must be non-null. It is shown only when non-empty and not the text "null"
        // in any case, so "" and "NULL" hide the line with GONE, which also removes its space,
        // while any other text shows it.
        if (searchResponse.get(position).getSpecilityName().length() > 0
                && !searchResponse.get(position).getSpecilityName()
                .equalsIgnoreCase("null")) {
            holder.specilityText.setVisibility(View.VISIBLE);
            holder.specilityText.setText(searchResponse.get(position)
                    .getSpecilityName().toString());
        } else {
            holder.specilityText.setVisibility(View.GONE);
        }
        return vi;
    }
}
