/*
 * Declares a mapping from a reflected Java field to its serialized name.
 */
package cloud.eltetor.gson;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {
	public String translateName(Field f);
}
