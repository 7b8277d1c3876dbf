/*
 * Replacement of xUtils 2's BitmapDisplayConfig: the per-call display options passed to BitmapUtils.display
 * (here only the show-original flag, which is recorded).
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
	private boolean showOriginal;

	public BitmapDisplayConfig() {
	}

	public void setShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}
}
