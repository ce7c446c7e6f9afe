/*
 * Binds a horizontal strip of video cells from a list of file paths that the caller owns, followed
 * by one trailing cell that starts recording. getView picks which of the two kinds each position
 * gets. The delete button edits the caller's list in place and then asks the strip to redraw.
 */
package com.zenretix.likeStudy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.activity.MyVideoActivity;
import com.zenretix.likeStudy.util.HtmlImageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Recorded videos (a frame of each and its file name, with a delete button) followed by an "add"
 * cell that opens MyVideoActivity with request 100; the caller reads the "fileurl" extra. The list
 * may be null until the first video arrives.
 */
public class MyVideoHListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<String> list;

	public MyVideoHListAdapter(Activity activity, ArrayList<String> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// One extra cell for the add entry: 2 paths give 3 cells, and a null list gives 1.
		return (list == null ? 0 : list.size()) + 1;
	}

	@Override
	public Object getItem(int position) {
		// Null for the add cell, which has no path.
		return list != null && position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.video_audio_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_video_autio);
		TextView name = (TextView) convertView.findViewById(R.id.tv_audio);
		View delect = convertView.findViewById(R.id.img_delect);
		if (list == null || position == list.size()) {
			// 录制视频
			image.setImageResource(R.drawable.video);
			name.setText("添加视频");
			// Views are recycled, so both branches reset visibility and listeners.
			delect.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivityForResult(new Intent(activity, MyVideoActivity.class), 100);
				}
			});
		} else {
			String path = list.get(position);
			// A frame is decoded from the file each time the row is bound; when that gives null,
			// the generic icon is shown instead.
			Bitmap bitmap = HtmlImageUtil.getVideoThumbnail(path);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			} else {
				image.setImageResource(R.drawable.video);
			}
			// Only the last path segment is shown: "/x/clip.mp4" becomes "clip.mp4".
			name.setText(new File(path).getName());
			delect.setVisibility(View.VISIBLE);
			delect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the entry from the same list the caller passed in. The captured
					// position is still right because notifyDataSetChanged rebinds every row with
					// its new position.
					list.remove(position);
					notifyDataSetChanged();
				}
			});
			// Clears a click handler left over if this view last showed the add cell.
			convertView.setOnClickListener(null);
		}
		return convertView;
	}
}
