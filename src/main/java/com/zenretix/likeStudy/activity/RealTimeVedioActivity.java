/*
 * Shows a live camera stream for the device id held in CameraListActivity.did, receiving video,
 * audio and notifications through BridgeService callbacks once onCreate registers the activity as
 * the play interface. Each video frame goes to the GL renderer and is also turned into a Bitmap,
 * either converted from YUV or decoded as a compressed image, then set on the ImageView on the UI
 * thread. For user type 4 a one-second Timer posts message 2 to the handler, which counts down the
 * remaining time and finishes the activity when it runs out. finish stops the timer, the audio and
 * the stream before closing.
 */
package com.zenretix.likeStudy.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.BridgeService;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.listener.AudioPlayer;
import com.zenretix.likeStudy.listener.CustomBuffer;
import com.zenretix.likeStudy.listener.CustomBufferData;
import com.zenretix.likeStudy.listener.CustomBufferHead;
import com.zenretix.likeStudy.util.MyLog;
import com.zenretix.likeStudy.util.MyRender;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import vstc2.nativecaller.NativeCaller;

/**
 * 实时视频
 */
public class RealTimeVedioActivity extends BaseActivity implements BridgeService.PlayInterface {

	private GLSurfaceView glsurfaceview;
	private MyRender myRender;
	private ImageView vedio;
	Bitmap mBmp;
	/**
	 * Stamped into the head of every queued audio chunk in callBackAudioData.
	 */
	private static final int AUDIO_BUFFER_START_CODE = 0xff00ff;
	private int widthPixels;
	private RelativeLayout open;
	private RelativeLayout close;
	private TextView time;
	/**
	 * Milliseconds of viewing time left; each message-2 tick subtracts 1000.
	 */
	private long times = 313000;
	private Timer timer;
	private LinearLayout ltime;
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Message 1 carries the frame's bitmap, set by callBackVideoData before the message was
			// posted, so a later frame cannot replace it halfway.
			case 1:
					Bitmap mBmp = (Bitmap) msg.obj;
					// With the close panel shown the frame is rotated 90 degrees; in full screen
					// it is rotated and both views fill the parent; otherwise the height is scaled
					// to the screen width, e.g. a 640x480 frame on a 1080-pixel screen gets
					// 480*1080/640 = 810 pixels.
					if (close.isShown()) {
						Matrix m = new Matrix();
						m.setRotate(90);
						int width = mBmp.getWidth();
						int height = mBmp.getHeight();
						vedio.setImageBitmap(Bitmap.createBitmap(mBmp, 0, 0,
								width, height, m, true));
					} else if(isFullScreen){
						Matrix m = new Matrix();
						m.setRotate(90);
						int width = mBmp.getWidth();
						int height = mBmp.getHeight();
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT);
						frameLayout.setLayoutParams(params);
						vedio.setLayoutParams(params);
						vedio.setImageBitmap(Bitmap.createBitmap(mBmp, 0, 0, width, height, m, true));
						
					}else{
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						frameLayout.setLayoutParams(params);
					
						vedio.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT, mBmp.getHeight()
										* widthPixels / mBmp.getWidth()));
						vedio.setImageBitmap(mBmp);
					}
					break;
			case 2:
				times=times-1000;
				// Below one second left, the activity finishes, which also cancels the timer.
				if(times<1000){
					finish();
				}else{
					// The countdown row appears once fewer than 5 whole minutes remain, e.g.
					// 299000 ms gives 4.
					if(times/60000<5){
						ltime.setVisibility(View.VISIBLE);
					}
					// Minutes are shown only when at least one remains, and seconds are
					// zero-padded: 299000 ms shows "4分59秒", 65000 ms shows "1分05秒".
					time.setText((times/60000>0?(times/60000+"分"):"")+(times/1000%60>9?(times/1000%60):("0"+times/1000%60))+"秒");
				}
				break;
			default:
			}
		}
	};
	private CustomBuffer AudioBuffer = null;
	private AudioPlayer audioPlayer = null;
	private RelativeLayout frameLayout;
	private TextView tv2FullScreen;
	private boolean isFullScreen;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.realtime_activity);
		glsurfaceview = (GLSurfaceView) findViewById(R.id.glsurfaceview);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		vedio = (ImageView) findViewById(R.id.img_vedio);
		AudioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(AudioBuffer);
		// From here on, the stream callbacks below are delivered to this activity.
		BridgeService.setPlayInterface(this);
		TextView name = (TextView) findViewById(R.id.tx_introduce);
		open = (RelativeLayout) findViewById(R.id.rel_open);
		close = (RelativeLayout) findViewById(R.id.rel_close);

		name.setText(getIntent().getStringExtra("introduce"));
		frameLayout = (RelativeLayout) findViewById(R.id.framelayout);
		tv2FullScreen = (TextView) findViewById(R.id.tv_to_full_play);
		tv2FullScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the flag and label change here; the layout follows on the next frame that
				// reaches message 1.
				isFullScreen=!isFullScreen;
				if (isFullScreen) {
					tv2FullScreen.setText("点击退出全屏");
				}else{
					tv2FullScreen.setText("点击全屏查看");
				}
			}
		});
		findViewById(R.id.img_play).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Starts the live stream, requests the device's system parameters, then
						// hides the play button.
						NativeCaller.StartPPPPLivestream(
								CameraListActivity.did, 10, 1);
						NativeCaller.PPPPGetSystemParams(
								CameraListActivity.did,
								2);
						v.setVisibility(View.GONE);
					}
				});
		findViewById(R.id.img_open).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						// Swapping the panels also changes how later frames are drawn, since the
						// frame code checks whether the close panel is shown.
						vedio.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
						open.setVisibility(View.GONE);
						close.setVisibility(View.VISIBLE);
					}
				});
		findViewById(R.id.img_close).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						vedio.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
						open.setVisibility(View.VISIBLE);
						close.setVisibility(View.GONE);
					}
				});
		myRender = new MyRender(glsurfaceview);
		glsurfaceview.setRenderer(myRender);
		ltime=(LinearLayout) findViewById(R.id.lin_time);
		// user type 4 only gets a limited viewing time, counted down every second
		if(AppContext.getCurrentUser().getUserType()==4){
			// A missing extra gives 0, so the first tick drops below 1000 ms and finishes the
			// activity.
			times=getIntent().getLongExtra("leftTime", 0);
			// Five minutes or more left hides the countdown until the handler shows it.
			if(times/60000>4){
				ltime.setVisibility(View.GONE);
			}
			time=(TextView) findViewById(R.id.tx_time);
			time.setText((times/60000>0?(times/60000+"分"):"")+(times/1000%60>9?(times/1000%60):("0"+times/1000%60))+"秒");
			timer=new Timer();
			// With no initial delay the first tick fires at once, so a second is subtracted
			// immediately.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(2);
				}
			}, 0, 1000);
		}else{
			ltime.setVisibility(View.GONE);
		}
	}

	@Override
	public void callBackCameraParamNotify(String did, int resolution,
			int brightness, int contrast, int hue, int saturation, int flip,
			int mode) {
		MyLog.e(did);
	}

	@Override
	public void callBackVideoData(byte[] videobuf, int h264Data, int len,
			int width, int height) {
		// The renderer gets every frame, whatever its type, before any bitmap work.
		myRender.writeSample(videobuf, width, height);
		MyLog.e(videobuf.toString());
		if (h264Data == 1) {
			// RGB565 takes two bytes per pixel, so a 640x480 frame needs 614400 bytes.
			byte[] rgb = new byte[width * height * 2];
			NativeCaller.YUV4202RGB565(videobuf, rgb, width, height);
			ByteBuffer buffer = ByteBuffer.wrap(rgb);
			mBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			mBmp.copyPixelsFromBuffer(buffer);
			// This runs on the stream's callback thread, so the views are updated on the UI thread,
			// with this frame's bitmap.
			final Bitmap mBmp = this.mBmp;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (close.isShown()) {
						Matrix m = new Matrix();
						m.setRotate(90);
						vedio.setImageBitmap(Bitmap.createBitmap(mBmp, 0, 0, width,
								height, m, true));
					} else {
						vedio.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
								mBmp.getHeight() * widthPixels / mBmp.getWidth()));
						vedio.setImageBitmap(mBmp);
					}
				}
			});
		} else {
			// Non-YUV frames are decoded as a compressed image and handed to the handler as
			// message 1, so the views are updated there rather than on this callback. A frame that
			// fails to decode is skipped.
			mBmp = BitmapFactory.decodeByteArray(videobuf, 0, len);
			// A null result means the bytes did not decode.
			if (mBmp == null) {
				return;
			}
			Message msg = new Message();
			msg.what = 1;
			msg.obj = mBmp;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Clears buffered PCM before the player starts and before the device is asked for audio;
	 * holding the activity's lock keeps start and stop from interleaving.
	 */
	private void StartAudio() {
		synchronized (this) {
			AudioBuffer.ClearAll();
			audioPlayer.AudioPlayStart();
			NativeCaller.PPPPStartAudio(CameraListActivity.did);
		}

	}

	/**
	 * The player is stopped before the buffer is cleared and the device is told to stop sending
	 * audio.
	 */
	private void StopAudio() {
		synchronized (this) {
			audioPlayer.AudioPlayStop();

			AudioBuffer.ClearAll();
			NativeCaller.PPPPStopAudio(CameraListActivity.did);
		}
	}

	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {
		MyLog.e(did);
	}

	@Override
	public void callBackAudioData(byte[] pcm, int len) {
		MyLog.e(pcm.toString());
		// Each PCM chunk is wrapped with its length and start code and queued in the buffer that
		// audioPlayer reads from.
		CustomBufferHead h = new CustomBufferHead();
		CustomBufferData d = new CustomBufferData();
		h.length = len;
		h.startcode = AUDIO_BUFFER_START_CODE;
		d.head = h;
		d.data = pcm;
		AudioBuffer.addData(d);
	}

	@Override
	public void callBackH264Data(byte[] h264, int type, int size) {
		MyLog.e(h264.toString());
	}

	@Override
	public void finish() {
		// The timer exists only for user type 4; nulling it makes a repeated finish skip the
		// cancel.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		// Audio is stopped before the stream and the connection for the same device id.
		StopAudio();
		NativeCaller.StopPPPPLivestream(CameraListActivity.did);
		NativeCaller.StopPPPP(CameraListActivity.did);
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the cleanup in finish before the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
