package com.landavia.suizhen.android.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Remembers every uri it saw displayed. MainActivity clears the list when the app exits.
 */
public class SmartImageDisplayListener extends SimpleImageLoadingListener {
	public static final List<String> displayedList = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && !displayedList.contains(imageUri)) {
			displayedList.add(imageUri);
		}
	}
}
