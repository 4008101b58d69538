/*
 * Redraws each loaded bitmap into a square of side mySize, following the ImageView's scale type,
 * then clips it to a rounded shape and sets it on the view. display calls roundCorners, which
 * works out the source rect, destination rect and output size, and that calls
 * getRoundedCornerBitmap to draw. For a VSTPhotoPresenceBtn, the output grows by RING_WIDTH and a
 * presence circle is drawn around the image. If memory runs out, the original bitmap is shown
 * unchanged.
 */
package com.telderio.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.telderio.ui.managers.RM;
import com.telderio.ui.managers.VSTActivityMgr;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

/**
 * Simple implementation of {@link BitmapDisplayer} which adds round corners to
 * displayed bitmap
 */
public class RoundedDisplayer implements BitmapDisplayer {
	private final int roundPixels;
	/**
	 * Target side in pixels. A value of 0 means each call falls back to 50dp, converted at draw
	 * time.
	 */
	private int imageSize;

	/**
	 * @param roundPixels
	 *            Rounded corner radius (in pixels)
	 */
	public RoundedDisplayer(int roundPixels) {
		this.roundPixels = roundPixels;
		this.imageSize = 0;
	}

	public RoundedDisplayer(final int imageSize_Dp, int roundPixels) {
		this.roundPixels = roundPixels;
		// A top activity must be available here, because it is needed for the dp-to-pixel
		// conversion.
		RM sm = RM.get(VSTActivityMgr.get()
				.getVSTTopActivity());
		// the converted size is stored in pixels
		this.imageSize = sm.dipToPixels(imageSize_Dp);
	}

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView) {
		Bitmap roundedBitmap = roundCorners(bitmap, imageView, roundPixels);
		imageView.setImageBitmap(roundedBitmap);
		return roundedBitmap;
	}

	public Bitmap roundCorners(Bitmap bitmap, ImageView imageView,
			int roundPixels) {
		Rect srcRect = null;
		Rect dstRect = null;
		int inWidth = bitmap.getWidth();
		int inHeight = bitmap.getHeight();
		int outWidth = 0;
		int outHeight = 0;
		int imgViewWidth = imageView.getWidth();
		int imgViewHeight = imageView.getHeight();
		int mySize = this.imageSize > 0 ? this.imageSize : RM.get(
				VSTActivityMgr.get().getVSTTopActivity()).dipToPixels(50);
		switch (imageView.getScaleType()) {
		case CENTER_CROP: {
			int tgtWidth, tgtHeight, dx = 0, dy = 0;
			// mySize/mySize is 1, so this tests whether the image is taller than it is wide. For
			// 200x300, 1 > 0.667, which gives a centred band about 200 high with dy = 50.
			if (mySize / (float) mySize > inWidth / (float) inHeight) {
				tgtHeight = (int) (mySize * (inWidth / (float) mySize));
				dy = (inHeight - tgtHeight) / 2;
				dx = 0;
				tgtWidth = inWidth;
			} else {
				tgtWidth = (int) (mySize * (inHeight / (float) mySize));
				dx = (inWidth - tgtWidth) / 2;
				dy = 0;
				tgtHeight = inHeight;
			}

			// The side is mySize unless both image sides are smaller; then it is the larger side.
			// With mySize 120, a 200x300 image gives 120 and a 40x60 image gives 60.
			int mxSize = Math.min(mySize, inWidth);
			mxSize = Math.max(mxSize, Math.min(mySize, inHeight));
			outWidth = mxSize;
			outHeight = mxSize;
			srcRect = new Rect(dx, dy, dx + tgtWidth, dy + tgtHeight);
			dstRect = new Rect(0, 0, outWidth, outHeight);
			break;
		}

		// The whole bitmap is stretched to the square, ignoring its aspect ratio.
		case FIT_XY: {
			outWidth = mySize;
			outHeight = mySize;
			srcRect = new Rect(0, 0, inWidth, inHeight);
			dstRect = new Rect(0, 0, outWidth, outHeight);
			break;
		}

		case CENTER_INSIDE: {
			int tgtWidth, tgtHeight, dx, dy;
			// The longer side becomes min(mySize, side) and the other side scales with it, then
			// the result is centred. For 200x300 with mySize 120, the target is 80x120 with dx =
			// 20 and dy = 0.
			if (mySize / (float) mySize > inWidth / (float) inHeight) {
				tgtHeight = Math.min(mySize, inHeight);
				float scaleFactor = inHeight / (float) tgtHeight;
				tgtWidth = (int) (inWidth / scaleFactor);
			} else {
				tgtWidth = Math.min(mySize, inWidth);
				float scaleFactor = inWidth / (float) tgtWidth;
				tgtHeight = (int) (inHeight / scaleFactor);
			}
			dx = (mySize - tgtWidth) / 2;
			dy = (mySize - tgtHeight) / 2;
			outWidth = mySize;
			outHeight = mySize;
			srcRect = new Rect(0, 0, inWidth, inHeight);
			dstRect = new Rect(dx, dy, dx + tgtWidth, dy + tgtHeight);
			break;
		}

		// No scaling is done: a centred crop of at most mySize per side is taken, so the output
		// can be non-square.
		case CENTER:
		case MATRIX: {
			outWidth = Math.min(mySize, inWidth);
			outHeight = Math.min(mySize, inHeight);
			int dx = (inWidth - outWidth) / 2;
			int dy = (inHeight - outHeight) / 2;
			srcRect = new Rect(dx, dy, dx + outWidth, dy + outHeight);
			dstRect = new Rect(0, 0, outWidth, outHeight);
			break;
		}

		// The longer side is scaled to exactly mySize, which can upscale. The output takes the
		// scaled size, for example 200x300 becomes 80x120.
		default: {
			int tgtWidth, tgtHeight;
			if (mySize / (float) mySize > inWidth / (float) inHeight) {
				tgtHeight = mySize;
				float scaleFactor = inHeight / (float) mySize;
				tgtWidth = (int) (inWidth / scaleFactor);
			} else {
				tgtWidth = mySize;
				float scaleFactor = inWidth / (float) mySize;
				tgtHeight = (int) (inHeight / scaleFactor);
			}
			outWidth = tgtWidth;
			outHeight = tgtHeight;
			srcRect = new Rect(0, 0, inWidth, inHeight);
			dstRect = new Rect(0, 0, outWidth, outHeight);
		}
		}

		Bitmap bitmapWithRoundedCornefrs;
		try {
			bitmapWithRoundedCornefrs = getRoundedCornerBitmap(bitmap,
					roundPixels, srcRect, dstRect, outWidth, outHeight,
					imageView);
		} catch (OutOfMemoryError error) {
			// On failure the unrounded input bitmap is returned and then displayed.
			L.e(error, "Can't create bitmap with rounded corners. Not enough memory.");
			bitmapWithRoundedCornefrs = bitmap;
		}

		return bitmapWithRoundedCornefrs;
	}

	private Bitmap getRoundedCornerBitmap(Bitmap bitmap, final int pixels,
			Rect srcRect, Rect dstRect, int outWidth, int outHeight,
			ImageView v) {
		boolean ringIt = v instanceof VSTPhotoPresenceBtn;
		if (ringIt) {
			// The canvas grows by the ring width, and the image is inset by DX on each side so
			// that it keeps its size and stays centred inside the ring.
			outHeight = RoundedPhotoBuilder.RING_WIDTH + outHeight;
			outWidth = RoundedPhotoBuilder.RING_WIDTH + outWidth;
			dstRect.left = RoundedPhotoBuilder.DX;
			dstRect.right = outWidth - RoundedPhotoBuilder.DX;
			dstRect.top = RoundedPhotoBuilder.DX;
			dstRect.bottom = outHeight - RoundedPhotoBuilder.DX;
		}
		// The radii are half the destination width and height, so the rounded rect becomes an
		// ellipse, or a circle when the rect is square.
		int prx = (dstRect.right - dstRect.left) / 2;
		int pry = (dstRect.bottom - dstRect.top) / 2;
		Bitmap output = Bitmap.createBitmap(outWidth, outHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff000000;
		final Paint paint = new Paint();
		final RectF rectF = new RectF(dstRect);

		paint.setAntiAlias(true);
		// The canvas is cleared to transparent, so the corners outside the shape stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, prx, pry, paint);

		// SRC_IN keeps bitmap pixels only where the opaque mask shape was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, srcRect, rectF, paint);

		if (ringIt) {
			// The circle is centred on the output and its radius is half the width minus DX, so it
			// lies on the ring band.
			canvas.drawCircle(outWidth / 2, outHeight / 2, (outWidth / 2)
					- RoundedPhotoBuilder.DX,
					((VSTPhotoPresenceBtn) v).getPresencePaint());
		}
		return output;
	}
}
