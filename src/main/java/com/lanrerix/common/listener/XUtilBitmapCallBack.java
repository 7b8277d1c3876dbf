/*
 * Callback for xUtils bitmap loading into an ImageView: the loaded bitmap, or the failure drawable
 * supplied by the loader, is put straight into the container.
 */
package com.lanrerix.common.listener;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

/**
 * 图片加载回调：加载成功显示图片，加载失败显示失败时的图片。
 */
public class XUtilBitmapCallBack extends BitmapLoadCallBack<ImageView> {

	@Override
	public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config) {
		container.setImageBitmap(bitmap);
	}

	@Override
	public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
		// drawable comes from the loader and is set as is, including null.
		container.setImageDrawable(drawable);
	}
}
