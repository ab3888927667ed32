/*
 * Declares a factory that returns a Gson TypeAdapter for a given type token and Gson instance.
 */
package cloud.eltetor.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public interface TypeAdapterFactory {
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
