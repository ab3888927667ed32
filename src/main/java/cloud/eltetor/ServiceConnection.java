package cloud.eltetor;

public class ServiceConnection {
	private String name;				/// The name of the connection
	private String key;					/// The key for the service
	private String service;				/// The service name (Facebook, phone, etc...)
	
	public String getName() { return name; }
	/**
	 * Throws NullPointerException when service is unset. A null argument just returns false.
	 */
	public boolean isService(String ser) { return service.equals(ser); }
	public String getServiceName() { return service; }
}
