/*
 * Lets a user compose and publish one news or notice item whose kind comes from the launching
 * intent's "type" extra. The item can carry a title, description, body, pictures, one video,
 * picked audio files and one press-and-hold voice recording. Recording state is shared through
 * filepath, startime, meter and the prompt text on the file label: presses on that label start the
 * SoundMeter, mPollTask updates the level and timer while it runs, and release or a two-minute
 * limit ends it. The play and delete buttons switch behaviour by their own label text.
 * onActivityResult fills the picture, video and audio lists by request code. Send checks the
 * fields, builds a multipart upload to "/service/AddNewsInfo", and finishes on the response, which
 * also sets a result and stops audio.
 */
package com.zenretix.likeStudy.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.adapter.MyAudioHListAdapter;
import com.zenretix.likeStudy.adapter.MyHListAdapter;
import com.zenretix.likeStudy.adapter.MyVideoHListAdapter;
import com.zenretix.likeStudy.util.AudioPlayer;
import com.zenretix.likeStudy.util.HtmlImageUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyLog;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.util.SoundMeter;
import com.zenretix.likeStudy.view.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 编辑通知
 */
public class EditNoticeActivity extends BaseActivity {
	private EditText title;
	private EditText body;
	private EditText description;
	private HorizontalListView hlistview;
	private HorizontalListView vediohlist;
	private HorizontalListView audiohlist;
	private LinearLayout audioing;
	private MyHListAdapter adapter;
	private MyVideoHListAdapter vedioadapter;
	private MyAudioHListAdapter audioadapter;
	private ArrayList<String> list;
	private ArrayList<String> videolist;
	private ArrayList<String> audiolist;
	/**
	 * News type code from the intent, default 1; it picks the screen name and body hint, is sent
	 * as newsType, and 15 alone adds classesId to the upload and routes finish to
	 * HeadmasterActivity.
	 */
	private int type;
	private TextView file;
	private TextView play;
	private TextView delect;
	/**
	 * Path of the current voice recording, or null when none is kept; a non-null value is appended
	 * to the upload on send.
	 */
	private String filepath;
	private TextView clazz;
	private String id;
	/**
	 * Request code under which onActivityResult reads a recorded video's "path" and "duration"
	 * extras.
	 */
	public static final int REQUEST_VIDEO = 0x333;//当次拍摄视频结束后的请求值
	private SoundMeter meter;
	private ImageView volume;
	private AudioPlayer player;
	/**
	 * Size of the record label cached after first layout; while it is 0, isLayout never matches.
	 */
	private int height;
	private int width;
	private TextView recordTime;
	/**
	 * Start time in milliseconds of the latest press; it drives the timer and tells the delayed
	 * stop which recording it belongs to.
	 */
	private long startime;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_activity);
		type = getIntent().getIntExtra("type", 1);
		String name = getString(R.string.name_school_news);
		if (type==1) {
			name = getString(R.string.name_school_news);
		}else if (type==14) {
			name = getString(R.string.name_teacher_news);
		}else if (type==15) {
			name = getString(R.string.name_class_news);
		}else if (type==16) {
			name = getString(R.string.name_school_mail);
		}
		setActivity(this, name, true, false);
		title = (EditText) findViewById(R.id.ed_title);
		description = (EditText) findViewById(R.id.ed_description);
		description.setVisibility(View.VISIBLE);
		body = (EditText) findViewById(R.id.ed_body);
		hlistview = (HorizontalListView) findViewById(R.id.hlist_pictrue);

		findViewById(R.id.lin_audio).setVisibility(View.VISIBLE);
		audiohlist = (HorizontalListView) findViewById(R.id.hlist_audio);
		audioing = (LinearLayout) findViewById(R.id.lin_audioing);
		file = (TextView) findViewById(R.id.tx_filepath);
		recordTime =(TextView) findViewById(R.id.tx_cancal);
		recordTime.setText("00:00");
		volume = (ImageView) findViewById(R.id.img_volume);
		play = (TextView) findViewById(R.id.btn_play);
		delect =(TextView) findViewById(R.id.btn_delect);
		initAudio();

		// Caches the label's size after the first layout pass for the hit test in isLayout; until
		// then width and height stay 0 and no press can start a recording.
		file.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 获取高度
				height = file.getHeight();
				width = file.getWidth();
				// 移除当前的监听器
				file.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		// The button's own text is its state: "播放" starts or resumes playback of filepath and "暂停"
		// pauses it, reusing one AudioPlayer after the first play.
		play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(play.getText().toString().equals("播放")){
					if(player==null)player = new AudioPlayer(filepath);
					else player.setDataSource(filepath);
					Log.e("test", "filepath="+filepath);
					player.play();
					player.setOnCompletionListener(new AudioPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(AudioPlayer mp) {
							play.setText("播放");
							delect.setText("删除");
						}
					});
					play.setText("暂停");
				}else if(play.getText().toString().equals("暂停")){
					if(player!=null&&player.isPlaying()){
						player.pause();
					}
					play.setText("播放");
				}
				// Set after both branches, so the second button offers "停止" even after a pause
				// until playback completes or is stopped.
				delect.setText("停止");	
			}
		});
		delect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "删除" drops the recording through initAudio, so filepath becomes null and it is
				// not uploaded; "停止" stops playback and resets both labels.
				if(delect.getText().toString().equals("删除")){
					initAudio();
				}else if(delect.getText().toString().equals("停止")){
					if(player!=null)player.stop();
					delect.setText("删除");
					play.setText("播放");
				}
			}
		});


		findViewById(R.id.lin_video).setVisibility(View.VISIBLE);
		vediohlist = (HorizontalListView) findViewById(R.id.hlist_vedio);
		clazz = (TextView) findViewById(R.id.tx_class);
		id = getIntent().getStringExtra("classId");
		if (type==15) {
			clazz.setText(getIntent().getStringExtra("className"));
			clazz.setVisibility(View.GONE);
			body.setHint(getString(R.string.class_notice_hint));
		}else if (type==1) {
			body.setHint(getString(R.string.school_notice_hint));
		}else if (type==14) {
			body.setHint(getString(R.string.teacher_notice_hint));
		}
		findViewById(R.id.tx_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order title, description, body, and only the first failure is
				// reported; the body is required only while it is on screen.
				if (title.getText()==null||title.getText().toString().length()<1) {
					Toast.makeText(EditNoticeActivity.this, getString(R.string.school_title), Toast.LENGTH_SHORT).show();
				}else if(description.getText()==null||description.getText().toString().length()<1){
					Toast.makeText(EditNoticeActivity.this, getString(R.string.school_description), Toast.LENGTH_SHORT).show();

				}
				else if (body.isShown() && (body.getText()==null||body.getText().toString().length()<1)) {
					Toast.makeText(EditNoticeActivity.this, getString(R.string.school_contant), Toast.LENGTH_SHORT).show();
				}else {
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("userId", AppContext.getCurrentUser().getUserID());
					maps.put("title",title.getText().toString().trim());
					// The recorded audio and the picked audio files go into the upload list with the pictures,
					// a copy of the picture list made on each send, so a second send does not add them again.
					ArrayList<String> uploadlist = new ArrayList<String>(list);
					if(filepath!=null)uploadlist.add(filepath);
					if(audiolist!=null)uploadlist.addAll(audiolist);
					// For each video the file path is uploaded and a PNG thumbnail is written to
					// the app's external files directory, named from the last path segment with
					// "mp4" replaced by "png", so "/x/clip.mp4" gives "clip.png"; a failed write
					// is printed and the loop goes on.
					if (videolist!=null&&videolist.size()>0) {
						Bitmap bitmap;
						for (String videoUrl :videolist) {

							String[] stemp = videoUrl.split(File.separator);
							String filename = stemp[stemp.length-1].replace("mp4", "png");
							bitmap = HtmlImageUtil.getVideoThumbnail(videoUrl);
							//追加视频路径
							uploadlist.add(videoUrl);
							FileOutputStream outStream = null;
							try {
								String path = getExternalFilesDir(null) + File.separator + filename;
								outStream = new FileOutputStream(path);
								bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
								outStream.flush();
								outStream.close();
								bitmap.recycle();
								bitmap = null;
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (outStream != null) {
									try {
										outStream.flush();
										outStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					maps.put("content", body.getText().toString().trim());
					maps.put("description", description.getText().toString().trim());
					// newsType is sent as the decimal string of type, so 15 becomes "15".
					maps.put("newsType", type+"");
					if (type==15) {
						maps.put("classesId", id);
					}
					// Only a response callback is handled here, and it reports success and closes
					// the screen.
					HttpUtil.getInstance().PostMulti(EditNoticeActivity.this, uploadlist, maps, "/service/AddNewsInfo",new ResponseCallBack() {
						@Override
						public void callBack(String response) {
							Toast.makeText(EditNoticeActivity.this, getString(R.string.release_success), Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				}
			}
		});


		// The picture list is created after the send listener is registered; it exists before any
		// click, since clicks arrive only after onCreate returns.
		list = new ArrayList<String>();
		adapter = new MyHListAdapter(this, list );
		hlistview.setAdapter(adapter);
		//audio
		audioadapter = new MyAudioHListAdapter(this, audiolist );
		audiohlist.setAdapter(audioadapter);
		//video
		vedioadapter = new MyVideoHListAdapter(this, videolist );
		vediohlist.setAdapter(vedioadapter);
	}

	/**
	 * Returns the record label to its prompt state, which is what lets onTouchEvent start a new
	 * recording, and hides the play and delete buttons.
	 */
	private void initAudio() {
		file.setBackgroundResource(R.drawable.logout_btn_bg);
		file.setText("按住录音");
		play.setVisibility(View.GONE);
		delect.setVisibility(View.GONE);
		filepath = null;
	}

	/**
	 * Stops both playback and any running recorder, either of which may not have been created yet.
	 */
	private void stopAudio() {
		if(player!=null)player.stop();
		if(meter!=null)meter.stop();
	}

	/**
	 * Receives only touches that no view consumed; the prompt text on the label gates both
	 * branches, so once a recording is kept, presses are ignored until delete restores the prompt.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && file.getText().toString().equals("按住录音")&&isLayout(event,file)){
			//隐藏软键盘
			if(getWindow().getAttributes().softInputMode==WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
				getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
			}
			if (this.getCurrentFocus() != null) {
				//得到InputMethodManager的实例
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			Log.e("test", "event.getAction() = "+event.getAction()+" ----------按住录音------- ");
			audioing.setVisibility(View.VISIBLE);
			if(meter==null)meter = new SoundMeter();
			// Each press records into a new file in the external cache directory named by the
			// current millisecond count with an .mp3 suffix.
			filepath = getExternalCacheDir()+ File.separator + System.currentTimeMillis() + ".mp3";
			meter.start(filepath);
			startime = System.currentTimeMillis();
			// Polling starts only once the recording panel is visible; the poll task reschedules
			// itself every 300 ms.
			if (meter!=null&&audioing.isShown()) {
				mHandler.post(mPollTask);
			}
			file.setBackgroundResource(R.drawable.logout_btn_selected_bg);
		}else
		if (event.getAction() == MotionEvent.ACTION_UP && file.getText().toString().equals("按住录音")) {
			//抬起手指
			audioing.setVisibility(View.GONE);
			long intevalTime = System.currentTimeMillis() - startime;
			// Presses of 1000 ms or less are discarded. The recorder is then stopped one second
			// later rather than straight away, unless a new recording has started by then.
			if (intevalTime>1000) {// 录音超过1秒才保留
				if(meter!=null)meter.stop();
				mHandler.removeCallbacks(mPollTask);
				if (filepath!=null&&filepath.length()>0) {
					file.setBackground(null);
					String[] temp = filepath.split(File.separator);
					file.setText(temp[temp.length-1]);
					play.setVisibility(View.VISIBLE);
					delect.setVisibility(View.VISIBLE);
					
					play.setText("播放");
					delect.setText("删除");
				}
			}else {
				filepath = null;
				file.setBackgroundResource(R.drawable.logout_btn_bg);
				Toast.makeText(this, "录制时间太短", Toast.LENGTH_SHORT).show();
				mHandler.removeCallbacks(mPollTask);
				// Example: a press at 0 ms released at 600 ms is discarded and its recorder is
				// stopped at 1600 ms; if a new press at 1200 ms has changed startime, the stale
				// stop leaves the newer recording running.
				final long shortStart = startime;
				mHandler.postDelayed( new Runnable() {
					@Override
					public void run () {
						if(meter!=null&&startime==shortStart)meter.stop();
						mHandler.removeCallbacks(this);
					}
				}, 1000);
			}
		Log.e("test", "event.getAction() = "+event.getAction()+" ----------结束录音------- ");
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Runs on the main thread while a recording is live: it shows the level, updates the mm:ss
	 * timer, and after 120000 ms stops the recorder and shows the same kept-recording state as a
	 * normal release.
	 */
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run () {
			updateDisplay(meter.getAmplitude());
			long intevalTime = System.currentTimeMillis() - startime;
			if(intevalTime>120000){
				audioing.setVisibility(View.GONE);
				if(meter!=null)meter.stop();
				mHandler.removeCallbacks(mPollTask);
				if (filepath!=null&&filepath.length()>0) {
					file.setBackground(null);
					String[] temp = filepath.split(File.separator);
					file.setText(temp[temp.length-1]);
					play.setVisibility(View.VISIBLE);
					delect.setVisibility(View.VISIBLE);
					
					play.setText("播放");
					delect.setText("删除");
				}
				return;
			}else{
				int time = (int) (intevalTime/1000);
				// Whole seconds become minutes and zero-padded seconds behind a literal "0", so 75
				// s shows "01:15" and 9 s shows "00:09"; the 120 s limit keeps minutes to a single
				// digit.
				recordTime.setText(0 + "" + (time / 60) + ":" + (time % 60 > 9 ? time % 60 : "0" + time % 60));
			}
			mHandler.postDelayed(mPollTask, 300);
		}
	};
	/**
	 * The amplitude is truncated to an int and levels 0 to 13 pick one of 14 frames; any other
	 * value leaves the current image unchanged.
	 */
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {

			case 0:
				volume.setImageResource(R.drawable.ease_record_animate_01);
				break;
			case 1:
				volume.setImageResource(R.drawable.ease_record_animate_02);
				break;
			case 2:
				volume.setImageResource(R.drawable.ease_record_animate_03);
				break;
			case 3:
				volume.setImageResource(R.drawable.ease_record_animate_04);
				break;
			case 4:
				volume.setImageResource(R.drawable.ease_record_animate_05);
				break;
			case 5:
				volume.setImageResource(R.drawable.ease_record_animate_06);
				break;
			case 6:
				volume.setImageResource(R.drawable.ease_record_animate_07);
				break;
			case 7:
				volume.setImageResource(R.drawable.ease_record_animate_08);
				break;
			case 8:
				volume.setImageResource(R.drawable.ease_record_animate_09);
				break;
			case 9:
				volume.setImageResource(R.drawable.ease_record_animate_10);
				break;
			case 10:
				volume.setImageResource(R.drawable.ease_record_animate_11);
				break;
			case 11:
				volume.setImageResource(R.drawable.ease_record_animate_12);
				break;
			case 12:
				volume.setImageResource(R.drawable.ease_record_animate_13);
				break;
			case 13:
				volume.setImageResource(R.drawable.ease_record_animate_14);
				break;
		}

	}

	/**
	 * 判断坐标是否位于 v 所代表的区域
	 */
	public boolean isLayout( MotionEvent event,View v ) {
		// The bounds test is strict, so edges do not count; for a label at (40, 600) sized 200 by
		// 80, x must be in (40, 240) and y in (600, 680).
		int[] location = new int[2];
		v.getLocationInWindow(location);
		int y = location[1];
		int x = location[0];
		if (event.getX() > x && event.getX() < (width + x) && event
			.getY() > y && event.getY() < (height + y))
			return true;
		return false;
	}
	
	/**
	 * Results other than RESULT_OK are ignored; each handled case rebuilds the matching adapter so
	 * its strip shows the new list.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(list==null)
			list = new ArrayList<String>();
		if(resultCode == RESULT_OK){
		switch (requestCode) {
			case 0:
				Uri uri = data.getData();

				String[] proj = { MediaStore.Images.Media.DATA };

				Cursor cursor = managedQuery(uri, proj, null, null, null);

				// 获得用户选择的图片路径所在列的索引值
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				// 最后根据索引值获取图片路径；没有这一行或路径为空时不添加
				String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
				if (path != null && path.length() > 0) list.add(path);
				adapter = new MyHListAdapter(this, list);
				hlistview.setAdapter(adapter);
				break;
			case 1:
				// Case 1 takes its picture path from the static path field on MyHListAdapter
				// rather than from the intent.
				list.add(MyHListAdapter.path);
				adapter = new MyHListAdapter(this, list);
				hlistview.setAdapter(adapter);
				break;
			case 100:
				String videoFilePath = data.getStringExtra("fileurl");
				if(videoFilePath != null && videoFilePath.length() > 0){
					if(videolist == null)videolist = new ArrayList<String>();
					// Picked and recorded videos both clear the list first, so only the latest
					// video is kept and uploaded.
					videolist.clear();
					videolist.add(videoFilePath);
					vedioadapter = new MyVideoHListAdapter(this, videolist);
					vediohlist.setAdapter(vedioadapter);
				}
				break;
			case 120:
				Uri audioUri = data.getData();
				String audiopath = null;
				ContentResolver conResolver = getContentResolver();
				Cursor audioCursor = conResolver.query(audioUri, null, null, null, null);
				if (audioCursor == null) {
					//如果音频来自于其他地方，直接获得uri的真实路径
					audiopath = audioUri.toString().replace("file://", "");
					if (!audiopath.startsWith("/mnt")) {
					}
					if(audiolist == null)audiolist = new ArrayList<String>();
					audiolist.add(audiopath);
				} else {
					//如果是来自于本地的音频；没有这一行或路径为空时不添加
					int index = audioCursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if(audiolist == null)audiolist = new ArrayList<String>();
					String picked = index >= 0 && audioCursor.moveToFirst() ? audioCursor.getString(index) : null;
					if (picked != null && picked.length() > 0) audiolist.add(picked);
					audioCursor.close();
				}
				audioadapter = new MyAudioHListAdapter(this, audiolist);
				audiohlist.setAdapter(audioadapter);
				break;

			case REQUEST_VIDEO:
				if(data!=null){
					String recordedPath = data.getStringExtra("path");
					int duration = data.getIntExtra("duration", 0);
					MyLog.i("peach:---->videoPath:"+recordedPath+" duration:"+duration);
					if(videolist == null)videolist = new ArrayList<String>();
					videolist.clear();
					videolist.add(recordedPath);
					vedioadapter = new MyVideoHListAdapter(this, videolist);
					vediohlist.setAdapter(vedioadapter);
				}
				break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish () {
		Intent intent;
		if (type==15) {
			intent = new Intent(this ,HeadmasterActivity.class);
		}else {
			intent = new Intent(this ,NoticeActivity.class);
		}
		// Returns result code 100 with an intent naming HeadmasterActivity for class news (type
		// 15) and NoticeActivity otherwise, then stops any playback or recording before closing.
		setResult(100, intent);
		stopAudio();
		super.finish();
	}
}
