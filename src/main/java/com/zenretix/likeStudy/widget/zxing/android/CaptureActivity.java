package com.zenretix.likeStudy.widget.zxing.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenretix.likeStudy.R;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * QR code scanner for the shop and order pages: the camera preview frames are decoded with ZXing
 * on a worker thread, and the first code found is returned to the caller as the "codedContent"
 * extra of a RESULT_OK result.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final int REQUEST_CAMERA = 1;
	/**
	 * NATIVE_APP_INTENT when a caller waits for the result; NONE otherwise, and then the code is
	 * only shown.
	 */
	private IntentSource source;
	private SurfaceHolder holder;
	private boolean hasSurface;
	private Camera camera;
	private int previewWidth, previewHeight;
	private final MultiFormatReader reader = new MultiFormatReader();
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set while a frame is being decoded, so the frames arriving meanwhile are dropped.
	 */
	private volatile boolean decoding;
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		source = getCallingActivity() != null ? IntentSource.NATIVE_APP_INTENT : IntentSource.NONE;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a frame posted to the last decode thread may have been dropped when it quit
		decoding = false;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		if (hasSurface) {
			startCamera();
		}
	}

	@Override
	protected void onPause() {
		stopCamera();
		decodeThread.quit();
		super.onPause();
	}

	private void startCamera() {
		if (camera != null || done) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
			return;
		}
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			// the screen is portrait, the sensor landscape; a QR code decodes in either direction
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			stopCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void stopCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (hasSurface) {
					startCamera();
				}
			} else {
				Toast.makeText(this, "没有相机权限，无法扫码", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || done || data == null) {
			return;
		}
		decoding = true;
		final int width = previewWidth;
		final int height = previewHeight;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// the preview frames are NV21: the first width*height bytes are the luminance
					PlanarYUVLuminanceSource luminance = new PlanarYUVLuminanceSource(data, width, height,
							0, 0, width, height, false);
					final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(luminance)));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handleDecode(result.getText());
						}
					});
				} catch (ReaderException e) {
					// no code in this frame
				} catch (IllegalArgumentException e) {
					// frame smaller than the preview size
				} finally {
					reader.reset();
					decoding = false;
				}
			}
		});
	}

	private void handleDecode(String text) {
		if (done) {
			return;
		}
		done = true;
		stopCamera();
		if (source == IntentSource.NATIVE_APP_INTENT) {
			Intent data = new Intent();
			data.putExtra("codedContent", text);
			setResult(RESULT_OK, data);
		} else {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (!hasSurface) {
			hasSurface = true;
			startCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
		stopCamera();
	}
}
