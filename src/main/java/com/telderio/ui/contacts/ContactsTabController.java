/*
 * Coordinates loading of favorites and paged contacts for the contacts screen, and hands the
 * results to the IContacts view on the UI thread. Loaders report back through three IAction
 * callbacks built in createHandlers: one for favorites, one for contact blocks and one for the
 * total count. Online, favorites come from the server and are cached in the AllContact table;
 * offline, they are read back from that table. A non-empty search text makes the contact and count
 * callbacks ignore loader results, and favorites are then filtered locally. Each load is gated by
 * the static canProcess flag, which all instances share.
 */
package com.telderio.ui.contacts;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.telderio.logs.VSTLogger;
import com.telderio.ui.common.DOrganizationGroupTask;
import com.telderio.ui.common.OrganizationsGroupsList;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.controllers.VSTAbstrController;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.UserPresenceHelper;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.ArrayList;
import java.util.List;

public class ContactsTabController extends VSTAbstrController {

	private static final String TAG = "ContactsTabController";
	private int contactsCount;
	/**
	 * Static, so one setCanProcess call enables or blocks loading for every controller instance.
	 */
	private static boolean canProcess;
	private IAction contactHandler;
	private IAction contactsCountHandler;
	private IAction handlerGetFavorites;
	private VSTFragmentActivity act;
	private IContacts iContacts;
	private GetContactsLoader contactsLoader;
	private GetFavoritesLoader getFavoritesLoader;
    /**
     * Accumulates contact blocks in arrival order; the adapter pages against this list.
     */
    private List<SearchResponseGeneral> contacts;
    private List<SearchResponseGeneral> favorites;
    /**
     * A non-empty value means a search is active, which makes the contact and count callbacks
     * discard results.
     */
    private String searchFilter;
    private String selectedOrgName;
    /**
     * A value above zero, together with a non-empty selectedOrgName, restricts shown favorites to
     * that organization.
     */
    private int selectedOrgFilter;

    public ContactsTabController(VSTFragmentActivity act, IContacts iContacts){
        super(act);
        Log.i(TAG, "::ContactsTabController()");
        this.act = act;
        this.iContacts = iContacts;
        contacts = new ArrayList<SearchResponseGeneral>();

        createHandlers();
        // The organization/group download starts only when none is already running and processing
        // is allowed.
        if (!DOrganizationGroupTask.isRunning() && canProcess && act!=null) {
            new DOrganizationGroupTask(act, false, null);
        }
    }

	@SuppressWarnings("unchecked")
	private void createHandlers() {
	    handlerGetFavorites = new IAction() {
			@Override
			public void doAction(Object obj) {
			    // Receives either a server result or the list read from the local table, so a
			    // local read here leads to no delete or save unless a connection is detected.
			    favorites = (List<SearchResponseGeneral>)obj;
                if (favorites!=null) {
                    VSTLogger.i(TAG, "::createHandlers():handlerGetFavorites favorites=" +
                            favorites.size());
                }
                
                // save to database
                if(favorites!=null && ConnectionDetector.isConnectingToInternet(act)) {
                    // Online with a result, the AllContact table is wiped and refilled with the fresh favorites.
                    // A failed delete is logged and saving still goes ahead. Offline, the table is
                    // left unchanged.
                    try {      
                        DBHelper dbHelper = DBHelper.getInstance();
                        dbHelper.dbDelete("DELETE FROM  AllContact", dbHelper.openDatabase(), true);
                    } catch (Exception e) {
                        VSTLogger.e(TAG, "::createHandlers()::favoritesHandler", e);
                    }
                    
                  //Save favorites to database
                    saveFavoritesToDB(favorites);
                }
                   
                UserPresenceHelper.get().setFavorites(favorites);
                // While searching, the loaded favorites are replaced by a filtered read of the
                // local table, so the list shown matches the search text.
                if(iContacts.isSearchFilterApplied() || 
                        (searchFilter!=null && searchFilter.length()>0)) {

                    favorites = searchLocalFavorites();
                    
                    int maxSearchContacts = SearchContactsLoader.getLastSearchContactsSize();
                    if(maxSearchContacts<100) {
                        SearchResponseGeneral contact = new SearchResponseGeneral();
                        maxSearchContacts -= favorites.size();
                        contact.setMaxResultSearchContacts(maxSearchContacts);
                    } else {
                        SearchResponseGeneral contact = new SearchResponseGeneral();
                        contact.setMaxResultSearchContacts(100);
                    }

                }
                // A non-empty list is either narrowed to the selected organization or shown as is.
                // An empty or null list only updates the view when the favorites tab is selected,
                // switching it away from favorites.
                if(favorites!=null && favorites.size()>0) {
                    if ((selectedOrgFilter > 0) && (selectedOrgName != null) && (!selectedOrgName.isEmpty())) {
                        sortAndGetFavoritesForOrganization(selectedOrgName);
                    } else {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iContacts.showFavorites(favorites, true);
                            }
                        });

                    }
                
                } else if (iContacts.isFavoritesSelected()) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iContacts.showFavorites(favorites, false);
                            iContacts.switchToView(false);
                            VSTLogger.i(TAG, "::createHandlers()::handlerGetFavorites()  No favorites found. Loading contacts...");
                            
                        }
                    });
			    }
			}
		};
        
	    contactHandler = new IAction() {
            @Override
            public void doAction(final Object obj) {
            	// Blocks arriving during a search are dropped so they do not mix with search
            	// results.
            	if(StringUtils.isNotEmpty(searchFilter)){
            		return;
            	}
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // A null result leaves the list unchanged, but the current list is still shown.
                if (obj!=null) {
                	Pair<ArrayList<SearchResponseGeneral>, Boolean> data = ((Pair<ArrayList<SearchResponseGeneral>, Boolean>) obj);
                    
                	if(contacts==null){
                		contacts = new ArrayList<SearchResponseGeneral>();
                	}
                	// Duplicates are filtered only when the list already holds more items than the
                	// incoming block and the pair's flag is true; otherwise the whole block is
                	// appended.
                	if(contacts.size()!=0 && contacts.size() > data.first.size()){
            			if (data.second) {
            			    ArrayList<SearchResponseGeneral> list = excludeDuplicated(data.first);
            			    contacts.addAll(list);
            			} else {
                			contacts.addAll(data.first);
            			}
                	} else {
            			contacts.addAll(data.first);            		
                	}

                    // The presence helper receives the same list object, so later appends reach it
                    // too.
                    UserPresenceHelper.get().setContacts(contacts);
                }

                        iContacts.showContacts(contacts, true, false);
                    }
                });
            }
        };
        
	    contactsCountHandler = new IAction() {
			@Override
			public void doAction(Object obj) {
			    // Counts arriving during a search are ignored, keeping the count of the full
			    // contact list.
			    if ((searchFilter!=null) && (searchFilter.length()>0)) return;
                contactsCount = (Integer)obj;
			}
		};
    }
    
	/**
	 * Returns the incoming items whose id is absent from the tail of the current list, as many
	 * entries as the block holds. For example, with 50 stored and a block of 20, each item is
	 * checked against indices 49 down to 30 only. If the list is smaller than the block, the
	 * result is empty.
	 */
	private ArrayList<SearchResponseGeneral> excludeDuplicated(ArrayList<SearchResponseGeneral> data) {
		ArrayList<SearchResponseGeneral> merge = new ArrayList<SearchResponseGeneral>();
		SearchResponseGeneral out;
		int size_data =  data.size();
		int size_search = contacts.size();
		if(size_search >=size_data){
			for(int i=0; i< size_data; i++){ 
				out = data.get(i);
				String out_id = out.getId();
				
				boolean is_add = true;
				for(int j= size_search -1 ; j >= size_search - size_data ; j--){
					String search_id = contacts.get(j).getId();
					if(search_id.equals(out_id)){ 
						is_add =false;
						break;
					}
				}
				if(is_add){
					merge.add(out);
				}
			}
		}
		return merge;
	}
	
	/**
	 * Online, favorites are fetched from the server; offline, they come from the local table. Both
	 * paths report through handlerGetFavorites and do nothing while canProcess is false.
	 */
	public void startLoadingFavorites() {
	    VSTLogger.i(TAG, "::startLoadingFavorites()");
	    if (act==null) return;
        
	    if (ConnectionDetector.isConnectingToInternet(act)) {
            if (canProcess) {
                getFavoritesLoader = new GetFavoritesLoader(handlerGetFavorites);
                getFavoritesLoader.startLoadingFavoritesFromServer();
            }
        } else {
            if (canProcess) {
                getLocalFavorites();
            }
        }

	}
	
	/**
	 * Feeds the cached favorites through the same handler as a server result, so filtering and
	 * display run the same way.
	 */
	private void getLocalFavorites(){
	    DBHelper db_h = DBHelper.getInstance();

	    List<SearchResponseGeneral> localFavorites = db_h.getAllContacts();

	    VSTLogger.i(TAG, "::getLcoalFavorites() size=" + localFavorites.size());
	    handlerGetFavorites.doAction(localFavorites);
	}
    	
	/**
	 * Online, a new GetContactsLoader is created unless a loader exists and contacts are already
	 * held. Offline, the list held in memory is shown as is.
	 */
	private void startLoadingContacts() {
	    VSTLogger.i(TAG, "::startLoadingContacts()");
	    if (act==null) return;

        if (ConnectionDetector.isConnectingToInternet(act)) {
            if ((contactsLoader!=null) && (contacts!=null) && (contacts.size()!=0)) {
                VSTLogger.i(TAG, "::startLoadingContacts() contacts are downloaded already but not shown.");
                return;
            }
            
            if (canProcess) {
                contactsLoader = new GetContactsLoader(act, contactHandler, contactsCountHandler, selectedOrgFilter);
            }
        } else {
            if (canProcess) {
                if(iContacts!=null){
                    iContacts.showContacts(contacts, true, false);
                    }
                }
        }

	}
    
	private void saveFavoritesToDB (List<SearchResponseGeneral> D_Favourites) {
	    DBHelper dbHelper = DBHelper.getInstance();
        dbHelper.addToContactTable (D_Favourites, null);
	}
	
	public int getContactsCount(){
		return contactsCount;
	}
	
	/**
	 * Forwards the adapter's row position to the current loader; before any loader exists the call
	 * does nothing.
	 */
	public void loadNextContactsBlock(int index){
        if(contactsLoader!=null){
            contactsLoader.loadNextContactsBlock(index);
        }
	}
	
	/**
	 * A non-empty text starts a search with SEARCH_TEXT, plus ORG_ID when orgId is positive,
	 * passing the current favorites. An empty or null text clears the search and reloads favorites
	 * and contacts.
	 */
	public void searchContacts(String txt, int orgId) {
	    searchFilter = txt;
	    VSTLogger.i(TAG, "::searchContacts() txt=" + txt + " orgId=" + orgId + " searchFilter=" + searchFilter);
	    if ((searchFilter!=null) && (searchFilter.length() > 0)) {
	    	Bundle bundle = new Bundle();
	    	bundle.putString("SEARCH_TEXT", txt);
	    	if (orgId > 0) {
	    		bundle.putString("ORG_ID", Integer.toString(orgId));
	    	}	        

	            new SearchContactsLoader(act, iContacts, this, bundle, favorites);
	        } else {
               startLoadingFavorites();
	            startLoadingContacts();
	    }
	}

	public void setSelectedOrgFilter(int orgId){
	    selectedOrgFilter = orgId;
	}
	
    public void setSelectedOrgName(String name){
        selectedOrgName = name;
    }
    
	/**
	 * Loads only when nothing is held, so returning to the tab reuses blocks already fetched.
	 */
	public void showFirstContacts() {
	    if ((contacts==null) || (contacts.size()==0)) {
	        startLoadingContacts();
	    }
	}
	
	public boolean isContactsLoaded() {
	    return ((contacts!=null) && (contacts.size() > 0));
	}

	/**
	 * Clearing first defeats the already-downloaded check in startLoadingContacts, so a new loader
	 * is created with the current organization filter.
	 */
	public void loadContactsForOrganization(){
	    if (contacts!=null) {
	        contacts.clear();
	    }
	    
	    startLoadingContacts();
	}
	
	/**
	 * Keeps favorites that list the given organization by name, plus the OrganizationalGroup entry
	 * with that name. A favorite is added once per matching organization entry, and the result is
	 * shown on the UI thread.
	 */
	public void sortAndGetFavoritesForOrganization(String FindOrganization){

	    ArrayList<SearchResponseGeneral> showFavorites = new ArrayList<SearchResponseGeneral>();
	    OrganizationsGroupsList tempOrganizationsGroupsList;
	    String tempOrganization;
	    if(favorites!=null){
	        for(SearchResponseGeneral Fav: favorites){
	            tempOrganizationsGroupsList = Fav.getOrganizations();

                if(tempOrganizationsGroupsList!=null){
                    for (int i = 0; i < tempOrganizationsGroupsList.getSize(); i++){
    	                    tempOrganization = tempOrganizationsGroupsList.getDataByIndex(i).getName();
    	                    if(tempOrganization.equals(FindOrganization))
    	                        showFavorites.add(Fav);
    	                }
    	            }
	            if ((FindOrganization.equals(Fav.getName())) && ("OrganizationalGroup".equals(Fav.getType()))){ // the organization group itself
	                showFavorites.add(Fav);
	               }
    	            }
	        }

	    final ArrayList<SearchResponseGeneral> displayFavorites = showFavorites;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iContacts.showFavorites(displayFavorites, true);
            }
        });
	}

    /**
     * Reads all cached favorites and filters them by the search text, matching case-insensitively
     * on name, first name or last name. Only entries flagged as favorite are kept.
     */
    public List<SearchResponseGeneral> searchLocalFavorites() {
        
        DBHelper db_h = DBHelper.getInstance();

        ArrayList<SearchResponseGeneral> values = new ArrayList<SearchResponseGeneral>();

        List<SearchResponseGeneral> localFavorites = db_h.getAllContacts();
        SearchResponseGeneral tempFav;
        String tempType;
        String tempName;
        String tempFname;
        String tempLname;

        
        // With no search text the full table is returned without the favorite check.
        if((searchFilter==null)||(searchFilter.isEmpty())){
            return localFavorites;
        }
        
        String filter = searchFilter.toLowerCase();
        for (int i = 0; i < localFavorites.size(); i++){
            tempFav = localFavorites.get(i);
            tempType = tempFav.getType();
            tempName = tempFav.getName();
            tempFname = tempFav.getFirstName();
            tempLname = tempFav.getLastName();
            tempFav.getOrganizationNamesWithComma();

            // Groups match anywhere in a name, while other entries must start with the filter. For
            // example, "an" matches the group "Planning" and the user "Anna", but not the user
            // "Joanna".
            if(tempType!=null && (tempType.equals("OrganizationalGroup") ||
               tempType.equals("ExternalGroup"))){

                if(((tempName!=null)&&(tempName.toLowerCase().contains(filter))) ||
                        ((tempFname!=null)&&(tempFname.toLowerCase().contains(filter))) ||
                         ((tempLname!=null)&&(tempLname.toLowerCase().contains(filter)))){
                    if(tempFav.isContactFavorite()){
                        values.add(tempFav);
                    }
                    }
                } else {

                    if(((tempName!=null)&&(tempName.toLowerCase().startsWith(filter))) ||
                        ((tempFname!=null)&&(tempFname.toLowerCase().startsWith(filter))) ||
                         ((tempLname!=null)&&(tempLname.toLowerCase().startsWith(filter)))){
                        if(tempFav.isContactFavorite()){
                            values.add(tempFav);
                        }
                    }
               }

        }
        return values;
	}

    /**
     * Marks the given contact as a favorite when its id matches one in the held favorites,
     * ignoring case. It never clears the flag.
     */
    public void checkIfContactIsFavorite(SearchResponseGeneral contact) {
        String contactId = contact.getId();

        if(favorites!=null){
        for(SearchResponseGeneral c: favorites){
            if(c.getId().equalsIgnoreCase(contactId)){
                contact.setIsContact("true");
            }
        }
        }
    }

    /**
     * Unlike checkIfContactIsFavorite, this id comparison is case-sensitive; with no favorites
     * loaded it returns false.
     */
    public boolean checkForFavorite(String id){
        if(favorites!=null){
            for(int i=0; i < favorites.size(); i++)  {
                if (favorites.get(i).getId().equals(id))
                    return true;
            }
    }
        return false;
    }

    /**
     * Turns every load on or off across all instances; the constructor reads it too when deciding
     * whether to start the organization/group task.
     */
    public static void setCanProcess(boolean value){
        canProcess = value;
    }
    
    public static boolean canProcess(){
        return canProcess;
    }

    @Override
    public void cleanUp() {
        
    }
}
