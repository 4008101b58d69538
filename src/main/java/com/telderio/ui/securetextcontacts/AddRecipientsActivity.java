/*
 * Lets the user pick secure text recipients from a favorites list or a contacts list, with one of
 * the two shown at a time. ContactsTabController does the loading and searching, and hands results
 * back through the IContacts callbacks showContacts and showFavorites, which rebuild the list
 * adapters and status messages. Typing in the search box starts a delayed search. Choosing an
 * organization in ContactsTabOrganizationsActivity reloads both lists for that filter. Tapping a
 * row toggles that contact in the shared picked set held by VSTDataTransporter, and finish hands
 * the last picked contact back to the caller.
 */
package com.telderio.ui.securetextcontacts;

import android.content.Intent;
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

import com.telderio.CustomFragmentActivity;
import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.securetext.NewSecureTextMessageActivity;
import com.telderio.ui.common.NoNetworkConnection;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.contacts.ContactsTabController;
import com.telderio.ui.contacts.ContactsTabOrganizationsActivity;
import com.telderio.ui.contacts.IContacts;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.VSTActivityLauncher;
import com.telderio.util.ConnectionDetector;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureTextContacts;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class AddRecipientsActivity extends CustomFragmentActivity implements IContacts{
	private String myID;

	private LinearLayout llFavorites;
	private LinearLayout llContacts;

	private List<SearchResponseGeneral> contacts = new ArrayList<SearchResponseGeneral>();
    private List<SearchResponseGeneral> favorites = new ArrayList<SearchResponseGeneral>();
    
    private ListView listViewContacts;
	private ListView listViewFavorites;
	
	private View.OnClickListener backListener;
	private ImageView backBtn;
	
	private IAction handlerOrgClicked;
	/**
	 * Organization filter index sent to the controller with every search; 0 until the organization
	 * screen returns another value.
	 */
	private int selectedOrgFilter;
	
	/**
	 * Scroll positions stored by saveLVState and reapplied only when a show callback asks for it;
	 * organizationChanged clears them because they belong to the old list.
	 */
	private Parcelable lvStateContacts;
	private Parcelable lvStateFavorites;
	
	private EditText editSearch;
	
	private TextView tvContactsMsg;
	private TextView tvFavoritesMsg;
	
	private View.OnClickListener cancelSearchListener;
	
	private ImageView cancelSearch;
	private ImageView orgBtn;
	private View.OnClickListener orgScreenListener;
	private static final int CONTACT_REQUESTCODE = 2;
	
	/**
	 * Inner class that reads llFavorites and llContacts, so it must be built after those fields
	 * are assigned.
	 */
	private FavoritesContactsSwitcher favoritesContactsSwitcher;
	
	private NoNetworkConnection noNetworkConnection;
	
	public static final int ORG_REQ_CODE = 777;
	private ContactsTabController controller;
	private AddRecipientsAdapter adapterContacts;
	private AddRecipientsAdapter adapterFavorites;
	// Counts pending delayed searches so only the last text change starts a search
	private AtomicInteger searchCount = new AtomicInteger(0);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myID = new VSTPrefMgr().getDeviceUser(this).getId();
		ContactsTabController.setCanProcess(true);
		controller = new ContactsTabController(this,this);
		// Must run before the views are wired below, or backBtn, cancelSearch and orgBtn would get
		// null listeners.
		createHandlers();
		setContentView(R.layout.contacts_tab_layout);
		TextView hdrName = (TextView) findViewById(R.id.HeaderName);
		hdrName.setText("Add Recipients");
		llFavorites = (LinearLayout)findViewById(R.id.ll_favorites_holder);
		llContacts = (LinearLayout)findViewById(R.id.ll_contacts_holder);
		listViewFavorites = (ListView) findViewById(R.id.contacts_tab_favorities_lv);
		listViewContacts = (ListView) findViewById(R.id.contacts_tab_contacts_lv);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(backListener);
		
		editSearch = (EditText) findViewById(R.id.edt_Search);
		VSTHelper.get().disableSuggestionsForSamsungAndNougat(editSearch);
		favoritesContactsSwitcher = new FavoritesContactsSwitcher(findViewById(R.id.fav_contacts_switcher_holder));
		
		cancelSearch = (ImageView) findViewById(R.id.search_cross_icon);
		cancelSearch.setVisibility(View.GONE);
		cancelSearch.setOnClickListener(cancelSearchListener);
		orgBtn = (ImageView) findViewById(R.id.orgBtn);
		orgBtn.setOnClickListener(orgScreenListener);
		orgBtn.requestFocus();
		tvContactsMsg = (TextView) findViewById(R.id.contacts_msg_tv_id);
		tvFavoritesMsg = (TextView) findViewById(R.id.favorites_msg_tv_id);
		// Assigned here, before the scroll listener is attached, because that listener shows and
		// hides this view.
		llSearchContactExceedsLimit = (LinearLayout) findViewById(R.id.search_contacts_exceeds_limit_msg_holder);
		
		noNetworkConnection = new NoNetworkConnection(this,(RelativeLayout) AddRecipientsActivity.this.findViewById(R.id.offlineHeader), (TextView) AddRecipientsActivity.this.findViewById(R.id.txtoffline));
		
		editSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				final String txt = s.toString();
				// Example: typing "a" then "b" within a second raises the count to 2; the first
				// runnable lowers it to 1 and does nothing, and the second lowers it to 0 and
				// searches "ab".
				searchCount.incrementAndGet();
				// The Handler is created on the UI thread, so the delayed search and its view
				// updates run on the main thread.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (searchCount.decrementAndGet() == 0) {
							startSearchinContacts(txt);
            }
          }
        }, 1000);
      }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear icon only while the field holds text.
				if(s.length() > 0){
          cancelSearch.setVisibility(View.VISIBLE); 
        }
				else{
          cancelSearch.setVisibility(View.GONE); 
        }
			}
		});
		
		listViewFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,


					long id) {

				pickContac(adapterFavorites,view ,index);
			}
			
		});
		listViewContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

				pickContac(adapterContacts,view ,index);
			}
			
		});
		// Shows the search-limit banner once the last row comes into view, and hides it again once
		// the user scrolls back more than one screen from the end.
		listViewContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int preLast;
            private boolean isShown;
            
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				final int lastItem = firstVisibleItem + visibleItemCount;
				// preLast stops the banner logic from rerunning while the same end position is
				// reported on every scroll event.
				if(lastItem == totalItemCount && totalItemCount > 0){
					if(preLast!=lastItem){
						isShown=true;
						showHideSearchResultExceedsLimitMsg();
						preLast = lastItem;
					}
				}else if(isShown && lastItem < totalItemCount - visibleItemCount){
					isShown=false;
					hideSearchResultExceedsLimitMsg();
					preLast = 0;
				}
			}
		});
		// Initial load; the controller answers later through showFavorites.
		controller.startLoadingFavorites();
	}

  /**
   * Empties both lists so no old results stay on screen, sets the status messages for the current
   * connection, then asks the controller to search within the selected organization; results
   * arrive through showContacts and showFavorites.
   */
  private void startSearchinContacts(String p_query) {
    if (adapterContacts != null) {
      adapterContacts.removeAllContacts();
    }
    if (adapterFavorites != null) {
      adapterFavorites.removeAllContacts();
    }
    if(ConnectionDetector.isConnectingToInternet(AddRecipientsActivity.this)){
      searchInOnlineMode(p_query);
    }else{
      searchInOfflineMode(p_query);
    }
    controller.searchContacts(p_query, selectedOrgFilter);
  }
	private void searchInOnlineMode(String p_query) {
    // Empty text, for example after the clear icon is tapped, gets "Loading" wording instead of
    // "Searching".
    if (p_query.length() > 0) {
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
	 * Offline, only the favorites message is shown; the contacts message is hidden.
	 */
	private void searchInOfflineMode(String p_query) {
    tvContactsMsg.setVisibility(View.GONE);
    if (p_query.length() > 0) {
      tvFavoritesMsg.setText("Searching Favorites...");
    } else {
      tvFavoritesMsg.setText("Loading Favorites......");
    }
    tvFavoritesMsg.setVisibility(View.VISIBLE);
  }
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the receiver is only active while the
		// screen is in the foreground; the two calls must stay paired.
		noNetworkConnection.registerNetworkReceiver();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		noNetworkConnection.unregisterNetworkReceiver();
	}
	
	private void newSecureTextMessage(SecureTextContacts user,ImageView ivCheckMark){
		VSTDataTransporter.get().addRemovePickedSecureTextContacts(user,ivCheckMark);
	}
	
	/**
	 * Rows whose getMaxResultSearchContacts is 0 are picked: their fields are copied into a new
	 * SecureTextContacts and toggled in the picked set together with the row's check mark. A row
	 * with any other value is not picked; tapped in the favorites list, it switches the screen to
	 * contacts.
	 */
	private void pickContac(AddRecipientsAdapter adapter,View view ,int index){
		SearchResponseGeneral item = (SearchResponseGeneral) adapter.getItem(index);
		if( item != null) {
			if(item.getMaxResultSearchContacts() == 0){
				SecureTextContacts user = new SecureTextContacts();
				user.setId(item.getId());
				user.setType(item.getType());
				user.setName(item.getName());
				user.setFirstName(item.getFirstName());
				user.setLastName(item.getLastName());
				
				final ImageView ivCheckMark = (ImageView) view.findViewById(R.id.secure_text_contact_item_check_mark);
				// A row layout without the check mark view is ignored, so nothing is toggled.
				if(ivCheckMark != null){
					newSecureTextMessage(user,ivCheckMark);
				} 
			}else{
				if(isFavoritesSelected()){
					switchToView(false);
				}
			}
			
		}
	}
	
	private void createHandlers(){
		backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		
		handlerOrgClicked = new IAction() {
			@Override
			public void doAction(Object data) {
				// The organization name is passed empty, so organizationChanged always reloads the
				// full favorites rather than one organization's.
				if(data != null && data instanceof Integer){
					organizationChanged((Integer)data, "");
				}
			}
		};
		
		cancelSearchListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCancelSearchClicked();
			}
		};
		
		orgScreenListener =  new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    Intent intentOrgScreen = new Intent(AddRecipientsActivity.this, ContactsTabOrganizationsActivity.class);
			    // The current index goes to the organization screen; its choice comes back in
			    // onActivityResult under ORG_REQ_CODE.
			    intentOrgScreen.putExtra("CONTACTS_TAB_ORG_FILTER_INDEX",selectedOrgFilter);
			    VSTActivityLauncher.get().startActivityForResult(AddRecipientsActivity.this, intentOrgScreen, ORG_REQ_CODE);
			}
		};
	}
	
	private void onCancelSearchClicked(){
		if(editSearch.getText().length()>0){
			// Clearing the text goes through the TextWatcher, which hides the clear icon and, a
			// second later, runs an empty search that reloads the lists.
			editSearch.setText("");
		}
		editSearch.setCursorVisible(false);
	}
	
	/**
	 * With a search, an empty result reads "No contacts found". Without one, an empty list reads
	 * "No contacts for this account" only while online; offline the message is hidden.
	 */
	private void showHideContactsMsg(){
    if(isSearchFilterApplied()){
      if(contacts.size() == 0){
        tvContactsMsg.setVisibility(View.VISIBLE);
        tvContactsMsg.setText("No contacts found");
      }else{
        tvContactsMsg.setVisibility(View.GONE);
      }
    }else{
      if(contacts.size() == 0 && ConnectionDetector.isConnectingToInternet(AddRecipientsActivity.this)){
        tvContactsMsg.setVisibility(View.VISIBLE);
        tvContactsMsg.setText("No contacts for this account");
      }else{
        tvContactsMsg.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public synchronized void showContacts(final List<SearchResponseGeneral> p_contacts, final boolean p_restoreState, boolean p_isSearchResultExceededLimit) {
	  // The banner flag is only set while search text is present, so a full, unfiltered list never
	  // shows it.
	  setSearchResultExceededLimit(isSearchFilterApplied() && p_isSearchResultExceededLimit);
    this.contacts = p_contacts;
	  // A new adapter is built on each callback, and the list reference is replaced rather than
	  // copied.
	  adapterContacts = new AddRecipientsAdapter(this, controller, contacts, false);
	  listViewContacts.setAdapter(adapterContacts);
      // The saved scroll position is restored only if saveLVState stored one and the caller asks
      // for it.
      if (lvStateContacts != null && p_restoreState) {
        listViewContacts.onRestoreInstanceState(lvStateContacts);
      }
      showHideContactsMsg();
  }

  @Override
  public synchronized void showFavorites(final List<SearchResponseGeneral> p_favorites, final boolean p_restoreState) {
    this.favorites = p_favorites;
    adapterFavorites = new AddRecipientsAdapter(this, controller, favorites, true);
    listViewFavorites.setAdapter(adapterFavorites);
    if (lvStateFavorites != null && p_restoreState) {
      listViewFavorites.onRestoreInstanceState(lvStateFavorites);
    }
    showHideFavoritesMsg();
  }
  
	/**
	 * During a search, a single favorites row with a nonzero getMaxResultSearchContacts still
	 * counts as no favorites found. Without a search, the empty message appears only while
	 * favorites are on screen. The search-limit banner is always hidden here, since it belongs to
	 * the contacts list.
	 */
	private void showHideFavoritesMsg(){
    if(isSearchFilterApplied()){
      if(favorites.size() == 0){
        tvFavoritesMsg.setVisibility(View.VISIBLE);
        tvFavoritesMsg.setText("No favorites found");
      }else if(favorites.size() == 1){
        if(favorites.get(0).getMaxResultSearchContacts() == 0){
          tvFavoritesMsg.setVisibility(View.GONE);
        }else{
          tvFavoritesMsg.setVisibility(View.VISIBLE);
          tvFavoritesMsg.setText("No favorites found");
        }
      }else{
        tvFavoritesMsg.setVisibility(View.GONE);
      }
    }else{
      if(isFavoritesSelected()){
        if(favorites==null || favorites.size() == 0){
          tvFavoritesMsg.setVisibility(View.VISIBLE);
          tvFavoritesMsg.setText(R.string.screen_contact_tab_no_favorites);
        }else{
          tvFavoritesMsg.setVisibility(View.GONE);
        }
      }else{
        tvFavoritesMsg.setVisibility(View.GONE);
      }
    }
    hideSearchResultExceedsLimitMsg();
  }
  
  
  private synchronized void organizationChanged(int orgFilterInt, String selectedOrg){
    // Choosing the filter already in use does nothing, so no reload is done.
    if(selectedOrgFilter != orgFilterInt){
      lvStateContacts = null;
      lvStateFavorites = null;
      selectedOrgFilter = orgFilterInt;
      controller.setSelectedOrgFilter(selectedOrgFilter);
      
      controller.setSelectedOrgName(selectedOrg);
      // A search already typed is rerun under the new filter.
      if(isSearchFilterApplied()){
        controller.searchContacts(editSearch.getText().toString(), selectedOrgFilter);
      }
      // Example: index 0, or an empty name as sent by handlerOrgClicked, reloads all favorites; a
      // positive index with a name loads that organization's favorites.
      if(orgFilterInt > 0 && selectedOrg != null && !selectedOrg.isEmpty()){
        controller.sortAndGetFavoritesForOrganization(selectedOrg);
      }else{
        controller.startLoadingFavorites();
      }
      controller.loadContactsForOrganization();
    }
  }
	
  
  /**
   * Stores the scroll position of the visible list only.
   */
  public void saveLVState() {
    if (favoritesContactsSwitcher.isFavoritesSelected()) {
      lvStateFavorites = listViewFavorites.onSaveInstanceState();
    } else {
      lvStateContacts = listViewContacts.onSaveInstanceState();
    }
  }
  
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(requestCode == ORG_REQ_CODE){
      // A cancelled organization screen leaves the filter and lists unchanged.
      if(resultCode == RESULT_OK){
        organizationChanged(data.getExtras().getInt("CONTACTS_TAB_ORG_FILTER_INDEX"),data.getExtras().getString("CONTACTS_TAB_ORG_FILTER_NAME"));
      }
    }
  }
  
  @Override
  public boolean isSearchFilterApplied(){
    String strSearchTxt = editSearch.getText().toString().trim();
    if(strSearchTxt.length()>0){
      return true;
    }else{
      return false;
    }
  }
  
  @Override
  public boolean isFavoritesSelected(){
    return favoritesContactsSwitcher.isFavoritesSelected();
  }
  
  /**
   * Toggles which list is visible and keeps the header icons and status messages in step. isFav
   * starts true, but the construction does not set visibility, so the initial state comes from the
   * layout.
   */
  private class FavoritesContactsSwitcher{
    private ImageView ivFavSwitcher;
    private ImageView ivContactsSwitcher;
    private boolean isFav=true;
    
    private View.OnClickListener favListener;
    private View.OnClickListener conListener;
    
    public FavoritesContactsSwitcher(View v){
      createListeners();
      
      ivFavSwitcher = (ImageView) v.findViewById(R.id.ivFaforitiesSwitcher);
      ivFavSwitcher.setOnClickListener(favListener);
      
      ivContactsSwitcher = (ImageView) v.findViewById(R.id.ivContactsSwitcher);
      ivContactsSwitcher.setOnClickListener(conListener);
    }
    
    private void createListeners(){
      // The favorites icon is only visible while favorites are shown, so tapping it switches to
      // contacts; the contacts icon works the other way round.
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
    }
    
    public boolean isFavoritesSelected(){
      return isFav;
    }
    
    public void switchToFavorites(){
      isFav = true;
      ivFavSwitcher.setVisibility(View.VISIBLE);
      llFavorites.setVisibility(View.VISIBLE);
      ivContactsSwitcher.setVisibility(View.GONE);
      llContacts.setVisibility(View.GONE);
      showHideFavoritesMsg();
    }
    
    public void switchToContacts(){
      isFav = false;
      ivContactsSwitcher.setVisibility(View.VISIBLE);
      llContacts.setVisibility(View.VISIBLE);
      ivFavSwitcher.setVisibility(View.GONE);
      llFavorites.setVisibility(View.GONE);
      
      // Online without a search, the first contacts are requested from the controller. Until they
      // load, "Loading Contacts......" is shown in place of the empty-list message. Offline, the
      // message is simply hidden.
      if(ConnectionDetector.isConnectingToInternet(AddRecipientsActivity.this)){
        if(!controller.isContactsLoaded() && !isSearchFilterApplied()){
          tvContactsMsg.setText("Loading Contacts......");
          tvContactsMsg.setVisibility(View.VISIBLE);
        }else{
          showHideContactsMsg();
        }
        if(!isSearchFilterApplied()){
          controller.showFirstContacts();
        }
      }else{
        tvContactsMsg.setVisibility(View.GONE);
      }
    }
  }
  
  
  @Override
  public void switchToView(boolean isFavoritesSelected){
    if(isFavoritesSelected){
      favoritesContactsSwitcher.switchToFavorites();
    }else{
      favoritesContactsSwitcher.switchToContacts();
    }
  }
  
  @Override
  public void finish() {
	  // Every way of closing, the back button included, returns result code 2 to the caller. The
	  // last picked contact also goes back as STAFFID and NAME, which the dashboard's on-call
	  // entry (MainActivity.ONCALL_REQ_CODE) reads.
	  Intent result = new Intent(AddRecipientsActivity.this , NewSecureTextMessageActivity.class);
	  Vector<SecureTextContacts> picked = VSTDataTransporter.get().getPickedContacts();
	  // The check keeps lastElement from throwing when nothing was picked; the most recently added
	  // contact is the one returned.
	  if (!picked.isEmpty()) {
		  result.putExtra("STAFFID", picked.lastElement().getId()).putExtra("NAME", picked.lastElement().getName());
	  }
	  setResult(CONTACT_REQUESTCODE, result);
	  super.finish();
  }
  
  /**
   * Set by showContacts; the banner itself is only shown when the list is scrolled to its end.
   */
  private boolean isSearchResultExceededLimit;
  private LinearLayout llSearchContactExceedsLimit;
  private boolean isSearchResultExceededLimit() {
	  return isSearchResultExceededLimit;
  }
  private void setSearchResultExceededLimit(
	  boolean isSearchResultExceededLimit) {
	  this.isSearchResultExceededLimit = isSearchResultExceededLimit;
  }
  private void showHideSearchResultExceedsLimitMsg(){
	  if(isSearchResultExceededLimit()){
		  showSearchResultExceedsLimitMsg();
	  }else{
		  hideSearchResultExceedsLimitMsg();
	  }
  }
  private void showSearchResultExceedsLimitMsg(){
	  llSearchContactExceedsLimit.setVisibility(View.VISIBLE);
  }
  private void hideSearchResultExceedsLimitMsg(){
	  llSearchContactExceedsLimit.setVisibility(View.GONE);
  }
}
