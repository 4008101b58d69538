/*
 * Shows the stored favourite contacts in a list with a touchable letter strip beside it.
 * onCreateView starts a FavoriteContacts task, which reads the favourites from DBHelper off the
 * main thread. Its onPostExecute sets the header buttons and hands the list to setupSortingList,
 * which builds the adapter and the first-letter data; setIndexer then draws the strip. A touch on
 * the strip goes through displayListItem, which turns the touch height into a list row using
 * indexList and sideIndexHeight. The Edit and Done buttons in the host activity's header switch
 * the adapter's delete buttons on and off.
 */
package com.telderio.phone;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telderio.R;
import com.telderio.adapter.ContactAdapter;
import com.telderio.util.DBHelper;
import com.telderio.util.HeaderListView;
import com.telderio.util.Utils;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Favourite_Fragment extends Fragment  implements View.OnClickListener{
	
	/**
	 * Passed to ContactAdapter as the list type for every list this fragment builds.
	 */
	private static int FAVORITE_CONTACT = 1;
	private DBHelper database;
	/**
	 * The favourites as sorted by setupSortingList; this is the same list object the adapter is
	 * built on.
	 */
	private List<SearchResponseGeneral> response;
	LinearLayout sideIndex;
	private int sideIndexHeight;
	/**
	 * One entry per first-letter group, {letter, first row, last row}, with both rows inclusive;
	 * built by createIndex and read by displayListItem.
	 */
	private ArrayList<Object[]> indexList = null;
	/**
	 * Static, so the last touch height on the strip is shared by every instance of this fragment;
	 * the touch listener writes it just before displayListItem reads it.
	 */
	private static float sideIndexY;
	private int indexListSize;
	private TextView txt_noEntry;
	
	
	private Button  doneBtn,editBtn;
	private HeaderListView listview;
	
	private ArrayList<String> lastName;
	
	/**
	 * Upper-cased, trimmed last names in the same order as response, so entry i here matches row i
	 * of the list.
	 */
	private String[] lastNameArray;
	
	private ContactAdapter mAdapter;
	/**
	 * Distinct first letters, upper-cased and sorted, handed to the adapter as its section
	 * letters.
	 */
	private String[] nonDuplicateArray;
	private String[] startIndex;
	
	private View rootView;
	
	/**
	 * Kept so onDestroyView can cancel the task and close its dialog.
	 */
	private FavoriteContacts favTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.favourite_fragment, container, false);
		database=DBHelper.getDatabaseObj();
		Utils.checkDb_CreateTable(DBHelper.getInstance().openDatabase(), database, false);
		listview = (HeaderListView) rootView.findViewById(R.id.listview);
		txt_noEntry = (TextView)  rootView.findViewById(R.id.txt_noData);
		
		favTask = new FavoriteContacts();
		favTask.execute(getActivity());
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		if (favTask != null) {
			// With cancel(false) the query may still finish, but AsyncTask then skips
			// onPostExecute, so the dialog has to be dismissed here or it would stay on screen.
			favTask.cancel(false);
			if (favTask.favProgressDialog != null) {
				favTask.favProgressDialog.dismiss();
			}
			favTask = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title and both buttons belong to the host activity's layout rather than rootView, so
		// they are found through getActivity(); onPostExecute later changes the buttons fetched
		// here.
		TextView tv=(TextView) getActivity().findViewById(R.id.HeaderName);
		tv.setText("Favorites");
		editBtn=(Button) getActivity().findViewById(R.id.imageEditButton1);
		doneBtn=(Button) getActivity().findViewById(R.id.imageDoneButton1);
		
		editBtn.setVisibility(View.VISIBLE);
		
		doneBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		
		int id = v.getId();
		if (id == R.id.imageDoneButton1) {
			onDoneClick();
		} else if (id == R.id.imageEditButton1) {
			onEditClick();
		}

	}
	/**
	 * ASYNCTASK TO LOAD FAVORITE NUMBERS
	 */
	public class FavoriteContacts extends AsyncTask<Object, Void, Object>
	{
		private ProgressDialog favProgressDialog;
		private List<SearchResponseGeneral> favresponse;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			favProgressDialog = ProgressDialog.show(
					getActivity(), "", getString(R.string.please_wait));

		}
		
		@Override
		protected Object doInBackground(Object... params) 
		{
			// Writes the outer fragment's field, not a task field, and does so on the background
			// thread.
			Favourite_Fragment.this.database=DBHelper.getDatabaseObj();
			favresponse = database.getAllFavourite();
			return favresponse;
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			// A null result leaves the list and buttons as they were; only the dialog is closed.
			if(result!=null)
	    	{
				favresponse = (List<SearchResponseGeneral>) result;
				
				if(favresponse.size() > 0){
					doneBtn.setVisibility(View.INVISIBLE);
					editBtn.setVisibility(View.VISIBLE);
					txt_noEntry.setVisibility(View.GONE);
					editBtn.setClickable(true);
					doneBtn.setClickable(true);
					editBtn.setTextColor(Color.WHITE);
					setupSortingList(FAVORITE_CONTACT, favresponse);
				}else{
					editBtn.setClickable(false);
					txt_noEntry.setVisibility(View.VISIBLE);
					doneBtn.setClickable(false);
					editBtn.setTextColor(Color.GRAY);
					setupSortingList(FAVORITE_CONTACT, favresponse);
				}
			}
			favProgressDialog.dismiss();
	    	
		}
	}
	
	/**
	 * 
	 * Used to setup Adapter to populate listView
	 * @param listType
	 * @param hmResult
	 */
	protected void setupSortingList(int listType,List<SearchResponseGeneral> hmResult) {

		response = hmResult;
		// Sorts the caller's list in place by SearchResponseGeneral's own ordering; createIndex
		// later groups only names that end up next to each other.
		Collections.sort(response);
		lastName = new ArrayList<String>();
		for (int i = 0; i < response.size(); i++) {
			String name;
			// A '[' in a last name becomes an apostrophe before upper-casing, so all the letter
			// data uses the changed form.
			if (response.get(i).getLastName().contains("[")) {
				name = response.get(i).getLastName()
						.replace("[", "'").toUpperCase(Locale.US).trim();
			} else {
				name = response.get(i).getLastName().toUpperCase(Locale.US).trim();
			}
			lastName.add(name);
		}
		
		lastNameArray = lastName.toArray(new String[lastName.size()]);
		startIndex = new String[lastNameArray.length];
		for (int i = 0; i < lastNameArray.length; i++) {
			// An empty name yields an empty first letter instead of failing in charAt(0).
			startIndex[i] = lastNameArray[i].isEmpty() ? "" : "" + lastNameArray[i].toString().charAt(0);

		}
		// removeDuplicates returns its letters in HashSet order, which is why the sort follows;
		// first letters B, A, B, C end up as A, B, C.
		nonDuplicateArray = removeDuplicates(startIndex);
		Arrays.sort(nonDuplicateArray, String.CASE_INSENSITIVE_ORDER);
		mAdapter = new ContactAdapter(getActivity(),listType,response,txt_noEntry);
		mAdapter.setIndexerArray(nonDuplicateArray);
		mAdapter.setLastNameArray(lastNameArray);
		listview.setAdapter(mAdapter);
		// Runs only after both arrays have been set on the adapter.
		mAdapter.createIndexer();
		setIndexer();


	}
	
	/**
	 * Used to display custom indexing while scrolling at Right side of listView [Display Indexes]
	 */
	public void setIndexer() {
		sideIndex = (LinearLayout) rootView.findViewById(R.id.sideIndex);
		// Stored for displayListItem. If the strip has not been laid out yet the height is 0, and
		// maxTextAllow then falls back to 1.
		sideIndexHeight = sideIndex.getHeight();

		// Cleared before the length check, so an empty list leaves the strip blank instead of
		// showing old letters.
		sideIndex.removeAllViews();
		if (lastNameArray != null && lastNameArray.length > 0) {
			indexList = createIndex(lastNameArray);
			indexListSize = indexList.size();

			int maxTextAllow = Math.max(1, (int) Math.floor(sideIndex.getHeight() / 20));

			// Halve the label count until labels of about 20 px fit the strip. For a 200 px strip
			// and 26 entries the limit is 10, so shownIndexSize goes 26, 13, 6. Then delta = 26 / 6 = 4 in
			// integer division, and labels are drawn for entries 1, 5, 9, ..., 25.
			int shownIndexSize = indexListSize;
			boolean val = true;

			while (val) {
				if (shownIndexSize <= maxTextAllow) {
					val = false;
				} else {
					shownIndexSize = shownIndexSize / 2;
				}
			}
			double delta;
			try {
				delta = indexListSize / shownIndexSize;
			} catch (Exception e) {
				e.printStackTrace();
				delta = 0;
			}

			// The counter starts at 1, so each label reads entry i - 1 of indexList. Sampling only
			// thins the drawn labels; displayListItem still divides the strip height among all
			// indexListSize entries.
			for (double i = 1; i <= indexListSize; i = i + delta) {
				Object[] tmpIndexItem = indexList.get((int) i - 1);
				String tmpLetter = tmpIndexItem[0].toString().toUpperCase(
						Locale.US);

				TextView tvLetter = new TextView(getActivity());
				tvLetter.setText(tmpLetter);
				tvLetter.setGravity(Gravity.CENTER);
				tvLetter.setTextSize(14);
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
						1.0f);
				tvLetter.setLayoutParams(l);
				sideIndex.addView(tvLetter);

			}
			sideIndex.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Every touch event this listener receives stores the height and scrolls the
					// list at once.
					sideIndexY = event.getY();
					displayListItem();
					return false;
				}
			});

		}
	}
	
	/**
	 * Used to do action [Scroll to respective string of List,as per selected letter]
	 */
	public void displayListItem() {

		// Height on the sidebar taken by each index letter
		double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

		// With a 260 px strip and 13 entries each entry gets 20 px, so a touch at 85 px gives
		// listPos 4 and sectionTop 80. If that entry spans rows 10 to 14, each row gets 4 px and
		// the list scrolls to 10 + 5 / 4, truncated to row 11.
		int listPos = (int) (sideIndexY / pixelPerIndexItem);

		// Top of the touched letter on the sidebar
		int sectionTop = (int) (listPos * pixelPerIndexItem);

		// A touch below the last entry gives a listPos past the end of indexList; the catch logs
		// the exception and leaves the list where it was.
		try {

			// Get the array item from indexList
			Object[] indexItem = indexList.get(listPos);

			// Get the start position of that letter in listView
			int subListPos = Integer.parseInt(indexItem[1].toString());

			// Height on the sidebar taken by each item of the selected letter
			double pixelPerSubitem = pixelPerIndexItem
					/ Math.max(1, Integer.parseInt(indexItem[2].toString()) - subListPos + 1);

			// From selected position on sidebar, find out scrolling position on
			// the listView
			int positionToScroll = (int) (subListPos + (sideIndexY - sectionTop) / pixelPerSubitem);

			listview.setSelection(positionToScroll);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Used to Initialize the ArrayList required to insert indexes
	 * @param items
	 * @return ArrayList
	 */
	private ArrayList<Object[]> createIndex(String[] items) {
		// For ADAMS, ALLEN, BAKER the loop adds {"", -1, -1} at the first change of letter and {A,
		// 0, 1} at the second. The final step adds {B, 2, 2}, and removing entry 0 leaves [{A, 0,
		// 1}, {B, 2, 2}].
		ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();

		if (items.length > 0) {

			String currentLetter = "";
			String previousLetter = "";
			int previousLetterIndex = 0;

			for (int i = 0; i < items.length; i++) {
				// Only neighbouring names are grouped, so a letter that appears again later gets a
				// second entry.
				currentLetter = items[i].isEmpty() ? "" : items[i].substring(0, 1);

				if (!currentLetter.equals(previousLetter)) {

					Object[] tmpIndexItem = new Object[3];
					tmpIndexItem[0] = previousLetter;
					tmpIndexItem[1] = previousLetterIndex - 1;
					tmpIndexItem[2] = i - 1;

					previousLetter = currentLetter;
					// Stored one past the real start and reduced by one when the entry is written,
					// so the saved first row equals i.
					previousLetterIndex = i + 1;

					tmpIndexList.add(tmpIndexItem);

				}
			}

			Object[] tmpIndexItem = new Object[3];
			tmpIndexItem[0] = previousLetter;
			tmpIndexItem[1] = previousLetterIndex - 1;
			tmpIndexItem[2] = items.length - 1;
			tmpIndexList.add(tmpIndexItem);

			// The first entry added always has first row -1 and is the one removed. If every name
			// is empty, the loop adds nothing, so the single final entry is removed and the result
			// is empty.
			if (tmpIndexList.size() > 0) {
				tmpIndexList.remove(0);
			}

		}

		return tmpIndexList;
	}
	
	/**
	 * Used to remove duplicate rows from String array
	 * @param s
	 * @return String Array
	 */
	private static String[] removeDuplicates(String[] s) {
		if (s == null)
			return s;

		String[] upStr = new String[s.length];
		for (int i = 0; i < s.length; i++)
			try {
				// Upper-casing before deduplication makes 'a' and 'A' collapse into one letter.
				upStr[i] = s[i].toUpperCase(Locale.US);
			} catch (Exception e) {
				e.printStackTrace();
			}

		List<String> al = Arrays.asList(upStr);
		// HashSet drops repeats but keeps no order, so the caller has to sort the result.
		Set<String> ss = new HashSet<String>(al);
		String[] noDups = new String[ss.size()];

		ss.toArray(noDups);
		return noDups;
	}
	
	/**
	 * Edit shows Done in its place and turns the adapter's delete buttons on, and onDoneClick
	 * reverses both. Both handlers call mAdapter, which exists only after setupSortingList has
	 * run.
	 */
	public void onEditClick(){
		doneBtn.setVisibility(View.VISIBLE);
		editBtn.setVisibility(View.INVISIBLE);
		mAdapter.invisibleDeleteBtn(true);
	
	}
	public void onDoneClick(){
		doneBtn.setVisibility(View.INVISIBLE);
		editBtn.setVisibility(View.VISIBLE);
		mAdapter.invisibleDeleteBtn(false);
		
	}
	
	private void setupListView()
	{
		// Makes the adapter the scroll listener, so mAdapter must already be set when this runs.
		listview.setTestHeaderView(LayoutInflater.from(getActivity()).inflate(
				R.layout.list_item_header, listview, false));
		listview.setOnScrollListener(mAdapter);
		listview.setDividerHeight(0);
	}

	

}
