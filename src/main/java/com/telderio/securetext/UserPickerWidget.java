/*
 * Lays out picked contacts as rounded chips across a fixed stack of horizontal rows inside a
 * scroll view capped at 180 dip, followed by an overflow count label and the search field. Each
 * change to the picked list calls addFromBegining, which empties every row and starts a chain of
 * steps. addRoundText parks one chip invisibly in the last row. Once that chip has a width, the
 * global layout listener moves it into the current row with addToRow, wrapping when it would
 * overflow, then parks the next chip. After the last chip the listener appends the count label and
 * the search field. curRow and curContactIndex carry the chain's position between layout
 * callbacks.
 */
package com.telderio.securetext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.managers.RM;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.wrapper.SecureTextContacts;

import java.util.Vector;

public class UserPickerWidget extends LinearLayout {


	private Context activity;
	private LinearLayout[] rows;
	private UserPickerEditText searchText;
	/**
	 * Set to 21 in init; the last row is reserved for the chip being measured, and chips are
	 * placed only while curRow is below maxRows - 2.
	 */
	private int maxRows;
	private int curRow;
	/**
	 * The chip currently parked for measuring, read by the layout listener.
	 */
	private RoundedTextView et;
	private Vector<RoundedTextView> pickedContacts;
	private UserPickerTextView tvNumRecepients;
	private TextView tvCollapsedWidget;
	private LinearLayout holder;
	private ScrollView sv;
	private Paint paint;
	private OnTouchListener touchListener;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private int curContactIndex;           // keeps #of cur contact
	private boolean isLimitPassed;        // if val is true, it means we have more users than #of rows available.
	/**
	 * Chips left unplaced when the rows ran out, shown as "+ n Users".
	 */
	private int moreUsers;
	public static final int TXT_SIZE = 16;
	
	/**
	 * Evaluated once when the class loads, using whichever activity is on top at that moment; the
	 * edit field reads these too.
	 */
	public static final int LEFT_RIGHT_PADDING  = RM.get(VSTActivityMgr.get().getVSTTopActivity()).dipToPixels(3);
	public static final int TOP_BOTTOM_PADDING  = RM.get(VSTActivityMgr.get().getVSTTopActivity()).dipToPixels(3);
	
	private NewSecureTextsChatFragment fragment;
	
	public void setFragment(NewSecureTextsChatFragment fragment){
	    this.fragment  = fragment;
	}
	/**
	 * Needs setFragment first; both this and addFromBegining call the fragment.
	 */
	public boolean isSubjectOnFocus(){
	    return fragment.isSubjectOnFocuse();
	}
	
	public UserPickerWidget(Context context) {
		super(context);
		this.activity  = context;
		init();
	}

	public UserPickerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity  = context;
		init();
	}

	public UserPickerWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.activity = context;
		init();
	}

	private void init(){
		holder  = new LinearLayout(activity);
		holder.setOrientation(LinearLayout.VERTICAL);
		sv  = new ScrollView(activity){
			@Override
			protected void onMeasure(int widthMeasureSpec,
					int heightMeasureSpec) {
				// Height is measured AT_MOST 180 dip, so the picker grows with its rows up to that
				// height and then scrolls.
				super.onMeasure(
						widthMeasureSpec, 
						MeasureSpec.makeMeasureSpec(RM.get(VSTActivityMgr.get().getVSTTopActivity()).dipToPixels(180), MeasureSpec.AT_MOST));
			}
		};
		holder.setGravity(Gravity.CENTER_VERTICAL);
		maxRows  = 21;
		holder.setBackgroundColor(Color.TRANSPARENT);
		rows  = new LinearLayout[maxRows];
		pickedContacts  = new Vector<RoundedTextView>();
		tvNumRecepients   = new UserPickerTextView(activity);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.setLayoutParams(params1);
		searchText = new UserPickerEditText(activity, this);
		paint   = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		// Without this a LinearLayout skips onDraw, and the white rounded background would not be
		// painted.
		this.setWillNotDraw(false);
		// Must run before the row loop, which hands touchListener to every row.
		createListeners();
		for (int i = 0; i < maxRows; i++) {
			rows[i] = new LinearLayout(activity);
			rows[i].setLayoutParams(params1);
			rows[i].setOnTouchListener(touchListener);
			rows[i].setGravity(Gravity.CENTER_VERTICAL);
			holder.addView(rows[i]);
		}

		curRow = 0;
		setOrientation(LinearLayout.VERTICAL);
		// The " To: " label goes into row 0 ahead of the search field.
		addToField();
		searchText.setHint("Type a name");
		rows[0].addView(searchText);
		searchText.requestFocus();
		searchText.setOnTouchListener(touchListener);
		sv.addView(holder);
		addView(sv);
	}

	private void addToField(){
		TextView tv = new TextView(activity);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TXT_SIZE);
		tv.setTextColor(Color.BLACK);
		tv.setText(" To: ");
		rows[0].addView(tv);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		showKeyboard();
		return super.onTouchEvent(event);
	}
	private void showKeyboard(){
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
	}



	private void createListeners(){
		layoutListener  = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				try{
					// Acts only once the parked chip has been measured. If more chips follow, it
					// moves this one and parks the next. For the last chip it moves it and raises
					// the index to the list size, so the next layout pass appends the count and
					// search field and pushes the index past the size, after which later passes do
					// nothing. With two chips: index 0 moves chip 0 and parks chip 1; index 1
					// moves chip 1; index 2 adds the search field.
					if(et.getWidth() > 0){
						int listSize  = pickedContacts.size();
						if(curContactIndex + 1 < listSize){
							addToRow(et);
							curContactIndex++;
							addRoundText(curContactIndex);
						}
						else if(curContactIndex + 1 == listSize){
							curContactIndex++;
							addToRow(et);
						}
						else if(curContactIndex == listSize){
							curContactIndex++;
							if(isLimitPassed && moreUsers > 0){
								tvNumRecepients.setText("+ "  + moreUsers  + " Users");
								addToRow(tvNumRecepients);
							}
							addToRow(searchText);
							searchText.requestFocus();

						}
					}
				}catch(Exception e){
					VSTLogger.e(this.getClass().getSimpleName(), e.getMessage());
				}
			}
		};
		touchListener  = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					showKeyboard();

				}
				return false;
			}
		};
	}

	private boolean isExist(String id){
	    // A null or empty id never counts as existing; matching is by contact id.
	    if(pickedContacts != null && id != null && id.length() > 0){
	        int numContacts  = pickedContacts.size();
	        for(int i = 0; i < numContacts; i++){
	            RoundedTextView textView  = pickedContacts.elementAt(i);
	            SecureTextContacts contact  = textView.getSecureTextContact();
	            String userId  = contact.getId();
	            if(userId.equals(id)){
	                return true;
	            }
	        }
	    }
	    return false;
	}
	public synchronized void addRoundedEditText(SecureTextContacts contact){
	    // Color is chosen before the duplicate check; a contact whose id is already picked is
	    // ignored.
	    int groupColor = UserColorController.get(activity).getColorFromGroupId(contact.getGroups());
	    if(!isExist(contact.getId())){
	        pickedContacts.add(new RoundedTextView(activity, this, contact, groupColor));
	        addFromBegining();
	    }
	}

	private void addFromBegining(){
	    isLimitPassed   = false;
		moreUsers       = 0;
		curRow          = 0;
		curContactIndex = 0;
		emptyAllRows(); // empty all the rows
		// The " To: " label is restored only when no chips remain, since emptyAllRows removed it.
		if(pickedContacts.size() == 0)
			addToField();
		addRoundText(curContactIndex);
		fragment.updateSaveButton("");
	}

	private void addRoundText(int index){
		// Once the limit is reached, the first time records the unplaced count; e.g. 25 chips with
		// curContactIndex 20 gives moreUsers 5.
		if(curRow < maxRows - 2){
			if(index < pickedContacts.size()){
				int listSize  = pickedContacts.size();
				if(index < listSize){
					et  = pickedContacts.elementAt(index);
					// Removing before adding keeps the listener registered only once.
					getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
					getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
					et.setVisibility(View.INVISIBLE);          // stays hidden in the last row until it is measured and moved
					// Stays in the last row, hidden, until it is measured and moved.
					et.addMeTo(rows[maxRows - 1]);
				}
			}
		}
		else{
			if(!isLimitPassed){                   // if we already have detected, no need to repeat
				isLimitPassed  = true;
				moreUsers  = pickedContacts.size() - curContactIndex;
			}
		}
	}
	public void addToRow(IAddMeToLayout view){
		int curWidth  = getCurrentRowWidth();
		// Wraps when the current row plus this view would exceed the widget width; e.g. width 600,
		// row 450, chip 200 gives 650, so it goes to the next row. curRow advances by at most one
		// per call.
		if(curWidth + view.getFullWidth() > this.getWidth())
			curRow++;
		view.addMeTo(rows[curRow]);
		((View)view).setVisibility(View.VISIBLE);
	}
	private int getCurrentRowWidth(){
		int count  = rows[curRow].getChildCount();
		int width  = 0;
		for (int i = 0; i < count; i++) {
			// Chips report their width through getFullWidth; other children use their plain width.
			if(rows[curRow].getChildAt(i) instanceof RoundedTextView)
				width += ((RoundedTextView)rows[curRow].getChildAt(i)).getFullWidth();
			else
				width += rows[curRow].getChildAt(i).getWidth();
		}
		return width;
	}
	private void emptyAllRows(){
		for (int i = 0; i < rows.length; i++) {
			rows[i].removeAllViews();
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF rect  = new RectF(0, 0, this.getWidth(), this.getHeight());
		// Paints a white rectangle with 30-pixel rounded corners behind the children.
		canvas.drawRoundRect(rect, 30, 30, paint);
	}

	public void deleteSelectedItems(){
		String txt  = searchText.getTextBeforekeyDown();
		// Chips are deleted only if the field was already empty before the backspace. Only
		// selected chips whose ids are not existing participants in ASP qualify. If none qualify,
		// the last chip's click handler runs instead.
		if(txt.length() == 0){          // nothing else in the txtView, then go delete selecteditem
			Vector<RoundedTextView> roundTxtToBeRemoved = new Vector<RoundedTextView>();
			for(RoundedTextView round : pickedContacts){
				if(round.isSelected() && !VSTDataTransporter.get().isExistingParticipantsInASP(round.getSecureTextContact().getId()))
					roundTxtToBeRemoved.add(round);
			}
			if(roundTxtToBeRemoved.size() > 0)
				deleteContacts(roundTxtToBeRemoved);
			else{
				selectLastForDelete();
			}
		}
	}

	private void deleteContacts(Vector<RoundedTextView> list){
		for (int i = 0; i < list.size(); i++) {
			RoundedTextView rd  = list.elementAt(i);
			SecureTextContacts contact  = rd.getSecureTextContact();
			// A chip is dropped only when the transporter reports REMOVE_CONTACT, and each removal
			// rebuilds all rows.
			int addremove  = VSTDataTransporter.get().addRemovePickedSecureTextContacts(contact, null);
			if(addremove  == VSTDataTransporter.REMOVE_CONTACT){
				pickedContacts.remove(rd);
				addFromBegining();
			}

		}
	}
	private void selectLastForDelete(){
		if(pickedContacts != null){
			if(pickedContacts.size() > 0 && !VSTDataTransporter.get().isExistingParticipantsInASP((pickedContacts.get(pickedContacts.size() - 1)).getSecureTextContact().getId())){
				pickedContacts.elementAt(pickedContacts.size() - 1).onClick(null);
			}
		}

	}
	/**
	 * Replaces every row, the search field included, with one summary label; tapping it rebuilds
	 * the chips through addFromBegining.
	 */
	public void collapseMe(){
		tvCollapsedWidget  = new TextView(activity);
		tvCollapsedWidget.setSingleLine();
		tvCollapsedWidget.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		tvCollapsedWidget.setTextColor(Color.BLACK);
		tvCollapsedWidget.setText("To: "  + pickedContacts.size()  + " Recepients");
		tvCollapsedWidget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addFromBegining();
			}
		});
		emptyAllRows();
		rows[0].addView(tvCollapsedWidget);
	}

	public EditText getSearchEditText(){
		return searchText;
	}

	public int getPickedUsersListSize(){
		return pickedContacts.size();
	}

	/**
	 * Each name is followed by a comma, the last one included; e.g. "Ann,Bob,", or "" with no
	 * chips.
	 */
	public String getPickedUserNames(){
		String names  = "";
		for (int i = 0; i < pickedContacts.size(); i++) {
			RoundedTextView textTagView  = pickedContacts.elementAt(i);
			names += textTagView.getSecureTextContact().getName()  + ",";
		}
		return names;
	}

	public void reset(){
		pickedContacts.removeAllElements();
		addFromBegining();
		// With no chips the chain parks nothing, so the search field is put back into row 0 here.
		searchText.addMeTo(rows[0]);
		searchText.requestFocus();
	}

	public void removePickedContact(SecureTextContacts contact){
            for(RoundedTextView view: pickedContacts){
                if(view.getSecureTextContact().getId().equals(contact.getId())){
                   // The loop breaks right after removing, because advancing the for-each iterator
                   // over a modified Vector would throw.
                   pickedContacts.remove(view);
                   addFromBegining();
                   break;
                }
            }
	}
	
	public void checkForEmailAndPhone(){
	    if(searchText != null){
	        searchText.checkForEmailAndPhone();
	    }
	}

}
