package com.zenretix.likeStudy.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Starts the gallery or the camera for a head picture; the picture comes back to the caller's
 * onActivityResult with PICK_FROM_ALBUM (data.getData() is the picture) or PICK_FROM_CAMERA (the
 * picture is in the given file, or, with no file, a thumbnail bitmap in the "data" extra).
 */
public class PickImageUtils {

	public static final int PICK_FROM_ALBUM = 1;
	public static final int PICK_FROM_CAMERA = 2;

	public static void pickHeadFromAlbum(Activity activity) {
		activity.startActivityForResult(albumIntent(), PICK_FROM_ALBUM);
	}

	public static void pickHeadFromAlbum(Fragment fragment) {
		fragment.startActivityForResult(albumIntent(), PICK_FROM_ALBUM);
	}

	public static void pickHeadFromCamera(Activity activity, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	public static void pickHeadFromCamera(Fragment fragment) {
		fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_FROM_CAMERA);
	}

	private static Intent albumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}
}
