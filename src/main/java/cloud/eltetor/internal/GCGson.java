package cloud.eltetor.internal;

import com.google.gson.Gson;

/**
 * The one Gson that the SDK shares.
 */
public class GCGson {
	private static final Gson gson = new Gson();

	public static Gson get() { return gson; }
}
