/*
 * Shows a dialog docked to the bottom of the screen that records one audio clip into the app's
 * external cache, plays it back, and reports the file path to a listener when closed. A single
 * state field drives the record button: 0 starts recording, 2 stops whatever is running and shows
 * the play controls, and 1 plays the saved clip. While recording or playing, a Timer posts a
 * message each second to a Handler, which advances and shows a mm:ss counter. dismiss() resets the
 * state, releases the recorder and player, and passes the path, or null after cancel, to the
 * listener.
 */
package com.zenretix.likeStudy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenretix.likeStudy.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioDialog implements View.OnClickListener {

	private LinearLayout show;
	private ImageView imgaudio;
	private TextView time;
	private Timer timer;
	/**
	 * Starts at -1 so the first handler tick, one second in, shows 00:00.
	 */
	private int times = -1;
	private Dialog dialog;
	private Activity activity;

	public void show(Activity activity) {
		this.activity = activity;
		View view = activity.getLayoutInflater().inflate(
				R.layout.audio_dialog, null);
		imgaudio = (ImageView) view.findViewById(R.id.img_audio);
		imgaudio.setOnClickListener(AudioDialog.this);
		time = (TextView) view.findViewById(R.id.tx_time);
		TextView save = (TextView) view.findViewById(R.id.tx_save);
		save.setOnClickListener(AudioDialog.this);
		TextView cancal = (TextView) view.findViewById(R.id.tx_cancal);
		cancal.setOnClickListener(AudioDialog.this);
		show = (LinearLayout) view.findViewById(R.id.lin_show);
		show.setVisibility(View.INVISIBLE);
		dialog = new Dialog(activity, R.style.Dialog);
		dialog.setContentView(view);
		dialog.show();
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Returning false lets the back key still reach the dialog after the cleanup
					// in dismiss(), which runs once, on the key going down.
					dismiss();
				}
				return false;
			}
		});
		activity.getExternalCacheDir();

	}

	private MediaRecorder myRecorder;
	private File file;
	private int state = 0;// 0未录制音频=1需要播放=2需要停止
	private MediaPlayer mPlayer;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_audio:
			if (state == 0) {
				show.setVisibility(View.INVISIBLE);
				myRecorder = new MediaRecorder();
				myRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
				myRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				// The file name is the current time in milliseconds, so each recording gets a new
				// file.
				file = new File(activity.getExternalCacheDir()
						+ File.separator+System.currentTimeMillis()+".mp3");
				try {
					file.createNewFile();
					myRecorder.setOutputFile(file.getAbsolutePath());
					myRecorder.prepare();
					myRecorder.start();
					// State only moves to 2 after start() succeeds; on IOException the recorder is
					// released and state stays 0, so the next tap tries again.
					state=2;
					imgaudio.setBackgroundResource(R.drawable.rectangle);
					imgaudio.setImageBitmap(null);
					timer = new Timer();
					TimerTask task = new TimerTask() {

						@Override
						public void run() {
							handler.sendEmptyMessage(0);
						}
					};
					// Ticks begin after one second and repeat each second; the task runs on the
					// timer's thread and only posts to the handler, which updates the view.
					timer.schedule(task, 1000, 1000);
				} catch (IOException e) {
					e.printStackTrace();
					myRecorder.release();
					myRecorder = null;
				}
				

			} else if (state == 1) {// 播放
				state=2;
				imgaudio.setBackgroundResource(R.drawable.rectangle);
				imgaudio.setImageBitmap(null);
				// Reset so playback time counts from zero.
				times = -1;
				if(myRecorder!=null){
					myRecorder.stop();
					myRecorder.release();
					myRecorder = null;
				}
				mPlayer = new MediaPlayer();
				timer = new Timer();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						handler.sendEmptyMessage(0);
					}
				};
				timer.schedule(task, 1000, 1000);
				try {
					mPlayer.setDataSource(file.getAbsolutePath());
					mPlayer.prepare();
					mPlayer.start();
					mPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									// When playback ends only the counter stops; state stays 2, so
									// the next tap goes through the stop branch and shows the play
									// controls again.
									if (timer != null) {
										timer.cancel();
										timer = null;
									}
								}
							});
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			} else if (state == 2) {// 停止(播放或者录制)
				show.setVisibility(View.VISIBLE);
				if (mPlayer != null) {
					if (mPlayer.isPlaying())
						mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
				}
				if (myRecorder != null) {
					myRecorder.stop();
					myRecorder.release();
					myRecorder = null;
				}
				// One message is sent with times at -1, so the label reads 00:00 once the handler
				// runs, and then the timer is cancelled.
				if(timer!=null){
					 times = -1;
					handler.sendEmptyMessage(0);
					timer.cancel();
					timer=null;
				}
				state = 1;
				imgaudio.setBackgroundResource(R.drawable.play_bg);
				imgaudio.setImageResource(R.drawable.play);
			}
			break;

		case R.id.tx_save:
			dismiss();
			break;
		case R.id.tx_cancal:
			// Clearing the file makes dismiss() report null instead of the recording path.
			file = null;
			dismiss();
			break;
		}
	}

	/**
	 * Created without a Looper, so it is bound to the thread that builds the dialog and
	 * handleMessage can update the TextView there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			times++;
			StringBuffer sbuffer = new StringBuffer();
			// Example: times 75 gives 75/60 = 1 and 75%60 = 15, shown as 01:15; each part gets a
			// leading zero below 10.
			if (times / 60 < 10) {
				sbuffer.append("0" + times / 60 + ":");
			} else {
				sbuffer.append(times / 60 + ":");
			}
			if (times % 60 < 10) {
				sbuffer.append("0" + times % 60);
			} else {
				sbuffer.append(times % 60 + "");
			}
			time.setText(sbuffer.toString());
		};
	};

	public void dismiss() {
		state=0;
		imgaudio.setBackgroundResource(R.drawable.round_redbg);
		times=-1;
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				// The timer is only cancelled here when the dialog was still showing.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		}
		if (myRecorder != null) {
			myRecorder.stop();
			myRecorder.release();
			myRecorder = null;
		}
		if (mPlayer != null) {
			// A player that has already finished is only released.
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}
		// The listener gets the path of the last file made, or null when none was made or cancel
		// cleared it.
		if (null == file) {
			if (listener != null) {
				listener.dismiss(null);
			}
		} else {
			if (listener != null) {
				listener.dismiss(file.getAbsolutePath());
			}
		}
		
	}

	public void setListener(DialogDismissListener listener) {
		this.listener = listener;
	}

	private DialogDismissListener listener;

	public interface DialogDismissListener {
		public void dismiss(String filePath);
	}
}
