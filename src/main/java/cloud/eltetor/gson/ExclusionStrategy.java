/*
 * Declares checks for skipping a whole class or a single field.
 */
package cloud.eltetor.gson;

import com.google.gson.FieldAttributes;

public interface ExclusionStrategy {
	public boolean shouldSkipClass(Class<?> clazz);
	public boolean shouldSkipField(FieldAttributes f);
}
