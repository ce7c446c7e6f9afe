package com.zenretix.likeStudy.listener;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the camera's audio: a worker thread takes the PCM chunks (8 kHz, mono, 16-bit) queued in
 * a CustomBuffer and writes them to an AudioTrack. Not to be confused with util.AudioPlayer, which
 * plays files.
 */
public class AudioPlayer {

	private static final int SAMPLE_RATE = 8000;
	private final CustomBuffer audioBuffer;
	private volatile boolean bAudioPlaying = false;
	private Thread audioThread = null;
	private AudioTrack audioTrack = null;

	public AudioPlayer(CustomBuffer buffer) {
		audioBuffer = buffer;
	}

	public synchronized boolean AudioPlayStart() {
		if (bAudioPlaying) {
			return true;
		}
		int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize * 2,
				AudioTrack.MODE_STREAM);
		audioTrack.play();
		bAudioPlaying = true;
		audioThread = new Thread(new AudioPlayThread());
		audioThread.start();
		return true;
	}

	/**
	 * Stops playback and waits for the worker. Safe when playback never started.
	 */
	public void AudioPlayStop() {
		Thread thread;
		synchronized (this) {
			if (!bAudioPlaying) {
				return;
			}
			bAudioPlaying = false;
			thread = audioThread;
			audioThread = null;
		}
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (this) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}

	class AudioPlayThread implements Runnable {
		@Override
		public void run() {
			AudioTrack track = audioTrack;
			while (bAudioPlaying) {
				CustomBufferData data = audioBuffer.RemoveData();
				if (data == null) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
				track.write(data.data, 0, Math.min(data.head.length, data.data.length));
			}
		}
	}
}
