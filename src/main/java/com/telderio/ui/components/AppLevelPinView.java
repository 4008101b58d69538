/*
 * Four-digit PIN entry built from four PinCell views in a row. Cells call moveNext and movePrev,
 * which use curCell as the write position. After the fourth digit, input is locked; 500 ms later
 * the digits are joined into PIN, the login handler runs, and the cells reset for the next
 * attempt. The Context passed in must be an Activity, because sizes are converted through RM.
 */
package com.telderio.ui.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.RM;

public class AppLevelPinView extends LinearLayout {
    private LinearLayout cellsLayout;
    private LinearLayout subLayout;
    private PinCell[] pinCells;
    private int curCell;
    private int width;
    private int numPINTries;
    /**
     * Static, so every instance shares the last collected PIN; getPINFromCells rebuilds it from
     * the cells.
     */
    private static String PIN = "";
    private IAction handlerLogin;
    /**
     * Set after the fourth digit and cleared by proceedPINProcess; while it is set, moveNext
     * ignores input.
     */
    private boolean pinPending;

    private Context context;

    public AppLevelPinView(Context context) {
        super(context);
        init(context);
    }

    public AppLevelPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        numPINTries = 3;
        curCell = 0;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);
        LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        width = RM.get((Activity)context).dipToPixels(64);
       
        buildLayout();
    }

    private void buildLayout() {
        buildSubLayout();
        buildCellsLayout();
    }

    private void buildCellsLayout() {
        this.cellsLayout = new LinearLayout(context);
        cellsLayout.setGravity(Gravity.CENTER);
        pinCells = new PinCell[4];
        pinCells[0] = new PinCell(context, this, width);
        pinCells[1] = new PinCell(context, this, width);
        pinCells[2] = new PinCell(context, this, width);
        pinCells[3] = new PinCell(context, this, width);
        int margin = RM.get((Activity)context).dipToPixels(10);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, margin, 0);
        cellsLayout.addView(pinCells[0], lp);
        cellsLayout.addView(pinCells[1], lp);
        cellsLayout.addView(pinCells[2], lp);
        // The last cell is added without the 10 dip right margin, so spacing appears only between
        // cells.
        cellsLayout.addView(pinCells[3]);
        subLayout.addView(cellsLayout);
        pinCells[0].requestFocus();
    }
    private void buildSubLayout() {
    	subLayout=new LinearLayout(context);
    	subLayout.setOrientation(VERTICAL);
    	subLayout.setBackgroundColor(Color.TRANSPARENT);
    	subLayout.setGravity(Gravity.CENTER);
    	LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	subLayout.setLayoutParams(lp);
    	addView(subLayout);
    }
    public void moveNext(char n) {
        // Each digit goes into the cell at curCell, which is masked once it holds text, and the
        // previous cell is masked too. For example, at curCell 0 the digit lands in cell 0 and
        // curCell becomes 1. At curCell 3 the fourth digit fills cell 3, curCell stays 3, and the
        // PIN is processed after 500 ms.
        if (!pinPending && curCell < 4 && pinCells[curCell] != null) {
            pinCells[curCell].setDigit(n);
            if(curCell > 0){
            	pinCells[curCell - 1].setMask(true);
            }
            if(!pinCells[curCell].isEmpty()){
            	pinCells[curCell].setMask(true);
            }
            if (curCell < 3) {
                curCell++;
            } else if (curCell == 3) {
                //End of PIN reached
                pinPending = true;

                Handler mHandler = new Handler(Looper.getMainLooper());
            	mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						proceedPINProcess();
					}	
            	},500);
            }
        }
    }

    public void movePrev() {
        // Clears the cell before curCell and steps back one. For example, after two digits
        // (curCell 2), cell 1 is emptied and curCell becomes 1; at curCell 0 nothing changes.
        if (curCell >= 0 && pinCells[curCell] != null) {
            if (curCell > 0) {
                pinCells[curCell - 1].clearCell();
            }
            if(curCell > 0){
                curCell--;
            }
            
        }
    }
    public int getCurCell(){
    	return curCell;
    }
    private void proceedPINProcess() {
    	// The handler reads the PIN collected here, so the cells are cleared only after it
    	// returns.
    	getPINFromCells();
        if (handlerLogin != null) {
            handlerLogin.doAction(this);
        }
        clearPINCells();
        curCell = 0;
        pinPending = false;
    }

    public void enablePINCells(boolean b) {
        for (int i = 0; i < pinCells.length; i++) {
            pinCells[i].enablePINCell(b);
        }
    }

    /**
     * init sets this to 3, and nothing in this class changes it.
     */
    public int getLeftPINNumtries() {
        return numPINTries;
    }


    public void clearPINCells() {
        for (int i = 0; i < pinCells.length; i++) {
            pinCells[i].clearCell();
        }
           curCell = 0;
        pinCells[0].requestFocus();
    }
    
    public void showKeyboard(){
        // The request is posted 1000 ms later on the calling thread's looper and targets the first
        // cell.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				  InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		     	  mgr.showSoftInput(pinCells[0], 0);
				
			}}, 1000);
     		
    }
    
    public void hideKeyboard(){
        InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(getWindowToken(), 0);
 		
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back key events that reach this view are consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK)
           return true;
        return super.onKeyDown(keyCode, msg);
    }
    public boolean isValisPIN() {
    	getPINFromCells();
        // Returns true only when the joined cell text is exactly 4 characters.
        return PIN.length() == 4? true:false;
    }
    public String getPIN() {
        return PIN;
        }
    public void setloginHandler(IAction handlerLogin) {
        this.handlerLogin = handlerLogin;
    }
    
    private void getPINFromCells(){
    	PIN = "";
        for (int i = 0; i < pinCells.length; i++) {
            PIN += pinCells[i].getCellText();
        }
    }
}
