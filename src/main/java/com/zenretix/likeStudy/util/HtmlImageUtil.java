/*
 * Gathers image sources from HTML and takes a frame from a video file, returning an empty list or
 * null when nothing is found.
 */
package com.zenretix.likeStudy.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.Html;

import java.util.ArrayList;

public class HtmlImageUtil {

	/**
	 * 获取html中的图片路径数组
	 */
	public static ArrayList<String> getImageUrlsFromHtml(String htmlStr) {
		ArrayList<String> imageUrls = new ArrayList<String>();
		// The Spanned result is discarded; fromHtml is run only so its ImageGetter sees each img
		// source, kept in order with duplicates.
		Html.fromHtml(htmlStr, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				imageUrls.add(source);
				return null;
			}
		}, null);
		return imageUrls;
	}

	/**
	 * 获取视频缩略图
	 * 通过MediaMetadataRetriever取视频的一帧
	 * @return 失败时返回null
	 */
	public static Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // With no arguments, getFrameAtTime() lets the retriever choose the frame.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
			e.printStackTrace();
		}finally{
            // The retriever is released whether or not a frame was read, and a failing release is
            // only logged.
            try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return bitmap;
	}
}
