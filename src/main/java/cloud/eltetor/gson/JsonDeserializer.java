package cloud.eltetor.gson;

import java.lang.reflect.Type;

/**
 * Converts a JSON tree to T; throws JsonParseException on input it cannot accept.
 */
public interface JsonDeserializer<T> {
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException;
}
