/*
 * Runs the message composer panel: a text field, a send button and a four-page ViewPager of
 * attachment, priority, clock and quick-message pages. A page is picked by tapping its holder, by
 * swiping, or at startup and in seletctedTab through loadSelectedFragment. Each route ends in one
 * of four handlers that move the pager and show only that page's indicator. hideFragment hides
 * this whole fragment through the activity's fragment manager and collapses the indicator row,
 * which the handlers make visible again. Sending goes to the host activity, chosen by its concrete
 * type, with the text passed through the INewMessage set in onAttach.
 */
package com.telderio.securetext;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.telderio.R;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.helpers.VSTHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnPageChangeListener so that a swipe reaches the same page handlers as a tap.
 */
public class SecureTextsPostAttchmentsFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Besides being icons, the selected state of these views serves as flags: quickMsgSelected
     * reads three of them, resetAllFragmentViews clears all five, and setQuickMSG and seletctedTab
     * set imgvw_quickMsg.
     */
    public ImageView imgvw_attachement, imgvw_priority, imgvw_clock, imgvw_location, imgvw_quickMsg;
    private ImageView imgvw_attachment_indicator, imgvw_priority_indicator, imgvw_clock_indicator, imgvw_location_indicator, imgvw_quickMsg_indicator;
    private View attachment_seprator;
    public ViewPager viewPager;
    public NewMsgPageAdapter newMsgPageAdapter;
    /**
     * List order fixes the page index (0 attachment, 1 priority, 2 clock, 3 quick message), and
     * the casts in resetAllFragmentViews and onRequestPermissionsResult depend on it.
     */
    private List<Fragment> new_Msg_All_Fragments;
    private LinearLayout linear_indicators;
    private RelativeLayout sendLayout;
    private FragmentTransaction fragmentTransaction;
    /**
     * Expected to be 0 to 3; any other value makes loadSelectedFragment leave the pager and
     * indicators as they are.
     */
    public int selectedPagerPosition;
    public EditText editMessageText;
    private Button btn_send;
    private LinearLayout attachmentHolder;
    private LinearLayout priorityHolder;
    private LinearLayout scheduledDeliveryHolder;
    private LinearLayout quickMessageHolder;

    private View.OnClickListener attachmentClickListener;
    private FragmentManager fragmentManager;
    /**
     * Kept as a field so onPriorityClicked can call the page directly without going through the
     * adapter.
     */
    private PriorityFragment priorityFragment;
    private ClockFragment clockFragment;
    /**
     * Assigned by casting the host activity in onAttach, so a host that does not implement
     * INewMessage fails there with a ClassCastException.
     */
    private INewMessage newMessageInterface;
    private String message;
    /**
     * Optional; only quickMsgSelected uses it, and only after a null check.
     */
    private NewSecureTextsChatFragment fragment;
    /**
     * Static, so one value is shared by every instance. seletctedTab compares it with the incoming
     * text to decide whether the quick-message icon shows as selected.
     */
    private static String quickMessage="";

    public SecureTextsPostAttchmentsFragment(int selectedPagerPosition, String message) {
        this.selectedPagerPosition = selectedPagerPosition;
        this.message = message;
    }

    /**
     * Leaves selectedPagerPosition at 0 and message null, so loadSelectedFragment opens the
     * attachment page.
     */
    public SecureTextsPostAttchmentsFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater layoutInflate,
                             ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the panel appears; showKeyboard opens it only when
        // the text field is touched.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        final View view = layoutInflate.inflate(R.layout.secure_text_send_attachments_tab, container, false);
        // A clickable root consumes touches on empty parts of the panel, so they do not reach
        // views underneath it.
        view.setClickable(true);


        // Must run before initializeViews, which attaches attachmentClickListener to three views;
        // in the other order those views would get a null listener.
        initializeListeners();
        initializeViews(view);
        // The retained instance keeps its fields, including the page list and
        // selectedPagerPosition, across activity recreation.
        setRetainInstance(true);
        // Must follow initializeViews, because the handlers use viewPager and the indicator views
        // it looks up.
        loadSelectedFragment(selectedPagerPosition);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView() is non-null here because onCreateView has already returned the inflated view.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }


    private void initializeListeners() {


        attachmentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAttachmentClicked();
            }
        };
    }


    private void initializeViews(View view) {


        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Registering this class makes swipes reach onPageSelected.
        viewPager.setOnPageChangeListener(this);
        new_Msg_All_Fragments = new ArrayList<Fragment>();

        new_Msg_All_Fragments.add(new AttachmentFragment());
        priorityFragment = new PriorityFragment();
        new_Msg_All_Fragments.add(priorityFragment);
        clockFragment = new ClockFragment();
        new_Msg_All_Fragments.add(clockFragment);
        new_Msg_All_Fragments.add(new QuickMessageFragment());
        // Built on this fragment's child fragment manager; hideFragment uses the activity's.
        newMsgPageAdapter = new NewMsgPageAdapter(getChildFragmentManager(), new_Msg_All_Fragments);
        viewPager.setAdapter(newMsgPageAdapter);
        editMessageText = (EditText) view.findViewById(R.id.editMessageText);

        VSTHelper.get().disableSuggestionsForSamsungAndNougat(editMessageText);

        editMessageText.setText(message);
        sendLayout = (RelativeLayout) view.findViewById(R.id.rl_send_parent_container);
        imgvw_attachement = (ImageView) view.findViewById(R.id.imgvw_attachement);
        imgvw_priority = (ImageView) view.findViewById(R.id.imgvw_priority);
        imgvw_clock = (ImageView) view.findViewById(R.id.imgvw_clock);
        imgvw_location = (ImageView) view.findViewById(R.id.imgvw_location);
        imgvw_quickMsg = (ImageView) view.findViewById(R.id.imgvw_chat);
        imgvw_attachment_indicator = (ImageView) view.findViewById(R.id.imgvw_attachment_indicator);
        imgvw_priority_indicator = (ImageView) view.findViewById(R.id.imgvw_flag_indicator);
        imgvw_location_indicator = (ImageView) view.findViewById(R.id.imgvw_location_indicator);
        imgvw_clock_indicator = (ImageView) view.findViewById(R.id.imgvw_clock_indicator);
        imgvw_quickMsg_indicator = (ImageView) view.findViewById(R.id.imgvw_quickMsg_indicator);
        linear_indicators = (LinearLayout) view.findViewById(R.id.linear_attachment_container);
        attachment_seprator = view.findViewById(R.id.seprator);

        attachmentHolder = (LinearLayout) view.findViewById(R.id.attachment_holder_id);
        priorityHolder = (LinearLayout) view.findViewById(R.id.priority_holder_id);
        scheduledDeliveryHolder = (LinearLayout) view.findViewById(R.id.clock_holder_id);
        quickMessageHolder = (LinearLayout) view.findViewById(R.id.chat_holder_id);

        btn_send = (Button) view.findViewById(R.id.sendMessageButton);
        // Send stays enabled; the empty-message check happens at click time in
        // onSendButtonClicked.
        btn_send.setEnabled(true);


        // The icon, its indicator and the holder share one listener, so a tap on any of the three
        // opens the attachment page.
        imgvw_attachement.setOnClickListener(attachmentClickListener);
        imgvw_attachment_indicator.setOnClickListener(attachmentClickListener);
        attachmentHolder.setOnClickListener(attachmentClickListener);
        priorityHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPriorityClicked();
            }
        });
        scheduledDeliveryHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onScheduleDeliveryClicked();
            }
        });
        quickMessageHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onQuickMessageClicked();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendButtonClicked();
            }
        });

        // swallow clicks so they don't reach views underneath
        linear_indicators.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // hideFragment commits its hide through this activity-level manager, not through the child
        // manager behind the pager.
        fragmentManager = getActivity().getSupportFragmentManager();


        // With four pages, the farthest page is 3 away from any current page, so a limit of 4
        // keeps all four alive and lets the reset and forwarding calls reach pages that are off
        // screen.
        viewPager.setOffscreenPageLimit(4);
        // Triggers getItemPosition for each page, which returns that page's index so existing
        // fragments stay in place.
        newMsgPageAdapter.notifyDataSetChanged();

        editMessageText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs for every touch event passed in, not only for ACTION_DOWN.
                v.performClick();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        hideFragment();
                        showKeyboard();
                        // Consuming ACTION_DOWN stops the EditText's own touch handling. Hiding
                        // the panel and asking for the keyboard are done here instead; every other
                        // action returns false.
                        return true;
                }

                return false;


            }
        });

        // The keyboard is not tied to this field's input type and is requested explicitly by
        // showKeyboard on touch.
        editMessageText.setInputType(InputType.TYPE_NULL);
        editMessageText.addTextChangedListener(new TextWatcher() {


            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });

        ((LinearLayout) view.findViewById(R.id.rl_attachment_container)).setVisibility(View.VISIBLE);
    }

    /**
     * Shows only this page's indicator and reopens the indicator row and separator that
     * hideFragment set to GONE. When the index changes, ViewPager reports it to onPageSelected,
     * which calls the same handler again with the same visibilities.
     */
    private void onAttachmentClicked() {

        viewPager.setCurrentItem(0);
        imgvw_attachment_indicator.setVisibility(View.VISIBLE);
        imgvw_priority_indicator.setVisibility(View.INVISIBLE);
        imgvw_clock_indicator.setVisibility(View.INVISIBLE);
        imgvw_quickMsg_indicator.setVisibility(View.INVISIBLE);
        attachment_seprator.setVisibility(View.VISIBLE);
        linear_indicators.setVisibility(View.VISIBLE);
    }

    private void onPriorityClicked() {
        viewPager.setCurrentItem(1);
        imgvw_attachment_indicator.setVisibility(View.INVISIBLE);
        imgvw_priority_indicator.setVisibility(View.VISIBLE);
        imgvw_clock_indicator.setVisibility(View.INVISIBLE);
        imgvw_quickMsg_indicator.setVisibility(View.INVISIBLE);
        attachment_seprator.setVisibility(View.VISIBLE);
        linear_indicators.setVisibility(View.VISIBLE);
        // Because of the onPageSelected re-entry, a tap that changes the page can run
        // updateDefault twice.
        priorityFragment.updateDefault();
    }

    private void onScheduleDeliveryClicked() {
        viewPager.setCurrentItem(2);
        imgvw_attachment_indicator.setVisibility(View.INVISIBLE);
        imgvw_priority_indicator.setVisibility(View.INVISIBLE);
        imgvw_clock_indicator.setVisibility(View.VISIBLE);
        imgvw_quickMsg_indicator.setVisibility(View.INVISIBLE);
        attachment_seprator.setVisibility(View.VISIBLE);
        linear_indicators.setVisibility(View.VISIBLE);


    }

    private void onQuickMessageClicked() {
        viewPager.setCurrentItem(3);
        imgvw_attachment_indicator.setVisibility(View.INVISIBLE);
        imgvw_priority_indicator.setVisibility(View.INVISIBLE);
        imgvw_clock_indicator.setVisibility(View.INVISIBLE);
        imgvw_quickMsg_indicator.setVisibility(View.VISIBLE);
        attachment_seprator.setVisibility(View.VISIBLE);
        linear_indicators.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        newMessageInterface = (INewMessage) activity;
    }

    /**
     * Serves the prebuilt page list instead of creating fragments on demand, so each page is the
     * same instance that the fields and the reset methods refer to.
     */
    public class NewMsgPageAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        public NewMsgPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getItemPosition(Object object) {
            Fragment cFragment = (Fragment) object;
            // look up the fragment among the four pages
            for (int i = 0; i <= 3; i++) {
                if (getItem(i).equals(cFragment)) {
                    return i;
                }
            }
            return POSITION_NONE; //can't find anything force reload
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        /**
         * Same lookup as getItem, offered for callers that cast the result to a specific page
         * type.
         */
        public Fragment getItemFragmentLocation(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    /**
     * Maps 0 to 3 onto the page handlers; other values do nothing.
     */
    private void loadSelectedFragment(int selectedPagerPosition) {


        switch (selectedPagerPosition) {
            case 0:
                onAttachmentClicked();
                break;

            case 1:
                onPriorityClicked();
                break;

            case 2:
                onScheduleDeliveryClicked();
                break;
            case 3:
                onQuickMessageClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the panel first. If none of the attachment, clock and priority icons is selected, the
     * chat fragment, when one is set, refreshes its footer icons; the quick-message and location
     * icons are not checked.
     */
    public void quickMsgSelected() {

        this.hideFragment();
        if (!imgvw_attachement.isSelected() && !imgvw_clock.isSelected() && !imgvw_priority.isSelected()) {
            if (fragment != null) {
                fragment.setShowHideFooterIcons();
            }
        }

    }

    /**
     * Behaviour depends on the host activity. For a new message, the trimmed text must be
     * non-empty or an image attached. The chat branch applies the same test; both pass the
     * trimmed text on.
     */
    private void onSendButtonClicked() {

        FragmentActivity activity = getActivity();
        if (activity instanceof NewSecureTextMessageActivity) {
            // The text goes to getMessagesFromFragment before sendClicked runs, so the activity
            // already holds it when sending. For example, "  hi " is passed as "hi", and
            // whitespace alone with no image sends nothing.
            if (editMessageText.getText().toString().trim().length() > 0 || ((NewSecureTextMessageActivity) activity).hasImageAttachment()) {
                newMessageInterface.getMessagesFromFragment(editMessageText.getText().toString().trim());
                ((NewSecureTextMessageActivity) activity).sendClicked();
            }
        } else if (activity instanceof SecureTextChatActivity) {
            if (editMessageText.getText().toString().trim().length() > 0 || ((SecureTextChatActivity) activity).hasImageAttachment()) {
                newMessageInterface.getMessagesFromFragment(editMessageText.getText().toString().trim());
                ((SecureTextChatActivity) activity).onSendMsg(editMessageText.getText().toString().trim());
            }
        }
        // Runs whether or not anything was sent, and also when the host is neither activity type.
        hideSoftKeyboard();
        hideFragment();
    }

    /**
     * Resets a page only when its argument differs from the idle value. For example, empty
     * filePaths, priority "0", an empty timeElapsed and expirationDate equal to
     * defaultExpirationDate reset no page and only clear the icon flags.
     */
    public void resetAllFragmentViews(List<String> filePaths, String defaultQuickMessage, String priority, String timeElapsed, String expirationDate, String defaultExpirationDate) {

        NewMsgPageAdapter newMsgPageAdapter = (NewMsgPageAdapter) viewPager.getAdapter();
        if (newMsgPageAdapter != null) {
            if (filePaths != null && filePaths.size() > 0) {
                AttachmentFragment attach = (AttachmentFragment) newMsgPageAdapter.getItemFragmentLocation(0);
                attach.resetAttachmentFragment();
            }
            if (priority != "0" && !priority.equalsIgnoreCase("0")) {
                PriorityFragment priorityTextFragment = (PriorityFragment) newMsgPageAdapter.getItemFragmentLocation(1);
                priorityTextFragment.resetPriorityFragment();
            }
            if (timeElapsed != null && !timeElapsed.equalsIgnoreCase("")) {
                ClockFragment clockFrag = (ClockFragment) newMsgPageAdapter.getItemFragmentLocation(2);
                clockFrag.resetClockFragment();
            }
            // An expiration change also goes to the priority page at index 1, through its separate
            // reset method with a "RESET_EXPIRATION" argument.
            if (expirationDate != null && !expirationDate.equalsIgnoreCase(defaultExpirationDate)) {
                PriorityFragment priorityFragment = (PriorityFragment) newMsgPageAdapter.getItemFragmentLocation(1);
                priorityFragment.resetPriorityExpirationFragment("RESET_EXPIRATION");

            }
        }
        // The flags are cleared even when the adapter is null.
        imgvw_attachement.setSelected(false);
        imgvw_priority.setSelected(false);
        imgvw_clock.setSelected(false);
        imgvw_location.setSelected(false);
        imgvw_quickMsg.setSelected(false);
    }

    public void setFragment(NewSecureTextsChatFragment fragment) {
        this.fragment = fragment;
    }


    public void hideFragment() {

        // The transaction hides this fragment itself. commitAllowingStateLoss avoids the
        // IllegalStateException that commit throws once the activity has saved its state.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(SecureTextsPostAttchmentsFragment.this);
        fragmentTransaction.commitAllowingStateLoss();
        linear_indicators.setVisibility(View.GONE);
        attachment_seprator.setVisibility(View.GONE);
    }

    /**
     * Reopens the panel on the given page with the given text. The text is set before the
     * quick-message check so the icon matches the field.
     */
    public void seletctedTab(int position, String message) {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        viewPager.setCurrentItem(position);
        editMessageText.setText(message);

        // Example: after setQuickMSG("On my way"), seletctedTab(3, "On my way") selects the icon,
        // while seletctedTab(3, "") or any other text clears it.
        if((quickMessage!= null && quickMessage.equals(message)) && StringUtils.isNotEmpty(message))
        {
            imgvw_quickMsg.setSelected(true);
        }else{
            imgvw_quickMsg.setSelected(false);
        }
        loadSelectedFragment(position);
        newMsgPageAdapter.notifyDataSetChanged();


    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the focused view is an EditText, and editMessageText's
        // window token is used for it. Focus is cleared in either case.
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus() instanceof EditText) {
            imm.hideSoftInputFromWindow(editMessageText.getWindowToken(), 0);
        }
        if (editMessageText != null) {
            editMessageText.clearFocus();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                onAttachmentClicked();
                break;

            case 1:
                onPriorityClicked();
                break;

            case 2:
                onScheduleDeliveryClicked();
                break;
            case 3:
                onQuickMessageClicked();
            // Case 3 runs into default, which only breaks, so the result is the same as the other
            // cases.
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public  void setQuickMSG(String text)
    {
        editMessageText.setText(text);
        // Stored in the static field so that a later seletctedTab call with the same text keeps
        // the icon selected.
        quickMessage =text;
        // The icon is selected when StringUtils.isNotEmpty accepts the text.
        imgvw_quickMsg.setSelected(StringUtils.isNotEmpty(text));
    }

    private void showKeyboard() {

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than one forced by the
        // user.
        imm.showSoftInput(editMessageText, InputMethodManager.SHOW_IMPLICIT);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission results to the attachment page at index 0, after checking that the
        // pager, adapter and page exist.
        if(viewPager != null){
            NewMsgPageAdapter newMsgPageAdapter = (NewMsgPageAdapter) viewPager.getAdapter();
            if(newMsgPageAdapter != null) {
                AttachmentFragment attach = (AttachmentFragment) newMsgPageAdapter.getItemFragmentLocation(0);
                if (attach != null){
                    attach.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }
}
