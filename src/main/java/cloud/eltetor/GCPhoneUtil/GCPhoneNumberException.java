package cloud.eltetor.GCPhoneUtil;

import com.google.gson.Gson;

public class GCPhoneNumberException extends Exception {
	private ExceptionContext context;
	
	/**
	Create a new GCPhoneNumberException using an expected error type and the device
	and user phone number.
	*/
	public GCPhoneNumberException(ErrorType type, GCPhoneNumber device, GCPhoneNumber cuser) {
		// Either number may be null, and Gson then omits it from the JSON by default.
		context = new ExceptionContext(type, device, cuser);
	}
	
	
	/**
	Create a new GCPhoneNumberException using an expected error type and the device
	phone number as a raw input number string.
	*/
	public GCPhoneNumberException(ErrorType type, String devStr) {
		// Uses the one-argument GCPhoneNumber, so a null devStr becomes "0000000" and no parsing
		// or validation happens.
		context = new ExceptionContext(type, new GCPhoneNumber(devStr), null);
	}
	
	
	/**
	Returns a string representation of the GCPhoneNumberException, in the form of a JSON
	object.
	*/
	@Override
	public String toString() {
		// Only the context is serialized; the message and stack trace are not.
		return new Gson().toJson(this.context);
	}
	
	
	/**
	An inner class capturing the context of the user input when an error occurs.
	*/
	static class ExceptionContext {
		private ErrorType errorType;
		private GCPhoneNumber device;
		private GCPhoneNumber contact;
		
		public ExceptionContext(ErrorType errorType, GCPhoneNumber device, GCPhoneNumber contact) {
			this.errorType = errorType;
			this.device = device;
			this.contact = contact;
		}
	}
	
	
	/**
	An enumeration defining expected error types that can occur on conversion failures.
	*/
	public static enum ErrorType {
		/**
		 * Constant names appear in the toString JSON, so renaming one changes the output.
		 */
		DEVICE_NUMBER_PARSE_ERROR,
		PARSE_ERROR,
		PARSE_ERROR_LEADING_PLUS,
		NOT_POSSIBLE_FOR_DEVICE_COUNTRY,
		INVALID_FOR_DEVICE_COUNTRY,
		TOO_SHORT,
		UNRECOGNIZED_NUMBER;
	}
}
