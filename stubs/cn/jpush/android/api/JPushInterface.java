/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush push SDK, which no registry serves
 * and whose service this machine cannot reach. Members as the app calls them:
 *
 * - init(Context): remembers the application context.
 * - setAliasAndTags(Context, String alias, Set<String> tags, TagAliasCallback): keeps the alias and
 *   tags in the SharedPreferences file "jpush" (keys "alias" and "tags"); as with JPush, a null
 *   alias or null tags leave the kept value as it was. The callback gets code 0 with the alias and
 *   tags it was given, posted to the main thread.
 * - getUdid(Context): this device's id, Settings.Secure.ANDROID_ID, or where that is missing a
 *   random id made once and kept in the same preferences file (key "udid").
 *
 * No push messages are received: there is no push server.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

	private static final String PREFS = "jpush";
	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (alias != null) {
			editor.putString("alias", alias);
		}
		if (tags != null) {
			editor.putStringSet("tags", new LinkedHashSet<String>(tags));
		}
		editor.apply();
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}

	public static String getUdid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences prefs = prefs(context);
		id = prefs.getString("udid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("udid", id).apply();
		}
		return id;
	}

	private static SharedPreferences prefs(Context context) {
		Context c = context != null ? context : sContext;
		return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
