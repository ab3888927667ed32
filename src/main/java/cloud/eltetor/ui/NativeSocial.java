/*
 * Script bridge added to every web view under the name "NativeSocial", so page code calls these
 * methods directly. Calls that change views or load pages are posted to the activity's UI thread
 * with runOnUiThread. The others delegate to GCUIActivity, Device or GCSocial and return at once.
 * Device is read from the ui when this object is built, so the ui must have set its device first.
 */
package cloud.eltetor.ui;

import android.view.View;

import cloud.eltetor.CurrentUser;
import cloud.eltetor.GCSocial;
import cloud.eltetor.internal.Device;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NativeSocial {
    private GCUIActivity ui;
    private Device device;

    public NativeSocial(GCUIActivity uiActivity) {
        this.ui = uiActivity;
        this.device = uiActivity.device;
    }

    /**
     * URLEncoder writes spaces as '+', which are turned into %20; "My Profile" becomes
     * "My%20Profile". Quotes are encoded too, so the title cannot end the single-quoted string
     * early.
     */
    public void setHeaderTitle(final String title) {
        ui.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ui.headerView.loadUrl("javascript:setHeaderTitle('" +
                            URLEncoder.encode(title, "UTF-8").replaceAll("\\+", "%20")
                            + "');");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setContentURL(final String url) {
        ui.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ui.contentView.loadUrl(url);
            }
        });
    }

    /**
     * The page calls this when it is ready; this is the only path that sets pageLoaded and hides
     * the spinner.
     */
    public void onLoad() {
        ui.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ui.onPageLoaded();
            }
        });
    }

    public boolean takeProfilePhoto() {
        return ui.takeProfilePhoto();
    }

    public boolean chooseProfilePhoto() {
        return ui.chooseProfilePhoto();
    }

    public void onHeaderLoaded() {
        ui.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ui.overlayLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void sendSMS(String number, String text) {
        device.sendAutomatedText(number, text);
    }

    public void setAuthKey(String key) {
        device.setAuthKey(key);
    }

    public String getDeviceID() {
        return device.getDeviceID();
    }

    public String getAppID() {
        return device.getAppID();
    }

    /**
     * Returns null when no user is signed in.
     */
    public String getUserJSONString() {
        CurrentUser user = GCSocial.get().getCurrentUser();

        return user != null? user.toJSON() : null;
    }
}
