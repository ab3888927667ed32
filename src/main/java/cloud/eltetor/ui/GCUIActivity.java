/*
 * Shows a dimmed full-screen overlay on top of a host Activity, holding a header WebView and a
 * content WebView that load pages from BASE_URL and call back into native code through a shared
 * NativeSocial bridge. load() must run first: setContentView builds and attaches the overlay,
 * initUI creates the helpers and puts the web views into placeholders from the inflated layout,
 * then the content page and the header load. The host forwards back presses, configuration
 * changes, saved state and activity results to the matching methods here. Links outside BASE_URL
 * open in the browser, and offline loads show a bundled page. A window opened by a page becomes a
 * nested WebView, which close() removes before it removes the overlay. A profile photo from the
 * camera or the gallery is encoded as PNG base64, handed to the page and posted to the server.
 */
package cloud.eltetor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import cloud.eltetor.GCSocial;
import com.pridelix.mechamechapanicbeta.R;
import cloud.eltetor.internal.Device;
import cloud.eltetor.internal.GCGson;
import cloud.eltetor.internal.GCHTTP;
import cloud.eltetor.internal.IO;
import cloud.eltetor.internal.logger;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GCUIActivity {
    /**
     * Prefix for the content index and the header fetch, and the base URL for cached header HTML;
     * shouldOverrideUrlLoading keeps a URL inside the web view only if it starts with this string.
     */
    public static final String BASE_URL = "https://ui.example/";

    Activity activity;

    WebView headerView;
    WebView contentView;
    /**
     * Non-null only while a page-opened window is showing; close() and the popup's onCloseWindow
     * decide what to tear down from it.
     */
    WebView nestedPopupWebView;

    RelativeLayout overlayLayout;
    RelativeLayout innerLayout;
    /**
     * inflate with attachToRoot true returns the root it was given, so this is innerLayout itself,
     * and popups added here stack above the inflated content.
     */
    ViewGroup rootView;
    View spinnerView;

    /**
     * Cleared when the content view starts a page and set only when the page calls
     * NativeSocial.onLoad; onProgressChanged shows the spinner while it is false.
     */
    protected boolean pageLoaded = false;

    NativeSocial nativeSocial;
    Device device;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public final int TAKE_PROFILE_PHOTO_ACTIVITY = 1840548, CHOOSE_PROFILE_PHOTO_ACTIVITY = 1840549;

    public GCUIActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each view is built only when its field is null and the overlay is attached only when it has
     * no parent, so later calls from onConfigurationChanged reuse the views rather than adding a
     * view that already has a parent.
     */
    public void setContentView() {
        ViewGroup mainView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);

        if (overlayLayout == null) {
            overlayLayout = new RelativeLayout(activity.getBaseContext());
            overlayLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // ARGB black with alpha 0xaa dims the activity underneath.
            overlayLayout.setBackgroundColor(0xaa000000);

        }

        if (innerLayout == null) {

            innerLayout = new RelativeLayout(activity.getBaseContext());
            overlayLayout.addView(innerLayout);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 25dp converted to pixels for this screen; at density 2.0 that is 50 px on every side
            // of the inner panel.
            int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, activity.getResources().getDisplayMetrics());
            params.bottomMargin = margins;
            params.topMargin = margins;
            params.rightMargin = margins;
            params.leftMargin = margins;
            innerLayout.setLayoutParams(params);

            LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup) inflater.inflate(R.layout.content, innerLayout, true);

            ImageView closeButton = new ImageView(activity.getBaseContext());
            closeButton.setImageResource(R.drawable.close);

            final int closeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, activity.getResources().getDisplayMetrics()) ;

            LayoutParams closeParams = new LayoutParams(closeSize, closeSize);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // At density 2.0 closeSize is 72 px and margins 50 px, so both margins are 50 - 24 =
            // 26 px and the button overlaps the panel's top-right corner by a third of its size.
            closeParams.topMargin = margins - (closeSize / 3);
            closeParams.rightMargin = margins - (closeSize / 3);
            closeButton.setLayoutParams(closeParams);

            // Added after innerLayout, so it is drawn above the panel.
            overlayLayout.addView(closeButton);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GCUIActivity.this.close();
                }
            });
        }

        if (overlayLayout.getParent() == null) {
            mainView.addView(overlayLayout);
        }
    }

    /**
     * setContentView must come before initUI, because initWebView finds the placeholders through
     * activity.findViewById, and that only works once the overlay is in the activity's view tree.
     */
    public void load() {
        setContentView();
        initUI();

        contentView.loadUrl(BASE_URL + "index.html");

        this.loadMenus();
    }

    /**
     * Runs again after a configuration change and builds a new Device and NativeSocial each time;
     * device is assigned first because the NativeSocial constructor reads ui.device.
     */
    public void initUI() {
        device = new Device(activity);
        nativeSocial = new NativeSocial(this);

        spinnerView = rootView.findViewById(R.id.spinnerView);
        spinnerView.setBackgroundColor(0xffffffff);
        spinnerView.setVisibility(View.GONE);

        // Existing views are passed in, so after reinitWebView detaches them the same instances
        // are re-added with their pages intact.
        headerView = this.initWebView(R.id.headerWebView, headerView);
        contentView = this.initWebView(R.id.contentWebView, contentView);

        headerView.setVerticalScrollBarEnabled(false);
    }

    public void onBackPressed() {
        this.close();
    }

    /**
     * With a popup open, only the popup is removed and destroyed; otherwise the overlay is
     * detached from its parent and GCSocial is told the UI closed.
     */
    public void close() {
        if (nestedPopupWebView == null) {
            ((ViewGroup) overlayLayout.getParent()).removeView(overlayLayout);
            GCSocial.get().onUIClosed();
        } else {
            rootView.removeView(nestedPopupWebView);
            nestedPopupWebView.destroy();
            nestedPopupWebView = null;
        }
    }

    /**
     * Detaches the web view from its placeholder and returns the same instance, so initUI can
     * re-add it to the placeholder without creating a new view.
     */
    protected WebView reinitWebView(int viewID, WebView webView) {
        FrameLayout webViewPlaceholder = (FrameLayout) activity.findViewById(viewID);

        if (webView != null) {
            webViewPlaceholder.removeView(webView);
        }

        return webView;
    }

    /**
     * Detach, rebuild the layout, then re-attach: this order lets initWebView add the kept views
     * without their old parent in the way.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.headerView = this.reinitWebView(R.id.headerWebView, this.headerView);
        this.contentView = this.reinitWebView(R.id.contentWebView, this.contentView);
        this.setContentView();
        this.initUI();
    }

    /**
     * Uses the keys "headerView" and "contentView", which onRestoreInstanceState reads back; both
     * need initUI to have created the views.
     */
    public void onSaveInstanceState(Bundle outState) {
        Bundle headerState = new Bundle();
        headerView.saveState(headerState);
        outState.putBundle("headerView", headerState);

        Bundle contentState = new Bundle();
        contentView.saveState(contentState);
        outState.putBundle("contentView", contentState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        headerView.restoreState(savedInstanceState.getBundle("headerView"));
        contentView.restoreState(savedInstanceState.getBundle("contentView"));
    }

    /**
     * Shows the cached header from the "menuCache" preferences at once (an empty page if none is
     * stored), then fetches header.html; success stores and shows the new HTML, and failure shows
     * the cache again.
     */
    protected void loadMenus() {
        SharedPreferences sp = device.getSharedPreferences("menuCache");

        headerView.loadDataWithBaseURL(BASE_URL, sp.getString("header", ""), "text/html", "UTF-8", "");

        AsyncHttpClient client = new AsyncHttpClient();

        client.get(BASE_URL + "header.html", new AsyncHttpResponseHandler() {
            public void onSuccess(String response) {
                SharedPreferences sp = device.getSharedPreferences("menuCache");

                // commit writes synchronously, so the next loadMenus call sees this HTML even if
                // the app stops soon after.
                sp.edit().putString("header", response).commit();

                headerView.loadDataWithBaseURL(BASE_URL, response, "text/html", "UTF-8", "");
            }

            @Override
            public void onFailure(Throwable e, String content) {
                SharedPreferences sp = device.getSharedPreferences("menuCache");

                headerView.loadDataWithBaseURL(BASE_URL, sp.getString("header", ""), "text/html", "UTF-8", "");
            }
        });
    }

    /**
     * Only the content view gets the bundled offline page, with {{{PREVIOUS_URL}}} replaced by the
     * URL that could not load; the header, or a failed resource read, gets an empty page.
     */
    protected void displayOfflineMessage(WebView targetView, String previousURL) {
        String html = "";
        try {
            if (targetView == contentView) {
                InputStream inputStream = activity.getResources().openRawResource(R.raw.no_connection);
                html = IO.toString(new InputStreamReader(inputStream));
                html = html.replace("{{{PREVIOUS_URL}}}", previousURL);
            } else {
                html = "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Relative links in the offline page resolve against this base rather than BASE_URL, so
        // only absolute links such as the substituted URL lead back into the web view.
        targetView.loadDataWithBaseURL("http://home.example", html, "text/html", "UTF-8", "about:blank");
    }

    /**
     * Shared by the header, content and popup views, so every one of them exposes the same
     * NativeSocial object to script under the name "NativeSocial".
     */
    protected void setWebViewDefaultOptions(WebView webView) {
        webView.addJavascriptInterface(nativeSocial, "NativeSocial");
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                logger.log("URL Started", url);
                // Header and popup loads leave pageLoaded alone, so only content navigation brings
                // the spinner back.
                if (view == contentView) {
                    pageLoaded = false;
                }
            }

            public void onPageFinished(WebView view, String url) {
                logger.log("URL Finished", url);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (device.isConnected() == false) {
                    displayOfflineMessage(view, url);

                    return true;
                } else if (!url.startsWith(BASE_URL)) {
                    // Other sites open in the browser, away from the NativeSocial bridge
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                logger.log("URL FAILED", failingUrl);

                displayOfflineMessage(view, failingUrl);

                // The overlay is made visible even when the header fails.
                if (view == headerView) {
                    overlayLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        android.webkit.WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLightTouchEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Every load goes to the network; the header's offline fallback comes from
        // SharedPreferences instead.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // Together these make a script's window.open reach onCreateWindow in the chrome client set
        // by initWebView.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.requestFocus(View.FOCUS_DOWN);
        // On finger up, focus goes back to the tapped web view; returning false leaves the event
        // unconsumed, so the WebView still handles the touch.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }

                return false;
            }
        });
    }

    /**
     * A new view is created and configured only when none is passed, but the view is always added
     * to the placeholder, so a view passed in must already be detached, as reinitWebView does.
     */
    protected WebView initWebView(int viewID, WebView webView) {
        FrameLayout webViewPlaceholder = (FrameLayout)activity.findViewById(viewID);

        if (webView == null) {
            webView = new WebView(activity);
            this.setWebViewDefaultOptions(webView);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    logger.log(message);

                    return super.onJsAlert(view, url, message, result);
                }

                @Override
                public void onCloseWindow(WebView view) {
                    // window.close() in the header or content runs close() on the UI thread, which
                    // removes an open popup first and otherwise the whole overlay.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    });
                }

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    logger.log("ONCREATEWINDOW", nestedPopupWebView != null);
                    if (nestedPopupWebView != null) {
                        rootView.removeView(nestedPopupWebView);
                        nestedPopupWebView.destroy();
                    }

                    nestedPopupWebView = new WebView(activity);

                    setWebViewDefaultOptions(nestedPopupWebView);
                    nestedPopupWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onCloseWindow(WebView view) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rootView.removeView(nestedPopupWebView);
                                    // view here is the popup itself, so the same instance is
                                    // removed and destroyed before the field is cleared.
                                    view.destroy();
                                    nestedPopupWebView = null;
                                }
                            });
                        }
                    });
                    nestedPopupWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    rootView.addView(nestedPopupWebView);

                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(nestedPopupWebView);
                    resultMsg.sendToTarget();

                    return true;

                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Every progress tick from the header or the content re-applies pageLoaded, so
                    // the spinner stays up until the page calls onLoad, even after progress
                    // reaches 100.
                    spinnerView.setVisibility(pageLoaded ? View.GONE : View.VISIBLE);

                    if (view == contentView && progress == 100) {
                        overlayLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        webViewPlaceholder.addView(webView);

        return webView;
    }

    /**
     * Reached from NativeSocial.onLoad on the UI thread.
     */
    protected void onPageLoaded() {
        logger.log("Hiding Spinner because the page loaded.");
        pageLoaded = true;
        spinnerView.setVisibility(View.GONE);
    }

    /**
     * Starts the camera only if the device reports a camera and returns whether it did; the image
     * arrives in onActivityResult under TAKE_PROFILE_PHOTO_ACTIVITY.
     */
    public boolean takeProfilePhoto() {
        boolean started = false;

        logger.log("TAKE PHOTO");

        if(activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            logger.log("STARTING ACT");
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            activity.startActivityForResult(takePictureIntent, TAKE_PROFILE_PHOTO_ACTIVITY);
            started = true;
        }

        return started;
    }

    public boolean chooseProfilePhoto() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(photoPickerIntent, CHOOSE_PROFILE_PHOTO_ACTIVITY);

        return true;
    }

    /**
     * The host must forward its results here; cancelled or failed results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case TAKE_PROFILE_PHOTO_ACTIVITY: {
                    // Without an output URI, the capture intent returns a small bitmap in the
                    // "data" extra.
                    Bitmap bmp = (Bitmap) intent.getExtras().get("data");
                    uploadSelectedProfileBitmap(bmp);
                    break;
                }

                case CHOOSE_PROFILE_PHOTO_ACTIVITY: {
                    Uri selectedImage = intent.getData();
                    // First tries the MediaStore file path; a null cursor, a missing column or an
                    // empty result leaves filePath null.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    String filePath = null;
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            filePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                    Bitmap bmp = filePath != null ? BitmapFactory.decodeFile(filePath) : null;
                    // Providers that give no file path still give the image's content
                    if (bmp == null) {
                        try {
                            bmp = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(selectedImage));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bmp != null) {
                        uploadSelectedProfileBitmap(bmp);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Base64 with NO_WRAP gives one line. URLEncoder then turns '+', '/' and '=' into %2B, %2F and
     * %3D (so "ab+/=" becomes "ab%2B%2F%3D") and quotes into escapes, so the single-quoted script
     * literal stays intact. The page gets the encoded form, while the POST sends the raw base64 as
     * JSON and refreshes the current user on success.
     */
    protected void uploadSelectedProfileBitmap(Bitmap bmp) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();

            String encodedImage = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            try {
                contentView.loadUrl("javascript:onProfilePhoto('" + URLEncoder.encode(encodedImage, "UTF-8") + "');");
                GCHTTP.post("/users/me/image/", GCGson.get().toJson(new ProfileImageUploadData(encodedImage)), new AsyncHttpResponseHandler() {
                    public void onSuccess(String response) {
                        GCSocial.get().getCurrentUser().update();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
    }


}
