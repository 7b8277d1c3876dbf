/*
 * Replacement of xUtils 2's BitmapUtils: display() shows the configured loading image at once, downloads the
 * picture with HttpURLConnection on a background thread (same "api.host" redirect as HttpUtils), decodes it
 * with BitmapFactory and hands it over to the callback on the main looper, with the configured failed image on
 * failure. No caching: the cache settings are accepted and not used.
 */
package com.lidroid.xutils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

public class BitmapUtils {
	private static final int TIMEOUT = 15000;

	private final Context context;
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		return this;
	}

	public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config,
			final BitmapLoadCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		// The BitmapDisplayConfig passed in is never read here, only handed to the callback;
		// xUtils 2 takes the loading and failed images and the target size from it when they are
		// set.
		if (loadingImage != 0 && container instanceof ImageView) {
			((ImageView) container).setImageResource(loadingImage);
		}
		final Bitmap.Config decodeConfig = bitmapConfig;
		HttpUtils.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// The whole picture is decoded at full size and no start or progress callback is
				// made, whereas xUtils 2 scales to the target size and reports loading progress.
				final Bitmap bitmap = download(uri, decodeConfig);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							callBack.onLoadCompleted(container, uri, bitmap, config);
						} else {
							Drawable failed = loadFailedImage == 0 ? null : context.getResources().getDrawable(loadFailedImage);
							callBack.onLoadFailed(container, uri, failed);
						}
					}
				});
			}
		});
	}

	/** 下载并解码；失败返回 null */
	private static Bitmap download(String uri, Bitmap.Config config) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpUtils.redirect(uri)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = config;
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
