/*
 * Lets the user pick normal or urgent priority for a new message and shows the default expiration.
 * Tapping either button updates the tab drawables and mirrors the choice onto the attachments
 * fragment's priority image. It also stores "0" or "1" in setPriority and calls
 * setExpirationTime_Default, which reports the priority and default expiration seconds to the host
 * through INewMessage. A static flag, shared by all instances, lets
 * resetPriorityExpirationFragment suppress that report once.
 */
package com.telderio.securetext;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telderio.R;
import com.telderio.ui.controllers.ExpirationController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PriorityFragment extends Fragment implements View.OnClickListener {

    /**
     * "0" means normal and "1" means urgent; setExpirationTime_Default branches on this field, not
     * on its own arguments.
     */
    public String setPriority="0";
    private View view;
    private Button btnNormal;
    private Button btnUrgent;
    private TextView txtExpiration;
    private SecureTextsPostAttchmentsFragment postAttachmentFrag;
    List<String> expiration_StrList;
    List<Long> expiration_ValueList;
    private TextView txtMaxExpiration;
    private TextView txtMinExpiration;
    private SharedPreferences saveRulesPreferance;
    /**
     * Labels and seconds are paired by index, 13 of each; for example, "1 Hour" at index 4 matches
     * 3600 seconds.
     */
    private String[] expirationStrArray={"1 Minute","5 Minutes","15 Minutes","30 Minutes","1 Hour","4 Hours","8 Hours","24 Hours","2 Days","5 days","7 days","2 Weeks","30 Days"};
    private Long[]  expirationValueArray={(long) 60,(long)300,(long)900,(long)1800,(long)3600,(long)14400,(long)28800,(long)86400,(long)172800,(long)432000,(long)604800,(long)1209600,(long)2592000};
    private int defaultExprSecondsInt;
    private boolean Rules_flag =false;
    private INewMessage newMessageInterface;
    private static String RESET_EXPIRATION = "RESET_EXPIRATION";
    private static String SET_EXPIRATION = "SET_EXPIRATION";
    /**
     * Static, so a reset requested on one instance affects the next expiration report from any
     * instance.
     */
    private static String seekBarResetFlag = SET_EXPIRATION;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.new_msg_flag, container,false);
        // The attachments fragment is found by tag; onNormalClicked and onUrgentClicked assume it
        // and its priority image are present.
        postAttachmentFrag=(SecureTextsPostAttchmentsFragment)getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.SECURE_TEXTS_ATTACHMENTS));
        expiration_StrList=new ArrayList<String>(Arrays.asList(expirationStrArray));
        // Arrays.asList gives a fixed-size view of the array, whereas the string list above is a
        // modifiable copy.
        expiration_ValueList = Arrays.asList(expirationValueArray);
        initializeViews(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement INewMessage, or this cast throws.
        newMessageInterface=(INewMessage)activity;
    }

    private void initializeViews(View view){
        btnNormal=(Button)view.findViewById(R.id.normal_btn);
        btnUrgent=(Button)view.findViewById(R.id.urgent_btn);
        txtMinExpiration=(TextView)view.findViewById(R.id.txtMinutes);
        txtMaxExpiration=(TextView)view.findViewById(R.id.txtNoExpiration);
        txtExpiration=(TextView)view.findViewById(R.id.expiration_tv);
        saveRulesPreferance = getActivity().getSharedPreferences("RULES", Context.MODE_MULTI_PROCESS);
        btnNormal.setOnClickListener(this);
        btnUrgent.setOnClickListener(this);
    }

    /**
     * Re-applies the priority shown by the attachments fragment's image, which also sends the
     * expiration report. It then refreshes the expiration text if the view exists.
     */
    public void updateDefault(){

        if(postAttachmentFrag!=null){
            if(postAttachmentFrag.imgvw_priority!=null && postAttachmentFrag.imgvw_priority.isSelected()){
                onUrgentClicked();
            }else{
                onNormalClicked();
            }
        }
        String exprTime_str = ExpirationController.get().getDefaultExpirationValue();
        if(txtExpiration!=null)
            txtExpiration.setText(""+exprTime_str);
    }

    /**
     * Keeps the largest unit that applies, each test overwriting the last. For 604800 seconds:
     * 10080 minutes, then 168 hours, then 7 days, and weeks is 1, so the result is "7 Days".
     * 1209600 gives "2 Weeks". 2592000 stays "30 Days" because of the days!=30 test. 86400 stays
     * "24 Hours" since a single day is skipped. Under 60 gives "1 Week".
     */
    public String defaultMaxExpirationValue(long serverDefaultVal){
        long minutes = serverDefaultVal/60;
        long hours = minutes/60;
        long days = hours/24;
        long weeks = days/7;
        String myStr = "";
        if(minutes!=0){
            myStr = "" + minutes;
            myStr+=minutes>1 ? " Minutes" : " Minute";
        } else {
            myStr = "1 Week";
        }
        if(hours!=0){
            myStr = "" + hours;
            myStr+=hours>1 ? " Hours" : " Hour";
        }
        if(days!=0 && days!=1){
            myStr = days + " Days";
        }
        if(weeks!=0 && weeks!=1 && days!=30){
            myStr = weeks + " Weeks";
        }
        return myStr;
    }

    public void resetPriorityFragment() {
        btnNormal.setBackgroundResource(R.drawable.tab_left_selected);
        btnUrgent.setBackgroundResource(R.drawable.tab_right);
    }

    /**
     * Resets the tabs to normal and stores option in the shared flag; passing RESET_EXPIRATION
     * skips the next getPriorityExpiration call.
     */
    public void resetPriorityExpirationFragment(String option) {
        btnNormal.setBackgroundResource(R.drawable.tab_left_selected);
        btnUrgent.setBackgroundResource(R.drawable.tab_right);
        seekBarResetFlag=option;
        expiration_StrList.indexOf("7 days");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.normal_btn:
                onNormalClicked();
                break;
            case R.id.urgent_btn:
                onUrgentClicked();
                break;
        }
    }

    private void onNormalClicked() {
        // Normal clears the attachments fragment's priority image so both screens agree.
        postAttachmentFrag.imgvw_priority.setSelected(false);
        btnNormal.setBackgroundResource(R.drawable.tab_left_selected);
        btnUrgent.setBackgroundResource(R.drawable.tab_right);
        setPriority="0";
        setExpirationTime_Default("0",0);

    }

    private void onUrgentClicked() {
        postAttachmentFrag.imgvw_priority.setSelected(true);
        setPriority="1";
        btnNormal.setBackgroundResource(R.drawable.tab_left);
        btnUrgent.setBackgroundResource(R.drawable.tab_right_selected);
        setExpirationTime_Default("1",0);
    }

    /**
     * Reads the default expiration from ExpirationController and branches on the setPriority
     * field. Unless the shared flag holds RESET_EXPIRATION, the host receives the priority and the
     * default seconds. The flag then returns to SET_EXPIRATION, so only one report is skipped.
     * Values other than "0" or "1" get only the text update.
     */
    public void setExpirationTime_Default(String priority,int exprTime){
        txtExpiration.setText(ExpirationController.get().getDefaultExpirationValue());
        // The seconds are narrowed to int for the getPriorityExpiration call.
        defaultExprSecondsInt = (int) ExpirationController.get().getDefaultExpirationSeconds();
        Integer expTime= defaultExprSecondsInt;

        if(setPriority.equalsIgnoreCase("0")){
            if(!seekBarResetFlag.equalsIgnoreCase(RESET_EXPIRATION))
                newMessageInterface.getPriorityExpiration(setPriority, expTime);
            seekBarResetFlag=SET_EXPIRATION;
            postAttachmentFrag.imgvw_priority.setSelected(false);
        }else if(setPriority.equalsIgnoreCase("1")){
            if(!seekBarResetFlag.equalsIgnoreCase(RESET_EXPIRATION))
                newMessageInterface.getPriorityExpiration(setPriority, expTime);
            seekBarResetFlag=SET_EXPIRATION;
            postAttachmentFrag.imgvw_priority.setSelected(true);

        }
    }
}
