package com.pridelix.mechamechapanicbeta;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.eltetor.GCSocial;
import cloud.eltetor.internal.Device;

import com.calderix.CaldeRix;
import com.calderix.event.Event;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game under Robolectric, its host here, with the back-end stand-in running, and
 * prints what the started game shows and what reached the game. Not part of the test run:
 * mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Rule
	public final Harness harness = new Harness();

	@Test
	public void start() throws Exception {
		Context app = Harness.app();
		harness.server.queueNotification(Harness.AUTH_KEY, new Device(app).getAppID(), 7, "Hangar", "Your mech is ready", "Repairs are done.");
		// The key that the overlay's NativeSocial.setAuthKey keeps once the player signs in
		new Device(app).setAuthKey(Harness.AUTH_KEY);
		mechamechapanicbetaActivity game = Harness.launch();
		Harness.waitFor(() -> Harness.lastEvent("updateUser") != null);

		// The first poll's alarm goes off
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Harness.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

		GCSocial.get().showUI();

		ViewGroup content = game.findViewById(android.R.id.content);
		System.out.println("== The game shows:");
		for (int i = 0; i < content.getChildCount(); i++) {
			View view = content.getChildAt(i);
			System.out.println("  " + view.getClass().getSimpleName()
					+ (view instanceof TextView ? ": " + ((TextView) view).getText() : " (the social overlay)"));
		}
		for (Notification notification : shadowOf(notifications).getAllNotifications())
			System.out.println("== Status bar: " + notification.tickerText + " (" + notification.number + ")");
		System.out.println("== Current user: " + GCSocial.get().getCurrentUser().toJSON());
		System.out.println("== What reached the game:");
		for (Event event : CaldeRix.receivedEvents)
			System.out.println("  " + event);
	}
}
