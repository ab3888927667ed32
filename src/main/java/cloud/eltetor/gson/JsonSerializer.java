/*
 * Declares a custom serializer that turns a T into a Gson JsonElement using a context.
 */
package cloud.eltetor.gson;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {
	public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
