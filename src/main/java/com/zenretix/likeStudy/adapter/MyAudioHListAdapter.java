/*
 * Lists the picked audio paths followed by one "add" cell. getCount is the list size plus one, and
 * getView treats position list.size() as the add cell, and every position when the list is null.
 * One AudioPlayer is shared by all rows, so starting a row first stops whatever was playing.
 * Delete stops playback before it removes the path from the caller's list.
 */
package com.zenretix.likeStudy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.util.AudioPlayer;

import java.io.File;
import java.util.ArrayList;

/**
 * Picked audio files (file name, tap to play, tap again to stop, with a delete button) followed by
 * an "add" cell that opens the audio picker with request 120; the caller resolves the returned
 * Uri. The list may be null until the first file arrives.
 */
public class MyAudioHListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<String> list;
	private AudioPlayer player;

	public MyAudioHListAdapter(Activity activity, ArrayList<String> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Example: two files give three cells, positions 0 and 1 for the files and 2 for the add
		// cell.
		return (list == null ? 0 : list.size()) + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so it returns null.
		return list != null && position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are recycled, so each branch sets the text, the visibility and the click
			// listener again.
			convertView = LayoutInflater.from(activity).inflate(R.layout.video_audio_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_video_autio);
		TextView name = (TextView) convertView.findViewById(R.id.tv_audio);
		View delect = convertView.findViewById(R.id.img_delect);
		image.setImageResource(R.drawable.audio);
		if (list == null || position == list.size()) {
			// 选择音频
			name.setText("添加音频");
			delect.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
					// The caller's onActivityResult must handle request code 120.
					activity.startActivityForResult(intent, 120);
				}
			});
		} else {
			final String path = list.get(position);
			name.setText(new File(path).getName());
			delect.setVisibility(View.VISIBLE);
			delect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops any playback, even of another row, before removing the entry;
					// notifyDataSetChanged then binds the rows again with their new positions.
					stop();
					list.remove(position);
					notifyDataSetChanged();
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 正在播放则停止，否则播放这一条
					if (player != null && player.isPlaying()) {
						// Tapping a row while any row plays only stops it; example: with row 0
						// playing, the first tap on row 1 stops row 0, and a second tap starts row
						// 1.
						stop();
					} else {
						stop();
						player = new AudioPlayer(path);
						player.play();
					}
				}
			});
		}
		return convertView;
	}

	private void stop() {
		if (player != null) {
			player.stop();
			// Cleared to null so that the isPlaying check sees nothing playing.
			player = null;
		}
	}
}
