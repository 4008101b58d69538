/*
 * Backs a checked list of languages, one languge_item row per Languages entry, with each row's
 * label and check mark read from that entry. The check state lives in the Languages objects, so a
 * recycled row shows the correct item's state once getView rebinds it.
 */
package com.telderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.telderio.R;
import com.telderio.util.UtilityClass;
import com.telderio.wrapper.Languages;

import java.util.List;

public class LanguagesAdapter extends BaseAdapter {
	/**
	 * Static, so all instances share one inflater and each construction replaces it. It is
	 * obtained from the context field, which comes from UtilityClass.getAppContext() rather than
	 * from the constructor's context argument.
	 */
	private static LayoutInflater inflater = null;
	private List<Languages> languageList;
	private Context context = UtilityClass.getAppContext();

	public LanguagesAdapter(final Context context, final List<Languages> lanList) {
		super();
		this.languageList = lanList;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of throwing.
		return languageList != null ? languageList.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return languageList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		ViewHolder viewHolder = null;
		View view = convertView;
		if (view == null) {
			/* displays the checked list for languages */
			view = inflater.inflate(R.layout.languge_item, null);
			viewHolder = new ViewHolder();
			viewHolder.chkLanguage = (CheckedTextView) view
					.findViewById(R.id.selected);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		Languages language = languageList.get(position);
		viewHolder.chkLanguage.setText(language.getLanguageName());
		// Set on every bind, because a recycled row otherwise keeps the previous item's check
		// mark.
		viewHolder.chkLanguage.setChecked(language.getLanguageCheck());
		return view;
	}

	private class ViewHolder {

		private CheckedTextView chkLanguage;
	}

}
