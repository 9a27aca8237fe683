/*
 * Stand-in for the outside library's outer.ALog, which is not available here: the two calls
 * that the app makes, handed to android.util.Log.
 */
package outer;

import android.util.Log;

public class ALog {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(String tag, Exception e) {
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}
}
