package cloud.eltetor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cloud.eltetor.handlers.GCSocialHandler;
import cloud.eltetor.internal.Device;
import cloud.eltetor.internal.GCGson;
import cloud.eltetor.internal.GCHTTP;
import cloud.eltetor.notifications.NotificationReceiver;
import cloud.eltetor.notifications.PushNotificationManager;
import cloud.eltetor.ui.GCUIActivity;

import com.calderix.CaldeRix;
import com.calderix.event.NativeSocialEvent;

import java.util.HashMap;

/**
 * The SDK's one instance. It is there before it is started, so that a receiver in a fresh
 * process can ask it; the game's activity starts it and hands on its lifecycle.
 */
public class GCSocial {
	private static final GCSocial instance = new GCSocial();

	private Activity activity;
	private GCUIActivity ui;
	private GCSocialHandler handler;
	private CurrentUser currentUser;
	private boolean inForeground = false;

	public static GCSocial get() { return instance; }

	public void start(Activity activity) {
		this.activity = activity;
		GCHTTP.init(activity, new Device(activity).getAuthKey());
		PushNotificationManager.build(activity);
		PushNotificationManager.loadFromSettings(activity.getIntent()
				.getBooleanExtra(PushNotificationManager.PUSH_CLICKED_INTENT_EXTRA, false));
		NotificationReceiver.enableNotifications(activity, 0);
		currentUser = new CurrentUser();
		currentUser.update();
	}

	/** Opens the social web overlay over the game. */
	public void showUI() {
		ui = new GCUIActivity(activity);
		ui.load();
	}

	public void onUIClosed() {
		ui = null;
		emit("uiClosed", null);
	}

	/** Hands the game a NativeSocialEvent holding the JSON of name and data. */
	public void emit(String name, Object data) {
		HashMap<String, Object> event = new HashMap<String, Object>();
		event.put("name", name);
		event.put("data", data);
		CaldeRix.dispatchEvent(new NativeSocialEvent(GCGson.get().toJson(event)));
	}

	public boolean isInForeground() { return inForeground; }
	public GCSocialHandler getHandler() { return handler; }
	public void setHandler(GCSocialHandler handler) { this.handler = handler; }
	public CurrentUser getCurrentUser() { return currentUser; }

	public void onResume() { inForeground = true; }
	public void onPause() { inForeground = false; }

	/** True when the open overlay took the back key. */
	public boolean onBackPressed() {
		if (ui == null) return false;
		ui.onBackPressed();
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ui != null) ui.onActivityResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (ui != null) ui.onConfigurationChanged(newConfig);
	}

	public void onSaveInstanceState(Bundle outState) {
		if (ui != null) ui.onSaveInstanceState(outState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (ui != null) ui.onRestoreInstanceState(savedInstanceState);
	}
}
