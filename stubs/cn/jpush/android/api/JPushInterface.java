// Stand-in for the JPush SDK's JPushInterface (not served): there is no push service and no network
// here. The calls are logged (when debug mode is on), and setAliasAndTags reports success (code 0) to
// its callback on the main thread. No push message arrives through it.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

	private static final String TAG = "JPushInterface";
	private static boolean debugMode;

	public static void setDebugMode(boolean enable) {
		debugMode = enable;
	}

	public static void init(Context context) {
		log("init");
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	public static void resumePush(Context context) {
		log("resumePush");
	}

	/** days: 0 = Sunday .. 6 = Saturday; hours 0..23. */
	public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
		log("setPushTime " + days + " " + startHour + "-" + endHour);
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
		log("setLatestNotificationNumber " + maxNum);
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		log("setAliasAndTags " + alias + " " + tags);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}

	private static void log(String msg) {
		if (debugMode)
			Log.d(TAG, msg);
	}
}
