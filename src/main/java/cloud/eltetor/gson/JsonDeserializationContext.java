/*
 * Declares a callback that turns a Gson JsonElement into an object of the requested type and may
 * throw JsonParseException.
 */
package cloud.eltetor.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public interface JsonDeserializationContext {
  public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
