/*
 * Checks how Gson-built users and scores report their network type. A user listing a social and a
 * phone service is IN_NETWORK with the PHONE bit. One with an empty service list and no id is
 * OUT_OF_NETWORK. A user made from a bare phone number is IN_NETWORK without any service.
 */
package cloud.eltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cloud.eltetor.internal.GCGson;

import org.junit.Test;

public class UserModelTest {
	@Test
	public void typeFlagsAndServicesFromBackEndJson() {
		User phone = GCGson.get().fromJson("{\"id\": \"u2\", \"name\": \"Bo\", \"services\": ["
				+ "{\"name\": \"Bo's mech club\", \"key\": \"fb-9\", \"service\": \"facebook\"},"
				+ "{\"name\": \"Mobile\", \"key\": \"+12015550123\", \"service\": \"phone\"}]}", User.class);
		// Flags combine bitwise, so the phone user holds both bits at once.
		assertEquals(User.IN_NETWORK | User.PHONE, phone.getTypeFlags());
		assertEquals("Mobile", phone.getService("phone").getName());
		assertNull(phone.getService("twitter"));

		User outside = GCGson.get().fromJson("{\"name\": \"Cy\", \"services\": []}", User.class);
		assertEquals(User.OUT_OF_NETWORK, outside.getTypeFlags());
	}

	@Test
	public void userMadeFromPhoneNumberIsInNetwork() {
		User user = new User("+12015550123");
		assertEquals(User.IN_NETWORK, user.getTypeFlags());
		assertNull(user.getService("phone"));
	}

	@Test
	public void scoreReadsItsUserAndApp() {
		Score score = GCGson.get().fromJson("{\"user\": {\"id\": \"u1\", \"name\": \"Ada\"},"
				+ " \"app\": {\"id\": \"mechamechapanicbeta\", \"name\": \"Mecha Mecha Panic\"},"
				+ " \"score\": 4200, \"leaderboard\": \"weekly\", \"data\": \"level 3\"}", Score.class);
		assertEquals(4200, score.getScore());
		assertEquals("weekly", score.getLeaderboard());
		assertEquals("level 3", score.getData());
		assertEquals("Ada", score.getUser().getName());
		// A nested user with an id but no services key is still expected to be IN_NETWORK.
		assertEquals(User.IN_NETWORK, score.getUser().getTypeFlags());
		assertEquals("mechamechapanicbeta", score.getApp().getID());
	}
}
