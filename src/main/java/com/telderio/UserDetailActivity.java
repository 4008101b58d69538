/*
 * Hosts the user profile fragment and a voice call panel that slides down over it. onCreate adds
 * the profile fragment under the tag user_profile only when the fragment manager holds none, and
 * scroll events from MyScrollView are passed on to it. onVCall opens the panel with a fresh
 * VoicemailTwilioScreen given the number and token, and onHangUp closes it through the same
 * toggle. Back press disconnects any call, and finish clears the last selected user held by
 * VSTDataTransporter.
 */
package com.telderio;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.telderio.phone.VoicemailTwilioScreen;
import com.telderio.ui.components.VSTDataTransporter;

public class UserDetailActivity extends CustomFragmentActivity implements MyScrollViewInterface,
        VoicemailTwilioScreen.onHangupButtonClick, UserProfileFragment.OnVoiceCall {

    MyScrollView scrollView;
    UserProfileFragment userProfile;
    RelativeLayout parantLayout;

    private FrameLayout voiceCallScreen;
    VoicemailTwilioScreen voiceCallFragment;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_activity);
        parantLayout = (RelativeLayout)findViewById(R.id.parentActivity);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        voiceCallScreen = (FrameLayout)findViewById(R.id.voiceCallFragmentUserDetail);
        // After recreation the fragment manager restores the tagged fragment, so reusing it avoids
        // stacking a second profile; the intent extras become its arguments only when it is first
        // created.
        userProfile = (UserProfileFragment) getSupportFragmentManager().findFragmentByTag("user_profile");
        if (userProfile == null) {
            userProfile = new UserProfileFragment();
            userProfile.setArguments(getIntent().getExtras());
            ft.add(R.id.parentActivity, userProfile, "user_profile");
        }

        // Allows the commit after state has been saved, at the cost that the transaction can be
        // lost if the activity is then recreated.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onScrollChanged(MyScrollView scrollView, int l, int t, int oldl, int oldt) {
        // l is the horizontal position
        // t is the vertical position
        // oldl is the horizontal position before scroll
        // oldt is the vertical position before scroll
        // The profile's scroll view reports to this activity; the profile fragment acts on it.
        userProfile.onScrollChanged(scrollView, l, t, oldl, oldt);
    }

    @Override
    public void onHangUp() {
        // When the panel is showing, the toggle takes its closing branch, where the empty number
        // and token are not used.
        this.toggleMapSearchFragment("", "");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the default back handling first, then ends the call of the last panel opened, if
        // there is one.
        if(voiceCallFragment != null){
            voiceCallFragment.disconnectCall();
        }
    }

    public void toggleMapSearchFragment(String phoneNumber, String token) {
        TranslateAnimation anim = null;

        AnimationSet set = new AnimationSet(true);

        // The panel's visibility picks the direction: GONE opens it with a new fragment that
        // replaces any earlier one, and any other state slides it up.
        if(voiceCallScreen.getVisibility() == View.GONE) {
            // Make it visible!

            voiceCallFragment = new VoicemailTwilioScreen();
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("voiceToken", token);
            voiceCallFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(voiceCallScreen.getId(), voiceCallFragment).commitAllowingStateLoss();




            // start animation
            voiceCallScreen.setVisibility(View.VISIBLE);
            // Starts one screen height above its place and moves down to it, e.g. from -2400 to 1
            // pixel on a display 2400 px tall.
            anim = new TranslateAnimation(0, 0, -getResources()
                    .getDisplayMetrics().heightPixels, 1);


        } else {
            // to Slide BACK
            anim = new TranslateAnimation(0, 0, 1, -getResources()
                    .getDisplayMetrics().heightPixels);

            // Hiding is posted to the view's queue, so it runs after this call has set up the
            // animation.
            voiceCallScreen.post(new Runnable() {
                @Override
                public void run() {
                    voiceCallScreen.invalidate();
                    voiceCallScreen.setVisibility(View.GONE);

                }
            });
        }

        set.addAnimation(anim);

        set.setDuration(300);
        voiceCallScreen.setAnimation(set);
        set.start();
    }

    @Override
    public void onVCall(String phoneNumber, String token) {
        toggleMapSearchFragment(phoneNumber, token);
    }

    @Override
    public void finish() {
        super.finish();
        VSTDataTransporter.get().removeLastSelectedUser();
    }
}
