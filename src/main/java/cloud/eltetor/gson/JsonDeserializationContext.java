package cloud.eltetor.gson;

import java.lang.reflect.Type;

/**
 * Given to deserializers so nested elements reuse the configured adapters.
 */
public interface JsonDeserializationContext {
  public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
