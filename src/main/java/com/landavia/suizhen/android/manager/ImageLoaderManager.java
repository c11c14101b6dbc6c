package com.landavia.suizhen.android.manager;

import com.landavia.suizhen.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shared image loading options: a placeholder while loading, for an empty uri and on failure.
 */
public class ImageLoaderManager {
	private static ImageLoaderManager instance = new ImageLoaderManager();

	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading)
			.showImageForEmptyUri(R.drawable.loading)
			.showImageOnFail(R.drawable.loading)
			.build();

	public static ImageLoaderManager getInstance() {
		return instance;
	}

	public DisplayImageOptions getDefaultOptions() {
		return defaultOptions;
	}
}
