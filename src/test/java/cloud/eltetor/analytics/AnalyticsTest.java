/*
 * Checks the JSON that analytics sessions and events produce for the device they run on. Each new
 * Session gets the next session number and describes the device. An experiment set on a session is
 * kept only when both name and group are given, carries into later sessions, and is copied into
 * events made afterwards. Each event type puts its own payload under eventPayload, beside the
 * session, device and app ids.
 */
package cloud.eltetor.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Build;

import cloud.eltetor.internal.Device;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private Device device;

	@Before
	public void setUp() {
		device = new Device(RuntimeEnvironment.getApplication());
	}

	/**
	 * Parses the text and takes the object under key, since session and event JSON are each
	 * wrapped in one named object.
	 */
	private static JsonObject json(String text, String key) {
		return JsonParser.parseString(text).getAsJsonObject().getAsJsonObject(key);
	}

	private static JsonObject payload(Event event) {
		return json(event.toJson(), "event").getAsJsonObject("eventPayload");
	}

	@Test
	public void sessionsAreNumberedAndDescribeTheDevice() {
		Session first = new Session(device, "mecha");
		Session second = new Session(device, "mecha");
		// Numbering starts at 1 in a fresh test and rises by one with the next Session on the same
		// device.
		assertEquals(Integer.valueOf(1), first.sessionNumber);

		JsonObject session = json(second.toJson(), "session");
		assertEquals(2, session.get("sessionNumber").getAsInt());
		assertEquals(second.getSessionID(), session.get("sessionID").getAsString());
		assertEquals("mecha", session.get("appID").getAsString());
		assertEquals(Build.VERSION.SDK_INT, session.get("osVersion").getAsInt());
		assertEquals(Build.MODEL, session.get("deviceModel").getAsString());
		assertEquals(Build.MANUFACTURER, session.get("deviceManufacturer").getAsString());
		assertEquals(device.getUserAgent(), session.get("userAgent").getAsString());
		assertEquals(2, session.getAsJsonArray("viewportSize").size());
		assertEquals(2, session.getAsJsonArray("screenSize").size());
		// The session's JSON is expected to hold no field named gson.
		assertFalse(session.has("gson"));
	}

	@Test
	public void experimentIsKeptOnlyWhenWholeAndCopiedIntoLaterEvents() {
		Session session = new Session(device, "mecha");
		Event before = new CountEvent(session, Arrays.asList("coins"), 5);
		session.setExperiment("onboarding", "B");
		// A null group or a null name is ignored, so the earlier onboarding/B experiment stays.
		session.setExperiment("shop", null);
		session.setExperiment(null, "C");
		JsonObject after = json(new CountEvent(session, Arrays.asList("coins"), 5).toJson(), "event");

		// A session made later on the same device still reports the experiment.
		assertEquals("onboarding", new Session(device, "mecha").getExperimentName());
		assertEquals("onboarding", after.get("experimentName").getAsString());
		assertEquals("B", after.get("experimentGroup").getAsString());
		// The event made before setExperiment keeps an empty name, so events copy the experiment
		// when they are built, not when they are serialized.
		assertEquals("", json(before.toJson(), "event").get("experimentName").getAsString());
	}

	@Test
	public void eventsCarryTheirIdPayloadAndSession() {
		Session session = new Session(device, "mecha");
		JsonObject count = json(new CountEvent(session, Arrays.asList("coins", "spent"), 5).toJson(), "event");
		assertEquals("count", count.get("eventID").getAsString());
		assertEquals(session.getSessionID(), count.get("sessionID").getAsString());
		assertEquals(device.getDeviceID(), count.get("deviceID").getAsString());
		assertEquals("mecha", count.get("appID").getAsString());
		// sentTime is expected to be this fixed text, not a time.
		assertEquals("GETS_REPLACED_ON_UPLOAD", count.get("sentTime").getAsString());
		// A count's key is a list kept in order, so index 1 is spent.
		assertEquals("spent", count.getAsJsonObject("eventPayload").getAsJsonArray("key").get(1).getAsString());
		assertEquals(5, count.getAsJsonObject("eventPayload").get("value").getAsInt());

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("mech", "Rex");
		JsonObject custom = payload(new CustomEvent(session, "mechBuilt", data));
		assertEquals("mechBuilt", custom.get("name").getAsString());
		assertEquals("Rex", custom.getAsJsonObject("data").get("mech").getAsString());

		JsonObject error = payload(new ErrorEvent(session, "crash", "Arena.java", 42));
		assertEquals("crash", error.get("type").getAsString());
		assertEquals("Arena.java", error.get("url").getAsString());
		assertEquals(42, error.get("line").getAsInt());

		JsonObject funnel = payload(new FunnelEvent(session, "signup", "phone", 2));
		assertEquals("signup", funnel.get("funnelName").getAsString());
		assertEquals("phone", funnel.get("stepName").getAsString());
		assertEquals(2, funnel.get("stepNumber").getAsInt());

		LevelEvent levelEvent = new LevelEvent(session, "Factory", 3, "won");
		JsonObject level = payload(levelEvent);
		assertEquals("Factory", level.get("levelName").getAsString());
		assertEquals(3, level.get("levelNumber").getAsInt());
		assertEquals("won", level.get("action").getAsString());
		// The event id names the type: level here, count above.
		assertEquals("level", json(levelEvent.toJson(), "event").get("eventID").getAsString());
	}
}
