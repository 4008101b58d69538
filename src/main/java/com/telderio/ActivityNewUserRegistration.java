/*
 * Shows a web view fragment that opens the base web URL with the title "Registration". The
 * fragment is added only on first creation; after recreation the fragment manager restores it.
 * Every finish resets StartupMgr's registration-clicked flag.
 */
package com.telderio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.telderio.json.JSONServiceURL;
import com.telderio.support.SupportActivity;
import com.telderio.ui.components.DWebViewHolder;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.managers.StartupMgr;

public class ActivityNewUserRegistration extends VSTFragmentActivity {

    private View mainView;
    private FrameLayout mFrameLayoutSupport;
    private DWebViewHolder mSupportWebviewFragment;
    private FragmentTransaction mFragmentTransaction;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        mainView = inflater.inflate(R.layout.support_layout, null);
        mFrameLayoutSupport = (FrameLayout)mainView.findViewById(R.id.support_fragment_frame);

        mSupportWebviewFragment = new DWebViewHolder();
        Bundle bundle = new Bundle();
        setContentView(mainView);

        bundle.putString(SupportActivity.WEB_URL, JSONServiceURL.BASE_URL_WEB);
        bundle.putString(SupportActivity.WEB_TITLE_NAME, "Registration");
        mSupportWebviewFragment.setArguments(bundle);

        if (savedInstanceState == null) {
            mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.add(mFrameLayoutSupport.getId(), mSupportWebviewFragment);
            // Put on the back stack, so the default back handling pops the fragment before the
            // activity is closed.
            mFragmentTransaction.addToBackStack(mSupportWebviewFragment.getClass().getSimpleName());
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the one from onBackPressed, so the flag is always
        // cleared when the screen closes.
        StartupMgr.get().setIsnewUserRegClicked(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishing right after the default back handling means one back press closes the screen,
        // even while the fragment is still on the back stack.
        finish();
    }
}
