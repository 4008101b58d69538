/*
 * Shows a yes/no screen about exempting the app from battery optimization, then hands off to
 * MainActivity. Both answers record that the screen was shown. A no goes straight to the main
 * screen. A yes waits one second, checks the exemption, and either proceeds or opens the system
 * exemption dialog, whose result returns through onActivityResult and also proceeds. Every path
 * ends in startMainActivity, which finishes this activity.
 */
package com.telderio.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.Window
import android.widget.TextView

import com.telderio.MainActivity
import com.telderio.R
import com.telderio.core.managers.VSTPrefMgr
import com.telderio.logs.VSTLogger
import com.telderio.ui.common.DLoadingData
import com.telderio.ui.components.VSTFragmentActivity
import com.telderio.ui.managers.StartupMgr
import com.telderio.ui.managers.VSTActivityLauncher
import com.telderio.util.Utils

/**
 * activity responsible to whitelist our application from battery optimization.
 */
class ActivityPermissions : VSTFragmentActivity() {

    /**
     * Assigned in initUI from the layout, which runs after setContentView has inflated it.
     */
    private lateinit var txtYes: TextView
    private lateinit var txtNo: TextView
    /**
     * Assigned in createHandlers, which must run before initUI attaches these listeners to the
     * text views.
     */
    private lateinit var btnYesClickListener: View.OnClickListener
    private lateinit var btnNoClickListener: View.OnClickListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.permission_layout)
        // The listeners must exist before initUI attaches them; swapping these two calls would
        // read uninitialized lateinit listeners and throw.
        createHandlers()
        initUI()
    }

    private fun initUI() {
        txtYes = findViewById<View>(R.id.screen_permissions_yes_tv) as TextView
        txtNo = findViewById<View>(R.id.screen_permissions_no_tv) as TextView
        txtYes.setOnClickListener(btnYesClickListener)
        txtNo.setOnClickListener(btnNoClickListener)
    }

    private fun createHandlers() {
        btnYesClickListener = View.OnClickListener {
            VSTLogger.i(TAG, "::createHandlers() whitelist permissions granted by the user.")
            // Yes and no both mark the screen as shown, so the preference changes whatever the
            // answer.
            updateWhitelistPreferences()
            checkIfAppIsWhitelisted()
        }

        btnNoClickListener = View.OnClickListener {
            VSTLogger.i(TAG, "::createHandlers() whitelist permissions denied by the user.")
            updateWhitelistPreferences()
            startMainActivity(false)
        }
    }

    private fun checkIfAppIsWhitelisted() {
        // The check runs one second later on the main looper, not at once. If the app is not
        // exempt, the system request opens; otherwise the main screen starts with the
        // ignore-battery flag true.
        Handler(Looper.getMainLooper()).postDelayed({ if (!Utils.isAppWhitelisted()) {
            VSTLogger.i(TAG, "::checkIfAppIsWhitelisted() Battery optimization is NOT ignored.")
            requestAppToWhitelist(this)
        } else {
            VSTLogger.i(TAG, "::checkIfAppIsWhitelisted() Battery optimization is ignored.")
            startMainActivity(true)
        }
        }, 1000)
    }

    private fun updateWhitelistPreferences() {
        VSTPrefMgr.setVSTAppWhitelistScreenShown(true)
    }

    //call for main activity
    private fun startMainActivity(request_ignore_battery_opt: Boolean) {
        // An absent staffId falls back to an empty string before the directory load.
        DLoadingData(this).loadDirectoryDetails(VSTPrefMgr.getUserDetailPreferences().getString("staffId", ""))
        val i = Intent(this, MainActivity::class.java)
        i.putExtra("CLIENT_SETTINGS", true)
        i.putExtra("LOAD_MSGS", true)
        StartupMgr.get().setMode(22)
        // True only when the exemption was already in place at the delayed check; the no button
        // and the dialog result both pass false.
        i.putExtra("IGNORE_BATTERY_OPTIMIZATION", request_ignore_battery_opt)
        VSTLogger.i(TAG, "::startMainActivity() launching home screen.")
        VSTActivityLauncher.get().startActivity(this, i)
        // Finishing removes this screen from the back stack once MainActivity is launched.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for this request, accepted or refused, leads to the main screen with
        // false.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            startMainActivity(false)
        }
    }


    /**
     * The empty body makes back do nothing, so leaving requires choosing yes or no.
     */
    override fun onBackPressed() {}

    companion object {
        private const val TAG = "ActivityPermissions"
        private const val PERMISSION_REQUEST_CODE = 3883

        /**
         * sends request to user.
         */
        @JvmStatic
        fun requestAppToWhitelist(context: Context) {
            VSTLogger.i(TAG, "::requestAppToWhitelist() Requesting VST to be ignored for battery optimization.");
            // The package URI targets this app's own package. The context must be an
            // ActivityPermissions, since the cast below fails for any other context. The result
            // arrives in onActivityResult under PERMISSION_REQUEST_CODE.
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + context.packageName))
            (context as ActivityPermissions).startActivityForResult(intent, PERMISSION_REQUEST_CODE)
        }
    }
}
