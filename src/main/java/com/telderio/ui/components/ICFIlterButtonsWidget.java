/*
 * Builds a segmented row of two or three rounded buttons from an ordered Vector of (label, action)
 * pairs: left is index 0, middle is index 1, right is the last pair. Tapping a button gives it the
 * pressed background, resets the others to normal, then runs that pair's IAction with null. For a
 * null Vector, or a size outside two to three, no buttons are built and the widget stays empty.
 * The constructor's btnSelected picks which button first looks pressed.
 */
package com.telderio.ui.components;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telderio.R;
import com.telderio.ui.interfaces.IAction;

import java.util.Vector;

public class ICFIlterButtonsWidget extends RelativeLayout {
    private Activity activity;
    /**
     * The size limits are inclusive: only two or three pairs produce a layout.
     */
    private final int MIN_BUTTONS_NUM = 2;
    private final int MAX_BUTTONS_NUM = 3;
    /**
     * Read by setButton as 1 = left, 2 = middle, 3 = right.
     */
    private int btnSelected = 0;

    private Button btnLeft;
    private Button btnRight;
    private Button btnMidle;
    private Vector<Pair<String , IAction>> buttons;
    private View.OnClickListener btnListener;
    public ICFIlterButtonsWidget(Activity activity, Vector<Pair<String, IAction>> buttons, int btnSelected) {
        super(activity);
        // With null buttons, activity, the listener and the layout are never set, and the widget
        // is an empty bar.
        if (buttons == null)
            return;
        this.activity = activity;
        this.buttons = buttons;
        this.btnSelected = btnSelected;
        btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClicked(v);
            }
        };

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        this.setLayoutParams(params);
        this.setBackgroundResource(R.drawable.shape_toolbar_bkgd_gradient);
        // btnLeft stays null when the size check fails, and the check below uses that to skip
        // setButton.
        createAllNotRepdedUnreadLayout();
        if (btnLeft != null)
            setButton(btnSelected);
    }

    private void createAllNotRepdedUnreadLayout() {
        int btnNumber = buttons.size();
        if ((btnNumber < MIN_BUTTONS_NUM)
                || (btnNumber > MAX_BUTTONS_NUM))
            return;
        buildLayout(btnNumber);

    }

    private void buildLayout(int btnNumber) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        LinearLayout resultLayout = (LinearLayout) inflater.inflate(
                R.layout.rounded_buttons_holder, null);


        // LEFT
        LinearLayout layoutLeft = createLeftBtn(inflater, btnNumber);

        resultLayout.addView(layoutLeft);
        // MIDDLE
        if (btnNumber == 3) {
            LinearLayout layoutMiddle = createMiddleBtn(inflater);

            resultLayout.addView(layoutMiddle);
        }

        // RIGHT
        int indexOfLast = btnNumber - 1;

        LinearLayout layoutRight = createRightBtn(inflater, indexOfLast);
        resultLayout.addView(layoutRight);

        this.addView(resultLayout);
    }

    private LinearLayout createLeftBtn(LayoutInflater inflater,
                                       int numOfButtons) {
        LinearLayout layoutLeft = null;
        if (numOfButtons == 2) {
            layoutLeft = (LinearLayout) inflater.inflate(R.layout.left_rounded_button_holder_wide, null);
            btnLeft = (Button)layoutLeft.findViewById(R.id.left_rounded_button_id_wide);
        } else {
            layoutLeft = (LinearLayout) inflater.inflate(R.layout.left_rounded_button_holder, null);
            btnLeft = (Button)layoutLeft.findViewById(R.id.left_rounded_button_id);
        }

        btnLeft.setText(buttons.elementAt(0).first);

        // The left button starts with the pressed background, so it looks selected unless
        // setButton changes that.
        btnLeft.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.left_rounded_button_pressed));
        btnLeft.setOnClickListener(btnListener);
        return layoutLeft;
    }

    private LinearLayout createMiddleBtn(LayoutInflater inflater) {
        LinearLayout layoutMiddle = (LinearLayout) inflater.inflate(R.layout.middle_button_holder, null);

        btnMidle = (Button)layoutMiddle.findViewById(R.id.middle_button_id);

        btnMidle.setText(buttons.elementAt(1).first);
        btnMidle.setOnClickListener(btnListener);
        return layoutMiddle;
    }

    private LinearLayout createRightBtn(LayoutInflater inflater, int lastIndex) {
        LinearLayout layoutRight = null;

        // lastIndex + 1 == 2 is the two-button case, which takes the wide layout to match the wide
        // left button.
        if (lastIndex +1 == 2) {
            layoutRight = (LinearLayout) inflater.inflate(R.layout.right_rounded_button_holder_wide, null);
            btnRight = (Button)layoutRight.findViewById(R.id.right_rounded_button_id_wide);
        } else {
            layoutRight = (LinearLayout) inflater.inflate(R.layout.right_rounded_button_holder, null);
            btnRight = (Button)layoutRight.findViewById(R.id.right_rounded_button_id);
        }

        btnRight.setText(buttons.elementAt(lastIndex).first);

        btnRight.setOnClickListener(btnListener);
        return layoutRight;
    }


    public void onBtnClicked(View v){
        IAction handler = null;

        // Buttons are matched by reference to the stored fields, and the action comes from the
        // pair at the same position the label came from.
        if (v == btnLeft) {
            handler = buttons.elementAt(0).second;
            leftBtnClicked();
        }
        else if (v == btnRight) {
            handler = buttons.elementAt(buttons.size() - 1).second;
            rightBtnClicked();
        }
        else if ((btnMidle != null) && (v == btnMidle)) {
            handler = buttons.elementAt(1).second;
            middleBtnClicked();
        }
        // Backgrounds are updated before the action runs, and a pair with a null action only
        // changes the visuals.
        if (handler != null)
            handler.doAction(null);
    }


    private void leftBtnClicked() {
        btnLeft.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.left_rounded_button_pressed));
        btnRight.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.right_rounded_button_normal));
        if (btnMidle != null)
            btnMidle.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.middle_button_normal));
    }

    private void rightBtnClicked() {
        btnRight.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.right_rounded_button_pressed));
        btnLeft.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.left_rounded_button_normal));
        if (btnMidle != null)
            btnMidle.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.middle_button_normal));
    }

    private void middleBtnClicked() {
        btnMidle.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.middle_button_pressed));
        btnLeft.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.left_rounded_button_normal));
        btnRight.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.right_rounded_button_normal));
    }

    /**
     * Changes backgrounds only and never runs an action. With two buttons, 2 does nothing and left
     * stays pressed, while 3 presses the right button; values outside 1 to 3 also leave left
     * pressed.
     */
    private void setButton(int btnNumber) {

        switch (btnNumber) {
            case 1:
                leftBtnClicked();
                break;
            case 2:
                if (btnMidle != null)
                    middleBtnClicked();
                break;
            case 3:
                rightBtnClicked();
                break;
        }
    }

    /**
     * Returns the value given to the constructor; taps do not update it.
     */
    private int getButton() {
        return this.btnSelected;
    }

}
