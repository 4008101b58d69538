/*
 * Lists the security questions read from a string array resource, and tapping a row opens
 * SecurityQuestionAnswerFragment for that question in a frame on this screen. The question text
 * travels in the fragment's arguments under SELECTED_QUE. The transaction is added to the back
 * stack under the fragment's simple class name. When the fragment calls onSecurityAnswerSubmitted,
 * the activity pops that same entry and finishes.
 */
package com.telderio.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telderio.CustomFragmentActivity;
import com.telderio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SecurityQuestionActivity extends CustomFragmentActivity implements
		OnClickListener, SecurityQuestionAnswerFragment.OnSecurityAnswerSubmission {

	private ListView listView;

	private List<String> arrayListSecurityQuestion;
	private AddressListAdapterDemo adapter;
	private FragmentTransaction mFragmentTransaction;
	FrameLayout mFrameForAnswerSubmision;

	TextView mTvHeader;
	private String[] securityQuestionArray;
	public static final String SELECTED_QUE = "SELECTED_QUE";
	private Fragment mSecurityQuestionAnswerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.security_question_layout);

		// initviews must run first because loadListInitially attaches the adapter to the list view
		// found there.
		initviews();
		initStaticList();
		loadListInitially();

	}

	private void initStaticList() {
		securityQuestionArray = getResources()
				.getStringArray(R.array.security_questions);
		arrayListSecurityQuestion = new ArrayList<String>();
		// The ArrayList made just above is replaced by a fixed-size list backed by the resource
		// array.
		arrayListSecurityQuestion = Arrays.asList(securityQuestionArray);
	}

	private void loadListInitially() {
		adapter = new AddressListAdapterDemo(SecurityQuestionActivity.this,
				arrayListSecurityQuestion);
		listView.setAdapter(adapter);
		adapter.refresh();
	}

	private void initviews() {
		mTvHeader = (TextView) findViewById(R.id.txtHeader);
		mTvHeader.setText(getResources().getString(
				R.string.security_question_title));
		listView = (ListView) findViewById(R.id.addr_finder_list);
		mFrameForAnswerSubmision = (FrameLayout) findViewById(R.id.security_ques_ans_frame);

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onSecurityAnswerSubmitted() {
		// Pops by the same name used in addToBackStack, and POP_BACK_STACK_INCLUSIVE removes that
		// entry itself as well.
		getSupportFragmentManager().popBackStackImmediate(SecurityQuestionAnswerFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		finish();
		
	}

	/**
	 * class : AddressListAdapterDemo Lists the security questions; tapping one opens the answer screen
	 * for that question.
	 */
	public class AddressListAdapterDemo extends BaseAdapter {

		private LayoutInflater inflater;
		private List<String> addressList;
		/**
		 * Shared across getView calls, so it holds meaning only inside a single call.
		 */
		private ViewHolder holder = null;

		public AddressListAdapterDemo(Activity context,
				List<String> addressList) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.addressList = addressList;
		}

		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.security_question_list_item,
						null);
				holder.name = (TextView) view
						.findViewById(R.id.txt_name_addr_list);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The row's position is kept in the tag holder so that a recycled view's click handler
			// reads the position it is showing now.
			holder.index = position;
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped row's own tag gives its index, so each click opens the question
					// shown on that row.
					int index = ((ViewHolder) v.getTag()).index;
					mSecurityQuestionAnswerFragment = new SecurityQuestionAnswerFragment();
					Bundle data = new Bundle();
					data.putString(SELECTED_QUE, addressList.get(index));
					mSecurityQuestionAnswerFragment.setArguments(data);
					mFragmentTransaction = getSupportFragmentManager()
							.beginTransaction();
					// Each tap replaces whatever fragment is in the answer frame.
					mFragmentTransaction.replace(
							mFrameForAnswerSubmision.getId(),
							mSecurityQuestionAnswerFragment);
					mFragmentTransaction.addToBackStack(
							mSecurityQuestionAnswerFragment.getClass()
									.getSimpleName()).setTransition(
							FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
							.commitAllowingStateLoss();
				}
			});
			holder.name.setText(addressList.get(position));

			return view;
		}

		/**
		 * redraws the list
		 */
		private void refresh() {
			notifyDataSetChanged();
		}

		/**
		 * class : ViewHolder Hold the view definition to widget's
		 */
		private class ViewHolder {
			private TextView name;
			public int index;

		}
	}

}
