/*
 * Two-image toggle that shows either an on or an off image as its only child. Tapping the shown
 * image flips the stored state, swaps the image and passes the new state to an optional IAction
 * handler. It starts in the off state.
 */
package com.telderio.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telderio.R;
import com.telderio.ui.interfaces.IAction;

public class VSTSwitcher extends RelativeLayout implements View.OnClickListener {
   private ImageView switchOff;
   private ImageView switchOn;
   private IAction handler;
   private boolean isOn;

   public VSTSwitcher(Context context) {
      super(context);
      init(context);
   }

   public VSTSwitcher(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   public VSTSwitcher(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context);
   }

   private void init(Context context) {
      switchOff = new ImageView(context);
      switchOn = new ImageView(context);
      switchOn.setBackgroundResource(R.drawable.new_switch_on);
      switchOff.setBackgroundResource(R.drawable.new_switch_off);
      switchOff.setOnClickListener(this);
      switchOn.setOnClickListener(this);
      addView(switchOff);
      isOn = false;
   }

   public void switchOnOff(boolean on) {
      // Only one image is attached at a time, and switchOnOff changes only the displayed image;
      // the isOn field changes only in onClick.
      this.removeAllViews();
      if (on)
         this.addView(switchOn);
      else
         this.addView(switchOff);
   }

   public void setHandler(IAction handler) {
      this.handler = handler;
   }

   public void onClick(View v) {
      // Tapping the off image means the user is turning the switch on, so the new state is true; a
      // tap on the on image gives false.
      if (v == switchOff) {
         isOn = true;
      } else {
         isOn = false;
      }
      switchOnOff(isOn);
      // The handler receives the new state after the image has been swapped; without a handler the
      // switch just toggles.
      if (handler != null)
         handler.doAction(isOn);
   }

   public boolean isOn() {
      return isOn;
   }
}
