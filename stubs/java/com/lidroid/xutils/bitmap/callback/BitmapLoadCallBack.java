/*
 * Replacement of xUtils 2's BitmapLoadCallBack: told on the main looper when BitmapUtils.display has the
 * decoded bitmap or has failed; it is the callback that puts the image into the view.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

	/**
	 * Unlike xUtils 2, there is no BitmapLoadFrom argument telling where the bitmap came from.
	 */
	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config);

	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
