/*
 * Shows a single-choice list of organization groups for filtering contacts and returns the choice
 * to the caller. The caller passes the current group id in the intent extra.
 * setOrganizationsInFilter loads the groups from the database, sorts them, builds the row list
 * with an "All Organizations" entry first, and maps that saved id to a row position. Tapping a row
 * only moves the checkmark by changing value and redrawing. The choice goes back on the same
 * intent, as group id and name, only when the close button calls finishActivity.
 */
package com.telderio.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.util.DBHelper;
import com.telderio.util.OrganizationComparator;
import com.telderio.wrapper.OrganizationalGroup;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class ContactsTabOrganizationsActivity extends VSTFragmentActivity {

    // UI Elements
    private TextView tvBackBtn;
    private ListView listView;

    // Other Variables
    private Vector<Pair<String, Integer>> items;
    private List<OrganizationalGroup> organizationGroups;
    /**
     * Holds the saved group id between init and setOrganizationsInFilter, then the list position
     * of the checked row; getView and finishActivity both read it as a position.
     */
    private int value;
    private OrgAdapter adapater;

    // Handlers and OnClickListeners.
    private View.OnClickListener closeListener;
    private AdapterView.OnItemClickListener itemClickListener;
    static class ViewHolder {
        public TextView name;
        public ImageView checkmark;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.orgs_activity_layout);

        createListeners();

        init(savedInstanceState);
    }

    private void createListeners() {
        closeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();
            }
        };

        itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the position is stored; redrawing makes getView show the checkmark on this
                // row and hide it on every other.
                value = position;

                adapater.notifyDataSetChanged();
            }
        };
    }

    private void init(Bundle savedInstanceState) {

        // Get Saved Organization Filter Index.
        value = getIntent().getExtras().getInt("CONTACTS_TAB_ORG_FILTER_INDEX");

        tvBackBtn = (TextView) this.findViewById(R.id.orgCloseBtn);
        tvBackBtn.setOnClickListener(closeListener);

        listView = (ListView) findViewById(R.id.lvContactsTabOrganizations);
        listView.setOnItemClickListener(itemClickListener);

        items = new Vector<Pair<String, Integer>>();

        setOrganizationsInFilter();
    }

    private void setOrganizationsInFilter() {
        organizationGroups = DBHelper.getInstance().getAllOrgGroups();
        Collections.sort(organizationGroups, new OrganizationComparator(this, organizationGroups));
        if (items == null)
            items = new Vector<Pair<String, Integer>>();
        items.add(0, new Pair<String, Integer>("All Organizations", 0));
        // Example: saved id 7 with sorted groups [id 12, id 7] gives value 2, since row 0 is the
        // All entry; if no group has the saved id, value stays 0 and All is checked.
        int savedId = value;
        value = 0;

        if (organizationGroups != null && organizationGroups.size() > 0) {
            for (int i = 0; i < organizationGroups.size(); i++) {
                OrganizationalGroup group = organizationGroups.get(i);
                // Group ids are stored as strings and must parse as integers; a non-numeric id
                // throws NumberFormatException here.
                int groupId = Integer.parseInt(group.getGroupId());
                if (groupId == savedId)
                    value = i + 1;
                items.add(i + 1, new Pair<String, Integer>(group.getGroupName(), groupId));
            }
        }

        // The adapter is set only after items and value are final, because getCount and getView
        // read both directly.
        adapater = new OrgAdapter();
        listView.setAdapter(adapater);
    }

    private void finishActivity() {
        Intent intent = getIntent();
        // Returns the group id and display name of the checked row; choosing All gives id 0.
        intent.putExtra("CONTACTS_TAB_ORG_FILTER_INDEX", items.get(value).second);
        intent.putExtra("CONTACTS_TAB_ORG_FILTER_NAME", items.get(value).first);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    class OrgAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ViewHolder holder;

        public OrgAdapter() {
            holder = null;
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            // Child views are looked up only for a new row; a recycled row carries its ViewHolder
            // as its tag, which avoids repeating findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.organzation_item, null);
                holder.name = (TextView) vi.findViewById(R.id.org_item_name);
                holder.checkmark = (ImageView) vi.findViewById(R.id.org_item_mark);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            if (value == position)
                holder.checkmark.setVisibility(View.VISIBLE);
            else
                holder.checkmark.setVisibility(View.GONE);

            holder.name.setText(items.get(position).first);

            return vi;
        }
    }

}
