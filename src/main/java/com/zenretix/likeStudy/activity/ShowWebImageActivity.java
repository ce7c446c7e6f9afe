/*
 * Full-screen viewer that loads the image named by the image extra into a GestureImageView through
 * MyImageLoader; tapping the image closes the screen.
 */
package com.zenretix.likeStudy.activity;

import android.os.Bundle;
import android.view.View;

import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.widget.gestureImageview.GestureImageView;

/**
 * 全屏显示图片
 */
public class ShowWebImageActivity extends BaseActivity {

	private String imagePath = null;
	private GestureImageView imageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_webimage_activity);
		imagePath = getIntent().getStringExtra("image");
		imageView = (GestureImageView) findViewById(R.id.show_webimage_imageview);
		imageView.setClickable(true);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// imagePath is passed on as given, so a missing extra hands null to MyImageLoader.
		MyImageLoader.setImage(imagePath, imageView);
	}
}
