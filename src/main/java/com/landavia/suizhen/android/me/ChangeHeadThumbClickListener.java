package com.landavia.suizhen.android.me;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * 更换头像: asks the gallery for an image with request code 0, which MeFragment.onActivityResult
 * uploads.
 */
public class ChangeHeadThumbClickListener implements View.OnClickListener {
	private MeFragment fragment;

	public ChangeHeadThumbClickListener(MeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		fragment.startActivityForResult(intent, 0);
	}
}
