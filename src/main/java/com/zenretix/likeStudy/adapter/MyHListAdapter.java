/*
 * Shows the picked pictures as small thumbnails, followed by one "add" cell. getCount is the list
 * size plus one, and a null list shows only the add cell. The add cell opens a HeadPickDialog,
 * built once, with album (request 0), camera (request 1) and cancel. For the camera, the static
 * path is set before the capture starts, so the caller can read it in onActivityResult for request
 * 1. Delete removes the entry from the caller's own list and redraws.
 */
package com.zenretix.likeStudy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.dialog.HeadPickDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Picked pictures in a HorizontalListView, each with a delete button, followed by an "add" cell.
 * The add cell offers the album (request 0, the caller reads the picked Uri) or the camera
 * (request 1, the shot is written to the file named by path). Deleting removes the entry from the
 * caller's own list. The list may be null until the first picture arrives.
 */
public class MyHListAdapter extends BaseAdapter {

	/** 拍照保存的文件路径，拍照返回后由调用的Activity读取 */
	public static String path;

	private Activity activity;
	private ArrayList<String> list;
	/**
	 * Built on the first tap of the add cell and reused afterwards.
	 */
	private HeadPickDialog pickDialog;

	public MyHListAdapter(Activity activity, ArrayList<String> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Example: three pictures give four cells, and position 3 is the add cell.
		return (list == null ? 0 : list.size()) + 1;
	}

	@Override
	public Object getItem(int position) {
		return list != null && position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.edit_pictrue_item, parent, false);
		}
		ImageView pictrue = (ImageView) convertView.findViewById(R.id.img_pictrue);
		TextView text = (TextView) convertView.findViewById(R.id.tv_text);
		View delect = convertView.findViewById(R.id.img_delect);
		if (list == null || position == list.size()) {
			// 添加图片
			pictrue.setImageResource(R.drawable.pictrue_add);
			text.setVisibility(View.VISIBLE);
			delect.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPickDialog(parent);
				}
			});
		} else {
			// Decoded from the file on the calling thread each time the row is bound.
			pictrue.setImageBitmap(decodeThumbnail(list.get(position), 200));
			text.setVisibility(View.GONE);
			delect.setVisibility(View.VISIBLE);
			delect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					list.remove(position);
					notifyDataSetChanged();
				}
			});
			// Clears the listener, since a recycled add cell would otherwise keep opening the
			// dialog.
			convertView.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * 选择相册或拍照
	 */
	private void showPickDialog(View parent) {
		if (pickDialog == null) {
			pickDialog = new HeadPickDialog(activity,
					activity.getString(R.string.me_open_from_album),
					activity.getString(R.string.me_open_from_camera),
					activity.getString(R.string.me_open_cancle));
			pickDialog.setOnTopClickListener(new HeadPickDialog.OnTopClickListener() {
				@Override
				public void onTopclick() {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					activity.startActivityForResult(intent, 0);
					pickDialog.dismiss();
				}
			});
			pickDialog.setOnMidClickListener(new HeadPickDialog.onMiddleClickListener() {
				@Override
				public void onMiddleClick() {
					// Names the shot after the current time in milliseconds, inside the app's
					// external cache directory. path is set before the camera opens, so it is
					// ready when the result arrives.
					File file = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
					path = file.getAbsolutePath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					activity.startActivityForResult(intent, 1);
					pickDialog.dismiss();
				}
			});
			pickDialog.setOnBottomClickListener(new HeadPickDialog.onBottomClickListener() {
				@Override
				public void onBottomClick() {
					pickDialog.dismiss();
				}
			});
		}
		// Shows the dialog at the bottom of the window that holds the list.
		pickDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 按比例缩小读取图片，长边不小于size
	 */
	static Bitmap decodeThumbnail(String file, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the picture's size and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		int sample = 1;
		// Doubles sample while halving again still leaves the long side at least size. Example:
		// for 1600x1200 and size 200, sample goes 2 (800), 4 (400), 8 (200), then stops because
		// 1600/16 is 100, so the decode gives 200x150. An unreadable file reports sizes of -1,
		// sample stays 1, and the second decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file, options);
	}
}
