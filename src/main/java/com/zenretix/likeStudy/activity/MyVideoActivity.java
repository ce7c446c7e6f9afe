/*
 * Records a video from the back camera into an MP4 under DCIM/Video on external storage and
 * returns that file's path to the caller under the "fileurl" extra. The record button toggles
 * between startRecord and stopRecord, and cancel also stops. startRecord unlocks the camera, hands
 * it to a MediaRecorder, configures and starts it, and only then sets isRecording. A 100 ms Timer
 * advances the progress bar and calls stopRecord once the tick count reaches mRecordMaxTime.
 * stopRecord stops the recorder, announces the file to the media scanner, frees the camera through
 * freeCameraResource and finishes the activity; onPause takes the same path.
 */
package com.zenretix.likeStudy.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenretix.likeStudy.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MyVideoActivity extends BaseActivity {

    private SurfaceView surfaceView = null;// SurfaceView对象：(视图组件)视频显示
    private Button record = null;// 开始录制按钮
    private Button cancel = null;
    private ProgressBar mProgressBar;
    private MediaRecorder mediaRecorder = null;// 录制视频的类
    private Camera camera = null;// 照相机服务
    private boolean isRecording = false;// 记录是否正在录像，fasle为未录像
    private int mRecordMaxTime;// 每次录制最长录制时间，单位为计时周期（100毫秒）
    /**
     * Written by the Timer thread on each tick and read as the progress value; it is reset to 0
     * before each new timer starts.
     */
    private int mTimeCount;// 计数器
    private Timer mTimer;// 计时器
    private File saveFile;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_video_activity);
        mContext = this;
        mRecordMaxTime = 300;// 300个周期，即30秒

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 保持屏幕亮起
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 取得相应的资源
        surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_video_record);
        // The bar's maximum equals the tick limit, so each 100 ms tick advances it by one step.
        mProgressBar.setMax(mRecordMaxTime);
        record = (Button) this.findViewById(R.id.record);
        cancel = (Button) this.findViewById(R.id.cancel);

        record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isRecording decides what the same button does, so its label and this flag must
                // change together.
                if (isRecording) {
                    // 停止录制
                    stopRecord();

                } else {
                    // 开始录制
                    startRecord();
                    // A start that failed leaves no timer running; the button still reads record.
                    if (!isRecording) return;

                    // 开始计时
                    mTimeCount = 0;// 时间计数器重新赋值
                    mTimer = new Timer();
                    // The first run happens at once with delay 0, then every 100 ms on the Timer's
                    // own thread. The count goes 0, 1, … and stopRecord fires on the run where it
                    // reaches 300, about 30 s after start.
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            mProgressBar.setProgress(mTimeCount);
                            // 达到指定时间，停止拍摄
                            if (mTimeCount >= mRecordMaxTime) {
                                stopRecord();
                            }
                            mTimeCount++;
                        }
                    }, 0, 100);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 停止录制
                stopRecord();
                finish();
            }
        });
    }

    /**
     * 开始摄像
     */
    private void startRecord() {

        // The label switches to "stop" only once recording has started.
        try {
            // 1.创建并初始化MediaRecorder
            mediaRecorder = new MediaRecorder(); // 创建mediarecorder对象
            // 打开照相机

            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK); // 打开后置摄像头
            // The camera must be unlocked before setCamera so that MediaRecorder can drive it;
            // freeCameraResource locks it again before release.
            if (camera != null) {
                // Rotates only the on-screen preview; setOrientationHint(90) further down tags the
                // saved file the same way.
                camera.setDisplayOrientation(90);
                camera.unlock(); // 解锁相机
                mediaRecorder.setCamera(camera);
            }
            // 判断SdCard是否存在
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File sdCardDir = Environment.getExternalStorageDirectory();// 获取SDCard的目录
                System.out.println(sdCardDir);

                // 创建文件夹
                File filePath = new File(sdCardDir + File.separator
                        + Environment.DIRECTORY_DCIM + File.separator + "Video");
                // mkdir creates only the last folder, Video, inside the DCIM directory.
                if (!filePath.exists()) {
                    filePath.mkdir();
                }
                // The name is the current time in milliseconds plus ".mp4", so each recording gets
                // a new file.
                saveFile = new File(filePath, System.currentTimeMillis()
                        + ".mp4");
                String path = saveFile.getAbsolutePath();
                System.out.println(path);
                Intent intent = new Intent();
                intent.putExtra("fileurl", path);
                // 2.设置输入输出文件字段
                mediaRecorder.setPreviewDisplay(surfaceView.getHolder()
                        .getSurface()); // 预览
                // MediaRecorder needs the sources set before setOutputFormat, and the format
                // before the encoders, size and frame rate. Changing this order makes those calls
                // throw IllegalStateException.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mediaRecorder.setOrientationHint(90);// 实现了视频竖屏录像

                mediaRecorder
                        .setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                // Video is recorded at 320x240 and 3 frames per second, with AMR narrowband audio
                // and H.264 video.
                mediaRecorder.setVideoSize(320, 240);

                mediaRecorder.setVideoFrameRate(3);
                mediaRecorder
                        .setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder
                        .setVideoEncoder(MediaRecorder.VideoEncoder.H264);

                // The output file has to be set before prepare.
                mediaRecorder.setOutputFile(path);

                // If prepare or start fails, isRecording stays false and the recorder is released
                // here, so a later stopRecord skips stop and release but still frees the camera.
                try {
                    // 3.准备工作：准备将所设置的各种属性写入MediaRecorder内部
                    mediaRecorder.prepare();
                    // 生成录像文件、启动VideoCapture。开始录制视频
                    mediaRecorder.start(); // 开始摄像
                    isRecording = true;
                    record.setText(getString(R.string.video_record_stop));
                    // The caller gets the path only once recording has started.
                    setResult(RESULT_OK, intent);
                    Toast.makeText(this, getString(R.string.video_record_start),
                            Toast.LENGTH_SHORT).show();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    mediaRecorder.release();
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaRecorder.release();
                }

            }

        } catch (Exception e) {
            freeCameraResource();
            e.printStackTrace();
        }
    }

    /**
     * 停止摄像
     */
    private synchronized void stopRecord() {
        // stopRecord can run on the Timer thread, and views may only be changed on the UI thread,
        // so the label change is posted to the button.
        record.post(new Runnable() {
            public void run() {
                record.setText(mContext.getString(R.string.video_record));
            }
        });
        mProgressBar.setProgress(mRecordMaxTime);// 结束录制时进度条置满
        if (mTimer != null) {
            mTimer.cancel();
        }
        try {

            // stop is called only when start succeeded; calling stop on a recorder that never
            // started throws IllegalStateException.
            if (mediaRecorder != null) {
                if (isRecording) {
                    // 停止摄像
                    mediaRecorder.stop();
                    // 释放资源
                    mediaRecorder.release();
                    isRecording = false;
                    // 发送文件到媒体库 刷新
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The media scanner is given the file's URI so the new video becomes visible
                    // to other apps.
                    Uri contentUri = Uri.fromFile(saveFile);
                    mediaScanIntent.setData(contentUri);
                    mContext.sendBroadcast(mediaScanIntent);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mContext,
                                    getString(R.string.video_record_ok), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });

                }
            }
            // This runs whether or not a recording was active, so cancel, the time limit and
            // onPause all free the camera and close the screen here.
            freeCameraResource();
            finish();
        } catch (Exception e) {
            // On an exception the camera is still freed, but the activity stays open.
            freeCameraResource();
            e.printStackTrace();
        }
    }

    /**
     * 释放资源
     */
    private void freeCameraResource() {
        try {
            if (camera != null) {
                // lock takes the camera back from the recorder before release. Setting the field
                // to null makes a second call do nothing.
                camera.lock();
                camera.release();
                camera = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground saves any running recording and finishes the activity.
        stopRecord();
    }

}
