/*
 * Contacts tab screen that shows a favorites list and a contacts list, one at a time, behind a
 * two-icon toggle. Typing in the search box is debounced by one second before both lists are
 * cleared and the controller is asked to search within the selected organization filter. The
 * controller answers through the IContacts callbacks showContacts and showFavorites, which swap in
 * new adapters and set the empty or loading labels. The organization filter is picked in a
 * separate activity whose result feeds organizationChanged. A local "FAVORITES_CHANGED" broadcast
 * makes the screen reload favorites.
 */
package com.telderio.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telderio.MasterMenuScreenActivity;
import com.telderio.R;
import com.telderio.UserDetailActivity;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.common.NoNetworkConnection;
import com.telderio.ui.components.DashboardFooter;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.controllers.OverlayController;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.ui.managers.VSTActivityLauncher;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.Utils;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactsTabActivity extends MasterMenuScreenActivity implements IContacts {
    private static final String TAG = ContactsTabActivity.class.getSimpleName();
    public static final int ORG_REQ_CODE = 777;

    private LinearLayout llFavorites;
    private LinearLayout llContacts;
    private ContactsTabController controller;
    private ListView listViewFavorites;
    private ListView listViewContacts;
    private ContactsTabAdapter adapterContacts;
    private ContactsTabAdapter adapterFavorites;
    private FavoritesContactsSwitcher favoritesContactsSwitcher;
    private IAction handlerFooter;
    private EditText editSearch;
    private ImageView cancelSearch;
    private View.OnClickListener cancelSearchListener;
    /**
     * Saved scroll positions of the two lists. saveLVState fills them, showContacts and
     * showFavorites restore them only when asked, and organizationChanged clears both because they
     * point into the previous organization's lists.
     */
    private Parcelable lvStateContacts;
    private Parcelable lvStateFavorites;
    private NoNetworkConnection noNetworkConnection;
    private FavoritesReceiver favoritesReceiver;
    /**
     * Number of search-box edits whose one-second timer has not yet fired; the search runs only
     * when the last pending timer brings it back to zero.
     */
    private AtomicInteger searchCount = new AtomicInteger(0);

    private List<SearchResponseGeneral> contacts = new ArrayList<>();
    private List<SearchResponseGeneral> favorites = new ArrayList<>();
    /**
     * Organization filter id sent to the controller with every search and to the organization
     * picker as the current selection.
     */
    private int selectedOrgFilter;
    private View.OnClickListener orgScreenListener;
    private TextView tvContactsMsg;
    private TextView tvFavoritesMsg;
    private LinearLayout llSearchContactExceedsLimit;
    /**
     * Set by showContacts only when a search is active and the controller reports more results
     * than it returned; read when the contacts list is scrolled to its end.
     */
    private boolean isSearchResultExceededLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-enabled on every creation; the footer handler turns it off after a footer button has
        // been handled.
        ContactsTabController.setCanProcess(true);
        controller = new ContactsTabController(this, this);
        // Must run before the views are wired below, because the footer, the cross icon and the
        // organization button receive these listener fields; if it ran later they would get null.
        createHandlers();
        setContentView(R.layout.contacts_tab_layout);
        // create and add footer
        LinearLayout footerHolder = (LinearLayout) findViewById(R.id.home_dashboard_footer_holder_id);
        footer = new DashboardFooter(this, handlerFooter, DashboardFooter.FOOTER_BTN_CONTACTS);
        footerHolder.addView(footer);

        llFavorites = (LinearLayout) findViewById(R.id.ll_favorites_holder);
        llContacts = (LinearLayout) findViewById(R.id.ll_contacts_holder);

        listViewFavorites = (ListView) findViewById(R.id.contacts_tab_favorities_lv);
        listViewContacts = (ListView) findViewById(R.id.contacts_tab_contacts_lv);
        editSearch = (EditText) findViewById(R.id.edt_Search);

        VSTHelper.get().disableSuggestionsForSamsungAndNougat(editSearch);

        favoritesContactsSwitcher = new FavoritesContactsSwitcher(findViewById(R.id.fav_contacts_switcher_holder));

        findViewById(R.id.backBtn).setVisibility(View.GONE);
        cancelSearch = (ImageView) findViewById(R.id.search_cross_icon);
        cancelSearch.setVisibility(View.GONE);
        cancelSearch.setOnClickListener(cancelSearchListener);
        ImageView orgBtn = (ImageView) findViewById(R.id.orgBtn);
        orgBtn.setOnClickListener(orgScreenListener);
        orgBtn.requestFocus();

        tvContactsMsg = (TextView) findViewById(R.id.contacts_msg_tv_id);
        tvFavoritesMsg = (TextView) findViewById(R.id.favorites_msg_tv_id);

        llSearchContactExceedsLimit = (LinearLayout) findViewById(R.id.search_contacts_exceeds_limit_msg_holder);

        RelativeLayout internetHeader = (RelativeLayout) findViewById(R.id.offlineHeader);
        TextView txtOffline = (TextView) findViewById(R.id.txtoffline);
        noNetworkConnection = new NoNetworkConnection(this, internetHeader, txtOffline);

        // Each edit starts its own one-second timer. Typing "a" then "b" quickly raises the
        // counter to 2; the first timer drops it to 1 and does nothing, and the second drops it to
        // 0 and searches "ab". Clearing the box goes through here too, so an empty search reloads
        // the full lists.
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {
                final String txt = sequence.toString();
                searchCount.incrementAndGet();

                // check if user stops typing
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int count = searchCount.decrementAndGet();

                        // If the user isn't typing anymore, show
                        // result
                        if (count == 0) {
                            startSearchinContacts(txt);
                        }
                    }
                }, 1000);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The cross icon is shown only while the box holds any characters, whitespace
                // included.
                int length = editable.length();
                if (length > 0) {
                    cancelSearch.setVisibility(View.VISIBLE);
                } else {
                    cancelSearch.setVisibility(View.GONE);
                }
            }
        });

        listViewFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showContactDetails(position, adapterFavorites);
            }
        });

        listViewContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showContactDetails(position, adapterContacts);
            }
        });

        // Shows the exceeded-limit notice when the last row comes into view and hides it once the
        // user scrolls back by more than a screen.
        listViewContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int preLast;
            private boolean isShown;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                final int lastItem = firstVisibleItem + visibleItemCount;

                // With 20 rows, 8 visible and the first visible at 12, lastItem is 20, equal to
                // the total, so the notice is considered. preLast keeps repeated scroll events at
                // the same end position from firing again.
                if (lastItem == totalItemCount && totalItemCount > 0) {
                    if (preLast != lastItem) { //to avoid multiple calls for last item
                        // scrolled to end. show msg if required
                        isShown = true;
                        showHideSearchResultExceedsLimitMsg();
                        preLast = lastItem;

                    }
                } else if (isShown && lastItem < totalItemCount - visibleItemCount) {
                    // scrolled upwards. reset state
                    isShown = false;
                    hideSearchResultExceedsLimitMsg();
                    preLast = 0;
                }
            }
        });

        favoritesReceiver = new FavoritesReceiver();
        IntentFilter filter = new IntentFilter("FAVORITES_CHANGED");
        // From Android 13 a dynamically registered receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. It is unregistered in
        // onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(favoritesReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(favoritesReceiver, filter);
        }


        controller.startLoadingFavorites();
    }

    /**
     * Empties both visible lists at once, shows loading or searching labels that depend on
     * connectivity, then starts the controller search for the current organization filter. An
     * empty string means reload rather than search.
     */
    private void startSearchinContacts(String txt) {
        if (adapterContacts != null) {
            adapterContacts.removeAllContacts();
        }

        if (adapterFavorites != null) {
            adapterFavorites.removeAllContacts();
        }

        if (ConnectionDetector.isConnectingToInternet(this)) {
            searchInOnlineMode(txt);
        } else {
            searchInOfflineMode(txt);
        }
        controller.searchContacts(txt, selectedOrgFilter);
    }

    /**
     * Online, both labels are shown; the text picks "Searching" wording for a non-empty query and
     * "Loading" wording for an empty one.
     */
    private void searchInOnlineMode(String org) {
        VSTLogger.i(TAG, "::searchInOnlineMode() text=" + org);
        if (org.length() > 0) {
            tvContactsMsg.setText("Searching Contacts...");
            tvFavoritesMsg.setText("Searching Favorites...");
        } else {
            tvContactsMsg.setText("Loading Contacts......");
            tvFavoritesMsg.setText("Loading Favorites......");
        }
        tvContactsMsg.setVisibility(View.VISIBLE);
        tvFavoritesMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Offline, only the favorites label is shown and the contacts label is hidden.
     */
    private void searchInOfflineMode(String organization) {
        VSTLogger.i(TAG, "::searchInOfflineMode() text=" + organization);
        tvContactsMsg.setVisibility(View.GONE);

        if (organization.length() > 0) {
            tvFavoritesMsg.setText("Searching Favorites...");
        } else {
            tvFavoritesMsg.setText("Loading Favorites......");
        }
        tvFavoritesMsg.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(favoritesReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        noNetworkConnection.registerNetworkReceiver();
        // The contacts help overlay appears once; resetHelp is called right after so later resumes
        // skip it.
        if (StartupMgr.get().toShowHelpScreen(StartupMgr.CONTACTS_HELP)) {
            OverlayController.get().startOverlay(this, OverlayController.OVERLAY_SCREEN_CONTACTS);
            StartupMgr.get().resetHelp(StartupMgr.CONTACTS_HELP);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume so the network receiver is only active while
        // the screen is in front.
        noNetworkConnection.unregisterNetworkReceiver();
    }

    /**
     * @param adapter specifies adapter for selected tab
     */
    private void showContactDetails(int position, ContactsTabAdapter adapter) {

        // The profile is handed over through VSTDataTransporter instead of intent extras, and the
        // activity is started from the current top activity.
        Intent intent = new Intent(ContactsTabActivity.this, UserDetailActivity.class);

        SearchResponseGeneral userProfile = (SearchResponseGeneral) adapter.getItem(position);
        if (userProfile != null) {
            controller.checkIfContactIsFavorite(userProfile);
            // Only rows whose max-result count is zero open the detail screen. A row with a
            // non-zero count does not; from the favorites tab it switches to contacts, and on the
            // contacts tab nothing happens on tap.
            if (userProfile.getMaxResultSearchContacts() == 0) {
                VSTDataTransporter.get().setSelectedContactProfile(userProfile);
                VSTActivityMgr.get().getVSTTopActivity().startActivity(intent);
            } else {
                if (isFavoritesSelected()) {
                    switchToView(false);
                }
                // else see msgs of OnScrollListener
            }
        } else {
            Toast.makeText(ContactsTabActivity.this, "Unable to display contact details. Error in " +
                    "application", Toast.LENGTH_LONG).show();
        }


    }

    //============region HANDLERS=============================================//
    private void createHandlers() {
        // Any footer button first navigates via onFooterBtnSelected and then turns off controller
        // processing.
        handlerFooter = new IAction() {
            @Override
            public void doAction(Object param) {
                onFooterBtnSelected((int) param);
                ContactsTabController.setCanProcess(false);
            }
        };
        cancelSearchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelSearchClicked();
            }
        };
        orgScreenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactsTabActivity.this, ContactsTabOrganizationsActivity.class);
                // Sends the current filter so the picker can mark it; the result comes back in
                // onActivityResult under ORG_REQ_CODE.
                intent.putExtra("CONTACTS_TAB_ORG_FILTER_INDEX", selectedOrgFilter);
                VSTActivityLauncher.get().startActivityForResult(ContactsTabActivity.this, intent, ORG_REQ_CODE);
            }
        };
    }

    private void onCancelSearchClicked() {
        // Clearing the text fires the TextWatcher, which after the one-second delay runs an empty
        // search and reloads both lists.
        if (editSearch.getText().length() > 0)
            editSearch.setText("");
        editSearch.setCursorVisible(false);
    }

    /**
     * With a search active, the "no contacts" label shows only for an empty result. Without a
     * search, an empty list shows the account-level message only when online; offline the label is
     * hidden.
     */
    private void showHideContactsMsg() {
        if (isSearchFilterApplied()) {
            if (contacts.size() == 0) {
                tvContactsMsg.setVisibility(View.VISIBLE);
                tvContactsMsg.setText(R.string.screen_contact_tab_no_contacts);
                VSTLogger.i(TAG, "::showHideContactsMsg() search filter applied. No contacts found.");
            } else {
                tvContactsMsg.setVisibility(View.GONE);
            }
        } else if (contacts.size() == 0 && ConnectionDetector.isConnectingToInternet(this)) {
            tvContactsMsg.setVisibility(View.VISIBLE);
            tvContactsMsg.setText(R.string.screen_contact_tab_no_contacts_for_this_account);
            VSTLogger.i(TAG, "::showHideContactsMsg() No contacts found.");
        } else {
            tvContactsMsg.setVisibility(View.GONE);
        }
    }


    //============end region====================================================//

    /**
     * show contacts and corresponding message
     */
    @Override
    public synchronized void showContacts(final List<SearchResponseGeneral> searchedContacts, boolean content, boolean isSearchExceedsLimit) {
        VSTLogger.i(TAG, "::showContacts() scroll=" + content + " isSearchExceedsLimit=" + isSearchExceedsLimit);

        // The limit flag is kept only while a search is active, so an unfiltered load never shows
        // the exceeded-limit notice.
        setSearchResultExceededLimit(isSearchFilterApplied() && isSearchExceedsLimit);
        // Keeps the controller's list reference, which showHideContactsMsg then reads for its size
        // checks.
        this.contacts = searchedContacts;
        adapterContacts = new ContactsTabAdapter(ContactsTabActivity.this, controller, searchedContacts, false);
        listViewContacts.setAdapter(adapterContacts);
        // The saved scroll position is reapplied only when the caller passes true; otherwise the
        // new list starts at the top.
        if (lvStateContacts != null && content) { // restore the saved scroll position only if requested
            listViewContacts.onRestoreInstanceState(lvStateContacts);
        }

        showHideContactsMsg();
    }


    @Override
    public synchronized void showFavorites(final List<SearchResponseGeneral> favorites, boolean insideOrganization) {
        VSTLogger.i(TAG, "::showFavorites() scroll=" + insideOrganization);

        this.favorites = favorites;
        adapterFavorites = new ContactsTabAdapter(ContactsTabActivity.this, controller, favorites, true);

        // Setting the adapter is posted to the UI thread, so when called from another thread the
        // list may be updated after this method returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listViewFavorites.setAdapter(adapterFavorites);
            }
        });


        if (lvStateFavorites != null && insideOrganization) { // restore the saved scroll position only if requested
            listViewFavorites.onRestoreInstanceState(lvStateFavorites);
        }

        showHideFavoritesMsg();
    }

    /**
     * With a search, an empty result shows "no favorites". A single entry whose max-result count
     * is non-zero gets the same label, since that row is not a real favorite. Without a search the
     * label depends on the favorites tab being selected and the list being empty or null. The
     * limit notice is always hidden at the end.
     */
    private void showHideFavoritesMsg() {
        if (isSearchFilterApplied()) {
            if (this.favorites.size() == 0) {
                tvFavoritesMsg.setVisibility(View.VISIBLE);
                tvFavoritesMsg.setText(R.string.screen_contact_tab_no_favorites);
                VSTLogger.i(TAG, "::showHideFavoritesMsg() search filter applied. No favorites found.");
            } else if (this.favorites.size() == 1) {
                VSTLogger.i(TAG, "::showHideFavoritesMsg() search filter applied. Only one favorite.");

                if (this.favorites.get(0).getMaxResultSearchContacts() == 0) {
                    tvFavoritesMsg.setVisibility(View.GONE);
                } else {
                    tvFavoritesMsg.setVisibility(View.VISIBLE);
                    tvFavoritesMsg.setText(R.string.screen_contact_tab_no_favorites);
                }

            } else {
                tvFavoritesMsg.setVisibility(View.GONE);
            }
        } else if (isFavoritesSelected()) {
            if (this.favorites != null && this.favorites.size() != 0) {
                tvFavoritesMsg.setVisibility(View.GONE);
            } else {
                VSTLogger.i(TAG, "::showHideFavoritesMsg() No favorites found.");
                tvFavoritesMsg.setVisibility(View.VISIBLE);
                tvFavoritesMsg.setText(R.string.screen_contact_tab_no_favorites);
            }
        } else {
            tvFavoritesMsg.setVisibility(View.GONE);
        }

        hideSearchResultExceedsLimitMsg();
    }

    /**
     * Toggle between the two lists. Exactly one of the two icons is visible at a time, so tapping
     * the visible icon switches to the other view.
     */
    private class FavoritesContactsSwitcher {
        /**
         * Favorites start selected, matching the initial loading of favorites in onCreate.
         */
        private boolean isFav = true; //favorites selected by default
        private ImageView ivFavSwitcher;
        private ImageView ivContactsSwitcher;
        private View.OnClickListener favListener;
        private View.OnClickListener conListener;

        private FavoritesContactsSwitcher(View swithcerHolder) {
            createListeners();
            ivFavSwitcher = (ImageView) swithcerHolder.findViewById(R.id.ivFaforitiesSwitcher);
            ivFavSwitcher.setOnClickListener(favListener);

            ivContactsSwitcher = (ImageView) swithcerHolder.findViewById(R.id.ivContactsSwitcher);
            ivContactsSwitcher.setOnClickListener(conListener);

            VSTLogger.i(TAG, "::FavoritesContactsSwitcher()");

        }

        private void createListeners() {
            // The favorites icon is only visible while favorites are shown, so tapping it moves to
            // contacts; the contacts listener does the reverse.
            favListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToContacts();
                }
            };
            conListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToFavorites();
                }
            };
            VSTLogger.i(TAG, "::FavoritesContactsSwitcher::createListeners()");

        }

        private boolean isFavoritesSelected() {
            return isFav;
        }

        private void switchToFavorites() {
            VSTLogger.i(TAG, "::FavoritesContactsSwitcher::switchToFavorites()");
            isFav = true;
            ivFavSwitcher.setVisibility(View.VISIBLE);
            llFavorites.setVisibility(View.VISIBLE);

            ivContactsSwitcher.setVisibility(View.GONE);
            llContacts.setVisibility(View.GONE);

            showHideFavoritesMsg();
        }

        private void switchToContacts() {
            VSTLogger.i(TAG, "::FavoritesContactsSwitcher::switchToContacts()");
            isFav = false;

            ivContactsSwitcher.setVisibility(View.VISIBLE);
            llContacts.setVisibility(View.VISIBLE);

            ivFavSwitcher.setVisibility(View.GONE);
            llFavorites.setVisibility(View.GONE);

            // Online with no contacts loaded yet and no search, a loading label is shown;
            // otherwise the regular empty-state rules apply. Without a search the controller is
            // asked for the first contacts; with a search the current results stay. Offline the
            // contacts label is hidden.
            if (ConnectionDetector.isConnectingToInternet(ContactsTabActivity.this)) {
                if (!controller.isContactsLoaded() && !isSearchFilterApplied()) {
                    VSTLogger.i(TAG, "::FavoritesContactsSwitcher::switchToContacts()...1");

                    tvContactsMsg.setText("Loading Contacts......");
                    tvContactsMsg.setVisibility(View.VISIBLE);
                } else {
                    VSTLogger.i(TAG, "::FavoritesContactsSwitcher::switchToContacts()...2");

                    showHideContactsMsg();
                }

                if (!isSearchFilterApplied()) {
                    VSTLogger.i(TAG, "::FavoritesContactsSwitcher::switchToContacts()...3");
                    controller.showFirstContacts();
                }

            } else {
                VSTLogger.i(TAG, "::FavoritesContactsSwitcher::switchToContacts()...4");

                tvContactsMsg.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Does nothing when the same organization is chosen again. Otherwise it clears the saved
     * scroll states, passes the new filter to the controller, repeats any active search, and
     * reloads favorites and contacts.
     */
    private synchronized void organizationChanged(int orgId, String orgName) {
        VSTLogger.i(TAG, "::organizationChanged() orgId=" + orgId + " orgName=" + orgName);

        if (selectedOrgFilter != orgId) {
            lvStateContacts = null;
            lvStateFavorites = null;

            selectedOrgFilter = orgId;
            controller.setSelectedOrgFilter(orgId);
            controller.setSelectedOrgName(orgName);

            if (isSearchFilterApplied()) {
                VSTLogger.i(TAG, "::organizationChanged() searching contacts for orgId="
                        + orgId + " orgName=" + orgName + " text=" + editSearch.getText().toString());
                controller.searchContacts(editSearch.getText().toString(), selectedOrgFilter);
            }


            // A positive id with a non-empty name sorts favorites for that organization; any other
            // choice, such as id 0 or a missing name, loads favorites without an organization.
            if (orgId > 0 && orgName != null && !orgName.isEmpty()) {
                controller.sortAndGetFavoritesForOrganization(orgName);
            } else {
                controller.startLoadingFavorites();
            }

            controller.loadContactsForOrganization();
        }
    }

    /**
     * Saves the scroll position of whichever list is currently visible, leaving the other list's
     * saved state unchanged.
     */
    public void saveLVState() {
        if (favoritesContactsSwitcher.isFavoritesSelected())
            lvStateFavorites = listViewFavorites.onSaveInstanceState();
        else
            lvStateContacts = listViewContacts.onSaveInstanceState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the organization picker changes the filter; a cancelled
        // picker leaves it unchanged.
        if (requestCode == ORG_REQ_CODE) {
            if (resultCode == RESULT_OK) {
                organizationChanged(data.getExtras().getInt("CONTACTS_TAB_ORG_FILTER_INDEX"),
                        data.getExtras().getString("CONTACTS_TAB_ORG_FILTER_NAME"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed, which may finish the activity.
        Utils.saveTimeOnStop(this);
        super.onBackPressed();
    }

    @Override
    public boolean isSearchFilterApplied() {
        // Whitespace is trimmed, so a box holding only "  " counts as no search.
        return editSearch.getText().toString().trim().length() > 0;
    }

    @Override
    public boolean isFavoritesSelected() {
        return favoritesContactsSwitcher.isFavoritesSelected();
    }

    @Override
    public void switchToView(boolean isFav) {
        if (isFav) {
            favoritesContactsSwitcher.switchToFavorites();
        } else {
            favoritesContactsSwitcher.switchToContacts();
        }
    }

    /**
     * Reacts to favorite changes made elsewhere in the app. Without a search and with the
     * favorites tab selected, it updates the matching contact's favorite flag in the contacts
     * adapter. In every case it reloads favorites afterwards.
     */
    class FavoritesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VSTLogger.i(TAG, "::FavoritesReceiver::onReceive()");
            if (!isSearchFilterApplied() && isFavoritesSelected()) {
                String id = intent.getStringExtra("ID");
                boolean isFavorite = intent.getBooleanExtra("IS_Favorite", false);
                if (adapterContacts != null)
                    adapterContacts.updateContactForFavorite(id, isFavorite);
            }

            // Reload the favorites in order to check for changes
            controller.startLoadingFavorites();
        }
    }

    private boolean isSearchResultExceededLimit() {
        return isSearchResultExceededLimit;
    }

    private void setSearchResultExceededLimit(boolean searchResultExceededLimit) {
        isSearchResultExceededLimit = searchResultExceededLimit;
    }

    /**
     * Called when the contacts list reaches its end; shows the notice only if the last search
     * result exceeded the limit.
     */
    private void showHideSearchResultExceedsLimitMsg() {
        if (isSearchResultExceededLimit()) {
            showSearchResultExceedsLimitMsg();
        } else {
            hideSearchResultExceedsLimitMsg();
        }
    }

    private void showSearchResultExceedsLimitMsg() {
        llSearchContactExceedsLimit.setVisibility(View.VISIBLE);
    }

    private void hideSearchResultExceedsLimitMsg() {
        llSearchContactExceedsLimit.setVisibility(View.GONE);
    }
}
