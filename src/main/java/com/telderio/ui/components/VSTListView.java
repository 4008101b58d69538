/*
 * List view whose adapter hands every row request to a VSTUIBuilder made from the factory id and
 * data passed to the constructor. Row count, items, ids and row views all come from that builder.
 */
package com.telderio.ui.components;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telderio.ui.ui_factories.EUIFactoriesIDs;
import com.telderio.ui.ui_factories.VSTUIBuilder;

public class VSTListView extends ListView {
   private Activity activity;
   private VSTUIBuilder builder;
   private UIAdapter adapter;

   public VSTListView(Activity context, EUIFactoriesIDs factoriesId, Object data) {
      super(context);
      this.activity = context;
      builder = new VSTUIBuilder(context, factoriesId, data);
      adapter = new UIAdapter();
      setAdapter(adapter);
   }

   private class UIAdapter extends BaseAdapter {

      public int getCount() {
         return builder.getCount();
      }

      public Object getItem(int position) {
         return builder.getItem(position);
      }

      public long getItemId(int position) {
         return builder.getItemId(position);
      }

      public View getView(int position, View convertView, ViewGroup parent) {
         View v = null;
         try {
            // When the builder throws for a row, an empty View is returned in its place, so one
            // bad row shows as a blank entry instead of stopping the list from rendering.
            v = builder.getView(position, convertView);
         } catch (Exception e) {
            v = new View(activity);
         }
         return v;
      }
   }
}
