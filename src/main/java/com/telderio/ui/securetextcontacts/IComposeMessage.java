/*
 * Callback through which search loaders deliver parsed results and adapters call saveLVState.
 */
package com.telderio.ui.securetextcontacts;

import com.telderio.wrapper.SearchResponseGeneral;

import java.util.List;

public interface IComposeMessage {
	public void proccessData(List<SearchResponseGeneral> data);
	public void saveLVState();

}
