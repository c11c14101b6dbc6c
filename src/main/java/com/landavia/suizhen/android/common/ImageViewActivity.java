/*
 * Shows one image full screen from a path passed in the intent, with a progress bar until the load
 * ends; tapping the image closes the screen.
 */
package com.landavia.suizhen.android.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;

/**
 * 图片大图显示界面activity_image_view.xml
 */
public class ImageViewActivity extends BaseMenuActivity {

	private ProgressBar pro;
	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The "path" extra must be present, since replace is called on it directly. A path holding
		// the first prefix gets the second in its place, and any other path passes unchanged.
		String path = this.getIntent().getStringExtra("path")
				.replace("http://media-bucket.storage.example/02", "http://media-bucket.storage.example/01");

		setContentView(R.layout.activity_image_view);

		img = (ImageView) findViewById(R.id.image);
		pro = (ProgressBar) findViewById(R.id.pro);

		// Any end of the load, whether failed, complete or cancelled, hides the progress bar. A
		// start leaves it as the layout set it.
		ImageLoader.getInstance().displayImage(path, img, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {
					}
					@Override
					public void onLoadingFailed(String s, View view, FailReason reason) {
						pro.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						pro.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingCancelled(String s, View view) {
						pro.setVisibility(View.GONE);
					}
				});

		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
