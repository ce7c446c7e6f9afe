package com.zenretix.likeStudy.util;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/**
 * Records the microphone into a file and reports the loudness while recording.
 */
public class SoundMeter {

	/** getMaxAmplitude (0..32767) divided by this gives 0..13, one of the 14 volume frames. */
	private static final double AMPLITUDE_STEP = 2400.0;
	private MediaRecorder mRecorder = null;

	/**
	 * Starts recording into path. A recording still running is stopped first.
	 */
	public void start(String path) {
		stop();
		mRecorder = new MediaRecorder();
		// Source, output format and encoder must be set in this order before setOutputFile and
		// prepare.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		try {
			new File(path).createNewFile();
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.e("SoundMeter", "record start failed: " + e);
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Stops and releases the recorder. Safe when nothing is recording, so it can be called twice.
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// stop right after start, before any data, throws; the file is then empty
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * The loudness since the last call, 0 while not recording.
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			return mRecorder.getMaxAmplitude() / AMPLITUDE_STEP;
		}
		return 0;
	}
}
