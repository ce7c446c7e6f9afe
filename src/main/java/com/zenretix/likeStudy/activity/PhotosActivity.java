/*
 * Pages through the pictures of one album item with a ViewPager. onCreate reads the extras, uses
 * an empty list when photos is missing, and attaches PhotoAdapter, which builds one ImageView per
 * page and loads it through MyImageLoader. A page-change listener keeps the "n/total" counter
 * current. The share button appears only when a targetUrl is given.
 */
package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.util.MyImageLoader;

import java.util.ArrayList;

/**
 * 相册图片Activity
 * Pages through the pictures of one album item. Extras: photoname (bar title), description,
 * photos (the picture urls) and targetUrl (the item's share page, offered to other apps).
 */
public class PhotosActivity extends BaseActivity {
	/**
	 * Never null after onCreate, so the adapter and showCount can read it without a check.
	 */
	private ArrayList<String> photos;
	private TextView count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_activity);
		final Intent intent = getIntent();
		setActivity(this, intent.getStringExtra("photoname"), true, false);
		photos = intent.getStringArrayListExtra("photos");
		if (photos == null) {
			photos = new ArrayList<String>();
		}
		count = (TextView) findViewById(R.id.tx_count);
		((TextView) findViewById(R.id.tx_des)).setText(intent.getStringExtra("description"));

		ViewPager pager = (ViewPager) findViewById(R.id.image_list);
		pager.setAdapter(new PhotoAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCount(position);
			}
		});
		// The listener does not fire for the first page, so the counter is set here by hand.
		showCount(0);

		final String targetUrl = intent.getStringExtra("targetUrl");
		View more = findViewById(R.id.img_more);
		if (TextUtils.isEmpty(targetUrl)) {
			more.setVisibility(View.GONE);
		} else {
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// shares the album's page link through the apps that take text
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("text/plain");
					send.putExtra(Intent.EXTRA_SUBJECT, intent.getStringExtra("photoname"));
					send.putExtra(Intent.EXTRA_TEXT, targetUrl);
					startActivity(Intent.createChooser(send, "分享到"));
				}
			});
		}
	}

	private void showCount(int position) {
		// Example: at position 2 of 5 photos the counter shows "3/5"; an empty list shows "0/0"
		// instead of "1/0".
		count.setText(photos.size() == 0 ? "0/0" : (position + 1) + "/" + photos.size());
	}

	class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page's key is the ImageView itself, the same object that instantiateItem
			// returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(PhotosActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			MyImageLoader.setImage(photos.get(position), image);
			// The view is added to fill the page; destroyItem later removes this same object.
			container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
