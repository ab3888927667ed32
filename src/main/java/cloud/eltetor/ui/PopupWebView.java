/*
 * WebView popup that stays hidden until a page finishes loading without error, then slides down
 * into place from one full height above. Loading a URL is left to the caller; the WebViewClient
 * set here only reacts to loads. A delay set with dismissAfter before the page finishes makes the
 * popup slide up that many milliseconds after it appears. A load error marks the load as failed
 * and slides the popup up, so a later finish event does not show it. Slides run for ANIM_DURATION,
 * and the slide up hides the view with GONE when it ends.
 */
package cloud.eltetor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PopupWebView extends WebView {

    /**
     * Zero means no automatic dismissal. It is read in onPageFinished, so it must be set before
     * the page finishes loading.
     */
    private int dismissAfterMS = 0;
    /**
     * Cleared at each page start and set by onReceivedError, because onPageFinished can still
     * arrive after an error.
     */
    private boolean loadFailed = false;
    /**
     * Milliseconds, used by both slides.
     */
    public final int ANIM_DURATION = 400;

    private Context context;

    public PopupWebView(Context context) {
        super(context);

        this.context = context;

        // Default to hidden; we'll show it if a valid page loads
        this.setVisibility(View.GONE);


        this.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadFailed = false;
            }

            public void onPageFinished(WebView view, String url) {
                // A page that failed to load stays dismissed
                if (loadFailed) {
                    return;
                }

                PopupWebView.this.show();

                // With dismissAfter(3000), the popup slides up three seconds after it finishes
                // sliding in.
                if (dismissAfterMS > 0) {
                    actuallyDismissAfter(dismissAfterMS);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                PopupWebView.this.dismiss();
            }
        });

        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        this.setVerticalScrollBarEnabled(false);
        this.setScrollbarFadingEnabled(false);
    }

    public void dismiss() {
        this.slideUp();
    }

    public void dismissAfter(int milliseconds) {
        this.dismissAfterMS = milliseconds;
    }

    private void actuallyDismissAfter(int milliseconds) {
        // The Handler binds to the calling thread's looper, here the UI thread that delivers
        // WebViewClient callbacks, so dismiss runs there too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, milliseconds);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
        // Stops any slide still running before the slide down starts.
        this.clearAnimation();
        this.slideDown();
    }

    public void slideDown() {
        AnimationSet set = new AnimationSet(true);
        // With RELATIVE_TO_SELF and fromY -1.0, a 300 px tall popup starts 300 px above its place
        // and moves down to it over 400 ms.
        Animation slideAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f
        );
        slideAnim.setDuration(ANIM_DURATION);
        set.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart (Animation animation) {
            }

            public void onAnimationRepeat (Animation animation) {

            }

            public void onAnimationEnd (Animation animation) {
                PopupWebView.this.setVisibility(View.VISIBLE);
            }
        });
        set.addAnimation(slideAnim);
        this.startAnimation(set);
    }

    public void slideUp() {
        AnimationSet set = new AnimationSet(true);
        // The reverse move, from its place to one full height above. The translation is not kept
        // after the animation, so setting GONE at the end is what keeps it hidden.
        Animation slideAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f
        );
        slideAnim.setDuration(ANIM_DURATION);
        set.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart (Animation animation) {
            }

            public void onAnimationRepeat (Animation animation) {

            }

            public void onAnimationEnd (Animation animation) {
                PopupWebView.this.setVisibility(View.GONE);
            }
        });
        set.addAnimation(slideAnim);
        this.startAnimation(set);
    }
}
