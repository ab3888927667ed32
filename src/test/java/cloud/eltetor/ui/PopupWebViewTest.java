/*
 * Robolectric tests of PopupWebView in a plain activity, driven by calling its WebViewClient
 * directly and stepping the main looper clock. The popup stays hidden until a page finishes,
 * becomes visible one ANIM_DURATION later, and then either stays up or is hidden by dismissAfter
 * or a load error.
 */
package cloud.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PopupWebViewTest {
	private PopupWebView popup;
	private WebViewClient client;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		popup = new PopupWebView(activity);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(popup);
		// Taking the client from the shadow lets the tests report page loads and errors without
		// loading anything.
		client = shadowOf(popup).getWebViewClient();
	}

	private void after(long ms) {
		// This moves the main looper's clock ahead and runs each delayed task that falls due in
		// the span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void hiddenUntilLoadedThenDismissedAfterDelay() {
		// The delay is set before any page loads, and the popup stays GONE until one finishes.
		popup.dismissAfter(2000);
		assertEquals(View.GONE, popup.getVisibility());

		client.onPageFinished(popup, "http://ui.example/news.html");
		after(popup.ANIM_DURATION);
		assertEquals(View.VISIBLE, popup.getVisibility());
		after(1000);
		assertEquals(View.VISIBLE, popup.getVisibility());
		// This is 2000 ms plus two animation spans after the page finished. It is still visible
		// 1000 ms into the delay and gone by this point.
		after(1000 + popup.ANIM_DURATION);
		assertEquals(View.GONE, popup.getVisibility());
	}

	@Test
	public void loadErrorHidesIt() {
		client.onPageFinished(popup, "http://ui.example/news.html");
		after(popup.ANIM_DURATION);
		// Without dismissAfter, the popup is still visible after 5 s.
		after(5000);
		assertEquals(View.VISIBLE, popup.getVisibility());

		// An error hides the popup, and a later finish for the same URL does not show it again.
		client.onReceivedError(popup, -2, "failed", "http://ui.example/news.html");
		after(popup.ANIM_DURATION);
		assertEquals(View.GONE, popup.getVisibility());
		client.onPageFinished(popup, "http://ui.example/news.html");
		after(popup.ANIM_DURATION);
		assertEquals(View.GONE, popup.getVisibility());
	}
}
