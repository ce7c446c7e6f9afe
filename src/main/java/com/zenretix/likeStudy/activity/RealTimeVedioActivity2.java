/*
 * Shows a live camera feed for the device whose uid, password and account arrive in the launching
 * intent, and plays its audio. onCreate builds the views, the GL renderer and the audio buffer and
 * player, starts an optional countdown, and then registers this activity with BridgeService and
 * starts the connection on a background thread. Connection status comes back through
 * BSMsgNotifyData into mPPPPMsgHandler, which sets connectedState. Once the state is CONNECTED,
 * the play button starts the stream. Video frames pass from callBackVideoData to the UI handler
 * through the shared videodata fields, and onDestroy stops the audio, the stream and the
 * connection.
 */
package com.zenretix.likeStudy.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.BridgeService;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.listener.AudioPlayer;
import com.zenretix.likeStudy.listener.CustomBuffer;
import com.zenretix.likeStudy.listener.CustomBufferData;
import com.zenretix.likeStudy.listener.CustomBufferHead;
import com.zenretix.likeStudy.util.MyLog;
import com.zenretix.likeStudy.util.MyRender;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import vstc2.nativecaller.NativeCaller;

public class RealTimeVedioActivity2 extends BaseActivity implements
		View.OnClickListener, BridgeService.PlayInterface,
		BridgeService.IpcamClientInterface,
		BridgeService.AddCameraInterface,
		BridgeService.CallBackMessageInterface {

	private final String TAG = this.getClass().getSimpleName();
	private ImageView vedio;
	private GLSurfaceView playSurface;
	private RelativeLayout open, close;
	private TextView introduce;
	private String introduceStr;
	private String uid, pwd, account;
	/**
	 * Holds the latest frame buffer, written by callBackVideoData and read by the handler. It is
	 * replaced only while isDisplayFinished is true, so the handler never sees it change in the
	 * middle of drawing.
	 */
	private byte[] videodata = null;
	private int videoDataLenth;
	public int mVideoWidths = 0, mVideoHeights = 0;
	private int mResolution = 0;
	/**
	 * callBackVideoData clears this flag before posting a frame, and the handler sets it again
	 * after a frame message, including when decoding fails. While it is false, incoming frames are
	 * skipped.
	 */
	private boolean isDisplayFinished = true;
	/**
	 * getReslution sets at most one of these per call, choosing the first key that matches in the
	 * order qvga, vga, qvga1, vga1, p720, high, middle, max. Nothing here sets them back to false.
	 */
	private boolean ismax = false, ishigh = false, isp720 = false,
			ismiddle = false, isqvga1 = false, isvga1 = false, isqvga = false,
			isvga = false;
	private String stqvga = "qvga", stvga = "vga", stqvga1 = "qvga1",
			stvga1 = "vga1", stp720 = "p720", sthigh = "high",
			stmiddle = "middle", stmax = "max";

	private Timer timer;
	/**
	 * Remaining viewing time in milliseconds. For user type 4 it is replaced by the "leftTime"
	 * extra, and each timer tick lowers it by 1000.
	 */
	private long times = 313000;
	private TextView time;
	/**
	 * Static, so it is shared by every instance and keyed by uid. Each value is a one-entry map
	 * from a resolution name to the isfast flag.
	 */
	public static Map<String, Map<Object, Object>> reslutionlist = new HashMap<String, Map<Object, Object>>();
	private boolean isFullScreen;
	private TextView tv2FullScreen;
	private ImageView imgPlay;

	private static final int UNCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;
	/**
	 * Only mPPPPMsgHandler writes this. onClick reads it to decide whether playback may start.
	 */
	private int connectedState = UNCONNECTED;

	private static final int AUDIO_BUFFER_START_CODE = 0xff00ff;
	/**
	 * callBackAudioData fills this buffer, and the audioPlayer built on it reads from it.
	 */
	private CustomBuffer AudioBuffer = null;
	private AudioPlayer audioPlayer = null;

	private LinearLayout ltime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.realtime_activity);

		isFullScreen = false;

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		vedio = (ImageView) this.findViewById(R.id.img_vedio);

		AudioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(AudioBuffer);

		introduce = (TextView) this.findViewById(R.id.tx_introduce);
		open = (RelativeLayout) this.findViewById(R.id.rel_open);
		close = (RelativeLayout) this.findViewById(R.id.rel_close);

		tv2FullScreen = (TextView) findViewById(R.id.tv_to_full_play);
		tv2FullScreen.setOnClickListener(this);
		imgPlay = (ImageView) findViewById(R.id.img_play);
		imgPlay.setOnClickListener(this);
		findViewById(R.id.img_open).setOnClickListener(this);
		findViewById(R.id.img_close).setOnClickListener(this);

		ltime = (LinearLayout) this.findViewById(R.id.lin_time);

		playSurface = (GLSurfaceView) this.findViewById(R.id.glsurfaceview);
		myRender = new MyRender(playSurface);
		playSurface.setRenderer(myRender);

		introduceStr = this.getIntent().getStringExtra("introduce");
		introduce.setText(introduceStr);
		uid = this.getIntent().getStringExtra("uid");
		pwd = this.getIntent().getStringExtra("pwd");
		account = this.getIntent().getStringExtra("account");

		// user type 4 has a limited viewing time, counted down every second
		if (AppContext.getCurrentUser().getUserType() == 4) {
			times = this.getIntent().getLongExtra("leftTime", 0);
			// The row stays hidden only while more than four whole minutes remain. For example,
			// 300000 ms gives 5 and hides the row, while 240000 ms gives 4 and keeps it shown.
			if ((times / 60000) > 4) {
				ltime.setVisibility(View.GONE);
			}
			time = (TextView) this.findViewById(R.id.tx_time);
			// Builds the minutes part only when at least one whole minute remains, and pads the
			// seconds to two digits. For example, 125000 ms gives 2 minutes and 5 seconds, shown
			// as "2分05秒", and 45000 ms gives "45秒".
			time.setText((((times / 60000) > 0) ? ((times / 60000) + "分")
					: "")
					+ ((times / 1000) % 60 > 9 ? (times / 1000) % 60
							: ("0" + (times / 1000) % 60)) + "秒");

			// The Timer runs on its own thread, so it only posts message 2 and the handler changes
			// the views. With a delay of 0, the first second is subtracted at once.
			timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(2);
				}
			};
			timer.schedule(task, 0, 1000);
		} else {
			ltime.setVisibility(View.GONE);
		}

		// Runs last, after every view and field that the callbacks use has been set up.
		initCamera();
	}

	private MyRender myRender;

	private void getCameraParams() {
		NativeCaller.PPPPGetSystemParams(uid, 2);
	}

	protected void setResolution(int Resolution) {
		Log.d("tag", "setResolution resolution:" + Resolution);
		NativeCaller.PPPPCameraControl(uid, 16, Resolution);
	}

	/**
	 * Replaces any entry for uid with a new single-entry map. For example, addReslution("vga",
	 * true) leaves {uid: {"vga": true}}.
	 */
	private void addReslution(String mess, boolean isfast) {
		if (reslutionlist.size() != 0 && reslutionlist.containsKey(uid)) {
			reslutionlist.remove(uid);
		}

		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put(mess, isfast);
		reslutionlist.put(uid, map);
	}

	private void getReslution() {

		if (reslutionlist.containsKey(uid)) {

			Map<Object, Object> map = reslutionlist.get(uid);

			if (map.containsKey(stqvga)) {
				isqvga = true;
			} else if (map.containsKey(stvga)) {
				isvga = true;
			} else if (map.containsKey(stqvga1)) {
				isqvga1 = true;
			} else if (map.containsKey(stvga1)) {
				isvga1 = true;
			} else if (map.containsKey(stp720)) {
				isp720 = true;
			} else if (map.containsKey(sthigh)) {
				ishigh = true;
			} else if (map.containsKey(stmiddle)) {
				ismiddle = true;
			} else if (map.containsKey(stmax)) {
				ismax = true;
			}
		}
	}

	/**
	 * Keeps isFullScreen and the button label in step with the actual orientation. The full-screen
	 * button reads the flag to choose which orientation to request next.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isFullScreen = false;
			tv2FullScreen.setText(getString(R.string.camera_to_full_screen));
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isFullScreen = true;
			tv2FullScreen.setText(getString(R.string.camera_exit_full_screen));
		}
	}

	/**
	 * All three callback interfaces are registered before NativeCaller.Init and before the
	 * connection thread starts.
	 */
	private void initCamera() {
		BridgeService.setAddCameraInterface(this);
		BridgeService.setCallBackMessage(this);
		BridgeService.setIpcamClientInterface(this);
		NativeCaller.Init();
		connectCamera();
	}

	private void connectCamera() {
		new StartPPPPThread().start();
	}

	/**
	 * The play interface is registered only here, when the user starts playback. The stream starts
	 * before the audio and the parameter request.
	 */
	private void playCamera() {
		BridgeService.setPlayInterface(this);
		NativeCaller.StartPPPPLivestream(uid, 10, 1);
		StartAudio();
		getCameraParams();
		imgPlay.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_play:
			// Playback starts only in the CONNECTED state. Otherwise a toast reports whether the
			// camera is still connecting or not connected.
			if (connectedState == CONNECTED)
				playCamera();
			else if (connectedState == CONNECTING)
				Toast.makeText(this, "摄像头连接中...", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "摄像头未连接", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_to_full_play:
			// Requests the orientation opposite to the current flag. onConfigurationChanged then
			// updates the flag and the label.
			if (isFullScreen)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		// Stretches the image view to the parent's full height and swaps the open and close
		// controls, so only one of them is visible.
		case R.id.img_open:
			LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			vedio.setLayoutParams(lp);
			open.setVisibility(View.GONE);
			close.setVisibility(View.VISIBLE);
			break;
		// Returns the image view to its content height and brings the open control back.
		case R.id.img_close:
			LayoutParams lp2 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			vedio.setLayoutParams(lp2);
			open.setVisibility(View.VISIBLE);
			close.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void callBackSearchResultData(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr, int port) {
		MyLog.e(TAG + "cameraType:" + cameraType + ",strMac:" + strMac
				+ ",strName" + strName + ",strDeviceID:" + strDeviceID
				+ ",strIpAddr:" + strIpAddr + ",port:" + port);
	}

	@Override
	public void CallBackGetStatus(String did, String resultPbuf, int cmd) {
		MyLog.e(TAG + "did:" + did + ",resultPbuf:" + resultPbuf + ",cmd" + cmd);
	}

	/**
	 * The sound and the stream are stopped before the connection that carries them.
	 */
	private void stopCamera() {
		stopAudio();
		NativeCaller.StopPPPPLivestream(uid);
		NativeCaller.StopPPPP(uid);
	}

	/**
	 * The timer is cancelled before teardown so that no new tick messages are posted while the
	 * camera is stopped.
	 */
	@Override
	protected void onDestroy() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		stopCamera();
		MyLog.e("RealTimeVedioActivity2 finish()!");
		super.onDestroy();
	}

	@Override
	public void callBackCameraParamNotify(String did, int resolution,
			int brightness, int contrast, int hue, int saturation, int flip,
			int mode) {

		Log.e("设备返回的参数", resolution + "," + brightness + "," + contrast + ","
				+ hue + "," + saturation + "," + flip + "," + mode);
		mResolution = resolution;
	}

	@Override
	public void callBackVideoData(byte[] videobuf, int h264Data, int len,
			int width, int height) {
		MyLog.e("底层返回数据 videobuf:" + videobuf + "--h264Data" + h264Data
				+ "len" + len + "width" + width + "height" + height);
		// frames arriving while the previous one is still being shown are dropped
		if (isDisplayFinished)
		{
			isDisplayFinished = false;
			Message msg = new Message();
			// A value of 1 routes the buffer to the GL renderer as message 3 and records its width
			// and height. Any other value is sent as message 1 and decoded with BitmapFactory. The
			// stored dimensions change only on the first path.
			if (h264Data == 1) {
				videodata = videobuf;
				videoDataLenth = len;
				msg.what = 3;
				mVideoWidths = width;
				mVideoHeights = height;
			} else {
				videodata = videobuf;
				videoDataLenth = len;
				msg.what = 1;
			}

			handler.sendMessage(msg);

		}
	}

	/**
	 * Clears the buffer before the player starts, so samples from an earlier session are not
	 * played. It locks the activity, as stopAudio does, so a start and a stop cannot interleave.
	 */
	private void StartAudio() {
		synchronized (this) {
			AudioBuffer.ClearAll();

			audioPlayer.AudioPlayStart();
			NativeCaller.PPPPStartAudio(uid);

		}
	}

	/**
	 * Stops the player before clearing the buffer it reads from, then tells the device to stop
	 * sending audio.
	 */
	private void stopAudio() {
		synchronized (this) {
			audioPlayer.AudioPlayStop();
			AudioBuffer.ClearAll();
			NativeCaller.PPPPStopAudio(uid);

		}
	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
	}

	@Override
	public void CameraStatus(String did, int status) {
	}

	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {
		MyLog.e(TAG + "did:" + did + ",msgType:" + msgType + ",param:" + param);
	}

	/**
	 * Wraps each PCM chunk with a header that holds its length and the fixed start code before
	 * queuing it for the player.
	 */
	@Override
	public void callBackAudioData(byte[] pcm, int len) {
		MyLog.e(pcm.toString());
		CustomBufferHead head = new CustomBufferHead();
		CustomBufferData data = new CustomBufferData();
		head.length = len;
		head.startcode = AUDIO_BUFFER_START_CODE;
		data.head = head;
		data.data = pcm;
		AudioBuffer.addData(data);
	}

	@Override
	public void callBackH264Data(byte[] h264, int type, int size) {
		MyLog.d(TAG + "CallBack_H264Data type:" + type + " size:" + size);
	}

	/**
	 * Back finishes the activity, and onDestroy then stops the timer and the camera.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {

	}

	/**
	 * Messages 1 and 3 carry a frame and message 2 is a countdown tick. Each frame message also
	 * sends a new camera parameter request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int width = 0, height = 0;
			if (msg.what == 1 || msg.what == 3) {
				width = getWindowManager().getDefaultDisplay().getWidth();
				height = getWindowManager().getDefaultDisplay().getHeight();
				getCameraParams();
			}
			switch (msg.what) {
			case 1:
				mBmp = BitmapFactory.decodeByteArray(videodata, 0,
						videoDataLenth);

				// A frame that fails to decode resets the flag here, because the early return
				// skips the reset at the end.
				if (mBmp == null) {
					isDisplayFinished = true;
					return;
				}
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// In portrait the bitmap is scaled to the display width at a 4:3 ratio. For
					// example, a width of 1080 gives 1080×810.
					Bitmap bitmap = Bitmap.createScaledBitmap(mBmp, width,
							(width * 3 / 4), true);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					vedio.setLayoutParams(lp);
					vedio.setImageBitmap(bitmap);

				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// In landscape the bitmap and the view fill the whole display.
					Bitmap bitmap = Bitmap.createScaledBitmap(mBmp, width,
							height, true);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							width, height);
					vedio.setLayoutParams(lp);
					vedio.setImageBitmap(bitmap);
				}
				break;
			case 2:
				// The activity finishes once less than one second remains. For example, 1500
				// becomes 500 and ends it. The row reappears below five whole minutes, so 299000
				// gives 4 and shows it.
				times = times - 1000;
				if (times < 1000) {
					finish();
				} else {
					if ((times / 60000) < 5) {
						ltime.setVisibility(View.VISIBLE);
					}
					time.setText((((times / 60000) > 0) ? ((times / 60000) + "分")
							: "")
							+ ((times / 1000) % 60 > 9 ? (times / 1000) % 60
									: ("0" + (times / 1000) % 60)) + "秒");
				}
				break;
			case 3:
				// Uses the same 4:3 portrait sizing as the bitmap path. For example, a width of
				// 720 gives a 720×540 surface.
				playSurface.setVisibility(View.VISIBLE);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							width, width * 3 / 4);
					playSurface.setLayoutParams(lp);
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							width, height);
					playSurface.setLayoutParams(lp);
				}
				// The renderer receives the raw buffer together with the dimensions recorded by
				// callBackVideoData.
				myRender.writeSample(videodata, mVideoWidths, mVideoHeights);

				break;
			}
			// Only frame messages reopen the gate for the next frame. Ticks leave it alone.
			if (msg.what == 1 || msg.what == 3) {
				isDisplayFinished = true;
			}
		}
	};
	Bitmap mBmp;

	/**
	 * Handles only type 0, connection status. Params 0 and 1 set CONNECTING, 2 sets CONNECTED, and
	 * any other value sets UNCONNECTED, each with a matching label and toast.
	 */
	private Handler mPPPPMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt("msg");
			int msgType = msg.what;
			Log.i("aaa", "====" + msgType + "--msgParam:" + msgParam);

			String did = bd.getString("did");
			switch (msgType) {
			// connection status
			case 0:
				switch (msgParam) {
				case 0:
					introduce.setText(introduceStr + "(正在连接)");
					Toast.makeText(RealTimeVedioActivity2.this, "正在连接",
							Toast.LENGTH_SHORT).show();
					connectedState = CONNECTING;
					break;
				case 1:
					introduce.setText(introduceStr + "(已连接，正在初始化)");
					Toast.makeText(RealTimeVedioActivity2.this, "已连接，正在初始化",
							Toast.LENGTH_SHORT).show();
					connectedState = CONNECTING;
					break;
				case 2:
					introduce.setText(introduceStr + "(已连接)");
					Toast.makeText(RealTimeVedioActivity2.this, "已连接",
							Toast.LENGTH_SHORT).show();

					// Once connected, sends a status request through TransferMessage, built from
					// the did and the stored password.
					String cmd = "get_status.cgi?" + "loginuse=admin&" + "loginpas="
							+ did + "&user=admin&pwd=" + pwd;

					NativeCaller.TransferMessage(did, cmd, 1);
					connectedState = CONNECTED;
					break;
				case 3:
					introduce.setText(introduceStr + "(连接失败)");
					Toast.makeText(RealTimeVedioActivity2.this, "连接失败",
							Toast.LENGTH_SHORT).show();
					connectedState = UNCONNECTED;
					break;
				case 4:
					introduce.setText(introduceStr + "(断线)");
					Toast.makeText(RealTimeVedioActivity2.this, "断线",
							Toast.LENGTH_SHORT).show();
					connectedState = UNCONNECTED;
					break;
				case 5:
					introduce.setText(introduceStr + "(ID无效)");
					Toast.makeText(RealTimeVedioActivity2.this, "ID无效",
							Toast.LENGTH_SHORT).show();
					connectedState = UNCONNECTED;
					break;
				case 6:
					introduce.setText(introduceStr + "(摄像头不在线)");
					Toast.makeText(RealTimeVedioActivity2.this, "摄像头不在线",
							Toast.LENGTH_SHORT).show();
					connectedState = UNCONNECTED;
					break;
				case 7:
					introduce.setText(introduceStr + "(连接超时)");
					Toast.makeText(RealTimeVedioActivity2.this, "连接超时",
							Toast.LENGTH_SHORT).show();
					connectedState = UNCONNECTED;
					break;
				case 8:
					introduce.setText(introduceStr + "(连接错误)");
					Toast.makeText(RealTimeVedioActivity2.this, "连接错误",
							Toast.LENGTH_SHORT).show();
					connectedState = UNCONNECTED;
					break;
				default:
					introduce.setText(introduceStr + "(未知错误)");
					Toast.makeText(RealTimeVedioActivity2.this, "未知错误",
							Toast.LENGTH_SHORT).show();
					connectedState = UNCONNECTED;
					break;
				}
				// A successful connection also triggers a request for the device's system
				// parameters.
				if (msgParam == 2) {
					NativeCaller.PPPPGetSystemParams(did, 4);
				}
				if (msgParam == 5 || msgParam == 3 || msgParam == 6
						|| msgParam == 7 || msgParam == 8) {
					// connection failed, release it
					NativeCaller.StopPPPP(did);
				}
				break;
			}
		};

	};

	/**
	 * Packs the did and param into a Bundle, with the type as the message code, so the status
	 * switch runs on mPPPPMsgHandler's thread.
	 */
	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		Log.d("ip", "type:" + type + " param:" + param);

		Message msg = mPPPPMsgHandler.obtainMessage();
		msg.what = type;
		Bundle bd = new Bundle();
		bd.putInt("msg", param);
		bd.putString("did", did);
		msg.setData(bd);
		mPPPPMsgHandler.sendMessage(msg);
	}

	/**
	 * Calls StartPPPP off the UI thread after a 100 ms pause. The result is only logged, and any
	 * exception, including an interruption, is swallowed.
	 */
	class StartPPPPThread extends Thread {
		public void run() {
			try {
				Thread.sleep(100);
				int result = NativeCaller.StartPPPP(uid, account, pwd, 1, "");
				MyLog.i(TAG + "result:" + result);
			} catch (Exception e) {
			}
		}
	}
}
