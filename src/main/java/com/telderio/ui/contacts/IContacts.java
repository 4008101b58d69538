/*
 * Callbacks a contacts tab implements so loaders can push results into it; SearchContactsLoader
 * calls showContacts with search results and showFavorites with locally matched favorites.
 */
package com.telderio.ui.contacts;

import com.telderio.wrapper.SearchResponseGeneral;

import java.util.List;

public interface IContacts {

    public void showContacts(List<SearchResponseGeneral> contacts, boolean clear, boolean splitPane);

    public void switchToView(boolean clear);

    public void showFavorites(List<SearchResponseGeneral> favorites, boolean clear);

    public boolean isSearchFilterApplied();

    public boolean isFavoritesSelected();

}
