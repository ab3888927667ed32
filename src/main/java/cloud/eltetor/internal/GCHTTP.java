package cloud.eltetor.internal;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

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
	// The client reaches a response handler only through a weak reference, so each request's
	// handler stays held here until the request has finished.
	private static final Set<AsyncHttpResponseHandler> pending = new HashSet<AsyncHttpResponseHandler>();

	public static void init(Context ctx, String key) {
		context = ctx.getApplicationContext();
		baseURL = new Device(ctx).getMetaData(SERVER_URL_KEY);
		authKey = key;
	}

	public static String getAbsoluteURL(String path) {
		return baseURL + path;
	}

	public static void post(String path, String json, final AsyncHttpResponseHandler handler) {
		Header[] headers = { new BasicHeader(AUTH_KEY_HEADER, authKey != null ? authKey : "") };
		AsyncHttpResponseHandler held = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) { handler.onSuccess(response); }

			@Override
			public void onFailure(Throwable e, String response) { handler.onFailure(e, response); }

			@Override
			public void onFinish() { pending.remove(this); }
		};
		pending.add(held);
		client.post(context, getAbsoluteURL(path), headers,
				new ByteArrayEntity(json.getBytes(StandardCharsets.UTF_8)), "application/json", held);
	}
}
