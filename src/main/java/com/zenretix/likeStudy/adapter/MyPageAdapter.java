package com.zenretix.likeStudy.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Banner pages: one picture per map, loaded from its "photo" value. The list is the caller's own
 * and is filled after the adapter is set, so every page is rebuilt on notifyDataSetChanged. Taps
 * are handled by MyViewPage, which reads the map's "url".
 */
public class MyPageAdapter extends PagerAdapter {

	private ArrayList<HashMap<String, String>> list;
	private Activity activity;

	public MyPageAdapter(ArrayList<HashMap<String, String>> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = (ImageView) LayoutInflater.from(activity).inflate(R.layout.image_item, container, false);
		MyImageLoader.setImage(list.get(position).get("photo"), image);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
