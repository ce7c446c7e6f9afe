/*
 * Robolectric tests that walk the app from MainActivity into ShopActivity, OrderCenterActivity and
 * the CaptureActivity QR scanner. Each test signs in through ServerTest and triggers a screen. It
 * captures the Intent that Robolectric recorded and builds the started activity from it. It then
 * checks the URL the WebView loaded and the "asx" JsInterface. Results are fed back by hand with
 * receiveResult. setLocation must run before a ShopActivity is built, because the shop URL carries
 * the coordinates. startCapture and qrFrame stand in for the camera side of a scan.
 */
package com.zenretix.likeStudy.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.ServerTest;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.activity.OrderCenterActivity;
import com.zenretix.likeStudy.activity.ShopActivity;
import com.zenretix.likeStudy.util.JsInterface;
import com.zenretix.likeStudy.view.MyNewViewPager;
import com.zenretix.likeStudy.widget.zxing.android.CaptureActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The shop page, the order centre and the QR scan they ask for. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest extends ServerTest {

	@Test
	public void shopTabLoadsTheShopWithTheUserAndPlaceAndBackReturnsToTheLastTab() throws Exception {
		// Arguments are latitude then longitude, while the shop URL lists longitude=121.4737
		// before latitude=31.2304, so a swap shows up in the assertion below.
		setLocation(31.2304, 121.4737);
		MainActivity main = signIn("parent");
		main.findViewById(R.id.lin_me).performClick();
		// The condition is already true, so this call waits for nothing in particular before the
		// next step.
		waitFor(() -> true);
		((MyNewViewPager) main.findViewById(R.id.mynewviewpager)).setCurrentItem(3); // swipe back to the shop
		waitFor(() -> true);
		ShadowActivity shadowMain = shadowOf(main);
		// The shop is started for a result, which is how MainActivity learns which tab to show
		// when the user comes back.
		ShadowActivity.IntentForResult started = shadowMain.getNextStartedActivityForResult();
		assertEquals(ShopActivity.class.getName(), started.intent.getComponent().getClassName());

		// Building from the recorded Intent hands ShopActivity whatever extras MainActivity put in
		// it.
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, started.intent).setup().get();
		WebView web = shop.findViewById(R.id.web);
		// The URL is loaded after setup rather than during it, so the test polls until one is
		// recorded.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://a1.shop.example/asy/appFree/user/getHomePage.do?type=0&"));
		// The user and password "123456" come from the sign-in, and schoolId=1 follows them.
		assertTrue(url, url.contains("&mobile=parent&password=123456&longitude=121.4737&latitude=31.2304&schoolId=1"));
		assertTrue(shadowOf(web).getJavascriptInterface("asx") instanceof JsInterface);

		// The back key finishes the shop with RESULT_OK instead of only going back in the WebView.
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
		// Robolectric does not deliver activity results by itself, so the shop's result is passed
		// to MainActivity's onActivityResult here.
		shadowMain.receiveResult(started.intent, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
		waitFor(() -> true);
		// Position 4 is the Me tab that lin_me selected before the pager was moved to the shop at
		// position 3.
		assertEquals(4, ((MyNewViewPager) main.findViewById(R.id.mynewviewpager)).getCurrentItem());

		main.findViewById(R.id.lin_find).performClick();
		assertEquals(ShopActivity.class.getName(), shadowMain.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void meTabsOrderRowLoadsTheOrderPageForTheUser() throws Exception {
		MainActivity main = signIn("teacher");
		main.findViewById(R.id.lin_me).performClick();
		waitFor(() -> true);
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// position 4 finds the Me tab's fragment and its order row.
		main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mynewviewpager + ":4")
				.getView().findViewById(R.id.lin_order).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderCenterActivity.class.getName(), intent.getComponent().getClassName());

		OrderCenterActivity order = Robolectric.buildActivity(OrderCenterActivity.class, intent).setup().get();
		assertEquals("我的订单", ((TextView) order.findViewById(R.id.tx_title)).getText().toString());
		WebView web = order.findViewById(R.id.web);
		// The order page uses type=1 where the shop uses type=0, and it carries no longitude or
		// latitude.
		assertEquals("http://order.example/asy/appFree/user/getHomePage.do?type=1&platformType=0&deviceType=1"
				+ "&mobile=teacher&password=123456&schoolId=1", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getJavascriptInterface("asx") instanceof JsInterface);
	}

	@Test
	public void aPasswordWithSignsReachesTheOrderAndShopPagesWhole() throws Exception {
		// the teacher changes the password on the Me tab; the shop and order pages sign in with the new one
		MainActivity main = signIn("teacher");
		main.findViewById(R.id.lin_me).performClick();
		waitFor(() -> true);
		main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mynewviewpager + ":4")
				.getView().findViewById(R.id.lin_update).performClick();
		// The password form is shown inside MainActivity, so the test waits until its fields are
		// in the view tree.
		waitFor(() -> main.findViewById(R.id.ed_oldpsd) != null);
		((EditText) main.findViewById(R.id.ed_oldpsd)).setText("123456");
		((EditText) main.findViewById(R.id.ed_psd)).setText("a&b +c");
		((EditText) main.findViewById(R.id.ed_psd2)).setText("a&b +c");
		main.findViewById(R.id.tx_update).performClick();
		// The toast marks that the server accepted the change and the new password is in use.
		waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// No Intent is given, so the credentials in the URL must come from what the app keeps
		// after sign-in and the change.
		OrderCenterActivity order = Robolectric.buildActivity(OrderCenterActivity.class).setup().get();
		String url = shadowOf((WebView) order.findViewById(R.id.web)).getLastLoadedUrl();
		// Each sign is URL-encoded: "a&b +c" becomes a%26b+%2Bc, with & as %26, space as +, and +
		// as %2B. An unencoded & would cut the password short at "a".
		assertTrue(url, url.endsWith("&mobile=teacher&password=a%26b+%2Bc&schoolId=1"));
		// The location is set only now because it is needed by the shop page, not by the order
		// page.
		setLocation(31.2304, 121.4737);
		WebView web = Robolectric.buildActivity(ShopActivity.class).setup().get().findViewById(R.id.web);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("&mobile=teacher&password=a%26b+%2Bc&longitude="));
	}

	@Test
	public void theShopPagesScanDecodesAQrCodeInThePreviewAndHandsItsTextToThePage() throws Exception {
		setLocation(31.2304, 121.4737);
		signIn("parent");
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		WebView web = shop.findViewById(R.id.web);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

		((JsInterface) shadowOf(web).getJavascriptInterface("asx")).asxScanQRCode("P7");
		ShadowActivity.IntentForResult scan = shadowOf(shop).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

		// The permission is granted before the scanner starts; without it the scanner asks for the
		// permission, as the last test shows.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = startCapture(shop, scan.intent);
		// The scanner's camera is private, so it is read by reflection to drive its preview.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame is width*height luminance bytes followed by half as many chroma bytes. A
		// 640x480 preview, for example, gives 460800 bytes.
		byte[] blank = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(blank, (byte) 0xff);
		shadowOf(camera).invokePreviewCallback(blank);
		// The scanner's "decoding" flag drops back to false once the frame has been tried, which
		// is the point where a miss can be checked.
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(capture, "decoding"));
		assertFalse(capture.isFinishing()); // no code in the frame: keeps scanning

		// The frame must match the preview size, or the scanner would read the luminance rows at
		// the wrong offsets.
		shadowOf(camera).invokePreviewCallback(qrFrame("coupon \"42%\"", size.width, size.height));
		waitFor(capture::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals("coupon \"42%\"", result.getStringExtra("codedContent"));
		// Finishing the scan also gives the camera back.
		assertTrue(shadowOf(camera).isReleased());

		shadowOf(shop).receiveResult(scan.intent, Activity.RESULT_OK, result);
		// The page receives the code through a javascript: URL, so the test waits until one
		// replaces the shop page.
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		// a JS string literal each, with % kept from the URL decoding of javascript: addresses
		assertEquals("javascript:asxScanQRCallback(\"coupon \\\"42%25\\\"\",\"P7\")", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theOrderPageGetsTheCodeEscapedAndNothingOnACancelledOrRefusedScan() throws Exception {
		signIn("teacher");
		OrderCenterActivity order = Robolectric.buildActivity(OrderCenterActivity.class).setup().get();
		WebView web = order.findViewById(R.id.web);
		// The shop page's URL is kept so the test can tell whether anything was loaded since.
		String page = shadowOf(web).getLastLoadedUrl();
		((JsInterface) shadowOf(web).getJavascriptInterface("asx")).asxScanQRCode("P1");
		ShadowActivity.IntentForResult scan = shadowOf(order).getNextStartedActivityForResult();

		// A cancel comes with null data, and the page must be left as it was.
		shadowOf(order).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> true);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		shadowOf(order).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "it's \"a\\b\"\n50%"));
		waitFor(() -> !page.equals(shadowOf(web).getLastLoadedUrl()));
		// Traced through the escaping: ' stays, " becomes \", \ becomes \\, the newline becomes
		// \n, and % becomes %25.
		assertEquals("javascript:asxScanQRCallback(\"it's \\\"a\\\\b\\\"\\n50%25\",\"P1\")", shadowOf(web).getLastLoadedUrl());

		// without the camera permission the scanner tells so and returns nothing
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		// The same scan Intent is reused; with the permission denied, the scanner requests it on
		// start.
		CaptureActivity capture = startCapture(order, scan.intent);
		ShadowActivity.PermissionsRequest asked = shadowOf(capture).getLastRequestedPermission();
		// The denial is handed back as the user's answer to the recorded permission request.
		capture.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		assertEquals("没有相机权限，无法扫码", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the scanner as the caller's result activity and lets its preview surface appear. */
	private static CaptureActivity startCapture(Activity caller, Intent intent) {
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent);
		// The calling activity is set before setup so the scanner already has a caller while it is
		// created.
		shadowOf(controller.get()).setCallingActivity(new ComponentName(caller, caller.getClass()));
		CaptureActivity capture = controller.setup().get();
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		// Robolectric's fake holder never creates a surface on its own, so each registered
		// callback is told about one here.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return capture;
	}

	/** An NV21 preview frame whose luminance shows a QR code of the text on white. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// The code is 40 px smaller than the shorter side, leaving a white margin. For 640x480
		// that is side 440, offset 100 across and 20 down.
		int side = Math.min(width, height) - 40;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 is the neutral chroma value, so only the luminance plane, written below, shapes the
		// image.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// These are the frame coordinates shifted so the code sits centred.
				int cx = x - (width - side) / 2, cy = y - (height - side) / 2;
				boolean black = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
				// Only the first width*height bytes are written, which is the luminance plane of
				// NV21.
				frame[y * width + x] = (byte) (black ? 0 : 255);
			}
		}
		return frame;
	}

	/** The phone's last GPS fix, which the location SDK stand-in hands out. */
	private static void setLocation(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// A current time makes this fix count as the newest last known location when fixes are
		// compared by getTime.
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}
}
