/*
 * Runs CurrentUser against the harness's test back end. After Harness.launch, the user is filled
 * from the /users/me/ answer and an updateUser event reaches the game. Without a stored auth key
 * the request fails, is only logged, and leaves the user's fields null.
 */
package cloud.eltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cloud.eltetor.internal.Device;

import com.calderix.CaldeRix;
import com.calderix.event.UpdateUserEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridelix.mechamechapanicbeta.Harness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CurrentUserTest {
	@Rule
	public final Harness harness = new Harness();

	@Test
	public void startAndUpdateTakeTheBackEndsUserAndTellTheGame() throws Exception {
		// Stored before launch because GCSocial.start reads the key from preferences to set up
		// GCHTTP; without it the request carries an empty key header.
		new Device(Harness.app()).setAuthKey(Harness.AUTH_KEY);
		Harness.launch();
		Harness.waitFor(() -> Harness.lastEvent("updateUser") != null);

		CurrentUser user = GCSocial.get().getCurrentUser();
		assertEquals("u1", user.getID());
		assertEquals("Ada", user.getName());
		assertNotNull(user.getCreated());
		JsonObject json = JsonParser.parseString(user.toJSON()).getAsJsonObject();
		assertEquals("Ada", json.get("name").getAsString());
		assertEquals("u1", json.get("id").getAsString());

		harness.server.addUser(Harness.AUTH_KEY, "u1", "Ada Lovelace");
		// Emptied so that the wait below is met by the event from this update, not by the one left
		// from launch.
		CaldeRix.receivedEvents.clear();
		user.update();
		Harness.waitFor(() -> Harness.lastEvent("updateUser") != null);
		assertEquals("Ada Lovelace", user.getName());
		assertSame(UpdateUserEvent.class, Harness.lastEvent("updateUser").getClass());
	}

	@Test
	public void withoutAuthKeyTheBackEndRefusesAndTheUserStays() throws Exception {
		Harness.launch();
		// A refused update dispatches no event, so the test waits for the failure log line
		// instead.
		Harness.waitFor(() -> ShadowLog.getLogsForTag("GCSocial").stream()
				.anyMatch(log -> log.msg.startsWith("Failed to update the current user:") && log.msg.contains("Unauthorized")));

		assertNull(GCSocial.get().getCurrentUser().getID());
		assertNull(Harness.lastEvent("updateUser"));
	}
}
