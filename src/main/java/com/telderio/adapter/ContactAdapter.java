/*
 * Feeds a contact list view from a list of SearchResponseGeneral records and adds alphabet
 * sections with a pinned header. Each row shows the name with credentials, a colored availability
 * label, a rounded thumbnail and a delete button whose visibility invisibleDeleteBtn controls.
 * Deleting a favorite removes it from the local database at once. Deleting from all contacts goes
 * through a confirm dialog and a server call run by a Loader, and only then are the list and
 * database updated. Sections come from an indexer that createIndexer builds after setLastNameArray
 * and setIndexerArray have been called.
 */
package com.telderio.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.R;
import com.telderio.UserDetailActivity;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONServiceURL;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.HeaderListView;
import com.telderio.util.StringArrayAlphabetIndexer;
import com.telderio.util.Utils;
import com.telderio.wrapper.SearchResponseGeneral;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactAdapter extends BaseAdapter implements SectionIndexer,
		AbsListView.OnScrollListener, HeaderListView.HeaderAdapter {
	private LayoutInflater inflater = null;
	private FragmentActivity activity;
	private List<SearchResponseGeneral> responseContact;
	/**
	 * Never assigned in this class, so it keeps the int default 0. A flagContact of 0 therefore
	 * selects the server-backed delete in getView, and any other value selects the local favorite
	 * delete.
	 */
	private static int ALL_CONTACT;
	private int FLAG_CONTACT;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Made visible by getCount and getView whenever the contact list is empty.
	 */
	private TextView txtNoRecords;
	/**
	 * When true, rows show their delete button; it is set through invisibleDeleteBtn.
	 */
	private boolean deleteBtnFlag;
	/**
	 * Null until createIndexer runs. Until then the section methods below return -1, or a single
	 * blank section.
	 */
	private SectionIndexer mIndexer;
			private int mPinnedHeaderBackgroundColor;
			private int mPinnedHeaderTextColor; 
		 /**
		  * Sort keys for the indexer. They have to be in the same order as responseContact, or
		  * section positions will not match row positions.
		  */
		 String [] lastNameArray;

			public String[] getLastNameArray() {
				return lastNameArray;
			}
			public void setLastNameArray(String[] lastNameArray) {
				this.lastNameArray = lastNameArray;
			}
			private  String[] indexer;
			public String[] getIndexerArray() {
				return indexer;
			}
			public void setIndexerArray(String[] indexer) {
				this.indexer = indexer;
			}	
			
			
			/**
			 * Joins the indexer letters into one string, so {"A","B","C"} becomes "ABC", then
			 * builds the section indexer over the last names with it. Both arrays must be set
			 * first; a null indexer array throws here.
			 */
			public void createIndexer(){
				String ind="";
				for(int i=0;i<indexer.length;i++){
					ind=ind+indexer[i];
				}				
				mIndexer=new StringArrayAlphabetIndexer(lastNameArray, ind);
			}  
	private DBHelper database;

	/*
	 * constructor send layout and context to convert in view & flag of all
	 * Contact or favorite contact to perform operation
	 */
	public ContactAdapter(FragmentActivity a, int flagContact,
			List<SearchResponseGeneral> responseContact, TextView txtRecords) {
		this.activity = a;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.FLAG_CONTACT = flagContact;
		// Read once here and reapplied with varying alpha in configureTestHeader.
		mPinnedHeaderBackgroundColor = this.activity.getResources().getColor(
				R.color.gray);
		mPinnedHeaderTextColor = this.activity.getResources().getColor(
				R.color.white);
		imageLoader = ImageLoader.getInstance();
		this.responseContact = responseContact;
		this.txtNoRecords = txtRecords;
		// Thumbnails show ic_vst while loading, are downsampled by powers of two, are cached in
		// memory and on disc, and are drawn with rounded corners of radius 10.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_vst)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(10)).build();
		database = DBHelper.getDatabaseObj();
	}

	@Override
	public int getCount() {
		// Besides counting, this shows the no-records text when the list is empty, so the check
		// runs each time the list asks for the count.
		if (responseContact.size() <= 0) {
			txtNoRecords.setVisibility(View.VISIBLE);
		}
		return responseContact.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the last name rather than the whole record.
		return responseContact.get(position).getLastName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		/* convert xml to view if null */
		if (convertView == null) {

			// The holder keeps the looked-up child views in the row's tag, so recycled rows skip
			// findViewById.
			holder = new ViewHolder();

			view = inflater.inflate(R.layout.phone_list_item, null);

			holder.nameText = (TextView) view.findViewById(R.id.contactName);
			holder.deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
			holder.relativeLayout = (RelativeLayout) view
					.findViewById(R.id.relative_details);
			holder.availabelStr = (TextView) view
					.findViewById(R.id.availabelText);
			holder.userIcon = (ImageView) view.findViewById(R.id.userImageView);
			view.setTag(holder);
		} else {
			/* Retrieved saved components */
			holder = (ViewHolder) view.getTag();
		}

		// Visibility follows deleteBtnFlag. The row's position is also stored on the button, so
		// the click handlers read it back through getTag.
		if (deleteBtnFlag == false)
			holder.deleteBtn.setVisibility(View.GONE);
		else
			holder.deleteBtn.setVisibility(View.VISIBLE);
		/* store row position */
		holder.deleteBtn.setTag(position);
		// A stored "null" string or an empty value leaves credentials out; otherwise they follow
		// the name after a comma. For example, first name X, last name Y and credentials MD show
		// as "X Y, MD". The getters must not return null, because equalsIgnoreCase is called on
		// each value.
		String credentials = responseContact.get(position).getCredentials();
		if (credentials.equalsIgnoreCase("null")) {
			credentials = "";
		} else if (!(credentials.length() > 0)) {
			credentials = "";
		} else {
			credentials = ", " + credentials;
		}

		/* get firstname,lastname,credintial display */
		String getFirstName = responseContact.get(position).getFirstName();
		if (getFirstName.equalsIgnoreCase("null")) {
			getFirstName = "";
		} else if (!(getFirstName.length() > 0)) {
			getFirstName = "";
		} else {

			// Every "[" in the name is shown as an apostrophe, so "O[Neil" shows as "O'Neil"; the
			// last name below gets the same treatment.
			if (getFirstName.contains("[")) {
				getFirstName = getFirstName.replace("[", "'").trim();

			} else {
				getFirstName = getFirstName.trim();
			}
		}
		String getLastName = responseContact.get(position).getLastName();
		if (getLastName.equalsIgnoreCase("null")) {
			getLastName = "";
		} else if (!(getLastName.length() > 0)) {
			getLastName = "";
		} else {
			if (getLastName.contains("[")) {
				getLastName = getLastName.replace("[", "'").trim();

			} else {
				getLastName = getLastName.trim();
			}
		}
		holder.nameText.setText(getFirstName + " " + getLastName + credentials);

		// A null status is colored green like Available, Busy is red, and any other status is
		// gray. The label itself is hidden below when the status is null or empty, so a null
		// status is never actually seen in green.
		if (responseContact.get(position).getStatusTypeName() == null) {
			holder.availabelStr.setTextColor(activity.getResources().getColor(
					R.color.green));

		} else if (responseContact.get(position).getStatusTypeName()
				.equalsIgnoreCase("Available")) {
			holder.availabelStr.setTextColor(activity.getResources().getColor(
					R.color.green));

		} else if (responseContact.get(position).getStatusTypeName()
				.equalsIgnoreCase("Busy")) {
			holder.availabelStr.setTextColor(activity.getResources().getColor(
					R.color.red));

		} else {
			holder.availabelStr.setTextColor(activity.getResources().getColor(
					R.color.gray));
		}

		if ((responseContact.get(position).getStatusTypeName() != null)
				&& (responseContact.get(position).getStatusTypeName().length() > 0)) {

			holder.availabelStr.setVisibility(View.VISIBLE);
			holder.availabelStr.setText(responseContact.get(position)
					.getStatusTypeName());

		} else {
			holder.availabelStr.setVisibility(View.GONE);
		}
		// BASE_URL's length in leading characters is dropped from the thumbnail URI. With a
		// 20-character BASE_URL and a 35-character URI, the last 15 characters go to the loader. A
		// URI shorter than BASE_URL, such as an empty one, goes to the loader as it is.
		int baseLength = JSONServiceURL.BASE_URL.length();
		String thumbnail = responseContact.get(position).getThumbnailImageURI();
		int uriLength = thumbnail.length();
		String imagePath = uriLength < baseLength ? thumbnail
				: thumbnail.subSequence(baseLength, uriLength).toString();

		imageLoader.displayImage(imagePath, holder.userIcon, options);

		/* if all contact set delete listener */
		if (FLAG_CONTACT == ALL_CONTACT) {
			// Listeners are set on every bind, not only on inflation, because a recycled row must
			// call back with its new position and record.
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("PROFESSION_ID",
							responseContact.get(position).getId());
					bundle.putInt("POSITION", (Integer) v.getTag());
					// Connectivity is checked here before the confirm dialog appears, and again
					// when YES is pressed.
					if (ConnectionDetector.isConnectingToInternet(activity)) {
						deleteContactDialog(bundle);
					} else {
						Toast.makeText(activity, "Need Internet Connection",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			/* set delete listener of favorite contact */
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Favorites are removed locally, with no network call.
					deleteDialog(responseContact.get(position).getId(),
							(Integer) v.getTag());
				}
			});
		}
		// Tapping the row body opens UserDetailActivity with the record id and "CONTACT" as the
		// ACTIVITY extra.
		holder.relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						UserDetailActivity.class);
				intent.putExtra("ID", responseContact.get(position).getId());
				intent.putExtra("ACTIVITY", "CONTACT");
				activity.startActivity(intent);

			}
		});
		if (responseContact.size() <= 0) {
			txtNoRecords.setVisibility(View.VISIBLE);
		}
		// Header and divider are bound last, from the section indexer, after the row content is
		// filled.
		bindSectionHeader(view, position);
		return view;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a HeaderListView can reposition its pinned header; any other list view is ignored.
		if (view instanceof HeaderListView) {
			((HeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	/*
	 * Delete favorite dialog
	 */
	public void deleteDialog(final String favID, final int position) {

		// The dialog cannot be cancelled, so the user must answer Yes or No. Yes deletes the
		// favorite from the database, removes the row at position and refreshes the list. The list
		// is not searched by id, so position must still point to the same record.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Delete");
		builder.setMessage("Do you want to delete this Favorite contact ?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Toast.makeText(activity, "Deleted Successfully",
								Toast.LENGTH_SHORT).show();
						database.favoriteContact_Delete(favID);
						responseContact.remove(position);
						notifyDataSetChanged();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public class ViewHolder {
		private TextView nameText;
		private ImageView deleteBtn;
		private RelativeLayout relativeLayout;
		private TextView availabelStr;
		private ImageView userIcon;
	}

	/* contact loader id for deleting */
	private int LOADER_DELETE = 107516468;

	/*
	 * Delete contact dialog
	 */
	protected void deleteContactDialog(final Bundle bundle) {

		final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setMessage("Are you sure want to delete this Contact ?");
		alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				if (ConnectionDetector.isConnectingToInternet(activity)) {
					// The bundle reaches onCreateLoader of removeContactLoader under the fixed
					// LOADER_DELETE id. onLoadFinished destroys that loader, so the next delete
					// creates a new request with its own bundle instead of the LoaderManager
					// reusing the finished loader.
					activity.getSupportLoaderManager().initLoader(LOADER_DELETE,
							bundle, removeContactLoader);
				} else {
					// If there is no connection when YES is pressed, Utils.alertForWIFISettings is
					// called with the Wi-Fi-disabled title and message instead.
					Utils.alertForWIFISettings(activity
							.getString(R.string.alert_WIFIdisabled_title),
							activity.getString(R.string.alert_WIFIdisabled_msg),
							activity);
				}
				dialog.dismiss();
			}
		});
		alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();

			}
		});
		alert.create().show();

	}

	/*
	 * loader for delete contact
	 */
	private LoaderManager.LoaderCallbacks<JSONObject> removeContactLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
		private ProgressDialog progressDialog;
		// Set in onCreateLoader from the bundle and read in onLoadFinished to find the row to
		// remove.
		int position;

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle bundle) {
			// A non-cancelable progress dialog stays up until onLoadFinished dismisses it.
			progressDialog = ProgressDialog.show(activity, "",
					activity.getString(R.string.please_wait));
			progressDialog.setCancelable(false);
			position = bundle.getInt("POSITION");
			// The removal URL is built by JSONServiceURL from the profession id stored in the
			// bundle.
			return new JSONLoader(activity, JSONServiceURL.getRemoveContactURL(bundle.get("PROFESSION_ID").toString()),
					null, 3, "remove_contact");
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader,
				JSONObject respObject) {
			// TIMEOUT and FILE_NOT_FOUND keys both show the timeout message. A null response falls
			// through to the generic failure message at the end.
			if (respObject != null && respObject.has("TIMEOUT")) {
				Toast.makeText(activity,
						activity.getString(R.string.timeout_ErrorMsg),
						Toast.LENGTH_SHORT).show();
			} else if (respObject != null && respObject.has("FILE_NOT_FOUND")) {
				Toast.makeText(activity,
						activity.getString(R.string.timeout_ErrorMsg),
						Toast.LENGTH_SHORT).show();
			} else if (respObject != null) {
				try {
					// A status of EXCEPTION means the delete failed; any other response counts as
					// success.
					if (respObject.has("status")
							&& respObject.getString("status")
									.equalsIgnoreCase("EXCEPTION")) {
						Toast.makeText(
								activity,
								"Unable to delete Contact,Please try again later",
								Toast.LENGTH_SHORT).show();
					} else {
						// The record is read before it is removed from the list. Its id then
						// clears the favorite and match entries and rewrites its AllContact row
						// with the values DBQueries.updateContact builds with "N".
						SearchResponseGeneral searchResponseGeneral = responseContact
								.get(position);
						responseContact.remove(position);
						database.favoriteContact_Delete(searchResponseGeneral
								.getId());
						database.removeFromMatchContact(searchResponseGeneral
								.getId());
						String whereArray[] = { searchResponseGeneral.getId() };
						ContentValues values;
						values = DBQueries.updateContact(
								searchResponseGeneral, "N");
						database.dbCreateUpdateBind(values, "AllContact",
								"id=?", whereArray);
						notifyDataSetChanged();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(activity,
						"Unable to delete Contact,Please try again later",
						Toast.LENGTH_SHORT).show();
			}
			// Reached on every branch, including a caught JSONException, so the progress dialog
			// closes and the loader id is freed for the next delete.
			progressDialog.dismiss();
			activity.getSupportLoaderManager().destroyLoader(LOADER_DELETE);
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> loader) {
		}
	};

	/**
	 * Passing true shows the delete buttons and false hides them. notifyDataSetChanged rebinds the
	 * visible rows so the change appears at once.
	 */
	public void invisibleDeleteBtn(boolean b) {
		this.deleteBtnFlag = b;
		this.notifyDataSetChanged();

	}

	/**
	 * A row shows its section letter when it is the first row of its section, and hides its
	 * divider when it is the last row. With sections starting at rows 0, 3 and 7, row 3 shows its
	 * header, and row 6 hides its divider because 7 - 1 = 6. With no indexer both lookups return
	 * -1, so the header stays hidden and the divider shows.
	 */
	private void bindSectionHeader(View view, int position) {
		TextView headerTextView = (TextView) view
				.findViewById(R.id.header_text);
		View dividerView = view.findViewById(R.id.list_divider);
		int currentSection = getSectionForPosition(position);
		int nextSection;
		if (getPositionForSection(currentSection) == position) {
			headerTextView.setText((String) mIndexer.getSections()[currentSection]);
			headerTextView.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.GONE);
		} else {	
				headerTextView.setVisibility(View.GONE);				
				dividerView.setVisibility(View.VISIBLE);					
		}
		nextSection = currentSection + 1;

		if ((getPositionForSection(nextSection) - 1) == position) {
			dividerView.setVisibility(View.GONE);
		} else {
			dividerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Falls back to -1 while the indexer is null, and callers treat that as no section.
	 */
	public int getPositionForSection(int section) {
		if (mIndexer == null) {
			return -1;
		}

		return mIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (mIndexer == null) {
			return -1;
		}

		return mIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		if (mIndexer == null) {
			// Without an indexer, one blank section is reported, so the returned array is never
			// empty.
			return new String[] { " " };
		} else {
			return mIndexer.getSections();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Returns 2 when pos is the last row before the next section starts, so the next header pushes
	 * the pinned one up, and 1 for any other row. If the next-section lookup gives -1, the state
	 * stays 1. It returns 0 when there is no indexer, no rows or a negative pos. The getCount call
	 * here can also make the no-records text visible.
	 */
	@Override
	public int getTestHeaderState(int pos) {
		/* 0: header gone, 1: header visible, 2: header pushed up */
		if (mIndexer == null || getCount() == 0) {
			return 0;
		}
		if (pos < 0) {
			return 0;
		}

		int section = getSectionForPosition(pos);
		int nextSectionPosition = getPositionForSection(section + 1);

		if (nextSectionPosition != -1
				&& pos == nextSectionPosition - 1) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public void configureTestHeader(View header, int position, int alpha) {
		TextView textView = (TextView) header;

		int section = getSectionForPosition(position);
		textView.setText((String) getSections()[section]);
		if (alpha == 255) {
			// Opaque
			header.setBackgroundColor(mPinnedHeaderBackgroundColor);
			textView.setTextColor(mPinnedHeaderTextColor);
		} else {
			header.setBackgroundColor(Color.argb(alpha,
					Color.red(mPinnedHeaderBackgroundColor),
					Color.green(mPinnedHeaderBackgroundColor),
					Color.blue(mPinnedHeaderBackgroundColor)));
			textView.setTextColor(Color.argb(alpha,
					Color.red(mPinnedHeaderTextColor),
					Color.green(mPinnedHeaderTextColor),
					Color.blue(mPinnedHeaderTextColor)));
		}
	}

}
