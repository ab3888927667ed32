/*
 * Drives the notification code through Robolectric's alarm and notification shadows. Pushes arrive
 * as broadcasts and are stacked into one status bar entry whose number counts them. In the
 * foreground each push also reaches the GCSocialHandler and reaches the game as a nativeSocial
 * event. In the background a push is only stored, and a later start from the entry restores the
 * count. A repeating alarm polls the back end for queued items and schedules the next poll from
 * the server's retry, and local notifications use their own alarms.
 */
package cloud.eltetor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cloud.eltetor.GCSocial;
import cloud.eltetor.internal.Device;

import com.calderix.event.NativeSocialEvent;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	@Rule
	public final Harness harness = new Harness();
	private Context app;
	private ShadowAlarmManager alarms;
	private NotificationManager statusBar;
	/**
	 * Filled by the GCSocialHandler that setUp installs as a method reference, with one entry for
	 * each notification handed to the game.
	 */
	private final List<PushNotification> handled = new ArrayList<PushNotification>();

	@Before
	public void setUp() throws Exception {
		app = Harness.app();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		statusBar = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		GCSocial.get().setHandler(handled::add);
	}

	private void deliver(PushNotification push) {
		app.sendBroadcast(push.toIntent());
		// Idling the main looper runs the receiver before the caller's assertions.
		shadowOf(app.getMainLooper()).idle();
	}

	private static PushNotification push(int id, String title) {
		PushNotification push = new PushNotification(title + " ticker", title, title + " message");
		push.setID(id);
		return push;
	}

	private Notification shown() {
		List<Notification> all = shadowOf(statusBar).getAllNotifications();
		// Exactly one entry is expected, since notifications stack into one entry rather than
		// adding new ones.
		assertEquals(1, all.size());
		return all.get(0);
	}

	private View shownView() {
		// Inflates the entry's RemoteViews so that its text views can be read like a normal
		// layout.
		return shown().contentView.apply(app, new FrameLayout(app));
	}

	/** Seconds from now to the next poll. */
	private long nextPollIn() {
		ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		assertEquals("cloud.eltetor.CHECK_PUSH_SERVER", shadowOf(next.operation).getSavedIntent().getAction());
		// Rounded because time passes between scheduling and this check, so a trigger 29980 ms
		// away reads as 30.
		return Math.round((next.triggerAtTime - System.currentTimeMillis()) / 1000.0);
	}

	private void poll() throws InterruptedException {
		final ScheduledAlarm due = alarms.peekNextScheduledAlarm();
		alarms.fireAlarm(due);
		// Waits until a different alarm is next, which shows that the poll finished and scheduled
		// its successor.
		Harness.waitFor(() -> alarms.peekNextScheduledAlarm() != null && alarms.peekNextScheduledAlarm() != due);
	}

	@Test
	public void deliveredInForegroundShowsCountTellsHandlerAndGame() throws Exception {
		Harness.launch();

		deliver(push(1, "First"));
		View view = shownView();
		assertEquals("First", ((TextView) view.findViewById(R.id.titletext)).getText().toString());
		assertEquals("First message", ((TextView) view.findViewById(R.id.moretext)).getText().toString());
		// With a single notification the count badge is hidden and its text is left empty.
		assertEquals(View.INVISIBLE, view.findViewById(R.id.countIconView).getVisibility());
		assertEquals("", ((TextView) view.findViewById(R.id.counttext)).getText().toString());

		deliver(push(2, "Second"));
		view = shownView();
		assertEquals("Second", ((TextView) view.findViewById(R.id.titletext)).getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.countIconView).getVisibility());
		assertEquals("2", ((TextView) view.findViewById(R.id.counttext)).getText().toString());
		assertEquals(2, shown().number);

		assertEquals(2, handled.size());
		assertEquals("Second", handled.get(1).getTitle());
		// The game's event holds the emitted JSON as text, so the test expects its quotes to be
		// backslash-escaped.
		assertTrue(Harness.lastEvent("nativeSocial").toString().contains("\\\"name\\\":\\\"notification\\\""));
	}

	@Test
	public void persistedInBackgroundAndRestoredByNextStartFromStatusBar() throws Exception {
		ActivityController<mechamechapanicbetaActivity> game =
				Robolectric.buildActivity(mechamechapanicbetaActivity.class).setup().pause();
		deliver(push(1, "First"));
		deliver(push(2, "Second"));
		assertTrue(handled.isEmpty());
		assertNull(Harness.lastEvent("nativeSocial"));
		game.stop().destroy();

		// A new process, opened from the status bar entry
		Harness.reset();
		GCSocial.get().setHandler(handled::add);
		// The entry's tap intent carries the clicked flag, which GCSocial.start passes to
		// loadFromSettings.
		Intent launch = shadowOf(shown().contentIntent).getSavedIntent();
		assertTrue(launch.getBooleanExtra(PushNotificationManager.PUSH_CLICKED_INTENT_EXTRA, false));
		Harness.launch(launch);
		assertEquals(2, PushNotificationManager.launchNotification.getID());

		// Restored: both count again
		deliver(push(3, "Third"));
		assertEquals(3, shown().number);
	}

	@Test
	public void pollTakesItemsAndSchedulesByRetry() throws Exception {
		String appID = new Device(app).getAppID();
		new Device(app).setAuthKey(Harness.AUTH_KEY);
		// Two items are queued for this device's key and one for another key, which the poll must
		// not take.
		harness.server.queueNotification(Harness.AUTH_KEY, appID, 11, "Hangar", "Mech ready", "Repairs are done.");
		harness.server.queueNotification(Harness.AUTH_KEY, appID, 12, "Arena", "Match found", "Your match starts.");
		harness.server.queueNotification("another key", appID, 13, "Other", "Not yours", "");
		harness.server.setRetry(30);
		Harness.launch();

		poll();
		assertEquals(30, nextPollIn());
		// Only the two matching items show, and the entry's ticker comes from the later one.
		assertEquals("Match found", shown().tickerText);
		assertEquals(2, shown().number);
		assertEquals(2, handled.size());

		// Each item is handed out once; the retry is never under 10 seconds
		harness.server.setRetry(3);
		poll();
		assertEquals(10, nextPollIn());
		// The first poll emptied the queue, so the count stays at 2.
		assertEquals(2, shown().number);
		harness.server.setRetry(0);
		poll();
		// A retry of 0 falls back to DEFAULT_RETRY rather than to the floor of 10.
		assertEquals(NotificationReceiver.DEFAULT_RETRY, nextPollIn());

		// The override wins, also when the poll fails
		PushNotificationManager.setPushNotificationPollingIntervalOverride(120);
		poll();
		assertEquals(120, nextPollIn());
		// Cleared before the server is stopped, so this failing poll shows the default and not the
		// override.
		PushNotificationManager.setPushNotificationPollingIntervalOverride(0);
		harness.server.stop();
		poll();
		assertEquals(NotificationReceiver.DEFAULT_RETRY, nextPollIn());
	}

	@Test
	public void pollWithoutAppIdSendsNothing() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove(Device.APP_ID_KEY);
		// Cleared so that the error looked for below must come from this broadcast.
		ShadowLog.clear();

		// The poll action is broadcast directly instead of through an alarm.
		app.sendBroadcast(new Intent("cloud.eltetor.CHECK_PUSH_SERVER"));
		shadowOf(app.getMainLooper()).idle();

		// A poll without an app id schedules no next poll.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(ShadowLog.getLogsForTag("GCSocial").stream()
				.anyMatch(log -> log.msg.equals("ERROR: No appID defined for NotificationReceiver.")));
	}

	@Test
	public void disableCancelsThePollAndEnableSchedulesOne() throws Exception {
		Harness.launch();
		assertEquals(1, alarms.getScheduledAlarms().size());

		// Also in a new process, which has not scheduled the alarm itself
		Harness.reset();
		NotificationReceiver.disableNotifications(app);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// A 45-second interval sets the first poll 45 seconds out.
		NotificationReceiver.enableNotifications(app, 45);
		assertEquals(45, nextPollIn());

		// Disabled while a poll is under way: it schedules no next one
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(app.getMainLooper()).idle();
		// Disabled after the poll's request has gone out but before its answer arrives.
		NotificationReceiver.disableNotifications(app);
		Harness.waitFor(() -> ShadowLog.getLogsForTag("GCSocial").stream().anyMatch(log -> log.msg.startsWith("Failed to retrieve")));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void localNotificationsAreScheduledShownAndCancelled() throws Exception {
		Harness.launch();
		// Polling is disabled first, so only the local alarms remain in the list.
		NotificationReceiver.disableNotifications(app);

		PushNotification once = new PushNotification("Fuel", "Hangar", "Fuel is full");
		int onceID = PushNotificationManager.showLocalNotification(once, 5000);
		PushNotification daily = new PushNotification("Bonus", "Daily", "Your bonus waits");
		int dailyID = PushNotificationManager.showRecurringLocalNotification(daily, 1000, AlarmManager.INTERVAL_DAY);
		assertNotEquals(onceID, dailyID);
		assertEquals(2, alarms.getScheduledAlarms().size());
		// The daily one is due first, at 1000 ms against 5000 ms.
		ScheduledAlarm recurring = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, recurring.interval);

		// The alarms go off, the recurring one twice: each is shown and counted once
		alarms.fireAlarm(recurring);
		shadowOf(app.getMainLooper()).idle();
		// Broadcasting the recurring intent again delivers it a second time.
		app.sendBroadcast(shadowOf(recurring.operation).getSavedIntent());
		shadowOf(app.getMainLooper()).idle();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(app.getMainLooper()).idle();
		assertEquals("Fuel", shown().tickerText);
		// Three deliveries give a count of 2, so a repeat of the same notification is not counted
		// again.
		assertEquals(2, shown().number);

		// Cancelling the top carries its ticker to the new top
		once.cancel();
		assertEquals(1, shown().number);
		assertEquals("Daily", ((TextView) shownView().findViewById(R.id.titletext)).getText().toString());
		assertEquals("Fuel", shown().tickerText);
		// Only the daily repeating alarm is left.
		assertEquals(1, alarms.getScheduledAlarms().size());

		PushNotificationManager.cancelAllNotifications();
		assertTrue(shadowOf(statusBar).getAllNotifications().isEmpty());
		// cancelAllNotifications clears both the status bar entry and every alarm that was left.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
