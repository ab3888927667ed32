package cloud.eltetor.GCPhoneUtil;

import cloud.eltetor.GCPhoneUtil.GCPhoneNumberException.ErrorType;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import cloud.eltetor.internal.logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
Uses the Google libphonenumber interface to create a convenience interface for common
number conversions.
*/
public class GCPhoneNumberUtil {
	// the Google PhoneNumberUtil object
	private PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
	
	// the GCPhoneNumber corresponding to the device number
	private GCPhoneNumber deviceNumber;
	
	
	/**
	Construct using the raw phone number string (from the application/device) and the
	ISO country code.
	*/
	public GCPhoneNumberUtil(String deviceRaw, String deviceIso) throws GCPhoneNumberException {
		// A failed device number leaves deviceNumber null instead of failing construction. After
		// that, only '+' numbers convert.
		try {
			deviceNumber = new GCPhoneNumber(deviceRaw, deviceIso);
		} catch (IllegalArgumentException e) {
			deviceNumber = null;
		} catch (NullPointerException e) {
			// Only the NullPointerException is logged. An invalid number is handled silently.
			logger.log(e);
			deviceNumber = null;
		}
	}
	
	
	/**
	Convert a raw number to an E164 normalized phone number. This method will first
	try to parse the normalized phone number as a leading "+" number. If not a leading
	"+" number, the number will be attempted to be parsed as a number in the same home
	country (as the iso based on constructor values). If that fails, the number is
	attempted to be parsed against any default prefix codes based on construction
	values.
	*/
	public String toE164(String rawNum) throws GCPhoneNumberException {
		// Null or under three characters is rejected first. This also keeps charAt(0) in
		// hasLeadingPlus in range.
		if (rawNum == null || rawNum.length() < 3)
			throw new GCPhoneNumberException(ErrorType.TOO_SHORT, deviceNumber, new GCPhoneNumber(rawNum));

		// '+' numbers are handled before the deviceNumber check, so they still convert when the
		// device number failed.
		if (hasLeadingPlus(rawNum)) {
			return parseAsLeadingPlus(rawNum, PhoneNumberFormat.E164);
		} else if (deviceNumber == null) {
			throw new GCPhoneNumberException(ErrorType.UNRECOGNIZED_NUMBER, deviceNumber, new GCPhoneNumber(rawNum));
		} else if (possibleInDeviceCountry(rawNum)) {
			if (validInDeviceCountry(rawNum)) {
				return parseAsSameCountry(rawNum, PhoneNumberFormat.E164);
			} else if (validInDeviceCountry(deviceNumber.getAreaCode()+rawNum)) {
				return parseAsSameCountry(deviceNumber.getAreaCode()+rawNum, PhoneNumberFormat.E164);
			} else {
				throw new GCPhoneNumberException(ErrorType.UNRECOGNIZED_NUMBER, deviceNumber, new GCPhoneNumber(rawNum));
			}
		} else {
			// Reached when the number is not even possible in the device country.
			throw new GCPhoneNumberException(ErrorType.NOT_POSSIBLE_FOR_DEVICE_COUNTRY, deviceNumber, new GCPhoneNumber(rawNum));
		}
	}
	
	
	/**
	Get the country code for the initial device phone number that was used
	by this GCPhoneNumberUtil object on construction (i.e. the country code
	for the deviceNumber object).
	*/
	public String getCountryCode() {
		// Null when the device number failed to parse.
		String ccode = null;
		if (deviceNumber != null)
			ccode = deviceNumber.getCountryCode();
		return ccode;
	}
	
	
	/**
	Get the area code for the initial device phone number that was used by
	this GCPhoneNumberUtil object on construction (i.e. the area code for the
	deviceNumber object).
	*/
	public String getAreaCode() {
		// Null when the device number failed; empty when it has no area code.
		String ac = null;
		if (deviceNumber != null)
			ac = deviceNumber.getAreaCode();
		return ac;
	}
	
	
	/** If the first character of the phone string starts with a leading '+'. */
	private boolean hasLeadingPlus(String rawNum) {
		return (rawNum.charAt(0) == '+');
	}


	/**
	Use the libphonenumber to parse the raw number expecting to find a PHONENUMBER
	object that is a valid leading + (i.e. has a country code).
	*/
	private String parseAsLeadingPlus(String rawNum, PhoneNumberFormat format) throws GCPhoneNumberException {
		PhoneNumber pn;
		try {
			// With no default region, parsing depends on the leading '+' country code.
			pn = phoneUtil.parse(rawNum, null);
		} catch (NumberParseException e) {
			throw new GCPhoneNumberException(ErrorType.PARSE_ERROR_LEADING_PLUS, deviceNumber, new GCPhoneNumber(rawNum));
		}
		try {
			if (phoneUtil.isValidNumber(pn)) return phoneUtil.format(pn, format);
		} catch (NullPointerException e) {
			// treated as an invalid number below
		}
		// Reached for any number that parses but is not valid.
		throw new GCPhoneNumberException(ErrorType.INVALID_FOR_DEVICE_COUNTRY, deviceNumber, new GCPhoneNumber(rawNum));
	}
	
	
	/**
	Use libphonenumber to parse the raw number expecting any valid phone number
	in the device country.
	*/
	private String parseAsSameCountry(String rawNum, PhoneNumberFormat format) throws GCPhoneNumberException {
		PhoneNumber pn = null;
		// A null deviceNumber leaves pn null, which falls through to INVALID_FOR_DEVICE_COUNTRY.
		if (deviceNumber != null) {
			try {
				pn = phoneUtil.parse(rawNum, deviceNumber.getCountryIso());
			} catch (NumberParseException e) {
				throw new GCPhoneNumberException(ErrorType.PARSE_ERROR, deviceNumber, new GCPhoneNumber(rawNum));
			}
		}
		if (pn != null && phoneUtil.isValidNumber(pn)) return phoneUtil.format(pn, format);
		throw new GCPhoneNumberException(ErrorType.INVALID_FOR_DEVICE_COUNTRY, deviceNumber, new GCPhoneNumber(rawNum));
	}
	

	/**
	Use libphonenumber to test whether a given raw number is possible for a
	display country code.
	*/
	private boolean possibleInDeviceCountry(String rawNum) {
		boolean isPossible = false;
		// isPossibleNumber is a looser, length-level check; validity is tested separately.
		if (deviceNumber != null) isPossible = phoneUtil.isPossibleNumber(rawNum, deviceNumber.getCountryIso());
		return isPossible;
	}


	/**
	Use libphonenumber to test whether a given raw number is a valid phone number
	in the device country.
	*/
	private boolean validInDeviceCountry(String rawNum) {
		boolean isValid = false;
		if (deviceNumber != null) {
			try {
				PhoneNumber pn = phoneUtil.parse(rawNum, deviceNumber.getCountryIso());
				if (pn != null) isValid = phoneUtil.isValidNumber(pn);
			} catch (NumberParseException e) {
				isValid = false;
			}
		}
		return isValid;
	}


	/**
	Returns a string representation of the GCPhoneNumberUtil object as either
	NULL or a JSON representation of the deviceNumber GCPhoneNumber object.
	*/
	@Override
	public String toString() {
		String val = null;
		if (deviceNumber != null) val = deviceNumber.toString();
		return val;
	}
	
	
	public static void main(String[] args) throws GCPhoneNumberException {
		System.out.println(new GCPhoneNumber("00 1 201 555 0123", "GB").toString());
	}
	
	
	 /**
	  * Returns 32 lowercase hex characters. Null input, or a missing MD5 algorithm, gives an empty
	  * string.
	  */
	 public String md5(String s) {
		  if (s == null) return "";
		  MessageDigest digest;
		  try {
		    digest = MessageDigest.getInstance("MD5");
		    // getBytes uses the platform default charset, so non-ASCII input can hash differently
		    // between machines.
		    digest.update(s.getBytes());
		    byte[] messageDigest = digest.digest();
		    StringBuilder result = new StringBuilder(32);
		    // %02x keeps two characters per byte, e.g. 0x0a becomes "0a", not "a".
		    for (byte b : messageDigest)
		    	 result.append(String.format("%1$02x", b));
		    return result.toString();
		  } catch (NoSuchAlgorithmException e) {
			  logger.log(e);
		  }
		  return "";
	}
	
	
	/**
	 * Keeps only characters Character.isDigit accepts, e.g. "+1 (201) 555-0123" gives
	 * "12015550123". Null gives an empty string.
	 */
	public String sanitize(String num) {
		String nstr = "";
		if (num == null) return nstr;
		for (int i=0;i<num.length();i++) {
			char d = num.charAt(i);
			if (Character.isDigit(d)) nstr+=d;
		}
		return nstr;
	}
}
