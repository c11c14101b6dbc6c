/*
 * Shows one image under a custom title bar titled with the myQrcode string, with a back area that
 * finishes the activity. The picture comes from the intent. A non-blank strThumb is loaded through
 * ImageLoader with ImageLoaderManager's default options; otherwise a non-blank strBitmap is turned
 * into a 500 by 500 bitmap by BarCodeUtil.createBarCode. With neither, the image view keeps
 * whatever the layout gives it.
 */
package com.landavia.suizhen.android.manager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;
import com.landavia.suizhen.android.utils.BarCodeUtil;

/**
 * 图片浏览界面
 */
public class ImageBrowerActivity extends BaseMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The custom title must be requested before setContentView, and its layout is set by
        // setFeatureInt after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagebrower);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);

        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.myQrcode);

        mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
        mBackContainer.setVisibility(View.VISIBLE);
        mBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageBrowerActivity.this.finish();
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.imageView);

        String strImage = this.getIntent().getStringExtra("strThumb");
        String strBitmap = this.getIntent().getStringExtra("strBitmap");
        // strThumb wins when both extras are set, and blank or whitespace-only values count as
        // absent.
        if (strImage != null && !strImage.trim().equals("")) {
            ImageLoader.getInstance().displayImage(strImage, imageView, ImageLoaderManager.getInstance().getDefaultOptions());
        } else if (strBitmap!=null &&!strBitmap.trim().equals("")) {
            Bitmap mBitmap = BarCodeUtil.createBarCode(strBitmap, 500, 500);
            imageView.setImageBitmap(mBitmap);
        }
    }
}
