/*
 * Declares a custom deserializer from a Gson JsonElement to T, given the target type and a context
 * for nested values.
 */
package cloud.eltetor.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException;
}
