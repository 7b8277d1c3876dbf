/*
 * Replacement of xUtils 2's BitmapDisplayConfig: the per-call display options passed to BitmapUtils.display
 * (here only the show-original flag, which the replacement accepts and does not use).
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {

	/**
	 * xUtils 2 then decodes the image at its original size instead of fitting it to the view.
	 */
	public void setShowOriginal(boolean showOriginal) {
	}
}
