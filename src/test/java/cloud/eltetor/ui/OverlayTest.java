/*
 * Robolectric tests of the social overlay that GCSocial.get().showUI() lays over the game
 * activity's content view. setUp caches a header, starts the activity and opens the overlay, so
 * each test begins with the game view at child 0 and the overlay at child 1. The helpers reach the
 * header and content WebViews inside their placeholder views, and the "NativeSocial" object that
 * the content view exposes to JavaScript. The tests call the WebView clients, bridge methods and
 * activity results directly, then check what the web views loaded, what was visible, which intents
 * started and which events reached the game. The Harness rule clears static state and runs the
 * local server around each test, and the user update and photo upload go to that server.
 */
package cloud.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cloud.eltetor.GCSocial;
import cloud.eltetor.internal.Device;

import com.pridelix.mechamechapanicbeta.Harness;
import com.pridelix.mechamechapanicbeta.R;
import com.pridelix.mechamechapanicbeta.mechamechapanicbetaActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
	/**
	 * Before each test this rule clears static fields left by earlier tests and starts the server
	 * with the user Ada under AUTH_KEY; after the test it stops the server.
	 */
	@Rule
	public final Harness harness = new Harness();
	private ActivityController<mechamechapanicbetaActivity> controller;
	private mechamechapanicbetaActivity game;
	private ViewGroup gameContent;

	@Before
	public void setUp() throws Exception {
		// Written before the activity starts so that the overlay's header view shows this cached
		// markup at once; the first test checks that exact string.
		new Device(Harness.app()).getSharedPreferences("menuCache").edit().putString("header", "<b>kept header</b>").commit();
		// setup() takes the activity through create, start and resume, so showUI() runs on a
		// resumed game.
		controller = Robolectric.buildActivity(mechamechapanicbetaActivity.class).setup();
		game = controller.get();
		gameContent = game.findViewById(android.R.id.content);
		GCSocial.get().showUI();
	}

	/**
	 * Each placeholder holds its WebView as child 0; the cast fails if the layout puts anything
	 * else there.
	 */
	private WebView web(int placeholder) {
		return (WebView) ((ViewGroup) game.findViewById(placeholder)).getChildAt(0);
	}

	private ShadowWebView shadow(int placeholder) {
		return shadowOf(web(placeholder));
	}

	private NativeSocial bridge() {
		// The bridge under test is the object that the content WebView registered as its
		// JavaScript interface named "NativeSocial".
		return (NativeSocial) shadow(R.id.contentWebView).getJavascriptInterface("NativeSocial");
	}

	private boolean overlayOpen() {
		// This relies on the content view holding only the game view and at most one overlay. Any
		// other view added there would make this check wrong.
		return gameContent.getChildCount() == 2;
	}

	@Test
	public void opensOverGameAndClosesByButtonOrBack() throws Exception {
		assertTrue(overlayOpen());
		ViewGroup overlay = (ViewGroup) gameContent.getChildAt(1);
		assertEquals(GCUIActivity.BASE_URL + "index.html", shadow(R.id.contentWebView).getLastLoadedUrl());
		assertEquals("<b>kept header</b>", shadow(R.id.headerWebView).getLastLoadDataWithBaseURL().data);

		// Child 1 of the overlay is clicked as its close button. Closing removes the overlay and
		// sends the game a "nativeSocial" event that mentions uiClosed.
		overlay.getChildAt(1).performClick();
		assertFalse(overlayOpen());
		assertTrue(Harness.lastEvent("nativeSocial").toString().contains("uiClosed"));

		// Back with the overlay open closes a nested popup first, then the overlay
		GCSocial.get().showUI();
		// This is what a WebView does when a page opens a window: the transport rides in
		// Message.obj, and onCreateWindow hands back the popup through it.
		WebView.WebViewTransport transport = web(R.id.contentWebView).new WebViewTransport();
		Message message = Message.obtain(new Handler(), 0, transport);
		shadow(R.id.contentWebView).getWebChromeClient().onCreateWindow(web(R.id.contentWebView), false, true, message);
		WebView popup = transport.getWebView();
		// showUI() built a new overlay, so it is fetched again. The popup's grandparent is that
		// overlay, so the popup sits inside it.
		assertSame(overlay = (ViewGroup) gameContent.getChildAt(1), popup.getParent().getParent());
		// Back presses are consumed in order: the first removes the popup, the second closes the
		// overlay, and the third reaches the activity's default handling, which finishes it.
		game.onBackPressed();
		assertNull(popup.getParent());
		assertTrue(overlayOpen());
		game.onBackPressed();
		assertFalse(overlayOpen());
		game.onBackPressed();
		assertTrue(game.isFinishing());
	}

	@Test
	public void withoutConnectionShowsOfflinePage() {
		WebViewClient client = shadow(R.id.contentWebView).getWebViewClient();
		String link = GCUIActivity.BASE_URL + "friends.html";
		// While connected, links under BASE_URL are left to the WebView (false). Other URLs are
		// taken over (true) and go to a started activity whose data is that URL.
		assertFalse(client.shouldOverrideUrlLoading(web(R.id.contentWebView), link));
		assertTrue(client.shouldOverrideUrlLoading(web(R.id.contentWebView), "http://elsewhere.example/"));
		assertEquals("http://elsewhere.example/", shadowOf(game).getNextStartedActivity().getDataString());

		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Having no active network counts as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The same link is now taken over. The content view loads an offline page whose link
		// points back to the requested URL, so that page can retry it.
		assertTrue(client.shouldOverrideUrlLoading(web(R.id.contentWebView), link));
		String page = shadow(R.id.contentWebView).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("No connection"));
		assertTrue(page.contains("href=\"" + link + "\""));
		// The header view gets empty data rather than the offline page.
		assertTrue(client.shouldOverrideUrlLoading(web(R.id.headerWebView), link));
		assertEquals("", shadow(R.id.headerWebView).getLastLoadDataWithBaseURL().data);

		// -2 is WebViewClient.ERROR_HOST_LOOKUP. The offline page links to the failing URL, query
		// included, rather than to the last link.
		shadow(R.id.contentWebView).getWebViewClient().onReceivedError(web(R.id.contentWebView), -2, "failed", link + "?again");
		assertTrue(shadow(R.id.contentWebView).getLastLoadDataWithBaseURL().data.contains(link + "?again"));
	}

	@Test
	public void bridgeAnswersTheOverlaysJavaScript() throws Exception {
		NativeSocial bridge = bridge();
		bridge.setHeaderTitle("Mech & Pilot");
		// The load is checked only after the main looper runs its pending work, which shows that
		// the bridge's view changes run there.
		shadowOf(game.getMainLooper()).idle();
		// The title is percent-encoded before it goes into the javascript: URL, so a space becomes
		// %20 and & becomes %26. Quotes and the & cannot then break the script.
		assertEquals("javascript:setHeaderTitle('Mech%20%26%20Pilot');", shadow(R.id.headerWebView).getLastLoadedUrl());

		bridge.setContentURL(GCUIActivity.BASE_URL + "scores.html");
		shadowOf(game.getMainLooper()).idle();
		assertEquals(GCUIActivity.BASE_URL + "scores.html", shadow(R.id.contentWebView).getLastLoadedUrl());

		View spinner = game.findViewById(R.id.spinnerView);
		// At 40, progress is still under way, so the spinner shows.
		shadow(R.id.contentWebView).getWebChromeClient().onProgressChanged(web(R.id.contentWebView), 40);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// The spinner goes away and the overlay shows only after both of these calls, one from the
		// content page and one from the header page.
		bridge.onLoad();
		bridge.onHeaderLoaded();
		shadowOf(game.getMainLooper()).idle();
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(View.VISIBLE, gameContent.getChildAt(1).getVisibility());

		bridge.sendSMS("+12015550123", "Join my squad");
		// Robolectric's SmsManager shadow keeps the parameters of the last text message sent.
		assertEquals("Join my squad", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		assertEquals("mechamechapanicbeta", bridge.getAppID());
		assertEquals(new Device(game).getDeviceID(), bridge.getDeviceID());

		// The key is stored through Device, so a new Device on the application context reads the
		// same value back.
		bridge.setAuthKey(Harness.AUTH_KEY);
		assertEquals(Harness.AUTH_KEY, new Device(Harness.app()).getAuthKey());
		// update() fetches /users/me/ from the server with the stored key. Once the "updateUser"
		// event reaches the game, the bridge's user JSON holds the server's name.
		GCSocial.get().getCurrentUser().update();
		Harness.waitFor(() -> Harness.lastEvent("updateUser") != null);
		assertTrue(bridge.getUserJSONString().contains("\"name\":\"Ada\""));
	}

	@Test
	public void profilePhotoIsTakenOrChosenThenUploaded() throws Exception {
		NativeSocial bridge = bridge();
		// The Robolectric package manager reports no camera at first, so taking a photo is refused
		// and nothing starts.
		assertFalse(bridge.takeProfilePhoto());
		shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		assertTrue(bridge.takeProfilePhoto());
		// The recorded camera request is replayed with a result further down, so the activity
		// routes that result to the camera path.
		IntentForResult camera = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertTrue(bridge.chooseProfilePhoto());
		IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		// The upload needs the auth key, and the server answers 401 without a known one.
		new Device(game).setAuthKey(Harness.AUTH_KEY);
		// A photo from a provider that gives no file path
		Uri chosen = Uri.parse("content://photos.example/1");
		// The content URI gets a readable stream, here the bytes of a drawable resource, so the
		// photo is read through the content resolver with no file path.
		shadowOf(game.getContentResolver()).registerInputStream(chosen, game.getResources().openRawResource(R.drawable.notifyicon));
		// A picked photo is handed to the page as a javascript:onProfilePhoto('...') call.
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		assertTrue(shadow(R.id.contentWebView).getLastLoadedUrl().startsWith("javascript:onProfilePhoto('"));
		// The camera result carries its photo as a Bitmap in the "data" extra, here 4 by 4 pixels.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, photo);
		assertTrue(shadow(R.id.contentWebView).getLastLoadedUrl().startsWith("javascript:onProfilePhoto('"));
		// The upload goes to /users/me/image/. The server keeps the image under the user's id and
		// sets the image URL to /images/u1.
		Harness.waitFor(() -> GCSocial.get().getCurrentUser().getImageURL() != null);
		assertTrue(GCSocial.get().getCurrentUser().getImageURL().endsWith("/images/u1"));
	}

	@Test
	public void rotationAndSavedStateKeepTheWebViews() {
		WebView header = web(R.id.headerWebView), content = web(R.id.contentWebView);
		Configuration landscape = new Configuration(game.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The activity and both WebViews stay the same objects across the orientation change, so
		// the change does not recreate the activity.
		controller.configurationChange(landscape);
		assertSame(game, controller.get());
		assertSame(header, web(R.id.headerWebView));
		assertSame(content, web(R.id.contentWebView));

		// The pages that the web views had shown, as a WebView records them
		shadowOf(header).pushEntryToHistory(GCUIActivity.BASE_URL + "header.html");
		shadowOf(content).pushEntryToHistory(GCUIActivity.BASE_URL + "index.html");
		Bundle saved = new Bundle();
		// State is saved while each view shows its first page. Both views then move on, and
		// restoring must bring back the pages from save time.
		controller.saveInstanceState(saved);
		shadowOf(header).pushEntryToHistory(GCUIActivity.BASE_URL + "other.html");
		shadowOf(content).pushEntryToHistory(GCUIActivity.BASE_URL + "other.html");
		controller.restoreInstanceState(saved);
		assertEquals(GCUIActivity.BASE_URL + "header.html", header.copyBackForwardList().getCurrentItem().getUrl());
		assertEquals(GCUIActivity.BASE_URL + "index.html", content.copyBackForwardList().getCurrentItem().getUrl());
	}
}
