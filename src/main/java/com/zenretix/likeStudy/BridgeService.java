package com.zenretix.likeStudy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Carries the IP-camera SDK's reports (vstc2.nativecaller.NativeCaller, which calls the static
 * on... methods below from its own thread) to the screens that listen. Each screen registers
 * itself through the static setters; every report is passed on unchanged to whichever listener is
 * set, still on the SDK's thread. The camera list screen keeps the service running while the
 * camera screens are open.
 */
public class BridgeService extends Service {

	private static PlayInterface playInterface;
	private static AddCameraInterface addCameraInterface;
	private static CallBackMessageInterface callBackMessageInterface;
	private static IpcamClientInterface ipcamClientInterface;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void setPlayInterface(PlayInterface pi) {
		playInterface = pi;
	}

	public static void setAddCameraInterface(AddCameraInterface ai) {
		addCameraInterface = ai;
	}

	public static void setCallBackMessage(CallBackMessageInterface ci) {
		callBackMessageInterface = ci;
	}

	public static void setIpcamClientInterface(IpcamClientInterface ipcInterface) {
		ipcamClientInterface = ipcInterface;
	}

	/**
	 * A status report: msgType 0 is the P2P connection state, param 0 connecting, 1 connected and
	 * initialising, 2 connected, 3 failed, 4 disconnected, 5 invalid id, 6 camera offline,
	 * 7 timeout, 8 error. Goes to the client listener (the screens that act on the connection)
	 * and to the play listener.
	 */
	public static void onStatus(String did, int msgType, int param) {
		IpcamClientInterface client = ipcamClientInterface;
		if (client != null) {
			client.BSMsgNotifyData(did, msgType, param);
		}
		PlayInterface play = playInterface;
		if (play != null) {
			play.callBackMessageNotify(did, msgType, param);
		}
	}

	/**
	 * A video frame: h264Data 1 means a raw YUV420 frame of width x height, otherwise a JPEG of len
	 * bytes.
	 */
	public static void onVideoData(String did, byte[] buf, int h264Data, int len, int width,
			int height) {
		PlayInterface play = playInterface;
		if (play != null) {
			play.callBackVideoData(buf, h264Data, len, width, height);
		}
	}

	/** A chunk of PCM audio. */
	public static void onAudioData(String did, byte[] pcm, int len) {
		PlayInterface play = playInterface;
		if (play != null) {
			play.callBackAudioData(pcm, len);
		}
	}

	/** The camera's answer to a TransferMessage command. */
	public static void onMessage(String did, String result, int cmd) {
		CallBackMessageInterface message = callBackMessageInterface;
		if (message != null) {
			message.CallBackGetStatus(did, result, cmd);
		}
	}

	/** The camera's user accounts. */
	public static void onUserParams(String did, String u1, String p1, String u2, String p2,
			String u3, String p3) {
		IpcamClientInterface client = ipcamClientInterface;
		if (client != null) {
			client.callBackUserParams(did, u1, p1, u2, p2, u3, p3);
		}
	}

	/** The camera's picture parameters. */
	public static void onParams(String did, int resolution, int brightness, int contrast, int hue,
			int saturation, int flip, int mode) {
		PlayInterface play = playInterface;
		if (play != null) {
			play.callBackCameraParamNotify(did, resolution, brightness, contrast, hue, saturation,
					flip, mode);
		}
	}

	public interface PlayInterface {
		void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast,
				int hue, int saturation, int flip, int mode);

		void callBackVideoData(byte[] videobuf, int h264Data, int len, int width, int height);

		void callBackMessageNotify(String did, int msgType, int param);

		void callBackAudioData(byte[] pcm, int len);

		void callBackH264Data(byte[] h264, int type, int size);
	}

	public interface AddCameraInterface {
		void callBackSearchResultData(int cameraType, String strMac, String strName,
				String strDeviceID, String strIpAddr, int port);
	}

	public interface CallBackMessageInterface {
		void CallBackGetStatus(String did, String resultPbuf, int cmd);
	}

	public interface IpcamClientInterface {
		void BSMsgNotifyData(String did, int type, int param);

		void BSSnapshotNotify(String did, byte[] bImage, int len);

		void callBackUserParams(String did, String user1, String pwd1, String user2,
				String pwd2, String user3, String pwd3);

		void CameraStatus(String did, int status);
	}
}
