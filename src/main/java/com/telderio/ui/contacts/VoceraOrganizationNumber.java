/*
 * A row view for one external user number: it inflates a layout showing the name. When the name or
 * the phone icon is tapped, it passes externalUserInfoId to the handler given at construction.
 * Only the full constructor builds the row; the single-argument one leaves the layout empty.
 */
package com.telderio.ui.contacts;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.interfaces.IAction;
import com.telderio.util.UtilityClass;

public class VoceraOrganizationNumber extends LinearLayout {
    private static final String TAG = "VoceraOrganizationNumber";
    private String name;
    private String phoneNumber;
    private int externalUserInfoId;

    private View view;
    private TextView tvName;
    private ImageView ivPhone;

    // Handlers and OnClickListeners
    private IAction handler;
    private View.OnClickListener phoneListener;

    public VoceraOrganizationNumber(Context context) {
        super(context);
    }

    public VoceraOrganizationNumber(Context context, int externalUserInfoId, String name, String phoneNumber, IAction handler) {
        super(context);
        // The view id is the external user info id, so a parent can find this row with
        // findViewById.
        setId(externalUserInfoId);
        this.externalUserInfoId = externalUserInfoId;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.handler = handler;
        Log.i(TAG, "::VoceraOrganizationNumber() externalUserInfoId=" + externalUserInfoId + " name=" + name + " phoneNumber=" + phoneNumber);

        init();
    }

    private void init() {
        LayoutInflater inflater;
        inflater = (LayoutInflater) UtilityClass.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, then added as this layout's only child at the end of init.
        view = inflater.inflate(R.layout.contact_details_vocera_number, null);

        // Handlers must exist before initViews, which attaches phoneListener to both views; in the
        // reverse order both views would get null listeners.
        createHandlers();
        initViews();
        initParameters();

        this.addView(view);
    }

    private void createHandlers() {
        phoneListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    // The handler gets only the id, not the name or number.
                    handler.doAction(externalUserInfoId);
                } else
                    VSTLogger.e(TAG, "::createHandlers() Unable to handle click on " + name + "'s phone icon.");
            }
        };
    }

    private void initViews() {
        tvName = (TextView) view.findViewById(R.id.name_tv);
        ivPhone = (ImageView) view.findViewById(R.id.phone_iv);
        tvName.setOnClickListener(phoneListener);
        ivPhone.setOnClickListener(phoneListener);
    }

    private void initParameters() {
        tvName.setText(name);
    }

}
