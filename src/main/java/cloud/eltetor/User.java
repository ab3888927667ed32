package cloud.eltetor;

import java.util.Date;

@SuppressWarnings("unused")
public class User {
	//// Types of account used on queries (Use bitwise OR)
	/** Type of account to include on query: all accounts */
	public static final int ALL = 0;
	/** Type of account to include on query: in network only */
	public static final int IN_NETWORK = 0x0001;
	/** Type of account to include on query: out of network only */
	public static final int OUT_OF_NETWORK = 0x0002;
	/** Type of account to include on query: phone number */
	public static final int PHONE = 0x0004;
	/** Type of account to include on query: facebook account services */
	public static final int FACEBOOK = 0x0008;
	public static final int TWITTER = 0x0010;
	
	protected String id; 				/// ID
	protected String name;				/// Name
	protected Date created;				/// Created
	protected String image;				/// Image URL
	protected ServiceConnection[] services;
	
	public User() { }
	/**
	 * The phone string becomes the id, so getTypeFlags reports this user as IN_NETWORK.
	 */
	public User(String phone) { this.id = phone; }
	public String getID() { return id; }
	public String getName() { return name; }
	public Date getCreated() { return created; }
	public String getImageURL() { return image; }
	public ServiceConnection[] getServices() { return services; }
	
	public int getTypeFlags() {
		int flags = 0;
		// Exactly one of IN_NETWORK or OUT_OF_NETWORK is set, decided only by whether id is
		// non-null.
		flags |= (id != null) ? IN_NETWORK : OUT_OF_NETWORK;
		// FACEBOOK and TWITTER bits are never set here.
		if (getService("phone") != null) flags |= PHONE;
		
		return flags;
	}
	
	public ServiceConnection getService(String service) {
		// Returns the first match; none while services is null, the state both constructors
		// leave it in.
		if (services == null) return null;
		for (ServiceConnection c : services)
			if (c.isService(service)) return c;
				
		return null;
	}
}
