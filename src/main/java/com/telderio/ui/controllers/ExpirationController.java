/*
 * Keeps the default network expiration in seconds, derives it from organization rules, stores it
 * in the RULES shared preferences, and formats durations as text. setExpirationRules stores the
 * smallest defaultNetworkExpiration value found among parent organizations.
 * getDefaultExpirationSeconds reads that value back and falls back to the in-memory one. A single
 * instance is created on the first get() call and then returned to every caller.
 */
package com.telderio.ui.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.telderio.logs.VSTLogger;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;
import com.telderio.wrapper.OrganizationRule;
import com.telderio.wrapper.OrganizationalGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpirationController {
    private static final String TAG = ExpirationController.class.getSimpleName();
    private static ExpirationController instance;
    /**
     * 604800 seconds is 7 days. It is used until rules supply a value, and as the fallback when
     * the stored preference is missing or unreadable.
     */
    private long defaultExpiration = 604800;//in Seconds
    private SharedPreferences pref;
    private SharedPreferences.Editor prefEditor;

    private ExpirationController(){
        pref = UtilityClass.getAppContext().getSharedPreferences("RULES", Context.MODE_PRIVATE);
    }

    public static ExpirationController get() {
        if(instance == null){
            instance = new ExpirationController();
        }
        return instance;
    }

    /**
     * Example: parent rules of 86400 and 3600 store 3600. Only groups that
     * Utils.isParentOrganization accepts count, and rule values that fail to parse are logged and
     * skipped. With no usable rule, the current value is stored again unchanged. The list itself
     * must not be null.
     */
    public void setExpirationRules(List<OrganizationalGroup> organizationRules) {
        List<Long> expirationList = new ArrayList<Long>();

        for(OrganizationalGroup group: organizationRules){
            if(Utils.isParentOrganization(group)){
                List<OrganizationRule> rules = group.getOrg_rules();
                if(rules!=null && rules.size()>0){
                    for(OrganizationRule rule: rules){
                        if(rule!=null && rule.getRuleType().equalsIgnoreCase("defaultNetworkExpiration")){
                            try {
                                expirationList.add(Long.parseLong(rule.getRuleValue()));
                            } catch (NumberFormatException e) {
                                VSTLogger.e(TAG, "::setExpirationRules() ", e);
                            }
                        }
                    }
                }
            }
        }
        if(expirationList.size() > 0) {
            defaultExpiration = Collections.min(expirationList);
        }
        VSTLogger.d(TAG,"::setExpirationRules() default expiration time=" + defaultExpiration + " milliseconds");
        prefEditor = pref.edit();
        prefEditor.putString("defaultNetworkExpiration", "" + defaultExpiration);
        prefEditor.apply();
    }

    /**
     * Reads the persisted string; a parse failure returns the in-memory value instead.
     */
    public long getDefaultExpirationSeconds() {
        long value = defaultExpiration;
        final String expiryValue;
        try{
            expiryValue = pref.getString("defaultNetworkExpiration", defaultExpiration + "");
            value = Long.parseLong(expiryValue);
        }catch(NumberFormatException e){
            VSTLogger.e(TAG, "::getDefaultExpirationValue()", e);
        }
        return value;
    }

    public String getDefaultExpirationValue() {
        return getExpirationValue(getDefaultExpirationSeconds());
    }

    /**
     * Each unit is truncated by integer division. 1209600 (14 days) gives "2 Weeks", 604800 (7
     * days) gives "7 Days" because a single week is skipped, 86400 (1 day) gives "24 Hours", and
     * anything under 60 seconds gives "1 Week".
     */
    public String getExpirationValue(long seconds) {
        String expirationText;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        long weeks = days / 7;
        // the largest unit that applies wins; 30 days stay in days
        if (weeks != 0 && weeks != 1 && days != 30) {
            expirationText = "" + weeks + " Weeks";
        } else if (days != 0 && days != 1) {
            expirationText = "" + days + " Days";
        } else if (hours != 0) {
            expirationText = "" + hours + (hours > 1 ? " Hours" : " Hour");
        } else if (minutes != 0) {
            expirationText = "" + minutes + (minutes > 1 ? " Minutes" : " Minute");
        } else expirationText = "1 Week";

        return expirationText;
    }
}
