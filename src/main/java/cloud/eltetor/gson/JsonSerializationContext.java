/*
 * Declares callbacks that convert an object to a Gson JsonElement, optionally with an explicit
 * source type.
 */
package cloud.eltetor.gson;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface JsonSerializationContext {
  public JsonElement serialize(Object src);
  public JsonElement serialize(Object src, Type typeOfSrc);
}
