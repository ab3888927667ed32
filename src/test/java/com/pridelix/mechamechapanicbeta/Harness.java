package com.pridelix.mechamechapanicbeta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cloud.eltetor.GCSocial;
import cloud.eltetor.internal.Device;
import cloud.eltetor.internal.GCHTTP;
import cloud.eltetor.notifications.NotificationReceiver;
import cloud.eltetor.notifications.PushNotificationManager;

import com.calderix.CaldeRix;
import com.calderix.event.Event;

import gameserver.GameServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the game as Android does, against the back-end stand-in; as a test's rule it runs the
 * stand-in around each test.
 */
public class Harness extends ExternalResource {
	public static final String AUTH_KEY = "key-ada";
	public GameServer server;

	@Override
	protected void before() throws Exception {
		reset();
		server = startServer();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Clears what static fields kept from an earlier test in this JVM. */
	public static void reset() throws Exception {
		setStatic(PushNotificationManager.class, "context", null);
		setStatic(NotificationReceiver.class, "scheduledIntent", null);
		setStatic(NotificationReceiver.class, "disabled", false);
		PushNotificationManager.launchNotification = null;
		GCSocial.get().onUIClosed();
		GCSocial.get().onPause();
		GCSocial.get().setHandler(null);
		CaldeRix.receivedEvents.clear();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The stand-in, at the port of the manifest's base URL, with one user. */
	private static GameServer startServer() throws Exception {
		GameServer server = new GameServer(Uri.parse(new Device(app()).getMetaData(GCHTTP.SERVER_URL_KEY)).getPort());
		server.addUser(AUTH_KEY, "u1", "Ada");
		return server;
	}

	public static mechamechapanicbetaActivity launch(Intent intent) {
		return Robolectric.buildActivity(mechamechapanicbetaActivity.class, intent).setup().get();
	}

	public static mechamechapanicbetaActivity launch() {
		return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	public static Event lastEvent(String name) {
		for (int i = CaldeRix.receivedEvents.size() - 1; i >= 0; i--)
			if (CaldeRix.receivedEvents.get(i).getName().equals(name))
				return CaldeRix.receivedEvents.get(i);
		return null;
	}
}
