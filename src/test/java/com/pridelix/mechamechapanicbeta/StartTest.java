/*
 * Launches the game from the launcher intent with the local server running. It checks that the
 * game view shows, that the social layer is in the foreground, and that the first push-server poll
 * is scheduled as an alarm.
 */
package com.pridelix.mechamechapanicbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.eltetor.GCSocial;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final Harness harness = new Harness();

	@Test
	public void launchedGameStartsTheSdk() throws Exception {
		mechamechapanicbetaActivity game = Harness.launch();

		ViewGroup content = game.findViewById(android.R.id.content);
		// Child 0 of the content view is the game's own TextView.
		assertEquals("CaldeRix game running", ((TextView) content.getChildAt(0)).getText().toString());
		assertTrue(GCSocial.get().isInForeground());
		AlarmManager alarms = (AlarmManager) Harness.app().getSystemService(Context.ALARM_SERVICE);
		// The earliest scheduled alarm is checked through the action of its PendingIntent's
		// intent, which marks it as the push-server poll.
		ScheduledAlarm poll = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals("cloud.eltetor.CHECK_PUSH_SERVER", shadowOf(poll.operation).getSavedIntent().getAction());
	}
}
