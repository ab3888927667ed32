/*
 * Holds an app's id and name, which Gson fills from JSON.
 */
package cloud.eltetor;

public class App {
	private String id;					/// ID
	private String name;				/// Name

	public String getID() { return id; }
	public String getName() { return name; }
}
