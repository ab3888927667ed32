/*
 * Declares a factory that produces an instance of T for a requested reflective type.
 */
package cloud.eltetor.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {
	public T createInstance(Type type);
}
