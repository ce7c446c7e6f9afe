/*
 * Stand-in for vstc2.nativecaller.NativeCaller, the Java face of the vstc2 IP-camera P2P SDK (native
 * libraries), which no registry serves; there is no camera here either. It plays the cameras in
 * CAMERAS below (device id, user, password), the school's cameras of stubs/server/seed.json, whose
 * records there may be wrong, with the static methods the app calls, in the call forms it uses.
 * Like the native code, it answers on its own background thread ("NativeCaller"), through the app's
 * com.zenretix.likeStudy.BridgeService static methods onStatus, onVideoData, onAudioData, onMessage,
 * onUserParams and onParams.
 *
 * Connecting, StartPPPP(did, user, pwd, lanSearch, account): returns 0 for an empty device id and
 * does nothing else; otherwise it returns 1 and reports P2P status (onStatus msgType 0) 0
 * (connecting), then about 100 ms later one of:
 *   5 (invalid id)  when the id is not letters then digits, optionally then letters, with an
 *                   optional '-' between the parts (as VSTC123456ABCDE or VSTC-123456-ABCDE);
 *   6 (offline)     when no camera here has that id;
 *   3 (failed)      when the user or password is not the camera's (the camera refuses the login);
 *   2 (connected)   otherwise.
 * StopPPPP(did) closes that device; Free() closes every device. Init() needs no set-up here, and
 * PPPPInitialOther(server) only keeps the server string.
 *
 * On a connected device:
 * - StartPPPPLivestream(did, stream, substream) returns 1 and delivers generated raw YUV420 (I420)
 *   frames, h264Data 1, ten a second, until StopPPPPLivestream; PPPPStartAudio delivers 16-bit
 *   little-endian mono PCM at 8000 Hz (a 440 Hz tone, 100 ms a chunk) until PPPPStopAudio. The frame
 *   size follows the resolution: 0 = 640x480, 1 = 320x240 (the default), 3 = 1280x720, any other
 *   value 320x240. Each frame and chunk is a new array.
 * - PPPPCameraControl(did, 16, value) sets the resolution; other controls are not known here.
 * - PPPPGetSystemParams(did, 2) answers onParams (resolution, brightness 128, contrast 128, hue 0,
 *   saturation 128, flip 0, mode 0); PPPPGetSystemParams(did, 4) answers onUserParams with no
 *   visitor or operator and the connected user and password as administrator (user3/pwd3).
 * - TransferMessage(did, "get_status.cgi?...", n) answers onMessage with cmd 1 and the status as
 *   "var name=value;" lines (deviceid, now, resolution, video_streaming, audio_streaming) when either
 *   loginuse/loginpas or user/pwd in the request match the camera's user and password, else with
 *   var result="Auth Failed";. Any other CGI is answered with var result="error"; and cmd 0.
 * Calls for a device that is not connected do nothing (StartPPPPLivestream returns 0).
 * YUV4202RGB565 converts an I420 frame into little-endian RGB565 pixels (as Bitmap.Config.RGB_565
 * reads them with copyPixelsFromBuffer).
 */
package vstc2.nativecaller;

import com.zenretix.likeStudy.BridgeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class NativeCaller {

	private static final Pattern DEVICE_ID = Pattern.compile("[A-Za-z]+-?[0-9]+(-?[A-Za-z]+)?");

	private static final int MSG_TYPE_P2P_STATUS = 0;
	private static final int P2P_CONNECTING = 0, P2P_CONNECTED = 2, P2P_FAILED = 3, P2P_INVALID_ID = 5,
			P2P_OFFLINE = 6;

	/** The cameras that are on line here: device id, user, password. */
	private static final String[][] CAMERAS = {
			{ "VSTC000001ABCDE", "admin", "888888" },
			{ "VSTC000002ABCDE", "admin", "888888" },
			{ "VSTC000003ABCDE", "admin", "888888" },
			{ "VSTC000004ABCDE", "admin", "888888" } };

	private static final int PARAMS_CAMERA = 2, PARAMS_USERS = 4;
	private static final int CONTROL_RESOLUTION = 16;
	private static final int CGI_GET_STATUS = 1, CGI_UNKNOWN = 0;
	private static final int YUV420_FRAME = 1;

	private static final long CONNECT_DELAY_MS = 100;
	private static final long MEDIA_PERIOD_MS = 100;
	private static final int SAMPLE_RATE = 8000;
	private static final double TONE_HZ = 440;

	/** One camera the app has connected to (or is connecting to). */
	private static class Device {
		final String did, user, pwd;
		final List<ScheduledFuture<?>> pending = new ArrayList<ScheduledFuture<?>>();
		boolean connected, video, audio;
		int resolution = 1;
		final int brightness = 128, contrast = 128, hue = 0, saturation = 128, flip = 0, mode = 0;
		ScheduledFuture<?> media;
		// Used on the callback thread only.
		int frameCount;
		double tonePhase;

		Device(String did, String user, String pwd) {
			this.did = did;
			this.user = user;
			this.pwd = pwd;
		}
	}

	private static final Map<String, Device> sDevices = new HashMap<String, Device>();
	private static ScheduledThreadPoolExecutor sThread;
	private static String sServer;

	public static synchronized void PPPPInitialOther(String server) {
		sServer = server;
	}

	public static void Init() {
	}

	public static synchronized void Free() {
		for (Device d : sDevices.values()) {
			cancel(d);
		}
		sDevices.clear();
		endThread();
	}

	public static synchronized int StartPPPP(String did, String user, String pwd, int lanSearch, String account) {
		if (did == null || did.length() == 0) {
			return 0;
		}
		Device old = sDevices.remove(did);
		if (old != null) {
			cancel(old);
		}
		final Device d = new Device(did, user, pwd);
		sDevices.put(did, d);
		String[] camera = null;
		for (String[] c : CAMERAS) {
			if (c[0].equals(did)) {
				camera = c;
			}
		}
		final int outcome = !DEVICE_ID.matcher(did).matches() ? P2P_INVALID_ID
				: camera == null ? P2P_OFFLINE
				: !(camera[1].equals(user) && camera[2].equals(pwd)) ? P2P_FAILED : P2P_CONNECTED;
		post(d, 0, new Runnable() {
			@Override
			public void run() {
				if (isCurrent(d)) {
					BridgeService.onStatus(d.did, MSG_TYPE_P2P_STATUS, P2P_CONNECTING);
				}
			}
		});
		post(d, CONNECT_DELAY_MS, new Runnable() {
			@Override
			public void run() {
				synchronized (NativeCaller.class) {
					if (sDevices.get(d.did) != d) {
						return;
					}
					d.connected = outcome == P2P_CONNECTED;
				}
				BridgeService.onStatus(d.did, MSG_TYPE_P2P_STATUS, outcome);
			}
		});
		return 1;
	}

	public static synchronized void StopPPPP(String did) {
		Device d = sDevices.remove(did);
		if (d != null) {
			cancel(d);
		}
		if (sDevices.isEmpty()) {
			endThread();
		}
	}

	public static synchronized int StartPPPPLivestream(String did, int stream, int substream) {
		Device d = connected(did);
		if (d == null) {
			return 0;
		}
		d.video = true;
		startMedia(d);
		return 1;
	}

	public static synchronized void StopPPPPLivestream(String did) {
		Device d = connected(did);
		if (d != null) {
			d.video = false;
			stopMediaIfIdle(d);
		}
	}

	public static synchronized void PPPPStartAudio(String did) {
		Device d = connected(did);
		if (d != null) {
			d.audio = true;
			startMedia(d);
		}
	}

	public static synchronized void PPPPStopAudio(String did) {
		Device d = connected(did);
		if (d != null) {
			d.audio = false;
			stopMediaIfIdle(d);
		}
	}

	public static synchronized void PPPPCameraControl(String did, int param, int value) {
		Device d = connected(did);
		if (d != null && param == CONTROL_RESOLUTION) {
			d.resolution = value;
		}
	}

	public static synchronized void PPPPGetSystemParams(String did, int type) {
		final Device d = connected(did);
		if (d == null) {
			return;
		}
		if (type == PARAMS_CAMERA) {
			final int resolution = d.resolution;
			post(d, 0, new Runnable() {
				@Override
				public void run() {
					if (isCurrent(d)) {
						BridgeService.onParams(d.did, resolution, d.brightness, d.contrast, d.hue,
								d.saturation, d.flip, d.mode);
					}
				}
			});
		} else if (type == PARAMS_USERS) {
			post(d, 0, new Runnable() {
				@Override
				public void run() {
					if (isCurrent(d)) {
						BridgeService.onUserParams(d.did, "", "", "", "", d.user, d.pwd);
					}
				}
			});
		}
	}

	public static synchronized void TransferMessage(String did, String cgi, int flag) {
		final Device d = connected(did);
		if (d == null || cgi == null) {
			return;
		}
		int q = cgi.indexOf('?');
		String name = q < 0 ? cgi : cgi.substring(0, q);
		Map<String, String> args = new HashMap<String, String>();
		if (q >= 0) {
			for (String pair : cgi.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					args.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		final String reply;
		final int cmd;
		if ("get_status.cgi".equals(name)) {
			cmd = CGI_GET_STATUS;
			if (login(d, args.get("loginuse"), args.get("loginpas")) || login(d, args.get("user"), args.get("pwd"))) {
				reply = "var deviceid=\"" + d.did + "\";\n"
						+ "var now=" + (System.currentTimeMillis() / 1000) + ";\n"
						+ "var resolution=" + d.resolution + ";\n"
						+ "var video_streaming=" + (d.video ? 1 : 0) + ";\n"
						+ "var audio_streaming=" + (d.audio ? 1 : 0) + ";\n";
			} else {
				reply = "var result=\"Auth Failed\";\n";
			}
		} else {
			cmd = CGI_UNKNOWN;
			reply = "var result=\"error\";\n";
		}
		post(d, 0, new Runnable() {
			@Override
			public void run() {
				if (isCurrent(d)) {
					BridgeService.onMessage(d.did, reply, cmd);
				}
			}
		});
	}

	/** Converts an I420 frame (Y plane, then U, then V at quarter size) into RGB565, 2 bytes a pixel. */
	public static void YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
		int cw = width / 2, ch = height / 2;
		int uStart = width * height, vStart = uStart + cw * ch;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int y = yuv[j * width + i] & 0xFF;
				int c = (j / 2) * cw + i / 2;
				int u = (yuv[uStart + c] & 0xFF) - 128;
				int v = (yuv[vStart + c] & 0xFF) - 128;
				int r = clamp(y + ((359 * v) >> 8));
				int g = clamp(y - ((88 * u + 183 * v) >> 8));
				int b = clamp(y + ((454 * u) >> 8));
				int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int o = (j * width + i) * 2;
				rgb[o] = (byte) pixel;
				rgb[o + 1] = (byte) (pixel >> 8);
			}
		}
	}

	private static int clamp(int x) {
		return x < 0 ? 0 : (x > 255 ? 255 : x);
	}

	private static boolean login(Device d, String user, String pwd) {
		return user != null && pwd != null && user.equals(d.user) && pwd.equals(d.pwd);
	}

	private static synchronized boolean isCurrent(Device d) {
		return sDevices.get(d.did) == d;
	}

	private static Device connected(String did) {
		Device d = did == null ? null : sDevices.get(did);
		return d != null && d.connected ? d : null;
	}

	private static void startMedia(final Device d) {
		if (d.media != null) {
			return;
		}
		d.media = thread().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				sendMedia(d);
			}
		}, 0, MEDIA_PERIOD_MS, TimeUnit.MILLISECONDS);
	}

	private static void stopMediaIfIdle(Device d) {
		if (!d.video && !d.audio && d.media != null) {
			d.media.cancel(false);
			d.media = null;
		}
	}

	/** One tick of the stream: a frame while video is on, a chunk of sound while audio is on. */
	private static void sendMedia(Device d) {
		boolean video, audio;
		int resolution;
		synchronized (NativeCaller.class) {
			if (sDevices.get(d.did) != d) {
				return;
			}
			video = d.video;
			audio = d.audio;
			resolution = d.resolution;
		}
		if (video) {
			int width = 320, height = 240;
			if (resolution == 0) {
				width = 640;
				height = 480;
			} else if (resolution == 3) {
				width = 1280;
				height = 720;
			}
			byte[] frame = makeFrame(width, height, d.frameCount++);
			BridgeService.onVideoData(d.did, frame, YUV420_FRAME, frame.length, width, height);
		}
		if (audio) {
			int samples = (int) (SAMPLE_RATE * MEDIA_PERIOD_MS / 1000);
			byte[] pcm = new byte[samples * 2];
			for (int i = 0; i < samples; i++) {
				short s = (short) (3000 * Math.sin(d.tonePhase));
				d.tonePhase += 2 * Math.PI * TONE_HZ / SAMPLE_RATE;
				pcm[2 * i] = (byte) s;
				pcm[2 * i + 1] = (byte) (s >> 8);
			}
			d.tonePhase %= 2 * Math.PI;
			BridgeService.onAudioData(d.did, pcm, pcm.length);
		}
	}

	/** An I420 picture: a diagonal brightness ramp that moves with each frame, tinted across and down. */
	private static byte[] makeFrame(int width, int height, int count) {
		int cw = width / 2, ch = height / 2;
		byte[] buf = new byte[width * height + 2 * cw * ch];
		int shift = count * 4;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				buf[y * width + x] = (byte) (x + y + shift);
			}
		}
		int uStart = width * height, vStart = uStart + cw * ch;
		for (int y = 0; y < ch; y++) {
			for (int x = 0; x < cw; x++) {
				buf[uStart + y * cw + x] = (byte) (x * 255 / cw);
				buf[vStart + y * cw + x] = (byte) (y * 255 / ch);
			}
		}
		return buf;
	}

	private static void post(Device d, long delayMs, Runnable task) {
		for (int i = d.pending.size() - 1; i >= 0; i--) {
			if (d.pending.get(i).isDone()) {
				d.pending.remove(i);
			}
		}
		d.pending.add(thread().schedule(task, delayMs, TimeUnit.MILLISECONDS));
	}

	private static void cancel(Device d) {
		for (ScheduledFuture<?> f : d.pending) {
			f.cancel(false);
		}
		d.pending.clear();
		if (d.media != null) {
			d.media.cancel(false);
			d.media = null;
		}
		d.connected = false;
	}

	private static ScheduledThreadPoolExecutor thread() {
		if (sThread == null) {
			sThread = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "NativeCaller");
					t.setDaemon(true);
					return t;
				}
			}) {
				// An exception thrown by a callback ends that task (a stream stops); it is reported
				// like an uncaught one instead of staying hidden in the task's Future.
				@Override
				protected void afterExecute(Runnable r, Throwable t) {
					Future<?> f = (Future<?>) r;
					if (f.isDone() && !f.isCancelled()) {
						try {
							f.get();
						} catch (ExecutionException e) {
							Thread me = Thread.currentThread();
							me.getUncaughtExceptionHandler().uncaughtException(me, e.getCause());
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					}
				}
			};
			sThread.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
			sThread.setRemoveOnCancelPolicy(true);
		}
		return sThread;
	}

	private static void endThread() {
		if (sThread != null) {
			sThread.shutdown();
			sThread = null;
		}
	}
}
