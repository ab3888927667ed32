package cloud.eltetor.GCPhoneUtil;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
Stores a GCPhoneNumber object. This object contains multiple pieces of information about a phone number, including
area code, country code, country ISO, and other metadata, such as number of digits, number format, etc. Note that
some of this information may be available only for certain countries/ISOs.
*/
public class GCPhoneNumber {
	// the Google PhoneNumberUtil object (transient field)
	private transient PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
	
	// the Google PhoneNumber object (transient field)
	private transient Phonenumber.PhoneNumber number; 
	
	// the raw input number
	private transient String rawNumber;
	
	// the prefix of the raw number
	private String rawStringPrefix;
	
	// the number of digits contained in the raw input string (and public getter)
	private Integer rawNumberDigits;
	
	// the number format of the raw input string
	private String rawNumberFormat;
	
	// the area code of the phone number
	private String areaCode;
	
	// the country code of the phone number
	private String countryCode;
	
	// the country ISO of the phone number
	private String countryIso;
	
	
	/**
	Create a GCPhoneNumber from a raw phone number input string. The phone number is pre-parsed to get the string
	length, number of digits in the string, and the number format of the string. If the string value is null, the
	raw number is set to "0000000".
	*/
	public GCPhoneNumber(String raw) {
		if (raw == null) raw = "0000000";
		this.rawNumber = raw;
		
		// The prefix is always five characters. Longer input keeps its first five; shorter input
		// is left-padded with '0', e.g. "123" gives "00123". Spaces inside short input also become
		// '0'.
		if (raw.length() > 5) {
			rawStringPrefix = raw.substring(0, 5);
		} else {
			rawStringPrefix = String.format("%5s", raw).replace(' ', '0');
		}
		
		// rawNumber must be set first. With it null, getNumDigits would unbox a null Integer and
		// throw.
		rawNumberDigits = getNumDigits();
		rawNumberFormat = getNumberFormat();
	}
	
	
	/**
	Parse the input raw phone number string for a given ISO value.
	*/
	public GCPhoneNumber(String raw, String iso) throws IllegalArgumentException {
		// The raw field gets the "0000000" substitute, but the parse below still uses this
		// constructor's own raw argument.
		this(raw);
		
		// create a PhoneNumber object to perform validations for the given input pair
		try {
			number = phoneUtil.parse(raw, iso);
		} catch (NumberParseException e) {
			// The parse cause is dropped, so callers see only a bare IllegalArgumentException.
			throw new IllegalArgumentException();
		}
		
		// check if phone number is valid
		if (!phoneUtil.isValidNumberForRegion(number, phoneUtil.getRegionCodeForCountryCode(number.getCountryCode()))) {
			// Validity is checked against the region of the parsed country code, not iso. A '+'
			// number from another country can therefore pass.
			throw new IllegalArgumentException();
		}
		
		// set each of the additional metadata values from the PhoneNumber object
		areaCode = getAreaCode();
		countryCode = getCountryCode();
		// getCountryIso reads number directly, so it throws NullPointerException on objects built
		// by the one-argument constructor.
		countryIso = getCountryIso();
	}
	
	
	/** Get the raw phone number string. */
	public String getRawNumber() { return rawNumber; }
	
	/** Get the country ISO for the phone number. */
	public String getCountryIso() {
		return phoneUtil.getRegionCodeForCountryCode(number.getCountryCode());
	}
	
	/** Get the area code for the phone number. */
	public String getAreaCode() {
		// Computed once after parsing. It stays null when no number was parsed.
		if (number != null && areaCode == null) {
			// get the full national number
			String nationalNumber = phoneUtil.getNationalSignificantNumber(number);
			
			// get the length of the area code
			int areaCodeLength = phoneUtil.getLengthOfNationalDestinationCode(number);
			
			// check for possible 0-length area code
			if (areaCodeLength > 0) {
				// Takes the leading destination-code digits, e.g. a length of 3 on national number
				// 2015550123 gives 201.
				areaCode = nationalNumber.substring(0, areaCodeLength);
			} else {
				// An empty string rather than null marks "no area code", so the value is not
				// recomputed.
				areaCode = "";
			}
		}
		return areaCode;
	}
	
	/** Get the country code for the phone number. */
	public String getCountryCode() {
		if (number != null && countryCode == null) {
			countryCode =  Integer.toString(number.getCountryCode());
		}
		return countryCode;
	}
	
	/** Get the number of digits in the phone number. */
	public int getNumDigits() {
		// Counts digits only, e.g. "(201) 555-0123" gives 10.
		if (rawNumber != null && rawNumberDigits == null) {
			int count = 0;
			for (int i=0;i<rawNumber.length();i++)
				if (Character.isDigit(rawNumber.charAt(i))) count++;
			rawNumberDigits = count;
		}
		return rawNumberDigits;
	}
	
	/** Get the number format for the phone number. */
	public String getNumberFormat() {
		if (rawNumber != null && rawNumberFormat == null) {
			char[] tmpstr = new char[rawNumber.length()];
			for (int i=0;i<rawNumber.length();i++) {
				char currchar = rawNumber.charAt(i);
				// Each digit becomes '_' and other characters are kept, e.g. "(201) 555-0123"
				// gives "(___) ___-____".
				if (Character.isDigit(currchar)) tmpstr[i] = '_'; else tmpstr[i] = currchar;
			}
			rawNumberFormat = new String(tmpstr);
		}
		return rawNumberFormat;
	}
	
	/** Get the JSON representation of the object */
	@Override
	public String toString() {
		// Gson skips transient fields, so phoneUtil, number and rawNumber are left out of the
		// JSON.
		return new Gson().toJson(this);
	}
}
