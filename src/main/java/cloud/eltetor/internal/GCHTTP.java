package cloud.eltetor.internal;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

import java.nio.charset.StandardCharsets;

/**
 * JSON requests to the back end, whose base URL is the manifest's setting SERVER_URL_KEY.
 * Each request carries the auth key given to init.
 */
public class GCHTTP {
	public static final String SERVER_URL_KEY = "cloud.eltetor.SERVER_URL";
	public static final String AUTH_KEY_HEADER = "X-Auth-Key";

	private static final AsyncHttpClient client = new AsyncHttpClient();
	private static Context context;
	private static String baseURL = "";
	private static String authKey;

	public static void init(Context ctx, String key) {
		context = ctx.getApplicationContext();
		baseURL = new Device(ctx).getMetaData(SERVER_URL_KEY);
		authKey = key;
	}

	public static String getAbsoluteURL(String path) {
		return baseURL + path;
	}

	public static void post(String path, String json, AsyncHttpResponseHandler handler) {
		Header[] headers = { new BasicHeader(AUTH_KEY_HEADER, authKey != null ? authKey : "") };
		client.post(context, getAbsoluteURL(path), headers,
				new ByteArrayEntity(json.getBytes(StandardCharsets.UTF_8)), "application/json", handler);
	}
}
