/*
 * Shows the locally stored contacts in a list with an alphabetical side index. onCreateView starts
 * an AsyncTask that reads contacts from the database, filtered by the staffId saved in
 * preferences. The task's onPostExecute sorts the contacts, builds the adapter and letter index,
 * and sets up the header view. The side index is a column of letter TextViews, and displayListItem
 * maps a vertical touch position in it to a list row. The Edit and Done buttons live in the host
 * activity's header and toggle the adapter's delete buttons; onDestroyView cancels the task and
 * dismisses its dialog.
 */
package com.telderio.phone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telderio.R;
import com.telderio.adapter.ContactAdapter;
import com.telderio.util.ConnectionDetector;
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

public class Contact_Fragment extends Fragment implements View.OnClickListener {


    private ContactAdapter mAdapter;
    private HeaderListView listview;
    private int LOADER = 7571764;
    private DBHelper database;
    private List<SearchResponseGeneral> response;
    private Button editBtn, doneBtn;
    private TextView txt_noEntry;
    /**
     * Never assigned, so the adapter always receives 0 as the contact type.
     */
    private static int ALL_CONTACT;
    private View rootView;
    FragmentActivity activity;
    LinearLayout sideIndex;
    private ArrayList<String> lastName;
    private String[] lastNameArray;
    private String[] nonDuplicateArray;
    private String[] startIndex;
    /**
     * Last touch position in the side index, static and so shared by every instance of the
     * fragment; displayListItem reads the Y value.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    private int indexListSize;
    private int sideIndexHeight;
    /**
     * Entries of letter, first row and last row from createIndex, used to map touches to rows.
     */
    private ArrayList<Object[]>indexList = null;
    private OfflineAllContactsTask contactsTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.contact_fragment, container, false);

        database = DBHelper.getDatabaseObj();
        response = new ArrayList< SearchResponseGeneral>();
        Utils.checkDb_CreateTable(DBHelper.getInstance().openDatabase(), database,
                false);
        listview = (HeaderListView) rootView.findViewById(R.id.listview);
        txt_noEntry = (TextView) rootView.findViewById(R.id.txt_noData);
        // The cast means the fragment only works inside PhoneActivity.
        activity = (PhoneActivity) getActivity();
        // The results arrive on the main thread in OfflineAllContactsTask.onPostExecute, which
        // builds the list.
        LoadContacts();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) getActivity().findViewById(R.id.HeaderName)).setText("Contacts");
        editBtn = ((Button) getActivity().findViewById(R.id.imageEditButton1));
        doneBtn = ((Button) getActivity().findViewById(R.id.imageDoneButton1));
        editBtn.setVisibility(View.VISIBLE);
        doneBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);

    }

    private void LoadContacts() {
        contactsTask = new OfflineAllContactsTask();
        contactsTask.execute(getActivity());
    }

    @Override
    public void onDestroyView() {
        if (contactsTask != null) {
            // cancel(false) lets a running query finish but stops onPostExecute from running, so
            // the task does not touch views after they are gone.
            contactsTask.cancel(false);
            if (contactsTask.progressDialog != null) {
                contactsTask.progressDialog.dismiss();
            }
            contactsTask = null;
        }
        super.onDestroyView();
    }


    private void setupListView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.list_item_header, listview, false);

        listview.setTestHeaderView(headerView);

        // The adapter serves as the scroll listener, so this has to run after setupSortingList has
        // created it, as onPostExecute does.
        listview.setOnScrollListener(mAdapter);

    }

    class SideIndexGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

            // Moves the stored touch point by the drag distance and selects a row again while the
            // point stays in positive coordinates.
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /*
     *This method passes data to get displayed in listview.
     */
    protected void setupSortingList(int CONTACT_TYPE, List<SearchResponseGeneral> result) {

        if (result != null) {

            // sort the result.
            response = result;
            // Sorts in place, in the natural order of the element type, the list the task
            // returned.
            Collections.sort(response);
            lastName = new ArrayList<String>();

            for (int i = 0; i < response.size(); i++) {
                String lastNameString = "";
                // Any '[' becomes an apostrophe before upper-casing, so index letters come from
                // the replaced form.
                if (response.get(i).getLastName().contains("[")) {
                    lastNameString = response.get(i).getLastName()
                            .replace("[", "'").toUpperCase(Locale.ENGLISH)
                            .trim();
                    lastName.add(lastNameString.toUpperCase(Locale.ENGLISH));

                } else {
                    lastNameString = response.get(i).getLastName()
                            .toUpperCase(Locale.ENGLISH).trim();
                    lastName.add(lastNameString.toUpperCase(Locale.ENGLISH));

                }


            }
            lastNameArray = lastName.toArray(new String[lastName.size()]);
            startIndex = new String[lastNameArray.length];

            // Getting a letters to make a indexer.
            for (int j = 0; j < lastNameArray.length; j++) {
                // An empty last name gives an empty index entry instead of throwing.
                startIndex[j] = lastNameArray[j].isEmpty() ? "" : "" + lastNameArray[j].toString().charAt(0);
            }

            // removing duplicates from array.
            nonDuplicateArray = removeDuplicates(startIndex);
            // HashSet order is arbitrary, so the distinct letters are sorted again here.
            Arrays.sort(nonDuplicateArray, String.CASE_INSENSITIVE_ORDER);
            mAdapter = new ContactAdapter(activity, CONTACT_TYPE, response, txt_noEntry);
            mAdapter.setIndexerArray(nonDuplicateArray);
            mAdapter.setLastNameArray(lastNameArray);

            listview.setAdapter(mAdapter);
            // createIndexer and setIndexer need the adapter and lastNameArray set above;
            // setIndexer rebuilds the side column from lastNameArray.
            mAdapter.notifyDataSetChanged();
            mAdapter.createIndexer();
            setIndexer();
        }
    }

    /*
     * This method removes duplicate.
     */
    private static String[] removeDuplicates(String[] s) {
        if (s == null) {
            return s;
        }

        String[] arr = new String[s.length];
        for (int i = 0; i < s.length; i++) {
            try {
                // A null element throws here and leaves a null in arr, which the set then keeps as
                // one entry.
                arr[i] = s[i].toUpperCase(Locale.ENGLISH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<String> list = Arrays.asList(arr);
        // Example: {A, a, B} upper-cases to {A, A, B} and comes back as two entries in set order.
        Set<String> set = new HashSet<String>(list);
        String[] res = new String[set.size()];
        set.toArray(res);
        return res;
    }

    public void onEditClick() {
        doneBtn.setVisibility(View.VISIBLE);
        editBtn.setVisibility(View.INVISIBLE);
        mAdapter.invisibleDeleteBtn(true);

    }

    public void onDoneClick() {
        doneBtn.setVisibility(View.INVISIBLE);
        editBtn.setVisibility(View.VISIBLE);

        mAdapter.invisibleDeleteBtn(false);
    }

    public void setIndexer() {

        sideIndex = (LinearLayout) rootView.findViewById(R.id.sideIndex);
        // getHeight is 0 until the layout has been measured.
        sideIndexHeight = sideIndex.getHeight();

        // create a index based on last name.
        sideIndex.removeAllViews();
        if(lastNameArray != null && lastNameArray.length> 0) {
            indexList = createIndex(lastNameArray);
            indexListSize = indexList.size();

            // halve the number of shown letters until they fit the side index height
            int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
            // Each letter gets 20 px. Example: 600 px allows 30, so 26 letters all show, while 40
            // letters halve to 20 and every second letter is shown.
            int shownIndexSize = indexListSize;
            while (shownIndexSize > indexMaxSize) {
                shownIndexSize = shownIndexSize / 2;
            }
            double delta;
            try {
                // Integer division. If the height is 0, the halving reaches 0 and the division
                // throws, which leaves delta 0 and shows no letters.
                delta = indexListSize / shownIndexSize;
            } catch (Exception e) {
                e.printStackTrace();
                delta = 0;
            }

            // i steps from 1 by delta, so entries 0, delta, 2*delta and so on become labels.
            for (double i = 1; delta > 0 && i <= indexListSize; i = i + delta) {
                Object[] tmpIndexItem = indexList.get((int) i - 1);
                String tmpLetter = tmpIndexItem[0].toString().toUpperCase();

                TextView tmpSideIndexItem = new TextView(activity);
                tmpSideIndexItem.setText(tmpLetter);
                tmpSideIndexItem.setGravity(Gravity.CENTER);
                tmpSideIndexItem.setTextSize(14);
                tmpSideIndexItem.setTextColor(getResources().getColor(R.color.blue_user_name));

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                tmpSideIndexItem.setLayoutParams(param);


                sideIndex.addView(tmpSideIndexItem);
            }
            sideIndex.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sideIndexX = event.getX();
                    sideIndexY = event.getY();
                    displayListItem();
                    return false;
                }
            });

        }
    }

    // Each index entry is {letter, first position - 1, last position}.
    private ArrayList<Object[]> createIndex(String[] aLastName) {
        ArrayList<Object[]> aIndex = new ArrayList<Object[]>();
        if (aLastName.length > 0) {
            String tmpLetter = "";
            String tmpLetter2 = "";
            int pos = 0;
            // Example: ADAMS, ALLEN, BAKER give {"", -1, -1}, {A, 0, 1}, {B, 2, 2}; the first
            // entry is dropped below, leaving each letter with its first and last row.
            for (int i = 0; i < aLastName.length; i++) {
                tmpLetter2 = aLastName[i].isEmpty() ? "" : aLastName[i].substring(0, 1);

                if (!tmpLetter2.equals(tmpLetter)) {
                    // Add the new letter to the index array
                    aIndex.add(new Object[]{
                            tmpLetter, pos - 1, i - 1});

                    // Setup the next iteration
                    tmpLetter = tmpLetter2;
                    // pos is one past the new letter's first row, so pos - 1 stored later is that
                    // first row.
                    pos = i + 1;
                }
            }
            // Add the last letter, since this will not trigger in the loop above
            aIndex.add(new Object[]{
                    tmpLetter, pos - 1, aLastName.length - 1});

            // Remove first empty element
            if (aIndex.size() > 0) {
                aIndex.remove(0);
            }

        }

        return aIndex;
    }

    /**
     * Example: a 520 px column with 26 entries gives 20 px each. A touch at y=130 picks entry 6
     * with listPosition 120; if that entry spans rows 40 to 44, each row gets 4 px, so the list
     * jumps to row 40 + 10/4, that is 42.
     */
    public void displayListItem() {

        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;


        // compute the item index for given event position belongs to
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
        int listPosition = (int) (itemPosition * pixelPerIndexItem);
        // get the item (we can do it since we know item index)
        try {
            // A touch past the last entry, or a zero column height, throws here and is caught and
            // printed.
            Object[] indexItem = indexList.get(itemPosition);
            int subitemPosition = Integer.parseInt(indexItem[1].toString());

            // Math.max keeps the row count of an entry at least 1 so the divisor is never zero.
            double pixPerSubItem = pixelPerIndexItem / Math.max(1, (Integer.parseInt(indexItem[2].toString()) - subitemPosition + 1));
            int subPosition = (int) (subitemPosition + (sideIndexY - listPosition) / pixPerSubItem);

            listview.setSelection(subPosition);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.imageDoneButton1) {
            onDoneClick();
        } else if (id == R.id.imageEditButton1) {
            onEditClick();
        }
    }

    public class OfflineAllContactsTask extends AsyncTask<Context, Object, Object> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept on the task so onDestroyView can dismiss it.
            progressDialog = ProgressDialog.show(
                    Contact_Fragment.this.getActivity(), "",
                    Contact_Fragment.this.getString(R.string.please_wait));
        }

        @Override
        protected Object doInBackground(Context... params) {

            List<SearchResponseGeneral> contacts = null;

            // The staff id saved under USER_DETAIL, default "0", becomes the query filter.
            SharedPreferences sp = getActivity().getSharedPreferences(
                    "USER_DETAIL", Context.MODE_MULTI_PROCESS);
            String filter = sp.getString("staffId", "0");

            contacts = database.getAllContact(filter);

            return contacts;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null) {
                // Empty or not, the list is rebuilt; a non-empty result also re-enables the header
                // buttons.
                List<SearchResponseGeneral> contacts = (List<SearchResponseGeneral>) result;
                if (contacts != null && contacts.size() > 0) {
                    doneBtn.setVisibility(View.INVISIBLE);
                    editBtn.setVisibility(View.VISIBLE);
                    editBtn.setClickable(true);
                    doneBtn.setClickable(true);
                    editBtn.setTextColor(Color.WHITE);
                    setupSortingList(ALL_CONTACT, contacts);

                } else {
                    setupSortingList(ALL_CONTACT, contacts);
                }

                setupListView();
            }
            progressDialog.dismiss();
            ConnectionDetector
                    .isConnectingToInternet(Contact_Fragment.this.getActivity());

        }
    }

}
