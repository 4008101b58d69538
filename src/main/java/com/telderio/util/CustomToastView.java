package com.telderio.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telderio.R;

/**
 * This class is used to display toast
 */
public class CustomToastView {
    private Toast mToast;
    private Context mContext;
    private TextView mTextViewMessage;

    /**
     * Constructor of custom toast view. Initializes context, text views and image views.
     *
     * @param context - current activity
     * @param iconId  - id of the icon to display
     * @param message - toast message to display
     */
    public CustomToastView(Context context, int iconId, String message) {

        try {
            mContext = UtilityClass.getAppContext();

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.custom_toast_layout, null);

            mTextViewMessage = layout.findViewById(R.id.msg);
            mTextViewMessage.setText(message);
            ImageView icon = layout.findViewById(R.id.icon);

            if (iconId != -1) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(iconId);
            } else
                icon.setVisibility(View.GONE);

            mToast = new Toast(mContext);
            mToast.setGravity(Gravity.BOTTOM, 0, 150);
            mToast.setView(layout);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toast message display method
     *
     * @param toastDuration - how much time to display the toast
     */

    public void show(int toastDuration) {
        mToast.setDuration(toastDuration);
        mToast.show();
    }

    public void show() {
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void setGravitiy(int gravitiy, int xOffset, int yOffset) {
        mToast.setGravity(gravitiy, xOffset, yOffset);
    }

    public void setTextTypeFaceNSize(Typeface typeFace, int textSize) {
        if (typeFace != null) {
            mTextViewMessage.setTypeface(typeFace);
        }
        if (textSize > 0) {
            mTextViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    public void setTextGravitiy(int gravity) {
        mTextViewMessage.setGravity(gravity);
    }

    public void setToastMessage(String message) {
        mTextViewMessage.setText(message);
    }

}
