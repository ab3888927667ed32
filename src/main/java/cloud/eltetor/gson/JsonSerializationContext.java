package cloud.eltetor.gson;

import java.lang.reflect.Type;

/**
 * Lets serializers hand nested objects back to the configured converter instance.
 */
public interface JsonSerializationContext {
  public JsonElement serialize(Object src);
  public JsonElement serialize(Object src, Type typeOfSrc);
}
