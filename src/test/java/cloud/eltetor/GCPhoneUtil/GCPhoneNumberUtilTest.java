/*
 * Tests the phone-number helper built from the device's own number and country. Numbers convert to
 * E.164 by keeping a leading plus, by adding the device's country code, or by adding both country
 * and area code. Failures throw a GCPhoneNumberException whose text is JSON naming the error type
 * and both numbers. An unreadable device number leaves only plus numbers convertible.
 */
package cloud.eltetor.GCPhoneUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class GCPhoneNumberUtilTest {
	private final GCPhoneNumberUtil util;

	public GCPhoneNumberUtilTest() throws GCPhoneNumberException {
		// The device number +1 (201) 555-0123 gives country code 1 and area code 201, which the
		// tests expect local numbers to borrow.
		util = new GCPhoneNumberUtil("+1 (201) 555-0123", "US");
	}

	/**
	 * Returns the exception's JSON. fail throws an AssertionError, which the catch does not take,
	 * so a number that converts fails the test with its result in the message.
	 */
	private static JsonObject error(GCPhoneNumberUtil util, String number) {
		try {
			fail("converted " + util.toE164(number));
		} catch (GCPhoneNumberException e) {
			return JsonParser.parseString(e.toString()).getAsJsonObject();
		}
		// Never reached, since both branches above leave the method, but Java needs a return after
		// the try.
		return null;
	}

	@Test
	public void toE164ForPlusSameCountryAndLocalNumbers() throws Exception {
		assertEquals("+442079460958", util.toE164("+44 20 7946 0958"));
		assertEquals("+12125550199", util.toE164("(212) 555-0199"));
		// Seven digits take the device's 201 area code, so 555-0199 becomes +12015550199.
		assertEquals("+12015550199", util.toE164("555-0199"));
		assertEquals("1", util.getCountryCode());
		assertEquals("201", util.getAreaCode());
	}

	@Test
	public void errorsCarryTheirTypeAndNumbersAsJson() throws Exception {
		JsonObject tooShort = error(util, "12");
		assertEquals("TOO_SHORT", tooShort.get("errorType").getAsString());
		assertEquals("00012", tooShort.getAsJsonObject("contact").get("rawStringPrefix").getAsString());
		assertEquals("201", tooShort.getAsJsonObject("device").get("areaCode").getAsString());
		assertEquals("PARSE_ERROR_LEADING_PLUS", error(util, "+ mech").get("errorType").getAsString());
		assertEquals("NOT_POSSIBLE_FOR_DEVICE_COUNTRY", error(util, "123456789012345678").get("errorType").getAsString());
		assertEquals("UNRECOGNIZED_NUMBER", error(util, "123-4567").get("errorType").getAsString());

		// An unparseable device number leaves no country code, so only plus numbers convert and
		// errors carry no device object.
		GCPhoneNumberUtil unknownDevice = new GCPhoneNumberUtil("not a number", "US");
		assertNull(unknownDevice.getCountryCode());
		assertEquals("+12015550199", unknownDevice.toE164("+1 201 555 0199"));
		JsonObject unrecognized = error(unknownDevice, "201 555 0199");
		assertEquals("UNRECOGNIZED_NUMBER", unrecognized.get("errorType").getAsString());
		assertNull(unrecognized.get("device"));
	}

	@Test
	public void sanitizeAndMd5() {
		assertEquals("12015550123", util.sanitize("+1 (201) 555-0123"));
		assertEquals("", util.sanitize(null));
		assertEquals("5d41402abc4b2a76b9719d911017c592", util.md5("hello"));
		assertEquals("", util.md5(null));
	}

	@Test
	public void numberAsJson() {
		// The test expects rawNumberFormat to keep the punctuation and to put an underscore for
		// each of the 10 digits.
		JsonObject number = JsonParser.parseString(new GCPhoneNumber("(201) 555-0123", "US").toString()).getAsJsonObject();
		assertEquals("(201)", number.get("rawStringPrefix").getAsString());
		assertEquals(10, number.get("rawNumberDigits").getAsInt());
		assertEquals("(___) ___-____", number.get("rawNumberFormat").getAsString());
		assertEquals("201", number.get("areaCode").getAsString());
		assertEquals("US", number.get("countryIso").getAsString());
	}

	@Test
	public void mainPrintsItsNumber() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Restored in finally, so a throwing main still leaves System.out as it was.
		System.setOut(new PrintStream(out, true));
		try {
			GCPhoneNumberUtil.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		JsonObject number = JsonParser.parseString(out.toString()).getAsJsonObject();
		assertEquals("1", number.get("countryCode").getAsString());
		assertEquals("US", number.get("countryIso").getAsString());
	}
}
