/*
 * Image view that can draw a coloured ring over its image to show a presence state. The ring
 * paints are static and shared by every instance. Each setter only chooses which paint to use and
 * then calls invalidate, and onDraw draws the ring only after setPresenceAndApply has turned
 * drawing on. The stored presence code and the chosen ring can differ, because
 * setPresenceDoNotApply replaces any code outside 1–4 with UNAVAILABLE.
 */
package com.telderio.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VSTPhotoPresenceBtn extends ImageView {

   public static final int AVAILABLE = 1;
   public static final int UNAVAILABLE = 2;
   public static final int BUSY = 3;
   public static final int GROUP = 4;
   public static final int TRANSPARENT = 5;

   private static Paint availRingPaint = createAvailRingPaint();
   private static Paint busyRingPaint = createBusyRingPaint();
   private static Paint offlineRingPaint = createOfflineRingPaint();
   private static Paint groupRingPaint = createGroupRingPaint();

   private Paint ringPaint;
   private int presence;
   /**
    * This starts false, so the offline paint chosen in init draws nothing until
    * setPresenceAndApply is called with a non-transparent code.
    */
   private boolean drawCircularImage;

   public VSTPhotoPresenceBtn(Context context, AttributeSet attrs, int defaultStyle) {
      super(context, attrs, defaultStyle);
      init();
   }

   public VSTPhotoPresenceBtn(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public VSTPhotoPresenceBtn(Context context) {
      super(context);
      init();
   }

   private void init() {
      if (!isInEditMode()) {
         setScaleType(ImageView.ScaleType.CENTER_CROP);
         setOffline();
      }
   }

   public int getPresence() {
      return presence;
   }

   public Paint getPresencePaint() {
      return ringPaint;
   }

   public void setPresenceDoNotApply(int presence) {
      // Codes outside AVAILABLE..GROUP are stored as UNAVAILABLE. For example, TRANSPARENT (5) and
      // 0 are both kept as 2.
      if (presence >= AVAILABLE && presence <= GROUP) {
         this.presence = presence;
      } else {
         this.presence = UNAVAILABLE;
      }
   }

   public void setPresenceAndApply(int presence) {
      setPresenceDoNotApply(presence);
      drawCircularImage = true;

      // The branch tests the argument and not the stored field. For example, a call with 5 stores
      // UNAVAILABLE but takes the TRANSPARENT branch, which keeps the previous ring paint and just
      // stops drawing it; 2 and any unknown code take the offline branch.
      if (presence == AVAILABLE) {
         setAvailable();

      } else if (presence == BUSY) {
         setBusy();
      } else if (presence == GROUP) {
         setGroup();
      } else if (presence == TRANSPARENT) {
         // Don't draw circular image
         drawCircularImage = false;
      } else {
         setOffline();
      }
   }

   public void setAvailable() {
      ringPaint = availRingPaint;
      invalidate();
   }

   public void setBusy() {
      ringPaint = busyRingPaint;
      invalidate();
   }

   public void setOffline() {
      ringPaint = offlineRingPaint;
      invalidate();
   }

   public void setGroup() {
      ringPaint = groupRingPaint;
      invalidate();
   }

   private static Paint createAvailRingPaint() {
      Paint paint = new Paint();
      paint.setColor(Color.rgb(50, 205, 50));
      // The ring's stroke width equals RoundedPhotoBuilder.DX, the same amount onDraw takes off
      // the radius, so the ring thickness and the inset stay linked.
      paint.setStrokeWidth(RoundedPhotoBuilder.DX);
      paint.setStyle(Paint.Style.STROKE);
      return paint;
   }

   private static Paint createBusyRingPaint() {
      Paint paint = new Paint();
      paint.setColor(Color.rgb(0xFF, 0x00, 0x00));
      paint.setStrokeWidth(RoundedPhotoBuilder.DX);
      paint.setStyle(Paint.Style.STROKE);
      return paint;
   }

   private static Paint createOfflineRingPaint() {
      Paint paint = new Paint();
      paint.setColor(Color.rgb(0x70, 0x70, 0x70));
      paint.setStrokeWidth(RoundedPhotoBuilder.DX);
      paint.setStyle(Paint.Style.STROKE);
      return paint;
   }

   private static Paint createGroupRingPaint() {
      Paint paint = new Paint();
      paint.setColor(Color.parseColor("#008997"));
      paint.setStrokeWidth(RoundedPhotoBuilder.DX);
      paint.setStyle(Paint.Style.STROKE);
      return paint;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Inset the radius by the ring width so the ring is not clipped
      // at the view bounds.
      int centerX = getWidth() / 2;
      int centerY = getHeight() / 2;
      // The radius comes from the width alone, so a circle fits exactly only when the view is
      // square. For example, width 100 with DX 4 gives center 50 and radius 46.
      int radius = centerX - RoundedPhotoBuilder.DX;

      if (drawCircularImage) {
         canvas.drawCircle(centerX, centerY, radius, ringPaint);
      }
   }

   @SuppressWarnings("unused")
   private void hideCircularImage() {
      drawCircularImage = false;
   }

   @SuppressWarnings("unused")
   private void showCircularImage() {
      drawCircularImage = true;
   }
}
