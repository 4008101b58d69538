/*
 * Static helpers that load avatar images into ImageViews through the shared ImageLoader, clipped
 * by RoundedDisplayer. The class initializer turns the ring width into pixels using the current
 * top activity. Both loadPhoto overloads fill in a default stub image and default options, fetch
 * the loader singleton on first use, and hand off to startLoading.
 */
package com.telderio.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.widget.ImageView;

import com.telderio.R;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.managers.RM;
import com.telderio.ui.managers.VSTActivityMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RoundedPhotoBuilder {

	public static final int RING_WIDTH;
	public static final int DX;
	public static final int CIRCULAR_IMG_BTN_borderWidth_DP = 3;
	public static final int COLOR_PRESENCE_Unknown = 0xFF888888;
	public static final int ROUND_CORNERS_IN_PX = 90;
	public static final int defaultImage = R.drawable.missing_profile;
	public static final int FONT_SIZE_DP_CONTACT_LIST_SINGLE_USER_TEXT_ICON = 18;

	static {
		// This runs on first use of the class, including reads of RING_WIDTH from
		// RoundedDisplayer, so a top activity must exist by then. Compile-time constants such as
		// ROUND_CORNERS_IN_PX are inlined by the compiler and do not trigger this block.
		RM sm = RM.get(VSTActivityMgr.get()
				.getVSTTopActivity());
		RING_WIDTH = sm.dipToPixels(8);
		// Integer half of the ring width, so an odd width such as 15 gives 7.
		DX = RoundedPhotoBuilder.RING_WIDTH / 2;
	}

	private static Typeface voceraFontTypeface = null;
	private static ImageLoader imageLoader;

	/**
	 * The typeface is created once and cached for every later call.
	 */
	public static Typeface getFontTypeface(Context ctx) {
		if (voceraFontTypeface == null) {
			voceraFontTypeface = Typeface.createFromAsset(ctx.getAssets(),
					"helvetica-neue1.ttf");
		}
		return voceraFontTypeface;
	}

	public synchronized static void loadPhoto(String url, ImageView view,
			int notFound, DisplayImageOptions options) {
		// A negative notFound picks the default image, but it only matters when options is null.
		if (notFound < 0) {
			notFound = defaultImage;
		}
		// Options passed in by the caller are used as they are, so notFound and the rounding
		// displayer are not applied.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.displayer(
							new RoundedDisplayer(
									RoundedPhotoBuilder.ROUND_CORNERS_IN_PX))
					.showStubImage(notFound).cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		startLoading(url, view, options);
	}

	public synchronized static void loadPhoto(String url, ImageView view,
			int notFound, DisplayImageOptions options, int sizeDP) {
		if (notFound < 0) {
			notFound = defaultImage;
		}
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.displayer(
							new RoundedDisplayer(sizeDP,
									RoundedPhotoBuilder.ROUND_CORNERS_IN_PX))
					.showStubImage(notFound).cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		startLoading(url, view, options);
	}

	private static void startLoading(String url, ImageView view,
			DisplayImageOptions options) {
		try {
			// Exceptions are logged and not rethrown, so a bad URL leaves the view showing
			// whatever it had before.
			imageLoader.displayImage(url, view, options, null);
		} catch (Exception ex) {
			VSTLogger.e("RoundedPhotoBuilder",
					"Error loading avator for url=" + url);
		}
	}
}
