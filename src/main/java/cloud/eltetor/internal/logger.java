package cloud.eltetor.internal;

import android.util.Log;

/**
 * Writes its arguments, separated by spaces, to Android's log.
 */
public class logger {
	private static final String TAG = "GCSocial";

	public static void log(Object... args) {
		StringBuilder message = new StringBuilder();
		for (int i = 0; i < args.length; i++) {
			if (i > 0) message.append(' ');
			message.append(args[i]);
		}
		Log.d(TAG, message.toString());
	}
}
